package com.maven.noticias.model;

import org.json.JSONObject;

/**
 * A search suggestion: the news returned by the basic-fields search, read like any News.
 */
public class Prediction extends News {

  public Prediction() {
  }

  public Prediction(JSONObject itemJson) {
    super(itemJson);
  }
}
