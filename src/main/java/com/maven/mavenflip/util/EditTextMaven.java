/*
 * EditText whose text color follows the app theme: all three constructors use the theme's font
 * color when the application's mavenTheme exists and defines one, and otherwise the text_color
 * resource.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;

public class EditTextMaven extends EditText {
    public EditTextMaven(Context context) {
        super(context);
        // In the layout editor preview isInEditMode is true, the application-object lookup is
        // skipped and the default color stays.
        if (!isInEditMode()) {
            if (((MavenFlipApp) context.getApplicationContext()).mavenTheme != null && ((MavenFlipApp) context.getApplicationContext()).mavenTheme.hasColorFontColor()) {
                setTextColor(((MavenFlipApp) context.getApplicationContext()).mavenTheme.getColorFontColor());
            } else {
                setTextColor(getResources().getColor(R.color.text_color));
            }
        }
    }

    public EditTextMaven(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            if (((MavenFlipApp) context.getApplicationContext()).mavenTheme != null && ((MavenFlipApp) context.getApplicationContext()).mavenTheme.hasColorFontColor()) {
                setTextColor(((MavenFlipApp) context.getApplicationContext()).mavenTheme.getColorFontColor());
            } else {
                setTextColor(getResources().getColor(R.color.text_color));
            }
        }
    }

    /**
     * The same color logic is repeated in each constructor, so a change to one must be made in all
     * three.
     */
    public EditTextMaven(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            if (((MavenFlipApp) context.getApplicationContext()).mavenTheme != null && ((MavenFlipApp) context.getApplicationContext()).mavenTheme.hasColorFontColor()) {
                setTextColor(((MavenFlipApp) context.getApplicationContext()).mavenTheme.getColorFontColor());
            } else {
                setTextColor(getResources().getColor(R.color.text_color));
            }
        }
    }


}
