/*
 * Holds the app's theme settings (a theme URL, font and line colour strings and a system-bar flag)
 * and saves them to, or restores them from, the private "geral" SharedPreferences file. Colour
 * strings are kept as raw text and are only turned into colour ints by Color.parseColor when
 * asked. The has... methods let a caller check first whether a string parses. loadTheme overwrites
 * all four fields, using empty strings and false for keys that were never saved.
 */
package com.maven.mavenflip.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

public class Theme {

    private String urlTheme;
    private String fontColor;
    private String lineColor;
    private Boolean systemBarWhite;

    public String getUrlTheme() {
        return urlTheme;
    }

    public void setUrlTheme(String urlTheme) {
        this.urlTheme = urlTheme;
    }

    public String getFontColor() {
        return fontColor;
    }

    /**
     * True only when Color.parseColor accepts the string, for example "#FF0000"; a null or
     * malformed value makes it throw, which is caught here.
     */
    public boolean hasColorFontColor() {

        try {
            Color.parseColor(fontColor);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Returns 0 when the string does not parse, which is a fully transparent colour.
     */
    public int getColorFontColor() {
        try {
            return Color.parseColor(fontColor);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }


    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public String getLineColor() {
        return lineColor;
    }

    public boolean hasColorLineColor() {

        try {
            Color.parseColor(lineColor);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Unlike the font colour getter, this lets the parse exception escape, so callers should check
     * hasColorLineColor first.
     */
    public int getColorLineColor() {
        return Color.parseColor(lineColor);
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public void saveTheme(Context ctx) {

        // The key names here must match those read in loadTheme; apply() commits in the background
        // without blocking the caller.
        SharedPreferences.Editor editor =  ctx.getSharedPreferences("geral", Context.MODE_PRIVATE).edit();
        editor.putString("themeUrlTheme", urlTheme);
        editor.putString("themeFontColor", fontColor);
        editor.putString("themeLineColor", lineColor);
        // Goes through the getter so a null flag is stored as false rather than being unboxed as
        // null.
        editor.putBoolean("systemBarWhite", getSystemBarWhite());
        editor.apply();

    }

    public void loadTheme(Context ctx) {

        SharedPreferences preferences =  ctx.getSharedPreferences("geral",Context.MODE_PRIVATE);
        urlTheme = preferences.getString("themeUrlTheme","");
        fontColor = preferences.getString("themeFontColor","");
        lineColor = preferences.getString("themeLineColor","");
        systemBarWhite = preferences.getBoolean("systemBarWhite", false);

    }

    public Boolean getSystemBarWhite() {
        return systemBarWhite == null ? false : systemBarWhite;
    }

    public void setSystemBarWhite(Boolean systemBarWhite) {
        this.systemBarWhite = systemBarWhite;
    }
}
