/*
 * Parses one paged JSON result into page totals, first and last flags and a list of Prediction
 * objects, accepting content as either an array or a single object.
 */
package com.maven.noticias.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleContent {

  private double totalPages;
  @SerializedName("content")
  private ArrayList<Prediction> predictions;
  private boolean first;
  private boolean last;
  private double totalElements;

  public SimpleContent(){}

  public SimpleContent(JSONObject resultJson) {
    this.totalPages = resultJson.optDouble("totalPages");

    predictions = new ArrayList<>();
    JSONArray predictionsJsonArray = resultJson.optJSONArray("content");
    // Entries that are not JSON objects are skipped, so [obj, 5, obj] yields two predictions.
    if (predictionsJsonArray != null) {
      int qtdPredictions = predictionsJsonArray.length();
      for (int i = 0; i < qtdPredictions; i++) {
        JSONObject predictionJson = predictionsJsonArray.optJSONObject(i);
          if (predictionJson != null)
            predictions.add(new Prediction(predictionJson));
      }
    } else {
      // Reached only when content is not an array. A single object becomes a one-element list, and
      // a missing or other value leaves the list empty rather than null.
      JSONObject singlePredictionJson = resultJson.optJSONObject("content");
      if (singlePredictionJson != null)
        predictions.add(new Prediction(singlePredictionJson));
    }
    this.first = resultJson.optBoolean("first");
    this.last = resultJson.optBoolean("last");
    this.totalElements = resultJson.optDouble("totalElements");
  }

  public double getTotalPages() {
    return totalPages;
  }

  public ArrayList<Prediction> getPredictions() {
    return predictions;
  }

  public boolean isFirst() {
    return first;
  }

  public boolean isLast() {
    return last;
  }

  public double getTotalElements() {
    return totalElements;
  }
}
