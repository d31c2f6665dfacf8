package com.qualenix.utils;

// One folder or document. The id is the name of its directory,
// the parent is the id of its folder (null for a folder).
public class FSEntry {

	private String name;
	/**
	 * The id never changes; the parent can, when the entry moves.
	 */
	private final String id;
	private String parent;
	private int color = 0;
	private int order = 0;

	FSEntry(String name, String id, String parent) {
		this.id = id;
		this.parent = parent;
		setName(name);
	}

	void setName(String name) {
		// null becomes a single space, so getName never returns null; display code trims it.
		this.name = (name == null) ? " " : name;
	}

	void setParent(String parent) {
		this.parent = parent;
	}

	// Display name
	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	// Parent folder id
	public String getParentId() {
		return parent;
	}

	// Colour tag, 0 = none
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	// Position in the parent's list
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
