package com.maven.mavenflip.parser;

import com.maven.mavenflip.model.Issue;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class PagesXmlParser {

	public Issue parseXml(InputStream inputStream) {
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        Issue issue = null;
        try {
            // Create handler to handle XML Tags ( extends DefaultHandler )
            PageParserHandler handler = new PageParserHandler();

            XMLReader xr = XMLReaderFactory.createXMLReader();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(inputStream));

            // Get the issue with its pages and index populated from the XML
            issue = handler.getIssueDetail();

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return issue;
    }

}
