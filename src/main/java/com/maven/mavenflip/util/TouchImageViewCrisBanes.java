/*
 * Draws hotspot markers for a page's galleries, videos, sounds and links over a zoomable PhotoView
 * image, and turns short taps on those hotspots into navigation. onDraw derives factor from the
 * page width and the drawable's intrinsic width, and it saves the current image matrix. The touch
 * listener installed by constructTouch inverts that same matrix and reuses the same factor to
 * hit-test taps, so onDraw must have drawn the overlay before a tap arrives. The context must be a
 * ViewActivity, which supplies the default icon bitmaps and gotoPage. setLayer switches the
 * overlay on or off and redraws.
 */
package com.maven.mavenflip.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Gallery;
import com.maven.mavenflip.model.Link;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.Sound;
import com.maven.mavenflip.model.Video;
import com.maven.mavenflip.view.activity.GalleryActivity;
import com.maven.mavenflip.view.activity.VideoActivity;
import com.maven.mavenflip.view.activity.ViewActivity;

import uk.co.senab.photoview.PhotoView;

public class TouchImageViewCrisBanes extends PhotoView {

    /**
     * Largest movement, in view pixels, still treated as a tap: the finger must move less than 3
     * on both axes between down and up.
     */
    static final int CLICK = 3;
    /**
     * Page whose hotspots are drawn and hit-tested; while it is null, onDraw draws only the image.
     */
    Page page;
    /**
     * Image matrix saved by each overlay draw; the touch listener inverts it, so it stays null
     * until onDraw has drawn the overlay at least once.
     */
    private Matrix matrix;
    /**
     * View position of the last ACTION_DOWN, compared with the ACTION_UP position to detect a tap.
     */
    PointF start = new PointF();
    private float saveScale = 1f;
    /**
     * Page width divided by drawable intrinsic width, never below 1. It is recomputed on every
     * overlay draw and reused by the touch listener so that drawn and tapped areas match.
     */
    private float factor;
    /**
     * When false, onDraw skips the overlay, but the touch listener still hit-tests taps.
     */
    private boolean layer = true;
    private Context context;


    public TouchImageViewCrisBanes(Context context) {
        super(context);
        this.context = context;
    }

    public TouchImageViewCrisBanes(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TouchImageViewCrisBanes(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return page;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (page != null && layer) {
            Paint paint = new Paint();
            paint.setColor(Color.RED);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            RectF rect = new RectF();
            // For example, a page 2000 wide shown with a drawable 1000 pixels wide gives factor 2,
            // so hotspot coordinates are halved before mapping. Without a drawable the factor is
            // 1.
            if (getDrawable() != null)
                factor = (float) page.getWidth() / (float) getDrawable().getIntrinsicWidth();
            else
                factor = (float) 1;

            // A drawable wider than the page is clamped to factor 1, so hotspot coordinates are
            // never enlarged. For example, page 800 and drawable 1000 gives 0.8, which becomes 1.
            if(factor < 1){
                Log.d("ERRO", "factor = 0");
                factor = 1;
            }

            // getImageMatrix reflects the current zoom and pan, so it is re-read on every draw.
            // This keeps the markers aligned and hands the touch listener the matrix that matches
            // the screen.
            saveScale = getScale();
            matrix = getImageMatrix();

            // Each gallery gets a border mapped through the image matrix and an icon square placed
            // at its mapped (x, y) point.
            for (Gallery m : page.getGalleries()) {
                paint.setColor(context.getResources().getColor(R.color.base_color));
                // Hotspot x and y are divided by factor to get drawable pixels, then mapped to
                // view coordinates to give the icon's top-left corner.
                float[] mappoints = {m.getX() / factor, m.getY() / factor};
                matrix.mapPoints(mappoints);
                // getRectF receives factor rounded to an int, so a factor of 1.6 is passed as 2.
                // The touch listener makes the same call.
                matrix.mapRect(rect, m.getRectF(Math.round(factor), 0));
                canvas.drawRect(rect, paint);
                // Icon side is 50 view pixels, or the border's height when that is smaller; a
                // 30-pixel-high border gets a 30 by 30 icon.
                int bitmapSize = 50;
                if (rect.height() < 50) {
                    bitmapSize = (int) rect.height();
                }
                RectF dest = new RectF((int) mappoints[0], (int) mappoints[1], (int) mappoints[0] + bitmapSize, (int) mappoints[1] + bitmapSize);
                // An empty icon name uses the activity's default gallery bitmap. Otherwise the
                // icon is decoded from filesDir/cd/ed/icong/<dbId>, and a file that cannot be
                // decoded leaves only the border.
                if (m.getIcon().isEmpty()) {
                    Bitmap bm = ((ViewActivity) context).btGaleria;
                    canvas.drawBitmap(bm, null, dest, new Paint());
                } else {
                    Bitmap bm = BitmapFactory.decodeFile(context.getFilesDir() + "/"
                            + page.getCd() + "/"
                            + page.getEd() + "/"
                            + "icong" + "/"
                            + m.getDbId());
                    if (bm != null) {
                        canvas.drawBitmap(bm, null, dest, new Paint());
                    }
                }

            }

            // Videos are drawn like galleries, with the play bitmap as default and custom icons
            // read from the iconv folder.
            for (Video v : page.getVideos()) {
                paint.setColor(context.getResources().getColor(R.color.base_color));
                float[] mappoints = {v.getX() / factor, v.getY() / factor};
                matrix.mapPoints(mappoints);
                matrix.mapRect(rect, v.getRectF(Math.round(factor), 0));
                canvas.drawRect(rect, paint);
                int bitmapSize = 50;
                if (rect.height() < 50) {
                    bitmapSize = (int) rect.height();
                }
                RectF dest = new RectF((int) mappoints[0], (int) mappoints[1], (int) mappoints[0] + bitmapSize, (int) mappoints[1] + bitmapSize);
                if (v.getIcon().isEmpty()) {
                    Bitmap bm = ((ViewActivity) context).btPlay;
                    canvas.drawBitmap(bm, null, dest, new Paint());
                } else {
                    Bitmap bm = BitmapFactory.decodeFile(context.getFilesDir() + "/"
                            + page.getCd() + "/"
                            + page.getEd() + "/"
                            + "iconv" + "/"
                            + v.getDbId());
                    if (bm != null) {
                        canvas.drawBitmap(bm, null, dest, new Paint());
                    }
                }

            }

            // Sounds follow the same pattern, with the audio bitmap as default and custom icons
            // read from the icons folder.
            for (Sound s : page.getSounds()) {
                paint.setColor(context.getResources().getColor(R.color.base_color));
                float[] mappoints = {s.getX() / factor, s.getY() / factor};
                matrix.mapPoints(mappoints);
                matrix.mapRect(rect, s.getRectF(Math.round(factor), 0));
                canvas.drawRect(rect, paint);
                int bitmapSize = 50;
                if (rect.height() < 50) {
                    bitmapSize = (int) rect.height();
                }
                RectF dest = new RectF((int) mappoints[0], (int) mappoints[1], (int) mappoints[0] + bitmapSize, (int) mappoints[1] + bitmapSize);
                if (s.getIcon().isEmpty()) {
                    Bitmap bm = ((ViewActivity) context).btAudio;
                    canvas.drawBitmap(bm, null, dest, new Paint());
                } else {
                    Bitmap bm = BitmapFactory.decodeFile(context.getFilesDir() + "/"
                            + page.getCd() + "/"
                            + page.getEd() + "/"
                            + "icons" + "/"
                            + s.getDbId());
                    if (bm != null) {
                        canvas.drawBitmap(bm, null, dest, new Paint());
                    }
                }

            }

            // Links check for a custom icon first. Without one, type V gets the read-more bitmap
            // and other types get the link bitmap, unless the iconLink string resource is false in
            // any letter case, in which case only the border is drawn.
            for (Link l : page.getLinks()) {
                paint.setColor(context.getResources().getColor(R.color.base_color));
                float[] mappoints = {l.getX() / factor, l.getY() / factor};
                matrix.mapPoints(mappoints);
                matrix.mapRect(rect, l.getRectF(Math.round(factor), 0));
                canvas.drawRect(rect, paint);
                int bitmapSize = 50;
                if (rect.height() < 50) {
                    bitmapSize = (int) rect.height();
                }
                RectF dest = new RectF((int) mappoints[0], (int) mappoints[1], (int) mappoints[0] + bitmapSize, (int) mappoints[1] + bitmapSize);
                if (!l.getIcon().isEmpty()) {
                    Bitmap bm = BitmapFactory.decodeFile(context.getFilesDir() + "/"
                            + page.getCd() + "/"
                            + page.getEd() + "/"
                            + "iconl" + "/"
                            + l.getDbId());
                    if (bm != null) {
                        canvas.drawBitmap(bm, null, dest, new Paint());
                    }
                } else {
                    if (l.getType() != null && l.getType().equals("V")) {
                        Bitmap bm = ((ViewActivity) context).btVejaMais;
                        canvas.drawBitmap(bm, null, dest, new Paint());
                    } else {
                        if (!getResources().getString(R.string.iconLink).equalsIgnoreCase("false")) {
                            Bitmap bm = ((ViewActivity) context).btLink;
                            canvas.drawBitmap(bm, null, dest, new Paint());
                        }
                    }
                }
            }
        }
    }

    /**
     * Must be called for taps to open hotspots. It makes the view clickable and replaces any touch
     * listener set earlier with one that acts only on ACTION_DOWN and ACTION_UP.
     */
    public void constructTouch() {
        super.setClickable(true);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                PointF curr = new PointF(event.getX(), event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        start.set(curr);
                        break;
                    case MotionEvent.ACTION_UP:
                        // A tap needs under 3 pixels of travel on each axis: moving (2, 2) counts,
                        // moving (3, 0) does not. A drag is neither hit-tested nor reported as a
                        // click.
                        int xDiff = (int) Math.abs(curr.x - start.x);
                        int yDiff = (int) Math.abs(curr.y - start.y);
                        if (xDiff < CLICK && yDiff < CLICK) {
                            // Inverting the matrix saved by onDraw takes the tap from view
                            // coordinates back to the drawable coordinates that getRectF
                            // rectangles use before they are mapped for drawing.
                            Matrix m = new Matrix();
                            matrix.invert(m);
                            float[] mappoints = {event.getX(), event.getY()};

                            m.mapPoints(mappoints);

                            // Set when any hotspot contains the tap. The loops do not stop at the
                            // first hit, so overlapping hotspots each start their own action.
                            boolean saiu = false;
                            if (page != null && page.getLinks() != null) {
                                for (Link l : page.getLinks()) {
                                    if (l.getRectF(Math.round(factor), 0).contains((int) mappoints[0], (int) mappoints[1])) {
                                        saiu = true;
                                        // An href of the form anch<number> jumps within the
                                        // edition: anch12 calls gotoPage(12). The text after the
                                        // first four characters must therefore parse as an
                                        // integer.
                                        if (l.getHref().startsWith("anch")) {
                                            ((ViewActivity) context).gotoPage(Integer.valueOf(l.getHref().substring(4, l.getHref().length())));
                                        } else if (l.getType() == null || l.getType().equals("V")) {
                                            // Reached for links without a type or of type V: the
                                            // URL opens in a WebView inside a dialog with a close
                                            // button. Any other type hands the URL to an
                                            // ACTION_VIEW intent instead.
                                            WebView wv = new WebView(context);

                                            wv.loadUrl(l.getHref());

                                            // create alert dialog
                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

                                            // set the custom layout
                                            alertDialogBuilder.setView(wv);
                                            alertDialogBuilder.setTitle(R.string.readMore);

                                            // add a button
                                            alertDialogBuilder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });

                                            // show it
                                            alertDialogBuilder.show();
                                        } else {
                                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(l.getHref()));
                                            context.startActivity(i);
                                        }
                                    }
                                }
                                // A video hit starts VideoActivity, passing the video's id_video
                                // plus the page's cd and ed as extras.
                                for (Video v : page.getVideos()) {
                                    if (v.getRectF(Math.round(factor), 0).contains((int) mappoints[0], (int) mappoints[1])) {
                                        saiu = true;
                                        Intent it = new Intent(getContext(), VideoActivity.class);
                                        Bundle b = new Bundle();
                                        b.putInt("id_video", v.getDbId());
                                        b.putString("cd", page.getCd());
                                        b.putString("ed", page.getEd());
                                        it.putExtras(b);
                                        getContext().startActivity(it);
                                    }
                                }

                                // A gallery hit starts GalleryActivity with the same three extras,
                                // keyed id_gallery, cd and ed.
                                for (Gallery g : page.getGalleries()) {
                                    if (g.getRectF(Math.round(factor), 0).contains((int) mappoints[0], (int) mappoints[1])) {
                                        saiu = true;
                                        Intent it = new Intent(getContext(), GalleryActivity.class);
                                        Bundle b = new Bundle();
                                        b.putInt("id_gallery", g.getDbId());
                                        b.putString("cd", page.getCd());
                                        b.putString("ed", page.getEd());
                                        it.putExtras(b);
                                        getContext().startActivity(it);
                                    }
                                }
                            }

                            // A tap that hits no hotspot is passed on as an ordinary click to any
                            // click listener.
                            if (saiu == false) {
                                performClick();
                            }
                        }
                        break;
                    // Only down and up are consumed; every other action returns false, so this
                    // listener does not claim it.
                    default:
                        return false;

                }
                return true;
            }
        });
    }

    public boolean isLayer() {
        return layer;
    }

    /**
     * invalidate triggers onDraw, so the overlay appears or disappears at once.
     */
    public void setLayer(boolean layer) {
        this.layer = layer;
        invalidate();
    }
}
