/*
 * Parses a permission XML stream with PermissionParserHandler and returns its Permission list, or
 * an empty list when parsing fails.
 */
package com.maven.mavenflip.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class PermissionXmlParser {

    public PermissionXmlParser(){
    }

    public ArrayList parseXml(InputStream inputStream) {

        // Sets the JVM-wide SAX driver property so XMLReaderFactory creates the XmlPull SAX2
        // driver.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver" );

        ArrayList list = new ArrayList();

        try {
            PermissionParserHandler permissionParserHandler = new PermissionParserHandler();

            XMLReader xmlReader = XMLReaderFactory.createXMLReader();
            xmlReader.setContentHandler(permissionParserHandler);

            InputSource inputSource = new InputSource(inputStream);

            // Tells the reader to decode the bytes as ISO-8859-1.
            inputSource.setEncoding("ISO-8859-1");

            xmlReader.parse(inputSource); //read xml

            // Reached only on success; after a SAX or IO error the method returns the empty list,
            // the same result as a stream with no editions.
            list = permissionParserHandler.getPermissions();

        }catch (SAXException se) {
            se.printStackTrace();
        }catch (IOException ie) {
            ie.printStackTrace();
        }finally {

        }

        return list;
    }



}
