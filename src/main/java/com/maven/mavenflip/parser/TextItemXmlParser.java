package com.maven.mavenflip.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class TextItemXmlParser {
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList parseXml(InputStream xmlStream) {
		System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver" );
		ArrayList textItems = new ArrayList();
		try {
			// Get a new instance of our handler class
			TextItemParserHandler myExampleHandler = new TextItemParserHandler();
             
			// Get an XMLReader from the XMLReaderFactory
			XMLReader xr = XMLReaderFactory.createXMLReader();
             
			xr.setContentHandler(myExampleHandler);
			// Parse the xml data from the stream

			InputSource inputSrc = new InputSource(xmlStream);
			inputSrc.setEncoding("UTF-8");
			xr.parse(inputSrc);
	        // Parsing has finished.
			textItems = myExampleHandler.getCategories();
		} catch (SAXException se) {
			se.printStackTrace();
		} catch (IOException ie) {
			ie.printStackTrace();
		} catch (Throwable t){
			throw t;
		}
		return textItems;
	}
}
