/*
 * SAX handler that turns an issues XML feed into Issue and Banner lists. A Revista tag records a
 * cd value that is copied into each Edicao parsed after it. Each Edicao builds an Issue that stays
 * on the object stack until its end tag moves it to the issue list. Nested Acesso, CapaEdicao, ID
 * and linkBrowser elements fill that Issue from attributes or text. The element stack holds the
 * innermost open tag, so characters() knows which element text belongs to.
 */
package com.maven.mavenflip.parser;

import com.maven.mavenflip.model.Banner;
import com.maven.mavenflip.model.Issue;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class IssueParserHandler extends DefaultHandler {
	
	// Getter for the issue list
	public ArrayList getIssues() {
		return issueList;
	}

    public ArrayList getBanners() { return bannerList; }

	// Lists of Issue and Banner objects
	private ArrayList issueList = new ArrayList();
    private ArrayList bannerList = new ArrayList();

	// Used to keep track of the current element 
	private Stack elementStack = new Stack();

	// Used to keep track of the current object
	private Stack objectStack = new Stack();

    /**
     * Set from the latest Revista tag and kept until another one appears; it stays null if none
     * was seen.
     */
    private String cd;

    /**
     * Raw text of the current Banner, gathered across however many characters() calls the parser
     * makes.
     */
    private StringBuilder bannerHtml = new StringBuilder();
	
	public void startDocument() throws SAXException {

	}

	public void endDocument() throws SAXException {

	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// Push it in element stack
		this.elementStack.push(qName);
		
		if ("Revista".equals(qName)) {

            if ( attributes != null && attributes.getLength() > 0 ) {
                cd = attributes.getValue("cd");
            }

        }
        else if ("Banner".equals(qName)) {

            Banner banner = new Banner();
            // Cleared so text from the previous banner does not carry into this one.
            bannerHtml.setLength(0);

            if ( attributes != null && attributes.getLength() > 0 ) {

                // Size is parsed only when present; a non-numeric value throws
                // NumberFormatException and ends the parse.
                if ( attributes.getValue("height") != null ) banner.setHeight( Integer.valueOf( attributes.getValue("height") ) );
                if ( attributes.getValue("width") != null ) banner.setWidth(  Integer.valueOf(attributes.getValue("width")) );
                banner.setLink(   attributes.getValue("link") );
                banner.setType(   attributes.getValue("tipo") );
                banner.setSrc(    attributes.getValue("src") );
                banner.setMedia(    attributes.getValue("midia") );

                // Only banners that have at least one attribute are added to the list.
                bannerList.add(banner);
            }

        }
        else if ("Edicao".equals(qName)) {
			
			// If Issue object then push it in object stack
			Issue issue = new Issue();
			
			if ( attributes != null && attributes.getLength() > 0 ) {

                issue.setCd( cd );
                issue.setNumero( attributes.getValue("numero") );
                issue.setTitulo(  attributes.getValue("titulo") );
                issue.setEd(  attributes.getValue("ed") );

                issue.setPeriodicidade(  attributes.getValue("periodicidade") );
                issue.setDataDesc(  attributes.getValue("dataDescricao") );
                issue.setMetatags(  attributes.getValue("metatags") );
                issue.setDataText(  attributes.getValue("data") );
                issue.setDescription(  attributes.getValue("descricao") );
                issue.setSku(  attributes.getValue("cp") );

                // A missing Especial attribute is treated as "N".
                issue.setEspecial(  attributes.getValue("Especial") == null ? "N" : attributes.getValue("Especial") );

                // The three numbers share one try, so if any is missing or not a number, all three
                // become 0; for example dataEpoch="100" with no bytes attribute first sets 100,
                // then resets it to 0.
                try {
                    issue.setData( Long.valueOf(attributes.getValue("dataEpoch")) );
                    issue.setDataUpdate( Long.valueOf( attributes.getValue("dataUpdate") ) );
                    issue.setBytes( Long.valueOf( attributes.getValue("bytes") ) );
                }
                catch (Exception e) {
                    issue.setData(0L);
                    issue.setDataUpdate(0L);
                    issue.setBytes(0L);
                }

                try{
                    issue.setAdMagSmart(  attributes.getValue("adMagSmart") );
                }
                catch (Exception e){

                }

                issue.setPreview(  attributes.getValue("preview") );

                issue.setCategorias(  attributes.getValue("categorias") );
				
			}
			
			// Pushed even when there are no attributes, so the pop in endElement always has a
			// matching Issue.
			this.objectStack.push(issue);

		}
        else if ("Acesso".equals(qName)) {

            // Acesso is expected to be inside an Edicao; with an empty object stack, peek throws
            // EmptyStackException.
            Issue issue = (Issue) this.objectStack.peek();

            if ( attributes != null && attributes.getLength() > 0 ) {

                if ( attributes.getValue("valor") != null )
                    issue.setPrice( attributes.getValue("valor") );
            }
        }
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Remove last added  element
		this.elementStack.pop();

		// Issue instance has been constructed so pop it from object stack
		// and add it to the issue list
		if ("Edicao".equals(localName)) {
			// Remove the issue object from stack
			Issue issue = (Issue) this.objectStack.pop();
			// Add it to list
			this.issueList.add(issue);
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if ("Banner".equals(currentElement())) {
			// Appended before trimming so whitespace inside the banner HTML is kept between
			// chunks.
			bannerHtml.append(ch, start, length);
		}

		String value = new String(ch, start, length).trim();

		if (value.length() == 0) {
			return; // ignore white space
		}

        if ("Banner".equals(currentElement())) {
            // Each non-blank chunk rewrites the last banner's HTML with the whole buffer so far,
            // so the final chunk leaves the complete trimmed text.
            if(bannerList.size() > 0) {
                Banner b = (Banner) bannerList.get(bannerList.size() - 1);
                b.setHtml(bannerHtml.toString().trim());
                bannerList.set(bannerList.size() - 1, b);
            }
        }
		else if ("CapaEdicao".equals(currentElement())) {
			Issue issueParent = (Issue) this.objectStack.peek();
			issueParent.setCapaedicao(value);
		}
        else if ("ID".equals(currentElement())) {
            Issue issueParent = (Issue) this.objectStack.peek();
            issueParent.setId(value);
        }
        else if ("Acesso".equals(currentElement())) {
            Issue issueParent = (Issue) this.objectStack.peek();
            issueParent.setAcesso(value);
        }
        else if ("linkBrowser".equals(currentElement())) {
            Issue issueParent = (Issue) this.objectStack.peek();
            if ( value.contains("app" ) )
                value = value.replace("app", "");
            issueParent.setLinkshare(value);
        }
	}

	/**
	 * Called only from characters(), which fires inside an open element, so the stack is not
	 * empty.
	 */
	private String currentElement() {
		return (String) this.elementStack.peek();
	}

}
