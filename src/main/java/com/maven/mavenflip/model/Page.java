/*
 * Gathers a page's numeric ids, size, counters and flags, its file and text strings, and six lists
 * of the objects placed on it. Each list starts empty; an addX method appends to the current list,
 * getX returns that same list, and setX swaps it out, so a list passed to a setter is the one
 * later additions go into. The class implements Serializable, but view is transient, so a
 * serialized and restored Page comes back with view null and needs setView before getView is
 * relied on.
 */
package com.maven.mavenflip.model;

import android.view.View;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * A page of an issue, with the files it is drawn from and the links, media, banners and notes placed on it.
 */
public class Page implements Serializable {

    /**
     * dbId and pageId are separate ints; neither is checked for uniqueness or tied to the other
     * here.
     */
    private int dbId;
    private int pageId;
    private int width;
    private int height;
    /**
     * download, downloadThumb and downloadText are plain ints; this class gives their values no
     * meaning and does not tie them to image, thumb or textURL.
     */
    private int download;
    private int downloadThumb;
    private int downloadText;
    private int idIssue;
    private int pageNumber;
    /**
     * favority is an int, not a boolean, so any value the setter gets is kept as is.
     */
    private int favority;
    /**
     * adPosition and adVirtualPage are set separately, and nothing here keeps one in step with the
     * other.
     */
    private int adPosition;
    private String ed;
    private String cd;
    private String image;
    private String thumb;
    /**
     * textURL and xmlURL are plain strings; nothing here parses them or checks them as URLs.
     */
    private String textURL;
    private String xmlURL;
    private String html;
    private String type;
    private String textContent;
    private String pdf;
    private String svg;
    /**
     * Both boolean fields start false until their setters run.
     */
    private boolean lazyload;
    private boolean adVirtualPage;
    /**
     * Because each list is created with the object, a new Page can take addX calls before any
     * setter is used.
     */
    private ArrayList<Link> links = new ArrayList<>();
    private ArrayList<Sound> sounds = new ArrayList<>();
    private ArrayList<Video> videos = new ArrayList<>();
    private ArrayList<Gallery> galleries = new ArrayList<>();
    private ArrayList<Banner> banners = new ArrayList<>();
    private ArrayList<PostIt> postIt = new ArrayList<>();
    private transient View view;

    /**
     * Appends without checking for duplicates or null, so the same Link can be listed twice.
     */
    public void addLinks(Link item) {
        links.add(item);
    }

    public void addSounds(Sound item) {
        sounds.add(item);
    }

    public void addVideos(Video item) {
        videos.add(item);
    }

    public void addGalleries(Gallery item) {
        galleries.add(item);
    }

    public void addBanners(Banner item) {
        banners.add(item);
    }

    public void addPostIt(PostIt item) {
        postIt.add(item);
    }

    public int getDbId() {
        return dbId;
    }

    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public int getPageId() {
        return pageId;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getDownload() {
        return download;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    public int getDownloadThumb() {
        return downloadThumb;
    }

    public void setDownloadThumb(int downloadThumb) {
        this.downloadThumb = downloadThumb;
    }

    public int getDownloadText() {
        return downloadText;
    }

    public void setDownloadText(int downloadText) {
        this.downloadText = downloadText;
    }

    public int getIdIssue() {
        return idIssue;
    }

    public void setIdIssue(int idIssue) {
        this.idIssue = idIssue;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getFavority() {
        return favority;
    }

    public void setFavority(int favority) {
        this.favority = favority;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public String getEd() {
        return ed;
    }

    public void setEd(String ed) {
        this.ed = ed;
    }

    public String getCd() {
        return cd;
    }

    public void setCd(String cd) {
        this.cd = cd;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTextURL() {
        return textURL;
    }

    public void setTextURL(String textURL) {
        this.textURL = textURL;
    }

    public String getXmlURL() {
        return xmlURL;
    }

    public void setXmlURL(String xmlURL) {
        this.xmlURL = xmlURL;
    }

    public String getHtml() {
        return html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getSvg() {
        return svg;
    }

    public void setSvg(String svg) {
        this.svg = svg;
    }

    public boolean isLazyload() {
        return lazyload;
    }

    public void setLazyload(boolean lazyload) {
        this.lazyload = lazyload;
    }

    public boolean isAdVirtualPage() {
        return adVirtualPage;
    }

    public void setAdVirtualPage(boolean adVirtualPage) {
        this.adVirtualPage = adVirtualPage;
    }

    public ArrayList<Link> getLinks() {
        return links;
    }

    /**
     * Stores the given list itself rather than a copy, so later changes by the caller show through
     * getLinks, and a null list makes the next addLinks throw NullPointerException.
     */
    public void setLinks(ArrayList<Link> links) {
        this.links = links;
    }

    public ArrayList<Sound> getSounds() {
        return sounds;
    }

    public void setSounds(ArrayList<Sound> sounds) {
        this.sounds = sounds;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }

    public ArrayList<Gallery> getGalleries() {
        return galleries;
    }

    public void setGalleries(ArrayList<Gallery> galleries) {
        this.galleries = galleries;
    }

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<Banner> banners) {
        this.banners = banners;
    }

    public ArrayList<PostIt> getPostIt() {
        return postIt;
    }

    public void setPostIt(ArrayList<PostIt> postIt) {
        this.postIt = postIt;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
