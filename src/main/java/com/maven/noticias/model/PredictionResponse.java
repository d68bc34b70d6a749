/*
 * Wraps a list of News items. The constructor and setNews store the given list itself, and the
 * no-arg form leaves it null.
 */
package com.maven.noticias.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PredictionResponse implements Serializable {
  private ArrayList<News> content;

  public PredictionResponse() {

  }

  public PredictionResponse(ArrayList<News> predictions) {

    this.content = predictions;
  }

  public ArrayList<News> getNews() {

    return content;
  }

  public void setNews(ArrayList<News> predictions) {

    this.content = predictions;
  }
}
