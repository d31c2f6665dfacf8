/*
 * One queued sync step: a path under the data folder and whether to delete it.
 */
package com.qualenix.utils;

class DropboxChange {
	final String path;
	final boolean delete;

	DropboxChange(String path, boolean delete) {
		this.path = path;
		this.delete = delete;
	}
}
