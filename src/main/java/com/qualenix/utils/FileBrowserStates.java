/*
 * The file browser's three modes: normal, organize and export.
 */
package com.qualenix.utils;

public enum FileBrowserStates {
	eFileBrowserNormal,
	eFileBrowserOrganize,
	eFileBrowserExport
}
