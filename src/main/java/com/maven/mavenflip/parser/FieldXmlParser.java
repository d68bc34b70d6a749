/*
 * Parses a fields XML stream into a list of Field objects, using a SAX reader with
 * FieldParserHandler as its content handler.
 */
package com.maven.mavenflip.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class FieldXmlParser {
	
	public ArrayList parseXml(InputStream inputStream) {
        // XMLReaderFactory reads this system-wide property to choose the SAX driver, so it must be
        // set before createXMLReader.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        ArrayList list = new ArrayList();
        try {
            // Create handler to handle XML Tags ( extends DefaultHandler )
        	FieldParserHandler handler = new FieldParserHandler();

            XMLReader xr = XMLReaderFactory.createXMLReader();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(inputStream));

            // Get the field list populated from the XML
            list = handler.getFields();
            
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            throw t;
        }
        // On a SAX or I/O error the list is still the empty one created above, never a partial
        // result.
        return list;
    } 

}
