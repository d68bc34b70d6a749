package com.maven.mavenflip.parser;

import com.maven.mavenflip.model.Category;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryParserHandler extends DefaultHandler {
	
	// Getter for the category list
	public ArrayList getCategories() {
		return categoryList;
	}

	// List of Category objects
	private ArrayList categoryList = new ArrayList();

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
		if ("categoria".equals(qName)) {
			// If Category object then push it in object stack
			Category category = new Category();
			
			if ( attributes != null && attributes.getLength() > 0 ) {

				category.setTitle( attributes.getValue("nome") );
                category.setTitleEn(attributes.getValue("nomeEn"));
                category.setTitleEs(attributes.getValue("nomeEs"));
				category.setCategoryId(Integer.valueOf(attributes.getValue("id")));
                category.setImage(attributes.getValue("src"));
				category.setThumb(attributes.getValue("thumb"));
			}
			
			this.objectStack.push(category);
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Remove last added  element
		this.elementStack.pop();

		// Category instance has been constructed so pop it from object stack
		// and add it to the category list
		if ("categoria".equals(localName)) {
			// Remove the category object from stack
			Category category = (Category) this.objectStack.pop();
			// Add it to list
			this.categoryList.add(category);
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String value = new String(ch, start, length).trim();

		if (value.length() == 0) {
			return; // ignore white space
		}

		if ("firstName".equals(currentElement())) {
		} else if ("lastName".equals(currentElement())) {
		}
	}

	private String currentElement() {
		return (String) this.elementStack.peek();
	}

}
