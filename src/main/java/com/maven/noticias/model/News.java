/*
 * Represents one news item built from a JSON object, with text, colors, up to three thumbnails,
 * URLs and flags that arrive as strings. The JSON constructor fills most fields, but newModel,
 * titleBlock, the four color fields after thumb3 and the read flag are set only through setters.
 * Items sort newest first by timestamp. The string flags become booleans by comparing them with
 * "S".
 */
package com.maven.noticias.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Natural ordering uses only timestamp, so two different items with the same timestamp compare as
 * equal.
 */
public class News implements Serializable, Comparable<News> {

  private double importance;
  private String summary;
  private String publicationDate;
  private String publicationDateLabel;
  private double id;
  private String color;
  private String bgcolor;
  private String title;
  private String hook;
  private NewsThumb thumb;
  private String url;
  private double categoryId;
  private String category;
  private int commentsCount;
  private boolean favorite;
  /**
   * Not read from JSON; starts false and changes only through setRead.
   */
  private boolean isRead;
  /**
   * Sort key for compareTo, and 0 when the JSON lacks it, so such items sort after any item with a
   * positive timestamp.
   */
  private long timestamp;
  private String caption;
  private String videoCapa;
  private String permiteCompartilhar;
  private String permiteComentarios;
  private String bloqueioPaywall;

  private String type;
  private String videoCapaAutoPlay;
  private String html;

  /**
   * Values meant for newModel. Neither constructor sets newModel, so it stays 0 and matches none
   * of these constants until setNewModel is called.
   */
  public static final int NEW_MODEL_BANNER      = 1;
  public static final int NEW_MODEL_IMAGE_TOP   = 2;
  public static final int NEW_MODEL_DEFAULT     = 3;
  public static final int NEW_MODEL_HEADER      = 4;
  public static final int NEW_MODEL_FOOTER      = 5;

  /**
   * newModel, titleBlock and the four color fields below are not filled from JSON, so they hold 0
   * or null unless set. thumb2 and thumb3 are filled.
   */
  private int          newModel;
  private String       titleBlock;
  private NewsThumb    thumb2;
  private NewsThumb    thumb3;
  private String backgroundColor;
  private String editorialColor;
  private String editorialBackColor;
  private String defaultColor;
  private String url2;
  private String url3;
  private String urlArticleApi;
  private String content;


  /**
   * Leaves every field at its Java default: null references, 0 numbers and false flags.
   */
  public News() {

  }
  /**
   * Reads each field with org.json opt accessors, which do not throw on a missing key. An absent
   * string becomes "", an absent double NaN, an absent int or long 0 and an absent boolean false.
   */
  public News(JSONObject itemJson) {
    // importance, id and categoryId are doubles, so a missing key stores NaN, and any == check
    // against them is then false.
    importance = itemJson.optDouble("importance");
    summary = itemJson.optString("summary");
    publicationDate = itemJson.optString("publicationDate");
    id = itemJson.optDouble("id");
    color = itemJson.optString("color");
    bgcolor = itemJson.optString("bgcolor");
    title = itemJson.optString("title");
    hook = itemJson.optString("hook");
    // A thumbnail is built only when the key holds a JSON object. A missing key or a non-object
    // value leaves thumb null, so callers of getThumb must handle null. thumb2 and thumb3 follow
    // the same rule.
    thumb = itemJson.optJSONObject("thumb") != null ? new NewsThumb(itemJson.optJSONObject("thumb")) : null;
    url = itemJson.optString("url");
    url2 = itemJson.optString("url2");
    url3 = itemJson.optString("url3");
    thumb2 = itemJson.optJSONObject("thumb2") != null ? new NewsThumb(itemJson.optJSONObject("thumb2")) : null;
    thumb3 = itemJson.optJSONObject("thumb3") != null ? new NewsThumb(itemJson.optJSONObject("thumb3")) : null;
    this.categoryId = itemJson.optDouble("categoryId");
    category = itemJson.optString("category");
    commentsCount = itemJson.optInt("commentsCount");
    favorite = itemJson.optBoolean("favorite");
    timestamp = itemJson.optLong("timestamp");
    caption = itemJson.optString("caption");
    videoCapa = itemJson.optString("videoCapa");
    publicationDateLabel = itemJson.optString("publicationDateLabel");
    // These three flags stay raw strings, and isPermiteCompartilhar, doesPermitComms and
    // isBloqueioPaywall interpret them.
    permiteCompartilhar = itemJson.optString("permiteCompartilhar");
    permiteComentarios = itemJson.optString("permiteComentarios");
    bloqueioPaywall = itemJson.optString("bloqueioPaywall");
    type = itemJson.optString("type");
    videoCapaAutoPlay = itemJson.optString("videoCapaAutoPlay");

    html = itemJson.optString("html");

    content = itemJson.optString("content");
    urlArticleApi = itemJson.optString("urlArticleApi");

  }

  public String getBgcolor() { // Getter for bgcolor
    return bgcolor;
  }
  public void setBgcolor(String bgcolor) { // Setter for bgcolor
    this.bgcolor = bgcolor;
  }


  public void setPublicationDateLabel(String publicationDateLabel) {
    this.publicationDateLabel = publicationDateLabel;
  }

  public String getPermiteCompartilhar() {
    return permiteCompartilhar;
  }

  public void setPermiteCompartilhar(String permiteCompartilhar) {
    this.permiteCompartilhar = permiteCompartilhar;
  }

  public String getPermiteComentarios() {
    return permiteComentarios;
  }

  public void setPermiteComentarios(String permiteComentarios) {
    this.permiteComentarios = permiteComentarios;
  }

  public String getBloqueioPaywall() {
    return bloqueioPaywall;
  }

  public void setBloqueioPaywall(String bloqueioPaywall) {
    this.bloqueioPaywall = bloqueioPaywall;
  }

  /**
   * True only for "S" in either case. "s" gives true, while "N", "" (a missing key) or null give
   * false.
   */
  public boolean isPermiteCompartilhar() {
    return "S".equalsIgnoreCase(getPermiteCompartilhar());
  }

  /**
   * Same "S" test applied to bloqueioPaywall, so a missing key yields false.
   */
  public boolean isBloqueioPaywall() {
    return "S".equalsIgnoreCase(getBloqueioPaywall());
  }

  public double getImportance() {
    return importance;
  }

  public void setImportance(double importance) {
    this.importance = importance;
  }

  public String getSummary() {
    return summary;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public String getPublicationDate() {
    return publicationDate;
  }

  public void setPublicationDate(String publicationDate) {
    this.publicationDate = publicationDate;
  }

  public double getId() {
    return id;
  }

  public void setId(double id) {
    this.id = id;
  }

  public String getColor() {
    return color;
  }

  public void setColor(String color) {
    this.color = color;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getHook() {
    return hook;
  }

  public void setHook(final String hook) {
    this.hook = hook;
  }

  public NewsThumb getThumb() {
    return thumb;
  }

  public void setThumb(NewsThumb thumb) {
    this.thumb = thumb;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public double getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(double categoryId) {
    this.categoryId = categoryId;
  }

  public String getCategory() {
    return category;
  }

  public void setCategory(String category) {
    this.category = category;
  }

  public int getCommentsCount() {
    return commentsCount;
  }

  public void setCommentsCount(int commentsCount) {
    this.commentsCount = commentsCount;
  }

  public boolean isFavorite() {
    return favorite;
  }

  public void setFavorite(boolean favorite) {
    this.favorite = favorite;
  }

  public boolean isRead() {
    return isRead;
  }

  public void setRead(boolean read) {
    isRead = read;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public String getCaption() {
    return caption;
  }

  public void setCaption(String caption) {
    this.caption = caption;
  }

  public String getVideoCapa() {
    return videoCapa;
  }

  public void setVideoCapa(String videoCapa) {
    this.videoCapa = videoCapa;
  }

  public String getPublicationDateLabel() {
    return publicationDateLabel;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getVideoCapaAutoPlay() {
    return videoCapaAutoPlay;
  }

  public void setVideoCapaAutoPlay(String videoCapaAutoPlay) {
    this.videoCapaAutoPlay = videoCapaAutoPlay;
  }

  public String getHtml() {
    return html;
  }

  public void setHtml(String html) {
    this.html = html;
  }

  /**
   * Same case-insensitive "S" test, applied to permiteComentarios.
   */
  public boolean doesPermitComms(){
    return "S".equalsIgnoreCase(getPermiteComentarios());
  }

  @Override
  public String toString() {
    // A null category or title prints as the text "null". When a JSON key was missing the field
    // holds "", giving text such as " - Title".
    return (this.category + " - " + this.title);
  }

  @Override
  public int compareTo(News n) {
    // Compares the other item's timestamp to this one's, reversing the usual order so newer items
    // come first. With this at 100 and n at 200 the result is positive, which places this after n.
    // Equal timestamps return 0.
    return Long.valueOf(n.getTimestamp()).compareTo(this.timestamp);
  }

  /**
   * Returns 0 unless setNewModel was called, since neither constructor sets it.
   */
  public int getNewModel() {
    return newModel;
  }

  public void setNewModel(int newModel) {
    this.newModel = newModel;
  }

  public String getTitleBlock() {
    return titleBlock;
  }

  public void setTitleBlock(String titleBlock) {
    this.titleBlock = titleBlock;
  }

  public String getBackgroundColor() {
    return backgroundColor;
  }

  public void setBackgroundColor(String backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public String getEditorialColor() {
    return editorialColor;
  }

  public void setEditorialColor(String editorialColor) {
    this.editorialColor = editorialColor;
  }

  public String getEditorialBackColor() {
    return editorialBackColor;
  }

  public void setEditorialBackColor(String editorialBackColor) {
    this.editorialBackColor = editorialBackColor;
  }

  public String getDefaultColor() {
    return defaultColor;
  }

  public void setDefaultColor(String defaultColor) {
    this.defaultColor = defaultColor;
  }

  public NewsThumb getThumb2() {
    return thumb2;
  }

  public void setThumb2(NewsThumb thumb2) {
    this.thumb2 = thumb2;
  }

  public NewsThumb getThumb3() {
    return thumb3;
  }

  public void setThumb3(NewsThumb thumb3) {
    this.thumb3 = thumb3;
  }

  public String getUrl2() {
    return url2;
  }

  public void setUrl2(String url2) {
    this.url2 = url2;
  }

  public String getUrl3() {
    return url3;
  }

  public void setUrl3(String url3) {
    this.url3 = url3;
  }
  public String getUrlArticleApi() {
    return urlArticleApi;
  }

  public void setUrlArticleApi(String urlArticleApi) {
    this.urlArticleApi = urlArticleApi;
  }
  public String getContent() {
    return content;
  }

  public void setContent(String content) {
    this.content = content;
  }
}
