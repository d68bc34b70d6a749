/*
 * Draws hotspot borders and icons for up to two facing pages over a SubsamplingScaleImageView. The
 * second page's hotspots are given the first page's width as horizontal offset. Hotspot rectangles
 * are in source image coordinates, and sourceToViewRect converts them through the library's
 * sourceToViewCoord, which yields nothing until the image is ready. The view does no hit-testing
 * itself: onTouchEvent records the last down or up point, and click listeners read it through
 * getLastClick. When the library reports the image ready, the registered listener is told the
 * first page; the context must be a ViewActivity for the default icons.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Gallery;
import com.maven.mavenflip.model.Link;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.Sound;
import com.maven.mavenflip.model.Video;
import com.maven.mavenflip.view.activity.ViewActivity;

public class TouchImageViewSubsampling extends SubsamplingScaleImageView {

    static final int CLICK = 3;
    /**
     * Upper bound, in view pixels, of an icon's side; a shorter border shrinks its icon to the
     * border's height.
     */
    public static final int DIAMETRO_MAX = 500;
    private Page page;
    private boolean layer = true;
    private Context context;
    /**
     * Second page of a spread; its hotspots are drawn with the first page's width as horizontal
     * offset.
     */
    private Page page2;
    /**
     * Replaced on each ACTION_DOWN and ACTION_UP, so after a complete tap it holds the release
     * point.
     */
    private PointF lastClick = new PointF();

    //    OnImageReadyListener interface
    private OnImageReadyListener mListener;

    public TouchImageViewSubsampling(Context context) {
        super(context);
        this.context = context;
        mListener = null;
    }

    public TouchImageViewSubsampling(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        //for each page

        for (int p = 0; p < 2; p++) {
            // Pass 0 draws page with offset 0. Pass 1 draws page2 with an offset equal to page's
            // width (for example 1200), or with offset 0 if page is null.
            int widthOffset = 0;
            Page pageItem = null;
            if (p == 0) {
                pageItem = this.page;
            } else {
                if (this.page != null)
                    widthOffset = this.page.getWidth();
                pageItem = page2;
            }

            // A null page or a hidden layer skips only that pass.
            if (pageItem != null && layer == true) {

                try {
                    // Pages flagged as ad virtual pages get no overlay; continue moves on to the
                    // next pass.
                    if (pageItem.isAdVirtualPage()) {
                        continue;
                    }

                    // One stroke paint in the link border color serves every border on this page.
                    Paint paint = new Paint();

                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(2);
                    int bitmapSize = DIAMETRO_MAX;
                    RectF rect = new RectF();
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(context.getResources().getColor(R.color.link_border_color));


                    //icons
                    for (Gallery m : pageItem.getGalleries()) {
                        // Each item has its own try, so an item that fails is logged to standard
                        // output and the remaining items are still drawn.
                        try {

                            // getRectF receives scale 1 and the pass's offset, and the result is
                            // mapped from source to view coordinates.
                            RectF rectF = sourceToViewRect(m.getRectF(1, widthOffset));
                            canvas.drawRect(rectF, paint);
                            // Icon side is the border height capped at DIAMETRO_MAX: a 120-high
                            // border gives 120, a 700-high one gives 500.
                            bitmapSize = rectF.height() < DIAMETRO_MAX ? (int) rectF.height() : DIAMETRO_MAX;
                            RectF dest = new RectF(rectF.left, rectF.top, rectF.left + bitmapSize, rectF.top + bitmapSize);
                            // Without an icon name, the activity's gallery bitmap is used. Custom
                            // icons are read from a file named by the icon string's hashCode under
                            // cd/ed/icong, and an undecodable file draws no icon.
                            if (m.getIcon().isEmpty()) {
                                Bitmap bm = ((ViewActivity) context).btGaleria;
                                canvas.drawBitmap(bm, null, dest, new Paint());
                            } else {
                                Bitmap bm = BitmapFactory.decodeFile(context.getFilesDir() + "/"
                                        + pageItem.getCd() + "/"
                                        + pageItem.getEd() + "/"
                                        + "icong" + "/"
                                        + m.getIcon().hashCode());
                                if (bm != null) {
                                    canvas.drawBitmap(bm, null, dest, new Paint());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                            System.out.println("mavenflip - Erro ao colocar galeria na pagina");
                        }
                    }

                    for (Video v : pageItem.getVideos()) {
                        try {

                            RectF rectF = sourceToViewRect(v.getRectF(1, widthOffset));
                            // Skips the video while the image is not yet ready for coordinate
                            // mapping.
                            if (rectF == null) {
                                continue;
                            }
                            canvas.drawRect(rectF, paint);
                            bitmapSize = rectF.height() < DIAMETRO_MAX ? (int) rectF.height() : DIAMETRO_MAX;
                            RectF dest = new RectF(rectF.left, rectF.top, rectF.left + bitmapSize, rectF.top + bitmapSize);
                            if (v.getIcon().isEmpty()) {
                                Bitmap bm = ((ViewActivity) context).btPlay;
                                canvas.drawBitmap(bm, null, dest, new Paint());
                            } else {
                                Bitmap bm = BitmapFactory.decodeFile(context.getFilesDir() + "/"
                                        + pageItem.getCd() + "/"
                                        + pageItem.getEd() + "/"
                                        + "iconv" + "/"
                                        + v.getIcon().hashCode());
                                if (bm != null) {
                                    canvas.drawBitmap(bm, null, dest, new Paint());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                            System.out.println("mavenflip - Erro ao colocar videos na pagina");
                        }
                    }

                    // Sounds use the audio bitmap by default and read custom icons from the icons
                    // folder.
                    for (Sound s : pageItem.getSounds()) {
                        try {
                            RectF rectF = sourceToViewRect(s.getRectF(1, widthOffset));
                            canvas.drawRect(rectF, paint);
                            bitmapSize = rectF.height() < DIAMETRO_MAX ? (int) rectF.height() : DIAMETRO_MAX;
                            RectF dest = new RectF(rectF.left, rectF.top, rectF.left + bitmapSize, rectF.top + bitmapSize);
                            if (s.getIcon().isEmpty()) {
                                Bitmap bm = ((ViewActivity) context).btAudio;
                                canvas.drawBitmap(bm, null, dest, new Paint());
                            } else {
                                Bitmap bm = BitmapFactory.decodeFile(context.getFilesDir() + "/"
                                        + pageItem.getCd() + "/"
                                        + pageItem.getEd() + "/"
                                        + "icons" + "/"
                                        + s.getIcon().hashCode());
                                if (bm != null) {
                                    canvas.drawBitmap(bm, null, dest, new Paint());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                            System.out.println("mavenflip - Erro ao colocar sons na pagina");
                        }
                    }


                    for (Link l : pageItem.getLinks()) {
                        try {
                            RectF rectF = sourceToViewRect(l.getRectF(1, widthOffset));
                            // Skipped while mapping is unavailable, as for videos.
                            if (rectF == null) {
                                continue;
                            }


                            // Link borders are drawn only when the bordaLinkEdicao boolean
                            // resource is true; icons are drawn either way.
                            if (getResources().getBoolean(R.bool.bordaLinkEdicao)) {
                                canvas.drawRect(rectF, paint);
                            }
                            bitmapSize = rectF.height() < DIAMETRO_MAX ? (int) rectF.height() : DIAMETRO_MAX;
                            RectF dest = new RectF(rectF.left, rectF.top, rectF.left + bitmapSize, rectF.top + bitmapSize);
                            if (!l.getIcon().isEmpty()) {
                                // A decode error on a custom link icon is logged with its file
                                // path and leaves that link without an icon.
                                try {
                                    Bitmap bm = BitmapFactory.decodeFile(context.getFilesDir() + "/"
                                            + pageItem.getCd() + "/"
                                            + pageItem.getEd() + "/"
                                            + "iconl" + "/"
                                            + l.getIcon().hashCode());
                                    if (bm != null) {
                                        canvas.drawBitmap(bm, null, dest, new Paint());
                                    }
                                } catch (Exception error) {
                                    Log.e("ICON COM ERRO", context.getFilesDir() + "/"
                                            + pageItem.getCd() + "/"
                                            + pageItem.getEd() + "/"
                                            + "iconl" + "/"
                                            + l.getIcon().hashCode());
                                }
                            } else {
                                // Type V gets the read-more bitmap. Other types get the link
                                // bitmap, unless the iconLink string is false in any letter case.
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
                        } catch (Exception e) {
                            e.printStackTrace(System.out);
                            System.out.println("mavenflip - Erro ao colocar links na pagina");
                        }

                    }

                } catch (Exception e1) {
                    // Catches failures outside the per-item blocks, such as reading the page's
                    // lists. It ends only the current pass, so the other page can still be drawn.
                    if (e1.getMessage() != null) {
                        Log.e("Erro", e1.getMessage());
                    }
                    e1.printStackTrace(System.out);
                }
            }
        }
    }

    public boolean isLayer() {
        return layer;
    }

    public void setLayer(boolean layer) {
        this.layer = layer;
        // invalidate redraws at once, so the overlay change is visible immediately.
        invalidate();
    }

    public Page getPage2() {
        return page2;
    }

    public void setPage2(Page page2) {
        // No redraw is requested here; the new page appears on the next draw.
        this.page2 = page2;
    }

    @Override
    protected void onReady() {
        // The listener receives the first page, not page2.
        super.onReady();
        if (mListener != null) {
            mListener.onImageReady(getPage());
        }
    }

    public void setImageFile(String path) {
        // Loads the image through the library's setImage, wrapping the path with ImageSource.uri.
        setImage(ImageSource.uri(path));
    }

    /** The view point of the last touch, read by click listeners to find what was tapped. */
    public PointF getLastClick() {
        return lastClick;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down and up are recorded; moves and other events leave lastClick unchanged. Every
        // event still reaches the library for panning and zooming.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_UP) {
            lastClick = new PointF(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    /** A rectangle in source (image) coordinates mapped to view coordinates; null until ready. */
    protected RectF sourceToViewRect(RectF sRect) {
        // The two corners are mapped separately and rejoined, so the result stays axis-aligned.
        PointF topLeft = sourceToViewCoord(sRect.left, sRect.top);
        PointF bottomRight = sourceToViewCoord(sRect.right, sRect.bottom);
        if (topLeft == null || bottomRight == null) {
            return null;
        }
        return new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    public void setImagereadyListener(OnImageReadyListener onImageReadyListener) {
        // Replaces any earlier listener; passing null stops notifications.
        this.mListener = onImageReadyListener;
    }

    /**
     * Callback invoked from onReady with the view's first page.
     */
    public interface OnImageReadyListener {
        public void onImageReady(Page page);
    }
}
