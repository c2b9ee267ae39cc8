package com.elnetec.ecc.core.util;

import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * <strong>Description:</strong><br>
 * Helper methods for XML generation and for reading DTDs.
 */
public final class XMLUtilities
{
	private final static HostServicesLogger logger = new HostServicesLogger(XMLUtilities.class);

	private XMLUtilities()
	{
		// don't construct
	}

	/**
	 * Used to add a new tag, with data, to a tree of XML. This is a convenience
	 * method.
	 * 
	 * @param tagName
	 *            - the name of the new tag
	 * @param tagValue
	 *            - the value of the new tag
	 * @param bfr
	 *            - where the XML is being composed
	 */
	public static void addTag(String tagName, String tagValue, StringBuffer bfr)
	{
		addBeginTag(tagName, bfr);
		// Only the value is escaped. The tag name is written as given.
		bfr.append(safeXMLString(tagValue));
		addEndTag(tagName, bfr);
	}

	/**
	 * Used to add a new tag, with data, to a tree of XML. This is a convenience
	 * method.
	 * 
	 * @param tagName
	 *            - the name of the new tag
	 * @param tagValue
	 *            - the value of the new tag
	 * @param bfr
	 *            - where the XML is being composed
	 */
	public static void addTag(String tagName, char tagValue, StringBuffer bfr)
	{
		addBeginTag(tagName, bfr);
		bfr.append(safeXMLString(String.valueOf(tagValue)));
		addEndTag(tagName, bfr);
	}

	/**
	 * Used to add a new tag, with data, to a tree of XML. This is a convenience
	 * method.
	 * 
	 * @param tagName
	 *            - the name of the new tag
	 * @param tagValue
	 *            - the value of the new tag
	 * @param bfr
	 *            - where the XML is being composed
	 */
	public static void addTag(String tagName, int tagValue, StringBuffer bfr)
	{
		addBeginTag(tagName, bfr);
		bfr.append(safeXMLString(String.valueOf(tagValue)));
		addEndTag(tagName, bfr);
	}

	/**
	 * Used to a beginning tag without an end tag, useful when adding child XML.
	 * This is a convenience method.
	 * 
	 * @param tagName
	 *            - the name of the new tag
	 * @param bfr
	 *            - where the XML is being composed
	 */
	public static void addBeginTag(String tagName, StringBuffer bfr)
	{
		bfr.append("<"); //$NON-NLS-1$
		bfr.append(tagName);
		bfr.append(">"); //$NON-NLS-1$
	}

	/**
	 * Used to add an end tag without a beginning tag, usually for child nodes.
	 * This is a convenience method.
	 * 
	 * @param tagName
	 *            - the name of the new tag
	 * @param bfr
	 *            - where the XML is being composed
	 */
	public static void addEndTag(String tagName, StringBuffer bfr)
	{
		bfr.append("</"); //$NON-NLS-1$
		bfr.append(tagName);
		bfr.append(">"); //$NON-NLS-1$
	}

	/**
	 * Convert Java boolean to a 'T' or 'F' char and add tag.
	 * 
	 * @param tagName
	 *            - the name of the new tag
	 * @param bool
	 *            - will be converted to a char and written out
	 * @param bfr
	 *            - where the XML is being composed
	 */
	public static void addBooleanCharTag(String tagName, boolean bool, StringBuffer bfr)
	{
		// For example true gives "TRUE" and the char 'T'; false gives 'F'.
		String boolStr = String.valueOf(bool).toUpperCase();
		char boolChar = boolStr.charAt(0);
		addBeginTag(tagName, bfr);
		bfr.append(boolChar);
		addEndTag(tagName, bfr);
	}

	/**
	 * This will write out a collection of simple tags specified by tagName,
	 * inside of a tag that is itself listTag. If the list is empty, no tags
	 * are written out.
	 * 
	 * @param listTag
	 *            the tag name you wish to place the list inside
	 * @param tagName
	 *            the tag name to use for all items in the list
	 * @param list
	 *            the list itself
	 * @param bfr
	 *            the buffer to write to
	 */
	public static void addStringListTag(String listTag, String tagName, List<String> list, StringBuffer bfr)
	{
		// An empty list writes nothing, not even an empty list tag.
		if (!list.isEmpty())
		{
			addBeginTag(listTag, bfr);

			for (String value : list)
			{
				addTag(tagName, value, bfr);
			}

			addEndTag(listTag, bfr);
		} // end if
	}

	/**
	 * Replaces invalid XML characters in a string with the escape equivalent.
	 * 
	 * @param value
	 *            the string to escape
	 * @return the cleaned up string, or an empty string if value is null
	 */
	public static String safeXMLString(String value)
	{
		String safeXMLStr = null;

		if (value != null)
		{
			StringBuffer xml = new StringBuffer();
			// Only the five predefined XML entities are escaped; other characters pass through as
			// they are. For example a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
			for (int index = 0; index < value.length(); index++)
			{
				switch (value.charAt(index))
				{
				case '<':
					xml.append("&lt;");
					break;
				case '>':
					xml.append("&gt;");
					break;
				case '&':
					xml.append("&amp;");
					break;
				case '\'':
					xml.append("&apos;");
					break;
				case '"':
					xml.append("&quot;");
					break;
				default:
					xml.append(value.charAt(index));
					break;
				}
			}

			safeXMLStr = xml.toString();
		}
		else
		{
			// A null value becomes "", so addTag writes an empty element.
			safeXMLStr = "";
		}

		return safeXMLStr;
	}

	/**
	 * Reads the contents of the DTD as directed by the given URL.
	 * 
	 * @param url
	 *            that points to the host-side DTD
	 * @return A byte array with the contents of the DTD.
	 */
	public static byte[] readDTD(URL url)
	{
		// On an IOException an empty array is returned and the error is only printed.
		byte[] dtdBytes = new byte[0];
		
		try (InputStream dtd = url.openStream())
		{
			// The InputStream overload also closes the stream it is given.
			dtdBytes = readDTD(dtd);
		}
		catch (IOException e)
		{
			DebugUtilities.printException("An exception occurred while reading the DTD.", e); //$NON-NLS-1$
		}
		
		return dtdBytes;
	}

	/**
	 * Reads the contents of an input stream DTD.
	 * 
	 * @param dtdInputStream
	 *            An input stream from a resource
	 * @return A byte array with the contents of the DTD.
	 */
	public static byte[] readDTD(InputStream dtdInputStream)
	{
		byte[] dtdBytes = new byte[0];

		try
		{
			dtdBytes = dtdInputStream.readAllBytes();
		}
		catch (IOException e)
		{
			DebugUtilities.printException("An exception occurred while reading the DTD.", e); //$NON-NLS-1$
		}
		finally
		{
			// The stream is always closed here, even after a failure, so callers must not reuse
			// it.
			try
			{
				dtdInputStream.close();
			}
			catch (IOException e)
			{
				logger.error(e.getMessage());
			}
		}
		return dtdBytes;
	}

	/**
	 * Prints the contents of the XML response if tracing is on.
	 * 
	 * @param bytes
	 *            that constitute the XML response
	 */
	public static void printXMLResponse(byte[] bytes)
	{
		StringBuffer buffer = new StringBuffer("Response: "); //$NON-NLS-1$
		// new String(bytes) decodes with the platform default charset. The trace is printed at
		// level 4.
		buffer.append(new String(bytes));
		DebugUtilities.printTrace(buffer.toString(), DebugUtilities.LOG_DEBUG);
	}

	/**
	 * Method that takes a non-negative int value and converts it to a string.
	 * Negative values are not converted, an empty string is returned instead.
	 * 
	 * @param value
	 *            - the int to be converted to a string.
	 * @return String the string that is equivalent to the passed in int.
	 */
	public static String intToString(int value)
	{
		// Negative input gives "": -1 gives "" and 42 gives "42".
		String stringValue = "";
		if (value >= 0)
		{
			stringValue = Integer.toString(value);
		}
		return stringValue;
	}

}
