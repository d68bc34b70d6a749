package com.maven.mavenflip.parser;

import com.maven.mavenflip.model.Field;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FieldParserHandler extends DefaultHandler {

    // Getter for the field list
    public ArrayList getFields() {
        return fieldsList;
    }

    // List of Field objects
    private ArrayList fieldsList = new ArrayList();

    // Used to keep track of the current element
    private Stack elementStack = new Stack();

    // Used to keep track of the current object
    private Stack objectStack = new Stack();

    public void startDocument() throws SAXException {

    }

    public void endDocument() throws SAXException {

    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException {

        // Push it in element stack
        this.elementStack.push(qName);
        if ("campo".equals(qName)) {
            // If Field object then push it in object stack
            Field category = new Field();

            if ( attributes != null && attributes.getLength() > 0 ) {

                category.setId(Integer.valueOf( attributes.getValue("id") ));
                category.setName(attributes.getValue("nome"));
                category.setNameEs(attributes.getValue("nomeEs"));
                category.setNameEn(attributes.getValue("nomeEn"));
            }

            this.objectStack.push(category);
        }
    }

    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Remove last added  element
        this.elementStack.pop();

        // Field instance has been constructed so pop it from object stack
        // and add it to the field list
        if ("campo".equals(localName)) {
            // Remove the field object from stack
            Field category = (Field) this.objectStack.pop();
            // Add it to list
            this.fieldsList.add(category);
        }
    }

    public void characters(char[] ch, int start, int length)
            throws SAXException {
        String value = new String(ch, start, length).trim();

        if (value.length() == 0) {
            return; // ignore white space
        }
    }

    private String currentElement() {
        return (String) this.elementStack.peek();
    }

}
