/*
 * Builds TextWatchers that reformat an EditText as the user types, placing input characters into a
 * pattern where '#' takes one input character and any other character is written as is. The short
 * mask applies until the displayed text grows longer than it, and then longMask applies if it is
 * non-empty. unmask strips the pattern characters so the watcher can apply the pattern again.
 */
package com.maven.mavenflip.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public abstract class Mask {

    /**
     * Only these five characters are removed; spaces or other literals in a mask remain in the
     * text.
     */
    public static String unmask(String s) {
        return s.replaceAll("[.]","").replaceAll("[-]","").replaceAll("[/]","").replaceAll("[(]", "").replaceAll("[)]","");
    }

    public static TextWatcher insert(final String mask, final String longMask, final EditText ediTxt) {
        return new TextWatcher() {
            // Set before setText, so the callback fired by that call only records the new raw text
            // in old instead of formatting again.
            boolean isUpdating;
            String old = "";
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = Mask.unmask(s.toString());
                String maskCurrent = mask;
                // Compares the displayed text, literals included, with the short mask's length.
                if (longMask.length() > 0 && s.toString().length() > mask.length()) {
                    maskCurrent = longMask;
                }
                if (isUpdating) {
                    old = str;
                    isUpdating = false;
                    return;
                }
                isUpdating = true;
                String mask = maskCurrent;
                String cep = "";
                int i = 0;
                for (char m : mask.toCharArray()) {
                    // Literals are inserted only while the raw text grows. When deleting, every
                    // mask position takes a raw character, so literals drop out and the user can
                    // erase past them. With mask ###.###, old 123 and raw 1234, the result is
                    // 123.4.
                    if (m != '#' && str.length() > old.length()) {
                        cep += m;
                        continue;
                    }
                    try {
                        cep += str.charAt(i);
                        i++;
                    } catch (Exception e) {
                        break;
                    }
                }

                ediTxt.setText(cep);
                ediTxt.setSelection(cep.length());
            };
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void afterTextChanged(Editable s) {}
        };
    }

}
