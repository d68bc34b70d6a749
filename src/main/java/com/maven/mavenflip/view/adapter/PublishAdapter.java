/*
 * Lists publications with a cover image and a title, choosing a big or a normal row layout from a
 * string resource. Each bind hides the image behind a spinner, loads the cover address built by
 * ImageFileName through Picasso, and reveals it one second after a successful load; on error the
 * spinner stays up. The row background is made transparent inside NewsStandActivity and replaced
 * by a thin border when the app theme defines a line color. The two updatePublishs methods either
 * swap in a new list or refresh after the current list was changed in place.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Publish;
import com.maven.mavenflip.util.ImageFileName;
import com.maven.mavenflip.util.ImageLoader;
import com.maven.mavenflip.view.activity.NewsStandActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class PublishAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Publish> publishs;
    private ImageLoader carregadorImagem = new ImageLoader();

    public PublishAdapter(Context context, ArrayList<Publish> publishs) {
        this.context = context;
        this.publishs = publishs;
    }

    @Override
    public int getCount() {
        return publishs.size();
    }

    @Override
    public Object getItem(int i) {
        return publishs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            // The layout is chosen only at inflation and the resource must equal "true" ignoring
            // case for the big layout; any other value gives the normal one, and recycled rows
            // keep whichever layout they were inflated with.
            if (context.getResources().getString(R.string.bigPreview).equalsIgnoreCase("true")) {
                view = LayoutInflater.from(context).inflate(R.layout.view_publish_big, viewGroup, false);
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.view_publish, viewGroup, false);
            }
        }


        // set title
        final TextView txTitle = ((TextView) view.findViewById(R.id.title));

        String pathCapa = ImageFileName.getFileNameMavenFlip(publishs.get(position).getCapa());
        String pathCd = ImageFileName.getFileNameMavenFlip(publishs.get(position).getCd());

        final ImageView mImageView = view.findViewById(R.id.thumbnail);
        final ProgressBar progressBar = (ProgressBar)view.findViewById(R.id.progress);

        // Reset before each load so a recycled row does not show the previous cover while the new
        // one arrives.
        progressBar.setVisibility(View.VISIBLE);
        mImageView.setVisibility(View.INVISIBLE);
                Log.d("maven", "Publishadapter "+pathCapa);
                Picasso.with(context)
                        .load(pathCapa)
                        .into(mImageView, new Callback() {
                            @Override
                            public void onSuccess() {
                                // Picasso calls back on the main thread, so this Handler posts
                                // there; the one-second delay keeps the spinner showing for a
                                // moment after the image is set.
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressBar.setVisibility(View.GONE);
                                        mImageView.setVisibility(View.VISIBLE);
                                    }
                                }, 1000);

                            }

                            @Override
                            public void onError() {
                                // On failure the row stays in its loading look, with the spinner
                                // visible and the image hidden, and no retry is made.
                                Log.e("ErrorPicasso", publishs.get(position).getTitulo());
                                progressBar.setVisibility(View.VISIBLE);
                                mImageView.setVisibility(View.INVISIBLE);
                            }
                        });


        txTitle.setText(publishs.get(position).getTitulo());

        // Any border set below replaces this transparent background, because setBackground swaps
        // the whole drawable.
        if (context instanceof NewsStandActivity) view.setBackgroundColor(Color.parseColor("#00000000"));

        if (((MavenFlipApp) context.getApplicationContext()).mavenTheme != null) {
            if (((MavenFlipApp) context.getApplicationContext()).mavenTheme.hasColorLineColor()) {
                // One-pixel stroke in the theme line color with a transparent fill; the border is
                // added only when the theme exists and reports that color.
                GradientDrawable border = new GradientDrawable();
                border.setShape(GradientDrawable.RECTANGLE);
                border.setStroke(1, ((MavenFlipApp) context.getApplicationContext()).mavenTheme.getColorLineColor());
                border.setColor(Color.TRANSPARENT);
                view.setBackground(border);
            }
        }

        return view;
    }

    /**
     * Replaces the list reference, so later counts and binds read only from the new list.
     */
    public void updatePublishs(ArrayList<Publish> publishs) {
        Log.d("Publishadapter", "atualizando com " + publishs.size());
        this.publishs = publishs;
        notifyDataSetChanged();
    }

    /**
     * For when the caller changed the list it already passed in; only the views are refreshed.
     */
    public void updatePublishs() {
        Log.d("Publishadapter", "update com " + publishs.size());
        notifyDataSetChanged();
    }

}
