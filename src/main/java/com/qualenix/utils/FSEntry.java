package com.qualenix.utils;

// One folder or document. The id is the name of its directory,
// the parent is the id of its folder (null for a folder).
public class FSEntry {

	private String name;
	private final String id;
	private String parent;
	private int state = 0;
	private int order = 0;

	FSEntry(String name, String id, String parent) {
		this.id = id;
		this.parent = parent;
		setName(name);
	}

	void setName(String name) {
		this.name = (name == null) ? " " : name;
	}

	void setParent(String parent) {
		this.parent = parent;
	}

	// Display name
	public String getName() {
		return name;
	}

	public String getLogicalName() {
		return name;
	}

	public String getTitle() {
		return name;
	}

	public String getDetails() {
		return name;
	}

	// Id
	public String getFileName() {
		return id;
	}

	public String getPath() {
		return id;
	}

	public String getId() {
		return id;
	}

	public String getUuid() {
		return id;
	}

	// Parent folder id
	public String getParent() {
		return parent;
	}

	public String getParentPath() {
		return parent;
	}

	public String getParentId() {
		return parent;
	}

	public String getParentUuid() {
		return parent;
	}

	public String getFolder() {
		return parent;
	}

	public String getDirectory() {
		return parent;
	}

	// Colour tag, 0 = none
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getColor() {
		return state;
	}

	// Position in the parent's list
	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
