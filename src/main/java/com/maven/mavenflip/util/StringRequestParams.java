/*
 * Volley calls getParams while building the body of a POST or PUT request, and this class answers
 * with the map passed to its constructor.
 */
package com.maven.mavenflip.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A Volley string request that sends the given map as its form parameters.
 */
public class StringRequestParams extends StringRequest {

    /**
     * The map is kept by reference, so changes made before the body is built are sent.
     */
    private final Map<String, String> params;

    public StringRequestParams(int method, String url, Map<String, String> params,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.params = params;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }
}
