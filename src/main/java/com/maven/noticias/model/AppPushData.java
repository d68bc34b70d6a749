/*
 * Serializable holder for the status, chave and message strings of one JSON object, with getters
 * but no setters.
 */
package com.maven.noticias.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AppPushData implements Serializable {
    private String status;
    private String chave;
    private String message;

    public AppPushData() {
        // Construtor vazio
    }
    /**
     * Missing keys give "" rather than null, while the no-arg constructor leaves all three null.
     */
    public AppPushData(JSONObject itemJson) {
        status = itemJson.optString("status");
        chave = itemJson.optString("chave");
        message = itemJson.optString("message");
    }

    public String getStatus() {
        return status;
    }

    public String getChave() {
        return chave;
    }

    public String getMessage() {
        return message;
    }

}
