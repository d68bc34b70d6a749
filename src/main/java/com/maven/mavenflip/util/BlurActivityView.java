/*
 * Picasso transformation that shrinks an image and applies a RenderScript Gaussian blur, returning
 * the blurred smaller copy.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

public class BlurActivityView implements Transformation {
    /**
     * One RenderScript context per instance, created in the constructor and reused by every
     * transform call.
     */
    RenderScript rs;

    public BlurActivityView(Context context) {
        super();
        rs = RenderScript.create(context);
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {

        // Scaling to 40% first cuts the blur work: a 1000x500 source becomes 400x200.
        final int width = Math.round(bitmap.getWidth() * 0.4f);
        final int height = Math.round(bitmap.getHeight() * 0.4f);
        Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        Allocation tmpOut = Allocation.createTyped(rs, tmpIn.getType());
        //Intrinsic Gausian blur filter
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        theIntrinsic.setInput(tmpIn);
        // The radius must stay within ScriptIntrinsicBlur's allowed range of above 0 up to 25.
        theIntrinsic.setRadius(7.5f);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(inputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        // Picasso requires the source to be recycled when a different bitmap is returned.
        bitmap.recycle();
        return inputBitmap;
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache key, so results of this blur are cached apart from
        // unblurred images.
        return "blur";
    }
}
