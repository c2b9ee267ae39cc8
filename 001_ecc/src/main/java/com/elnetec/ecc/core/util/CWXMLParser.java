package com.elnetec.ecc.core.util;

import com.elnetec.frameworks.hostservices.common.logging.HostServicesLogger;
import com.elnetec.java.utilities.ICodePageReceiver;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A class to process an XML response from the Elnetec Server.
 */
abstract public class CWXMLParser extends DefaultHandler
{

    static
    {
        // Registers the parse messages under the short name used by characters(). This runs once
        // at class load, and a missing bundle makes class initialization fail.
        Bundles.putBundle("XMLParseMessages", "resources/XMLParseMessages");
    }
	private static final HostServicesLogger logger = new HostServicesLogger(CWXMLParser.class);
	protected Object m_response;
	protected Locator m_docLocator;
	protected String m_elementName;
	protected Object m_currentElement;
    protected Stack<Object> m_elements;
    protected Stack<String> m_elementNames;
	protected HashMap<String, String> m_ClassMap;
    /**
     * Fixed at construction from parserInfo.shouldValidate(). It controls both factory validation
     * and DTD splicing in parse(byte[], byte[]).
     */
    protected boolean m_Validate;
	protected XMLReader m_parser = null;
	protected CWXMLParserInfo m_ParserInfo;
    private String m_codePage;
    /**
	 * Construct a CWXMLParser with the specified CWXMLParserInfo.
	 * @param parserInfo the parser info used to configure.
	 */
	public CWXMLParser(CWXMLParserInfo parserInfo) {
		m_ParserInfo = parserInfo;

		m_ClassMap = parserInfo.getClassMap();
		m_Validate = parserInfo.shouldValidate();
		
		//create a JAXP SAXParser
		try {
			if (m_parser == null) {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);
				factory.setValidating(m_Validate);
				SAXParser parser = factory.newSAXParser();
				//get the underlying XMLReader
				m_parser = parser.getXMLReader();
				// This object is both content and error handler, so results collect in its own
				// fields. One instance cannot parse two documents at the same time.
				m_parser.setContentHandler(this);
				m_parser.setErrorHandler(this);
				//do not resolve external entities
				m_parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				m_parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
		} catch (Exception e) {
			DebugUtilities.printException(
				"An exception occurred intializing the XML parser.", e);
		}
	}
	
	/**
	 * Parse data from the specified file name.
	 * @param fileName the name of the file from which to parse the data.
	 * @return the response object; may be null.
	 * @exception IOException if an I/O error occurs while reading the data.
	 * @exception SAXException encapsulating a general SAX error.
	 */
	public Object parse(String fileName) throws IOException, SAXException {
		return(parse(fileName, ""));
	}
	
	/**
	 * Parse XML from the specified file name.  Using xsdFileName as the
	 * XSD to determine if this is a correctly parsing XML document.
	 * @param xmlFileName the name of the file from which to parse the XML.
	 * @param xsdFileName the name of the file from which use as the XSD
	 * @return the response object; may be null.
	 * @exception IOException if an I/O error occurs while reading the data.
	 * @exception SAXException encapsulating a general SAX error.
	 */
	
	public Object parse(String xmlFileName, String xsdFileName) throws IOException, SAXException {
		// Lines are joined without line separators. For example, lines "<a>" and "x</a>" become
		// "<a>x</a>".
		String xmlOutput = "";
			
		FileInputStream inz = new FileInputStream(xmlFileName);
		BufferedReader bufferedReader= new BufferedReader(new InputStreamReader(inz,"UTF-8"));
		try {
			String inputFileLine = bufferedReader.readLine();
			while (inputFileLine != null)
			{		
				xmlOutput=xmlOutput + inputFileLine;
				inputFileLine = bufferedReader.readLine();			
			}
		} finally {
			bufferedReader.close();
		}
		
		byte[] bfr = new byte[xmlOutput.length()];
		
		bfr = xmlOutput.getBytes("UTF-8");
		
		// A null or empty xsdFileName skips schema setup. A reader that does not recognize this
		// property only produces a log entry. The property stays set on the reader for later
		// parses.
		if (xsdFileName!=null && xsdFileName.length()>0) {
			try {
				m_parser.setProperty("http://apache.org/xml/properties/schema/external-noNamespaceSchemaLocation", xsdFileName);
			} catch (SAXNotRecognizedException ex) {
				logger.error(ex.getMessage());				
			} catch (SAXNotSupportedException ex) {
				logger.error(ex.getMessage());				
			}
		}
		
		// The stream overload logs parse failures instead of throwing them and never splices a
		// DTD.
		return(parse(new ByteArrayInputStream(bfr)));
	}
	
	/**
	 * Parse XML from the specified byte array, using the DTD bytes held by the parser info.
	 * To use a different DTD, use the alternate parse(byte[],byte[]).
	 * @param xmlBytes the byte array of XML data to parse.
	 * @return the response object; may be null.
	 * @exception IOException if an I/O error occurs while reading the data.
	 * @exception SAXException encapsulating a general SAX error.
	 */
	public Object parse(byte[] xmlBytes)
		throws IOException, SAXException
	{
		// Without DTD bytes, m_Validate is false, so the null DTD is never read below.
		return(parse(xmlBytes, m_ParserInfo.getDTDBytes()));
	}
	
	/**
	 * Parse XML from the specified byte array, using the specified byte array for the DTD.
	 * @param xmlBytes the byte array of XML data to parse.
	 * @param dtdBytes the byte array for the DTD.
	 * @return the response object; may be null.
	 * @exception IOException if an I/O error occurs while reading the data.
	 * @exception SAXException encapsulating a general SAX error.
	 */
	public Object parse(byte[] xmlBytes, byte[] dtdBytes)
		throws IOException, SAXException
	{
		String strXMLBytes;

		//clear parser variables
		m_elements = new Stack<Object>();
		m_elementNames = new Stack<String>();
		m_response = null;
		m_currentElement = null;
		m_elementName = null;
		
		// Needs at least 60 bytes of XML and an XML declaration ending in "?>" within them.
		// Example: a 21-character declaration gives headerIndex 21. With a 100-byte DTD and 500
		// bytes of XML, the result is 600 bytes: 21 header bytes, then the DTD at 21, then the
		// remaining 479 at 121.
		if (m_Validate)
		{
			//insert the DTD right after the XML declaration
			String header = new String(xmlBytes, 0, 60);
			int headerIndex = header.indexOf("?>")+2;

			byte[] xmlBytesWithDTD = 
				new byte[dtdBytes.length + xmlBytes.length];

			System.arraycopy(xmlBytes, 0, xmlBytesWithDTD, 0, headerIndex);
			System.arraycopy(dtdBytes, 0, xmlBytesWithDTD, headerIndex,
			dtdBytes.length);
			System.arraycopy(xmlBytes, headerIndex, xmlBytesWithDTD, headerIndex+dtdBytes.length,
			xmlBytes.length-headerIndex);

			strXMLBytes = new String(xmlBytesWithDTD, "UTF-8");
		}
		else
			strXMLBytes = new String(xmlBytes, "UTF-8");
				
		try
		{
			//set validation on parser
			m_parser.setFeature(
				"http://xml.org/sax/features/validation",
				m_Validate);
		}
		catch (Exception e) {
			DebugUtilities.printException("An exception occurred while setting parser features.", e);
		}
		
		//parse the string using SAX
		StringReader reader = new StringReader(strXMLBytes);
		InputSource inputSource = new InputSource(reader);
		// The reader already supplies characters, so SAX does not use this encoding for decoding.
		inputSource.setEncoding("UTF-8");

		// Parse errors propagate to the caller here, unlike the stream overload.
		m_parser.parse(inputSource);

		return(m_response);
	}

	/**
	 * Parse XML from the specified stream using SAX; errors are logged, not thrown.
	 * @param byteStream the byte stream of XML data to parse.
	 * @return the response object; may be null.
	 * @exception IOException if an I/O error occurs while reading the data.
	 * @exception SAXException encapsulating a general SAX error.
	 */
	private Object parse(InputStream byteStream) throws IOException, SAXException
	{
		//clear parser variables
		m_elements = new Stack<Object>();
		m_elementNames = new Stack<String>();
		m_response = null;
		m_currentElement = null;
		m_elementName = null;
		
		try
		{
			try
			{
				//set validation on parser
				m_parser.setFeature(
					"http://xml.org/sax/features/validation",
					m_Validate);
			}
			catch (Exception e)
			{
				DebugUtilities.printException("An exception occurred setting parser features.", e);
			}
		
		
			//parse the stream using SAX
			InputSource inputSource = new InputSource(byteStream);
			inputSource.setEncoding("UTF-8");

			m_parser.parse(inputSource);
		}
		catch (Exception e)
		{
			// Every exception, including IOException, is only logged. The caller gets whatever
			// m_response held at the failure, which may be a partial tree or null.
			DebugUtilities.printException("An exception occurred parsing.", e);
		}

		return(m_response);
	}
	
	/**
	 * Start Element Event Handler.
	 * Creates the object mapped to the element, or a buffer for its character data;
	 * the first object created becomes the response.
	 * @exception SAXException if a general parsing error occurs.
	 */
	public void startElement(String namespaceURI, 
      String localName, 
      String qName, 
      Attributes atts) throws SAXException {
		try
		{
			//use the qName to be compatible across parsers
			if (localName == null)
				localName = qName;
			
			// Parent state is saved before it is replaced. endElement pops both stacks together,
			// so they always have equal depth.
			m_elements.push(m_currentElement);
			m_elementNames.push(m_elementName);
			// Names in the class map become objects. Any other element becomes a StringBuffer for
			// its text, which endElement hands to the parent.
			m_elementName = localName;
			
			//if we should convert to an object...
			if (m_ClassMap.containsKey(localName))
			{
				//instantiate the appropriate object
				m_currentElement = createInstance(localName);
				
				//set this object as the response if we haven't yet
				if (m_response == null)
					m_response = m_currentElement;
				
				//if we have attributes...
				if ((atts != null) && (atts.getLength() != 0))
				{
					//for each attribute...
					int num = atts.getLength();
					// just cast because we don't need exact check for subclass			
					XMLParseBase curElement = (XMLParseBase)m_currentElement;
					// Mapped classes must extend XMLParseBase. Otherwise the cast above throws,
					// and the exception is rethrown as SAXException.
					for (int idx=0; idx<num; idx++)
					{
						// Parsing is namespace aware, so a prefixed attribute is passed without
						// its prefix.
						String name = atts.getLocalName(idx);
						String value = atts.getValue(idx);
						
						//set this attribute on the object
						curElement.accept(name, value);
					}
				}
			}
			else
			{
				//create a buffer to hold this tag's character data (which will
				//be accepted into the parent object when we end this tag).
				m_currentElement = new StringBuffer();
			}
		}
		catch (Exception e)
		{
			// Any failure, such as an unknown or unloadable mapped class, is wrapped and stops the
			// parse.
			throw new SAXException(e);
		}
	}
	
	private Object createInstance(String elementName) throws ClassNotFoundException 
		, InstantiationException, IllegalAccessException
	{
		// get the class name from the element name
		String className = m_ClassMap.get(elementName);
		// create a Class instance for the object to creat and then instantiate it
		Class<?> clazz = getClass(className);
		// The mapped class needs an accessible no-argument constructor.
		Object instance = clazz.newInstance();
		// The code page is whatever setCodePage last set, and null if it was never called.
		if ( instance instanceof ICodePageReceiver ) {
			((ICodePageReceiver)instance).setCodePage(m_codePage);
		}
		return instance;
	}
	
	abstract protected Class getClass(String className) throws ClassNotFoundException;
	
	/**
	 * End Element Event Handler.
	 */
	public void endElement(String namespaceURI, 
      String localName, 
      String qName) throws SAXException {
		try
		{
			//use the qName to be compatible across parsers
			if (localName == null)
				localName = qName;

			// An end tag with nothing pushed is ignored.
			if ( m_elements.empty() )	// just bail if we don't have an element
				return;
			
			XMLParseBase parent = null;
			// Only an XMLParseBase parent receives the child. A mapped element nested in an
			// unmapped one is dropped.
			Object obj = m_elements.pop();
			if ( obj instanceof XMLParseBase ) {
				parent = (XMLParseBase)obj;
			} 
			String parentName = m_elementNames.pop();
			Object child = m_currentElement;
			
			// After the root closes, this becomes null. The root object remains in m_response.
			m_currentElement = parent;
			m_elementName = parentName;
		
			if (parent != null)
			{
				parent.accept(localName, child);
			}
		}
		catch (ClassCastException e) {
			DebugUtilities.printException("An exception occurred while trying to parse an XML message.  The XML class may not be defined to properties file.", e);
		}
	}
	
	/**
	 * Character Data Event Handler.
	 * Character data is appended to the current buffer; outside of a buffer only
	 * whitespace is allowed.
	 */
	public void characters(char[] chars, int offset, int length) throws SAXException {
		// Element data is just chars ONLY if the current element is a stringbuffer
		if (!(m_currentElement instanceof StringBuffer) )
		{
			// check to ensure that all chars are just white space
			int posn = offset;
			// Inside a mapped element, any character other than space, tab, CR or LF aborts the
			// parse. Such elements may hold no text of their own.
			for (int idx=0; idx<length; idx++)
			{
				if ((chars[posn] != '\r') && (chars[posn] != '\n')
                    && (chars[posn] != ' ') && (chars[posn] != '\t') )
				{
                	String errMsg = Bundles.getString("UNEXPECTED_CHARACTERS", "XMLParseMessages");
 					throw new SAXParseException(errMsg, m_docLocator);
				}
				posn++;
			}            
			// exit early if all are whitespace since only whitespace and
			// not an element if we get here.
			return;
		}
		else
		{
			// Append all of the data to the current stringbuffer
			StringBuffer element = (StringBuffer) m_currentElement;
			// SAX may deliver one element's text in several calls, so data is appended rather than
			// replaced.
			element.append(chars, offset, length);
		}
	}

	public void setDocumentLocator(Locator locator) {
		m_docLocator = locator;
		}

	// ErrorHandler methods
	public void	error(SAXParseException e) throws SAXException 
	{
		// Recoverable errors, which include validation failures, abort the parse.
		logger.error(e);
		throw new SAXException(e);
		}
	
	public void	fatalError(SAXParseException e) throws SAXException
	{
		// Returning normally only logs. Whether parsing goes on after a fatal error is up to the
		// XML reader.
		logger.error(e);
		}

    /**
     * Affects only objects created after this call.
     */
    public void setCodePage( String codePage ) {
        m_codePage = codePage;
        }
    }
