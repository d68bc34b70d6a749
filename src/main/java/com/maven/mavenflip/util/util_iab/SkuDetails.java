package com.maven.mavenflip.util.util_iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the legacy in-app billing service describes them in JSON.
 */
public class SkuDetails {
    private final String itemType;
    private final JSONObject details;

    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.details = new JSONObject(jsonSkuDetails);
    }

    @Override
    public String toString() {
        return "SkuDetails(" + itemType + "):" + details;
    }
}
