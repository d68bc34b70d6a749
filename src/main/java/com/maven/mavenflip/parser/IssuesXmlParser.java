/*
 * Parses an issues XML stream with IssueParserHandler and returns the Issue list. It keeps the
 * Banner list from the same pass for getBanners.
 */
package com.maven.mavenflip.parser;

import com.maven.mavenflip.model.Banner;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class IssuesXmlParser {

    /**
     * Null until a parse succeeds; if a later parse fails, it keeps the banners from the previous
     * successful one.
     */
    List<Banner> banners;

    public List<Banner> getBanners() { return banners; }

	public ArrayList parseXml(InputStream inputStream) {
        // XMLReaderFactory reads this system-wide property to choose the SAX driver, so it must be
        // set before createXMLReader.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        ArrayList list = new ArrayList();
        try {
            // Create handler to handle XML Tags ( extends DefaultHandler )
        	IssueParserHandler handler = new IssueParserHandler();

            XMLReader xr = XMLReaderFactory.createXMLReader();
            xr.setContentHandler(handler);
            xr.parse(new InputSource(inputStream));

            // Get the issue and banner lists populated from the XML
            list = handler.getIssues();
            // The handler's list is untyped, so the Banner element type is unchecked at this
            // assignment.
            banners = handler.getBanners();
            
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            throw t;
        }
        // On a SAX or I/O error an empty list is returned and banners is left unchanged.
        return list;
    } 

}
