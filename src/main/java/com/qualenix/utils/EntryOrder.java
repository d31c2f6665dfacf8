package com.qualenix.utils;

// One entry id in a data.ord list
public class EntryOrder {

	public String fileName;

	public EntryOrder(String fileName) {
		this.fileName = fileName;
	}

	public EntryOrder(XmlElement e) {
		fileName = e.getString("FileName");
		if (fileName == null)
			fileName = "";
	}

	public void saveToXml(XmlElement e) {
		e.putString(fileName, "FileName");
	}
}
