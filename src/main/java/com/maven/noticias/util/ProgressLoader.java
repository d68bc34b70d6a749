/*
 * Covers the screen with one modal, untitled progress dialog with a transparent background;
 * blockScreen shows it and unblockScreen hides it. The dialog is built on first use and then
 * reused, so repeated calls show the same dialog.
 */
package com.maven.noticias.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.maven.mavenflip.R;

public class ProgressLoader {

    private Dialog dialog;
    private Context ctx;

    public ProgressLoader(Context context) {
        this.ctx = context;
    }

    public void blockScreen() {
        if (dialog == null) {
            dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.progress_loader);
            // Not cancelable, so the back key cannot remove it; only unblockScreen can.
            dialog.setCancelable(false);
            try {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            } catch ( Exception e ) {
                e.printStackTrace();
            }
        }
        dialog.show();
    }

    public void unblockScreen() {
        if (dialog != null) {
            try {
                // Errors from dismiss, such as when the window is already gone, are ignored.
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
