/*
 * Reads and writes a keyed XML document kept in a single file. The root element's attributes sit
 * in an ordered map; its child values sit in an XmlElement, and the typed put and read methods
 * forward to it. The constructor loads the file unless mode 1 asks for a new document. save writes
 * everything to a temporary file that then replaces the target. A null path makes load and save do
 * nothing, leaving the document in memory only.
 */
package com.qualenix.utils;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

// A keyed XML document in a file (data.xfo, data.ord, data.xpr), UTF-8:
// <data R="..."><v k="key">value</v><o k="key" c="class">...</o><l k="key"><o c="class">...</o></l></data>
public class OrderFile {

	private static final String ROOT = "data";

	private final String path;
	private final XmlElement root = new XmlElement();
	/**
	 * Insertion order keeps the root attributes in the order they were read or added when the file
	 * is saved.
	 */
	private final LinkedHashMap<String, String> attributes = new LinkedHashMap<>();

	// Reads the file; a missing or unreadable file gives an empty document
	public OrderFile(String path) {
		this.path = path;
		load();
	}

	// mode 1: write a new document; mode 2: change the existing one, keeping the keys not set
	public OrderFile(String path, int mode) {
		this.path = path;
		// Any mode other than 1 loads the file, not just 2.
		if (mode != 1)
			load();
	}

	private void load() {
		if (path == null)
			return;
		File f = new File(path);
		// A missing or zero-length file is taken as empty without a parse.
		if (!f.isFile() || f.length() == 0)
			return;
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			// DefaultHandler ignores warnings and recoverable errors and throws on fatal ones, so
			// parse problems reach the catch below.
			db.setErrorHandler(new DefaultHandler());
			Element e = db.parse(f).getDocumentElement();
			NamedNodeMap attrs = e.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Node a = attrs.item(i);
				attributes.put(a.getNodeName(), a.getNodeValue());
			}
			root.read(e);
		} catch (Exception ex) {
			// A failure is logged, and any attributes already read stay in place.
			ErrorLogger.logError(ex);
		}
	}

	public void save() {
		if (path == null)
			return;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + ROOT);
		for (Map.Entry<String, String> a : attributes.entrySet()) {
			XmlElement.attribute(sb, a.getKey(), a.getValue());
		}
		sb.append(">\n");
		root.write(sb, "\t");
		sb.append("</" + ROOT + ">\n");

		File f = new File(path);
		// The document is written to path.tmp first, so a failed write leaves the old file
		// untouched.
		File tmp = new File(path + ".tmp");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(sb.toString().getBytes(Charset.forName("UTF-8")));
			out.close();
			// Null marks a successful close, so finally neither closes again nor deletes the
			// temporary file.
			out = null;
			if (!tmp.renameTo(f)) {
				// If the rename fails, the old file is deleted and the rename is tried once more.
				f.delete();
				if (!tmp.renameTo(f))
					throw new IOException("Cannot write " + path);
			}
		} catch (IOException e) {
			ErrorLogger.logError(e);
			// After a failure the temporary file is removed; the original remains unless it was
			// deleted for the retry.
			tmp.delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					ErrorLogger.logError(e);
				}
				tmp.delete();
			}
		}
	}

	public void putAttribute(String value, String key) {
		// A null value is ignored, keeping any earlier value for that key.
		if (value != null)
			attributes.put(key, value);
	}

	public void putString(String value, String key) {
		root.putString(value, key);
	}

	public void writeInt(int value, String key) {
		root.putInt(value, key);
	}

	public void writeFloat(float value, String key) {
		root.putFloat(value, key);
	}

	public void writeBoolean(Boolean value, String key) {
		root.putBoolean(value, key);
	}

	public void writeList(List<?> list, String key) {
		root.putList(list, key);
	}

	public String readString(String key) {
		return root.getString(key);
	}

	public int readInt(String key) {
		// A missing key reads as 0.
		return root.getInt(key, 0);
	}

	public int readInt(String key, int def) {
		return root.getInt(key, def);
	}

	public float readFloat(String key) {
		return root.getFloat(key);
	}

	public boolean readBoolean(String key, boolean def) {
		return root.getBoolean(key, def);
	}

	// The objects of the list, rebuilt; empty if absent
	@SuppressWarnings("rawtypes")
	public ArrayList readList(String key) {
		return root.getList(key);
	}
}
