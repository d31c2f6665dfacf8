/*
 * Holds saved fields in insertion order and moves them between objects and XML text. Saving goes
 * through from, which calls saveToXml on a new element tagged with the class name. Loading goes
 * through read, which builds the tree from DOM nodes, and create, which calls the (XmlElement)
 * constructor. write prints the tree back as indented v, o and l tags.
 */
package com.qualenix.utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// One node of an OrderFile: keyed values, child objects and lists of objects.
// An object is stored with its class name, written by its saveToXml(XmlElement)
// and rebuilt through its public (XmlElement) constructor.
public class XmlElement {

	static final String VALUE = "v";
	static final String OBJECT = "o";
	static final String LIST = "l";
	static final String KEY = "k";
	static final String CLASS = "c";

	// String for a value, XmlElement for an object, ArrayList<XmlElement> for a list
	private final LinkedHashMap<String, Object> items = new LinkedHashMap<>();
	/**
	 * Null in an element made by the package constructor, so create gives null for it; from and
	 * readObject always set it.
	 */
	private String className;

	XmlElement() {
	}

	/**
	 * A missing key, an item that is not a string, or unparsable text all give 0; only the parse
	 * failure is logged.
	 */
	public float getFloat(String key) {
		String s = getString(key);
		if (s != null) {
			try {
				return Float.parseFloat(s);
			} catch (NumberFormatException e) {
				ErrorLogger.logError(e);
			}
		}
		return 0;
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	/**
	 * Falls back to parsing as a float and truncating, so "2.9" gives 2 and "-2.9" gives -2. Text
	 * that neither parse can read is logged and gives def.
	 */
	int getInt(String key, int def) {
		String s = getString(key);
		if (s != null) {
			try {
				return Integer.parseInt(s);
			} catch (NumberFormatException e) {
				try {
					return (int) Float.parseFloat(s);
				} catch (NumberFormatException e2) {
					ErrorLogger.logError(e2);
				}
			}
		}
		return def;
	}

	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	boolean getBoolean(String key, boolean def) {
		String s = getString(key);
		if (s == null)
			return def;
		// Only "true" in any case, or "1", counts as true; any other text that is present, such as
		// "yes", gives false and not def.
		return s.equalsIgnoreCase("true") || s.equals("1");
	}

	public String getString(String key) {
		Object o = items.get(key);
		return (o instanceof String) ? (String) o : null;
	}

	/**
	 * Builds a new object on each call. A missing key, a value or list under the key, or a failed
	 * rebuild gives null.
	 */
	public Object getChild(String key) {
		Object o = items.get(key);
		return (o instanceof XmlElement) ? ((XmlElement) o).create() : null;
	}

	public void putFloat(float value, String key) {
		items.put(key, Float.toString(value));
	}

	public void putInt(int value, String key) {
		items.put(key, Integer.toString(value));
	}

	public void putBoolean(Boolean value, String key) {
		if (value != null)
			items.put(key, value.toString());
	}

	public void putString(String value, String key) {
		if (value != null)
			items.put(key, value);
	}

	/**
	 * Null, or a value whose public saveToXml can't be called, leaves the key unchanged.
	 */
	public void putChild(Object value, String key) {
		XmlElement e = from(value);
		if (e != null)
			items.put(key, e);
	}

	@SuppressWarnings("rawtypes")
	ArrayList getList(String key) {
		ArrayList<Object> l = new ArrayList<>();
		Object o = items.get(key);
		// Elements whose class can't be rebuilt are dropped, so the result can be shorter than the
		// stored list; a missing key gives an empty list.
		if (o instanceof List) {
			for (Object e : (List<?>) o) {
				Object v = ((XmlElement) e).create();
				if (v != null)
					l.add(v);
			}
		}
		return l;
	}

	/**
	 * A null list stores nothing, but an empty list stores an empty l entry.
	 */
	void putList(List<?> list, String key) {
		if (list == null)
			return;
		ArrayList<XmlElement> l = new ArrayList<>(list.size());
		for (Object o : list) {
			XmlElement e = from(o);
			if (e != null)
				l.add(e);
		}
		items.put(key, l);
	}

	private static XmlElement from(Object value) {
		if (value == null)
			return null;
		try {
			XmlElement e = new XmlElement();
			e.className = value.getClass().getName();
			// getMethod finds only public methods, inherited ones included; the runtime class is
			// recorded, so a subclass is rebuilt as that subclass.
			Method m = value.getClass().getMethod("saveToXml", XmlElement.class);
			m.setAccessible(true);
			m.invoke(value, e);
			return e;
		} catch (Exception | LinkageError ex) {
			ErrorLogger.logError(new Exception(ex));
			return null;
		}
	}

	private Object create() {
		if (className == null)
			return null;
		try {
			Constructor<?> c = Class.forName(className).getConstructor(XmlElement.class);
			c.setAccessible(true);
			return c.newInstance(this);
		} catch (Exception | LinkageError ex) {
			ErrorLogger.logError(new Exception(ex));
			return null;
		}
	}

	void read(Element node) {
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element c = (Element) n;
			// A missing k attribute reads as an empty key. A repeated key keeps the last item,
			// placed where the first one was.
			String key = c.getAttribute(KEY);
			String tag = c.getTagName();
			if (VALUE.equals(tag)) {
				items.put(key, c.getTextContent());
			} else if (OBJECT.equals(tag)) {
				items.put(key, readObject(c));
			} else if (LIST.equals(tag)) {
				ArrayList<XmlElement> l = new ArrayList<>();
				for (Node m = c.getFirstChild(); m != null; m = m.getNextSibling()) {
					if (m.getNodeType() == Node.ELEMENT_NODE && OBJECT.equals(((Element) m).getTagName()))
						l.add(readObject((Element) m));
				}
				items.put(key, l);
			}
		}
	}

	private static XmlElement readObject(Element node) {
		XmlElement e = new XmlElement();
		// An o element without a c attribute gets an empty class name, which create then fails to
		// load and logs.
		e.className = node.getAttribute(CLASS);
		e.read(node);
		return e;
	}

	void write(StringBuilder sb, String indent) {
		for (Map.Entry<String, Object> i : items.entrySet()) {
			Object o = i.getValue();
			if (o instanceof String) {
				sb.append(indent).append('<').append(VALUE);
				attribute(sb, KEY, i.getKey());
				sb.append('>');
				escape(sb, (String) o, false);
				sb.append("</").append(VALUE).append(">\n");
			} else if (o instanceof XmlElement) {
				((XmlElement) o).writeObject(sb, indent, i.getKey());
			} else if (o instanceof List) {
				sb.append(indent).append('<').append(LIST);
				attribute(sb, KEY, i.getKey());
				sb.append(">\n");
				for (Object e : (List<?>) o) {
					((XmlElement) e).writeObject(sb, indent + "\t", null);
				}
				sb.append(indent).append("</").append(LIST).append(">\n");
			}
		}
	}

	private void writeObject(StringBuilder sb, String indent, String key) {
		sb.append(indent).append('<').append(OBJECT);
		if (key != null)
			attribute(sb, KEY, key);
		attribute(sb, CLASS, className);
		sb.append(">\n");
		write(sb, indent + "\t");
		sb.append(indent).append("</").append(OBJECT).append(">\n");
	}

	static void attribute(StringBuilder sb, String name, String value) {
		sb.append(' ').append(name).append("=\"");
		escape(sb, value, true);
		sb.append('"');
	}

	// Characters XML 1.0 cannot hold are dropped
	static void escape(StringBuilder sb, String s, boolean inAttribute) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			// \r is escaped even in text, since a parser would otherwise turn it, and \r\n, into
			// \n.
			case '\r':
				sb.append("&#13;");
				break;
			case '\n':
				// A parser turns a raw newline or tab in an attribute into a space, so there they
				// are written as references; in text they stay literal.
				sb.append(inAttribute ? "&#10;" : "\n");
				break;
			case '\t':
				sb.append(inAttribute ? "&#9;" : "\t");
				break;
			default:
				if (c >= 0x20 && c != 0xFFFE && c != 0xFFFF)
					sb.append(c);
			}
		}
	}
}
