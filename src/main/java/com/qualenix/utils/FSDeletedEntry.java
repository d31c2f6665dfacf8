/*
 * Serializable record of a deleted document, dated with the moment the record was created.
 * Equality and hashing use only the id and the folder id, ignoring case, so two records of one
 * document match even when their titles or dates differ.
 */
package com.qualenix.utils;

import java.io.Serializable;
import java.util.Date;
import java.util.Locale;

// A deleted document: name is its id, folder is its folder's id
public class FSDeletedEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String folder;
	private String title;
	private String parentTitle;
	private Date date;

	/**
	 * The date is set only here and has no setter.
	 */
	public FSDeletedEntry() {
		date = new Date();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getParentTitle() {
		return parentTitle;
	}

	public void setParentTitle(String parentTitle) {
		this.parentTitle = parentTitle;
	}

	public Date getDate() {
		return date;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof FSDeletedEntry))
			return false;
		FSDeletedEntry e = (FSDeletedEntry) o;
		return same(name, e.name) && same(folder, e.folder);
	}

	@Override
	public int hashCode() {
		// Each part is lower-cased before hashing so that values equal under equalsIgnoreCase,
		// such as "AB" and "ab", get the same hash.
		return 31 * hash(name) + hash(folder);
	}

	// Ids compare case-insensitively
	private static boolean same(String a, String b) {
		return (a == null) ? b == null : a.equalsIgnoreCase(b);
	}

	private static int hash(String s) {
		// Locale.ROOT keeps the lower-casing the same whatever the device locale.
		return (s == null) ? 0 : s.toLowerCase(Locale.ROOT).hashCode();
	}
}
