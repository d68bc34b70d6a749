package com.maven.mavenflip.parser;

import com.maven.mavenflip.model.TextItem;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 *  <maven>
 *  <item x="19.738637" y="343.48346" w="346.1628" h="40.853577" px="19.491264" py="342.35822" pagew="2480" pageh="3509">...
 *  <item x="19.953699" y="383.17404" w="332.1043" h="61.451614" px="19.688717" py="381.8425" pagew="2480" pageh="3509">...
 */

public class TextItemParserHandler extends DefaultHandler {

	private ArrayList textItemList = new ArrayList();
	// Used as a element stack to keep track of where we are
	private Stack elementStack = new Stack();
	// Used as a object stack to keep track of the objects
	private Stack objectStack = new Stack();

	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		elementStack.push(qName);
		
		// Look for the start of an individual 'item'
		if ("item".equals(qName)) {
			TextItem textItem = new TextItem();
			// look for attributes
			if (attributes != null) {
				if(attributes.getLength()>0){
					textItem.setX((int)Float.valueOf(attributes.getValue("x")).floatValue());
					textItem.setY((int)Float.valueOf(attributes.getValue("y")).floatValue());
					textItem.setWidth((int)Float.valueOf(attributes.getValue("w")).floatValue());
					textItem.setHeight((int)Float.valueOf(attributes.getValue("h")).floatValue());
					textItem.setPx((int)Float.valueOf(attributes.getValue("px")).floatValue());
					textItem.setPy((int)Float.valueOf(attributes.getValue("py")).floatValue());
					textItem.setPagew((int)Float.valueOf(attributes.getValue("pagew")).floatValue());
					textItem.setPageh((int)Float.valueOf(attributes.getValue("pageh")).floatValue());
				}
			}
			objectStack.push(textItem);
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Pop the current element of the stack
		elementStack.pop();
		// Look for the end of a 'item' and act upon it
		if ("item".equals(localName)) {
			TextItem textItem = (TextItem)objectStack.pop();
			textItemList.add(textItem);
		}
	}
	
	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void endDocument() throws SAXException {
	}
	
	public void characters(char ch[], int start, int length) throws SAXException {
	    String chars = (new String(ch, start, length)).trim();
	    if (chars.length() == 0) {
	        return;
	    }
		// Text inside an 'item' element is the item's text
	    if ("item".equals(currentElement())) {
	    	((TextItem)objectStack.peek()).setText(chars);
	    }
	}
	
	// Helper method
	private String currentElement() {
		return (String)elementStack.peek();
	}
	
	// Accessor
	public ArrayList getCategories() {
		return textItemList;
	}

}
