/*
 * Parses CIM XML with a SAX parser and returns the CIMElement built from the document. The
 * constructor gets a SAXParser from a lazily created static factory with external entity
 * resolution turned off, and switches the thread's context class loader to this class's loader
 * while doing so. Each parse call drives a CIMXmlDefaultHandler. getResult then requires the
 * handler's root XmlElement to hold a CIMElement. reinit is called on the handler on every exit
 * path, before the same parser object is used again.
 */
package com.sap.sld.api.wbem.transform;

import com.sap.sld.api.wbem.cim.CIMElement;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.exception.CIMRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This is a SAX parser for the CIM XML format.
 */
public final class CIMXmlParser extends AbstractCIMParser {

	/**
	 * Parse-time node. allowCharacterData has three states: null ignores all text (as IGNORED
	 * does), TRUE buffers it, FALSE accepts only whitespace.
	 */
	protected final static class XmlElement {
		static final XmlElement IGNORED = new XmlElement();
		final String name;
		Object parsedObject;
		private final Boolean allowCharacterData;
		private StringBuffer characterBuffer;
		private String characterData;
		private ArrayList children;
		private XmlElement() {
			this("-IGNORED-", null, null);
		}
		private XmlElement(String name, Object parsedObject,
			Boolean allowCharacterData)
		{
			this.name = name;
			this.parsedObject = parsedObject;
			this.allowCharacterData = allowCharacterData;
		}
		XmlElement(String name, Object parsedObject,
			boolean allowCharacterData)
		{
			this(name, parsedObject,
				allowCharacterData ? Boolean.TRUE : Boolean.FALSE);
		}
		// Subelements
		void addChild(XmlElement child) {
			if (children == null) {
				children = new ArrayList();
			}
			children.add(child);
		}
		int childrenCount() {
			return children == null ? 0 : children.size();
		}
		/**
		 * Callers must check childrenCount first, since children stays null until the first
		 * addChild.
		 */
		XmlElement getChild(int i) {
			return (XmlElement) children.get(i);
		}
		void clearChildren() {
			children = null;
		}
		// Character data
		void addCharacters(char[] ch, int offset, int len) throws CIMException {
			if (allowCharacterData != null) {
				if (allowCharacterData.booleanValue()) {
					if (characterBuffer == null) {
						if (characterData == null) {
							characterBuffer = new StringBuffer();
						}
						else {
							// Reached only after getCharacterData has frozen buffered text, so any
							// later chunk is refused.
							throw new IllegalStateException("Can not add more characters to finished element");
						}
					}
					characterBuffer.append(ch, offset, len);
				}
				else {
					// Whitespace-only runs, such as indentation between child tags, are tolerated;
					// any other text is an error that names the element.
					if (new String(ch, offset, len).trim().length() > 0) {
						throw new CIMException("No character data allowed for element {0}",
							new Object[] { name });
					}
				}
			}
		}
		String getCharacterData() {
			if (characterData != null) {
				return characterData;
			}
			// When no text has arrived, "" is returned without caching, so characters may still be
			// added later.
			if (characterBuffer == null) {
				return "";
			}
			// Trims once and caches the result; dropping the buffer marks the element finished for
			// addCharacters.
			characterData = characterBuffer.toString().trim();
			characterBuffer = null;
			return characterData;
		}
	}

	private static SAXParserFactory saxParserFactory;

	private final SAXParser parser;
	private final CIMXmlDefaultHandler cimXmlHandler;

	public CIMXmlParser() throws CIMException {
		super();
		Thread currentThread = Thread.currentThread();
		// SAXParserFactory.newInstance finds its implementation through the context class loader,
		// hence the temporary switch, undone in the finally block even when creation fails.
		ClassLoader orgClassLoader = currentThread.getContextClassLoader();
		// Temporarily use this class's loader as context class loader
		currentThread.setContextClassLoader(
			(cimXmlParserClass == null
				?
				cimXmlParserClass = loadClass("com.sap.sld.api.wbem.transform.CIMXmlParser")
				: cimXmlParserClass).getClassLoader());
		try {
			if (saxParserFactory == null) {
				SAXParserFactory factory = SAXParserFactory.newInstance();
				// Do not resolve external entities
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				saxParserFactory = factory;
			}
			// All instances share the factory, so parser creation on it is serialized.
			synchronized (saxParserFactory) {
				this.parser = saxParserFactory.newSAXParser();
			}
			this.cimXmlHandler = new CIMXmlDefaultHandler();
		}
		catch (SAXException ex) {
			throw new CIMException(ex);
		}
		catch (ParserConfigurationException ex) {
			throw new CIMException(ex);
		}
		finally {
			currentThread.setContextClassLoader(orgClassLoader);
		}
	}

	/**
	 * Returns the strict validating mode.
	 */
	public boolean isStrictValidating() {
		return cimXmlHandler.isStrictValidating();
	}

	/**
	 * Sets the strict validating mode.
	 * @param strict <code>true</code> means strict validation
	 */
	public void setStrictValidating(boolean strict) {
		cimXmlHandler.setStrictValidating(strict);
	}

	protected CIMElement parseFromStream(InputStream is)
		throws CIMException, IOException
	{
		try {
			parser.parse(is, cimXmlHandler);
			return getResult();
		}
		catch (CIMRuntimeException ex) {
			throw new CIMException(
				"Invalid CIM XML data encountered: {0}", new Object[] { ex.getMessage() }, ex);
		}
		catch (SAXException ex) {
			throw new CIMException(ex);
		}
		finally {
			cimXmlHandler.reinit();
		}
	}

	protected CIMElement parseFromReader(Reader reader)
		throws CIMException, IOException
	{
		try {
			parser.parse(new InputSource(reader), cimXmlHandler);
			return getResult();
		}
		catch (CIMRuntimeException ex) {
			throw new CIMException(
				"Invalid CIM XML data encountered: {0}", new Object[] { ex.getMessage() }, ex);
		}
		catch (SAXException ex) {
			throw new CIMException(ex);
		}
		finally {
			cimXmlHandler.reinit();
		}
	}

	/**
	 * A root whose parsedObject is not a CIMElement is rejected, and the error names its tag.
	 */
	private CIMElement getResult() throws CIMException {
		XmlElement resultXmlElement = cimXmlHandler.getResult();
		if (resultXmlElement.parsedObject instanceof CIMElement) {
			return (CIMElement) resultXmlElement.parsedObject;
		}
		throw new CIMException("Unsupported result element: {0}",
			new Object[] { resultXmlElement.name });
	}

	static Class cimXmlParserClass;
	/**
	 * Resolves a class by name and turns a missing class into NoClassDefFoundError; the
	 * constructor caches the result in cimXmlParserClass.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

}
