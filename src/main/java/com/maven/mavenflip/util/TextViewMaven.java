/*
 * Each constructor calls applyThemeColor after the parent has read the XML attributes, so a font
 * colour from the application's mavenTheme replaces any textColor set in the layout.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;

/**
 * A TextView in the theme's font colour (the sibling of EditTextMaven); setCustomColor overrides
 * it with a colour resource.
 */
public class TextViewMaven extends TextView {
    public TextViewMaven(Context context) {
        super(context);
        applyThemeColor(context);
    }

    public TextViewMaven(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyThemeColor(context);
    }

    public TextViewMaven(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyThemeColor(context);
    }

    private void applyThemeColor(Context context) {
        // In the layout editor preview, the application-theme lookup is skipped.
        if (!isInEditMode()) {
            // When there is no theme or it defines no font colour, the colour from XML or the
            // default stays.
            if (((MavenFlipApp) context.getApplicationContext()).mavenTheme != null && ((MavenFlipApp) context.getApplicationContext()).mavenTheme.hasColorFontColor()) {
                setTextColor(((MavenFlipApp) context.getApplicationContext()).mavenTheme.getColorFontColor());
            }
        }
    }

    /**
     * Can be called after construction to replace the theme colour; colorRes must be a valid
     * colour resource id.
     */
    public void setCustomColor(int colorRes) {
        setTextColor(getResources().getColor(colorRes));
    }
}
