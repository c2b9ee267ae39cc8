/*
 * Part of the stand-in host (see StandInHost): small XML helpers for the handlers.
 */
package standin.host;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class Xml
{
	/** The status of a request served as asked. */
	public static final String OK = status(0, "00000000");

	private Xml()
	{
	}

	/** Parses a UTF-8 request and returns its root element. */
	public static Element parse(byte[] data) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(data)).getDocumentElement();
	}

	/** The child elements of parent with the given name, or all of them when name is null. */
	public static List<Element> children(Element parent, String name)
	{
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element e && (name == null || name.equals(e.getTagName())))
				list.add(e);
		return list;
	}

	/** The elements below parent, at any depth, with the given name. */
	public static List<Element> descendants(Element parent, String name)
	{
		List<Element> list = new ArrayList<>();
		NodeList nodes = parent.getElementsByTagName(name);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element) nodes.item(i));
		return list;
	}

	/** The first child element, or null. */
	public static Element first(Element parent)
	{
		List<Element> list = children(parent, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/** The text of the first child element with that name, or null when there is none. */
	public static String text(Element parent, String childName)
	{
		List<Element> list = children(parent, childName);
		return list.isEmpty() ? null : list.get(0).getTextContent();
	}

	public static String esc(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** {@code <name>value</name>}, the value escaped. */
	public static String elem(String name, Object value)
	{
		return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
	}

	/** The status elements: rc in decimal, reason as given (8 characters). */
	public static String status(int rc, String reason)
	{
		return "<rc>" + rc + "</rc><reason>" + reason + "</reason>";
	}
}
