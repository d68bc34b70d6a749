/*
 * Shows the full-size page image for a search result and marks the matched text item with a filled
 * rectangle in the mark color. setTextItemSearch stores the item and loads the file
 * filesDir/cd/ed/<pageid>BIG with Picasso. onDraw then maps the item's rectangle through the
 * current image matrix on every draw, so the mark follows zoom and pan.
 */
package com.maven.mavenflip.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.maven.mavenflip.R;
import com.maven.mavenflip.model.TextItemSearch;
import com.squareup.picasso.Picasso;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

public class TouchImageViewSearch extends PhotoView {

    static final int CLICK = 3;
    TextItemSearch textItemSearch;
    private Matrix matrix;
    PointF start = new PointF();
    private float saveScale = 1f;
    private float factor;
    private boolean layer = true;
    private Context context;


    public TouchImageViewSearch(Context context) {
        super(context);
        this.context = context;
    }

    public TouchImageViewSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public TouchImageViewSearch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public void setTextItemSearch(TextItemSearch textItemSearch) {
        this.textItemSearch = textItemSearch;
        final String directory = context.getFilesDir() + "/"+ textItemSearch.getCd() + "/" + textItemSearch.getEd() + "/";
        final String bigscreen = directory + textItemSearch.getPageid() + "BIG";

        File bi = new File(bigscreen);
        // View.findViewById also matches the view it is called on, so the image goes into this
        // view when it carries that id.
        ImageView imageView = (ImageView) findViewById(R.id.imageView);


        Picasso.with(context).load(bi).into(imageView);
    }

    public TextItemSearch getTextItemSearch() {
        return textItemSearch;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (textItemSearch != null && layer) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            paint.setStrokeWidth(2);
            paint.setAlpha(10);
            RectF rect = new RectF();
            // factor is page width over drawable width with no lower clamp; for example, 1500 over
            // 3000 gives 0.5. It is 1 while no drawable is set.
            if (getDrawable() != null)
                factor = (float) textItemSearch.getPagew() / (float) getDrawable().getIntrinsicWidth();
            else
                factor = (float) 1;

            // Both values are re-read on every draw, so the mark tracks the current zoom and pan.
            saveScale = getScale();
            matrix = getImageMatrix();

            paint.setColor(context.getResources().getColor(R.color.mark_color));
            float[] mappoints = {textItemSearch.getX() / factor, textItemSearch.getY() / factor};
            matrix.mapPoints(mappoints);
            // getRectF receives the unrounded factor, then the result is mapped from drawable to
            // view coordinates.
            matrix.mapRect(rect, textItemSearch.getRectF(factor));
            canvas.drawRect(rect, paint);

        }
    }

    /**
     * Only makes the view clickable; no touch listener is installed, so taps reach PhotoView and
     * any click listener unchanged.
     */
    public void constructTouch() {
        super.setClickable(true);
    }

}
