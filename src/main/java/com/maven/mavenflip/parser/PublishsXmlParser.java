/*
 * Runs PublishParserHandler over a catalog stream and keeps its publications, app banners and
 * theme in fields. parseXml returns the publications, and getBanners and getTheme give parsed data
 * only after it has run.
 */
package com.maven.mavenflip.parser;

import android.content.Context;

import com.maven.mavenflip.model.Banner;
import com.maven.mavenflip.model.PublishIssue;
import com.maven.mavenflip.model.Theme;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class PublishsXmlParser {

    private ArrayList<PublishIssue> publishs = new ArrayList<PublishIssue>();
    private ArrayList<Banner> banners = new ArrayList<Banner>();
    private Theme theme;
    private Context mContext;

    public PublishsXmlParser(Context context){
        mContext=context;
    }

    public ArrayList parseXml(InputStream inputStream) {

        // Sets the same JVM-wide SAX driver property as the permission parser.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver" );

        try {
            PublishParserHandler publishParserHandler = new PublishParserHandler(mContext);

            XMLReader xmlReader = XMLReaderFactory.createXMLReader();
            xmlReader.setContentHandler(publishParserHandler);

            // No encoding is set, so the reader takes it from the stream and its XML declaration.
            InputSource inputSource = new InputSource(inputStream);

            xmlReader.parse(inputSource); //read xml

            // Assigned only after a successful parse. After a SAX or IO error the fields keep
            // their earlier values: empty lists and a null theme on a first call.
            this.publishs = publishParserHandler.getPublishs();
            this.banners = publishParserHandler.getBanners();
            this.theme = publishParserHandler.getTheme();

        }catch (SAXException se) {
            se.printStackTrace();
        }catch (IOException ie) {
            ie.printStackTrace();
        }finally {

        }

        return publishs;
    }

    public ArrayList<Banner> getBanners() {
        return this.banners;
    }

    public Theme getTheme() {
        return this.theme;
    }

}
