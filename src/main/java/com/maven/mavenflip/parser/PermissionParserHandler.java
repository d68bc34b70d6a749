/*
 * Collects one Permission for each edition element in a SAX stream, pairing that edition's ed with
 * the cd of the latest product element. startElement records cd and pushes a new Permission when
 * an edition opens, and endElement moves it into the list that getPermissions returns.
 */
package com.maven.mavenflip.parser;

import com.maven.mavenflip.model.Permission;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PermissionParserHandler extends DefaultHandler {

    private String cd;
    private String ed;
    private ArrayList<Permission> permissionItemList;
    private Stack elementStack;
    private Stack objectStack;

    public PermissionParserHandler(){
        permissionItemList = new ArrayList<Permission>();
        elementStack = new Stack();
        objectStack = new Stack();
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName,
                             String name, Attributes attributes) throws SAXException {

        elementStack.push(name);

        // cd is kept across elements, so every edition after a product uses that product's cd
        // until the next product changes it.
        if ("product".equals(name) ){
            if(attributes != null && attributes.getLength() > 0) {
                cd = attributes.getValue("cd");
            }
        }

        if ("edition".equals(name)){
            if(attributes != null && attributes.getLength() > 0) {
                // An edition without attributes keeps the previous ed value, so its Permission
                // repeats the earlier pair.
                ed = attributes.getValue("ed");
            }
            objectStack.push(new Permission(cd, ed));
        }
    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {
        elementStack.pop();

        // Each Permission is popped when its edition closes, so the list keeps document order.
        if ("edition".equals(localName)){
            Permission permissionItem = (Permission)objectStack.pop();
            permissionItemList.add(permissionItem);
        }
    }

    @Override
    public void characters(char ch[], int start, int length)
            throws SAXException {
        String value = new String(ch, start, length).trim();
        if (value.length() == 0)
            return; //ignore white space
    }

    private String currentElement() {
        return (String)elementStack.peek();
    }

    /**
     * Returns the handler's own list, complete only after the parse ends.
     */
    public ArrayList getPermissions() {
        return permissionItemList;
    }

    @Override
    public void endDocument() throws SAXException {
    }
}
