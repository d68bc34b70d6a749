/*
 * Builds an Issue from a SAX stream of page XML. Each Pagina becomes a Page that collects the
 * links, sounds, galleries, pictures, videos and banners nested inside it, and each Item becomes
 * an Index entry. startElement creates objects and pushes them on objectStack. Nested elements pop
 * the enclosing Page, attach themselves and push it back, and endElement moves finished pages and
 * index items into their lists. elementStack holds the open element names so characters can tell
 * which element its text belongs to, and the cd and ed read from Revista and Edicao are copied
 * into each later page.
 */
package com.maven.mavenflip.parser;

import com.maven.mavenflip.model.Banner;
import com.maven.mavenflip.model.Gallery;
import com.maven.mavenflip.model.Index;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Link;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.Pic;
import com.maven.mavenflip.model.Sound;
import com.maven.mavenflip.model.Video;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PageParserHandler extends DefaultHandler {
    /**
     * Last cd attribute seen on a Revista element; copied into each page created after it, and
     * still null for pages that come before any Revista.
     */
    private String cd;
    /**
     * Last ed attribute seen on an Edicao element; like cd, it carries over to every following
     * page until another Edicao replaces it.
     */
    private String ed;
    private ArrayList<Page> pagesList;
    private ArrayList<Index> indexesList;
    private ArrayList<Banner> bannerList;
    /**
     * Names of the open elements, innermost on top; characters reads the top to decide where text
     * goes.
     */
    private Stack elementStack;
    /**
     * Holds the Page or Index under construction. The link, snd, gal, pic and vid branches cast
     * the top to Page, so these elements must sit inside a Pagina.
     */
    private Stack objectStack;

    public PageParserHandler()
    {

        pagesList = new ArrayList<Page>();
        indexesList = new ArrayList<Index>();
        bannerList = new ArrayList<Banner>();
        elementStack = new Stack();
        objectStack = new Stack();
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName,
                             String name, Attributes attributes) throws SAXException {

        // Pushed for every element and matched by the pop in endElement, so the top is the
        // innermost open element.
        elementStack.push(name);

        if ("Revista".equals(name)){
            cd = attributes.getValue("cd");
        }

        if ("Edicao".equals(name)){
            ed = attributes.getValue("ed");
        }

        if ("Pagina".equals(name)) {
            Page page = new Page();
            // Attributes are read only when the element has some, but even an attribute-less
            // Pagina is pushed as an empty Page so endElement can pop it.
            if(attributes != null && attributes.getLength() > 0) {

                page.setImage(attributes.getValue("img"));

                // img must be present here. The type follows its value: the .zip check is
                // case-insensitive and runs first, so "a.ZIP" is Zip, while the HTML markers below
                // are case-sensitive, so "a.HTM" falls through to Image. Text inside Pagina can
                // later change the type to Html.
                if(page.getImage().toLowerCase().contains(".zip")){

                    page.setType("Zip");

                }else if(page.getImage().contains("HTML5") || page.getImage().contains(".html") || page.getImage().contains(".htm") || page.getImage().contains(".php") || page.getImage().contains(".jhtml") || page.getImage().contains("shtml")){

                    page.setType("Html");

                }else{

                    page.setType("Image");

                }

                page.setThumb(attributes.getValue("thumb"));

                // width, height, id and nr must be present integers; otherwise Integer.valueOf
                // throws and the exception ends the parse.
                page.setWidth(Integer.valueOf(attributes.getValue("width")));
                page.setHeight(Integer.valueOf(attributes.getValue("height")));
                page.setPageId(Integer.valueOf(attributes.getValue("id")));
                page.setCd(cd);

                page.setEd(ed);

                page.setPageNumber(Integer.valueOf(attributes.getValue("nr")));
                page.setXmlURL(attributes.getValue("xml"));
                page.setTextURL(attributes.getValue("texto"));
                page.setPdf(attributes.getValue("pdf"));
                page.setSvg(attributes.getValue("svg"));

            }
            objectStack.push(page);
        }

        if ("link".equals(name)) {

            Link link = new Link();

            if(attributes != null && attributes.getLength() > 0) {

                // Coordinates may be decimals and are truncated toward zero by the int cast, e.g.
                // "12.7" becomes 12 and "-3.9" becomes -3. A missing value throws and ends the
                // parse.
                link.setX((int) Float.valueOf(attributes.getValue("x")).floatValue());
                link.setY((int) Float.valueOf(attributes.getValue("y")).floatValue());
                link.setWidth((int) Float.valueOf(attributes.getValue("width")).floatValue());
                link.setHeight((int) Float.valueOf(attributes.getValue("height")).floatValue());
                link.setHref(attributes.getValue("href"));
                link.setType(attributes.getValue("tipo"));
                link.setIcon(attributes.getValue("icone"));

            }
            // Pop, add, push attaches the link to the enclosing page while keeping the page on the
            // stack for later children and for endElement.
            Page page = (Page)objectStack.pop();
            page.addLinks(link);
            objectStack.push(page);
        }

        if ("snd".equals(name)) {
            Sound sound = new Sound();
            if(attributes != null && attributes.getLength() > 0) {

                sound.setX((int)Float.valueOf(attributes.getValue("x")).floatValue());
                sound.setY((int)Float.valueOf(attributes.getValue("y")).floatValue());
                sound.setWidth((int)Float.valueOf(attributes.getValue("width")).floatValue());
                sound.setHeight((int)Float.valueOf(attributes.getValue("height")).floatValue());
                sound.setHref(attributes.getValue("src"));
                sound.setIcon(attributes.getValue("icone"));
            }
            // Same pop, attach, push pattern as links, so a snd element also needs a Page on top
            // of the stack.
            Page page = (Page)objectStack.pop();
            page.addSounds(sound);
            objectStack.push(page);
        }

        if ("gal".equals(name)) {
            Gallery gallery = new Gallery();
            if(attributes != null && attributes.getLength() > 0) {

                gallery.setTitle(attributes.getValue("name"));
                gallery.setX((int)Float.valueOf(attributes.getValue("x")).floatValue());
                gallery.setY((int)Float.valueOf(attributes.getValue("y")).floatValue());
                gallery.setWidth((int)Float.valueOf(attributes.getValue("width")).floatValue());
                gallery.setHeight((int)Float.valueOf(attributes.getValue("height")).floatValue());
                gallery.setIcon(attributes.getValue("icone"));
            }
            // Galleries are appended in document order, so the last one in the page's list is the
            // one whose pic children follow.
            Page page = (Page)objectStack.pop();
            page.addGalleries(gallery);
            objectStack.push(page);
        }

        if ("pic".equals(name)) {
            Pic pic = new Pic();
            if(attributes != null && attributes.getLength() > 0) {

                pic.setHref(attributes.getValue("src"));
                pic.setTitle(attributes.getValue("caption"));

            }
            Page page = (Page)objectStack.pop();
            // A pic goes into the most recent gallery of its page; with no gallery yet it is
            // dropped.
            if(page.getGalleries().size() > 0 ) {
                Gallery part=page.getGalleries().get(page.getGalleries().size() - 1);
                part.addPics(pic);
            }
            objectStack.push(page);
        }

        if ("Item".equals(name)) {
            Index index = new Index();

            if(attributes != null && attributes.getLength() > 0) {

                // pagina must be a present integer when Item has attributes.
                index.setPageId(Integer.valueOf(attributes.getValue("pagina")));

            }
            // Stays on the stack until endElement so characters can set its title from the element
            // text.
            objectStack.push(index);
        }

        if ("vid".equals(name)) {

            Video video = new Video();

            if(attributes != null && attributes.getLength() > 0) {

                video.setX((int)Float.valueOf(attributes.getValue("x")).floatValue());
                video.setY((int)Float.valueOf(attributes.getValue("y")).floatValue());
                video.setWidth((int)Float.valueOf(attributes.getValue("width")).floatValue());
                video.setHeight((int)Float.valueOf(attributes.getValue("height")).floatValue());
                video.setHref(attributes.getValue("url"));

                // Any case of "true" gives 1, e.g. "TRUE"; a missing or different value gives 0.
                if("true".equalsIgnoreCase(attributes.getValue("online"))){
                    video.setOnline(1);
                }else{
                    video.setOnline(0);
                }

                video.setLabel(attributes.getValue("label"));
                video.setIcon(attributes.getValue("icone"));

            }

            Page page = (Page)objectStack.pop();
            page.addVideos(video);
            objectStack.push(page);
        }

        if ("Banner".equals(name)) {

            Banner banner = new Banner();

            if(attributes != null && attributes.getLength() > 0) {

                // Here width and height are optional, unlike in the other elements; absent ones
                // leave the Banner unchanged.
                if (attributes.getValue("width") != null) banner.setWidth((int)Float.valueOf(attributes.getValue("width")).floatValue());
                if (attributes.getValue("height") != null) banner.setHeight((int)Float.valueOf(attributes.getValue("height")).floatValue());
                banner.setLink(attributes.getValue("link"));
                banner.setSrc(attributes.getValue("src"));
                banner.setMedia(attributes.getValue("midia"));
                banner.setType(attributes.getValue("tipo"));
            }

            // With an empty stack the banner is kept only in bannerList. Inside a page it is added
            // to that page and to bannerList.
            if(!objectStack.empty()) {
                Page page = (Page) objectStack.pop();
                page.addBanners(banner);
                objectStack.push(page);
            }
            bannerList.add(banner);

        }

    }

    @Override
    public void endElement(String uri, String localName, String name)
            throws SAXException {

        // Popped first, so currentElement reports the parent again for any text that follows the
        // closing tag.
        elementStack.pop();

        // Only Pagina and Item are finished here; every other object was attached to its page in
        // startElement.
        if ("Pagina".equals(localName)){
            Page page = (Page)objectStack.pop();
            pagesList.add(page);
        }else if ("Item".equals(localName)){
            Index index = (Index)objectStack.pop();
            indexesList.add(index);
        }

    }

    @Override
    public void characters(char ch[], int start, int length)
            throws SAXException {

        // Each chunk is trimmed, and only text of the innermost open element is used, so
        // whitespace between child elements never reaches the setters.
        String value = new String(ch, start, length).trim();
        if (value.length() == 0)
            return; //ignore white space

        if("link".equals(currentElement())) {
        }

        // Item text becomes the title of the index entry on top of the stack.
        if("Item".equals(currentElement())) {
            Index index = (Index)objectStack.pop();
            index.setTitle(value);
            objectStack.push(index);
        }

        // Non-blank text directly inside Pagina is stored as the page html and sets the type to
        // Html, whatever type the img value gave.
        if("Pagina".equals(currentElement())) {
            Page page = (Page)objectStack.pop();
            page.setHtml(value);
            page.setType("Html");
            objectStack.push(page);
        }

    }

    private String currentElement() {
        // Peeks without popping; the stack is non-empty while SAX reports content inside an
        // element.
        return (String)elementStack.peek();
    }

    public Issue getIssueDetail() {
        // The returned Issue is given the handler's own lists, so it holds only what has been
        // parsed so far and should be built after the parse returns.
        Issue magazineDetail = new Issue();
        magazineDetail.setPages(pagesList);
        magazineDetail.setIndexes(indexesList);
        magazineDetail.setBanners(bannerList);

        return magazineDetail;
    }

    @Override
    public void endDocument() throws SAXException {
    }
}
