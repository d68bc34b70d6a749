package com.maven.noticias.model;

import java.io.Serializable;

import org.json.JSONObject;

public class NewsThumb implements Serializable {

  /**
   * Read with optString, so a JSON true arrives as the string "true", not a boolean.
   */
  private String active;
  private String pathThumb;
  private double id;
  private String creationDate;
  private String pathMedia;
  private String typePath;
  /**
   * Held as a double, so byte counts above 2^53 lose exactness.
   */
  private double bytes;
  private String copyright;
  private String typeMedia;
  private String contentType;
  private String name;

  public NewsThumb() {

  }
  /**
   * Missing keys do not throw. Strings become "", and the two doubles, id and bytes, become NaN,
   * so a test such as bytes > 0 is false for an absent size.
   */
  public NewsThumb(JSONObject thumbJson) {
    active = thumbJson.optString("active");
    pathThumb = thumbJson.optString("pathThumb");
    id = thumbJson.optDouble("id");
    creationDate = thumbJson.optString("creationDate");
    pathMedia = thumbJson.optString("pathMedia");
    typePath = thumbJson.optString("typePath");
    bytes = thumbJson.optDouble("bytes");
    copyright = thumbJson.optString("copyright");
    typeMedia = thumbJson.optString("typeMedia");
    contentType = thumbJson.optString("contentType");
    name = thumbJson.optString("name");
  }

  public String getActive() {
    return active;
  }

  public void setActive(String active) {
    this.active = active;
  }

  public String getPathThumb() {
    return pathThumb;
  }

  public void setPathThumb(String pathThumb) {
    this.pathThumb = pathThumb;
  }

  public double getId() {
    return id;
  }

  public void setId(double id) {
    this.id = id;
  }

  public String getCreationDate() {
    return creationDate;
  }

  public void setCreationDate(String creationDate) {
    this.creationDate = creationDate;
  }

  public String getPathMedia() {
    return pathMedia;
  }

  public void setPathMedia(String pathMedia) {
    this.pathMedia = pathMedia;
  }

  public String getTypePath() {
    return typePath;
  }

  public void setTypePath(String typePath) {
    this.typePath = typePath;
  }

  public double getBytes() {
    return bytes;
  }

  public void setBytes(double bytes) {
    this.bytes = bytes;
  }

  public String getCopyright() {
    return copyright;
  }

  public void setCopyright(String copyright) {
    this.copyright = copyright;
  }

  public String getTypeMedia() {
    return typeMedia;
  }

  public void setTypeMedia(String typeMedia) {
    this.typeMedia = typeMedia;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
