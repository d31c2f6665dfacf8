/*
 * Three states of the file storage: usable, invalid, or full.
 */
package com.qualenix.utils;

public enum FileSystemStates {
	eFileSystemOk,
	eFileSystemInvalid,
	eFileSystemFull
}
