/*
 * Feeds a RecyclerView with News items and picks a view type for each position from its model
 * number, extra URL, HTML, type letter and thumbnail, then inflates a layout chosen by the app's
 * skin. When the "ocultar_lidas" config is "1", items the Repository marks as read are dropped.
 * Items with importance 5 or more take two column slots, so the list is reordered to keep a row
 * from overflowing the column limit. Inner holder classes bind text, Glide images, ExoPlayer or
 * YouTube players, WebViews and rotating banners. Banner Timers live in mapTimer and players in
 * their holders; both are stopped when a view is recycled or the adapter is detached.
 */
package com.maven.noticias.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jaedongchicken.ytplayer.YoutubePlayerView;
import com.jaedongchicken.ytplayer.model.PlaybackQuality;
import com.jaedongchicken.ytplayer.model.YTParams;
import com.joooonho.SelectableRoundedImageView;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.model.News;
import com.maven.noticias.util.AnalyticsApplication;
import com.maven.noticias.util.ScalableTextView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Positions index straight into arrNews. add, addAll and removeNews change that list without
 * calling any notify method, so callers must notify the RecyclerView themselves.
 */
public class NewsAdapter extends RecyclerView.Adapter {
    /**
     * The first constructor keeps the caller's list rather than a copy, so its filtering and
     * reordering also change the caller's list; the search constructor copies into a new list.
     */
    private ArrayList<News> arrNews;
    /**
     * Running column counter kept between calls; addAll(list, false) resets it to 1 once it passes
     * columnLimit and advances it for each item it appends.
     */
    private int countCol = 1;
    /**
     * Repository obtained from MavenFlipApp; it answers config, read and favorite lookups and
     * stores favorites.
     */
    private final Repository datasource;
    /**
     * Static and reassigned on every favorite click in NewsHolder, so it holds the tracker from
     * the most recent click.
     */
    public static Tracker tracker;

    /**
     * Columns per row used by the reordering passes; only the first constructor sets it, so it
     * stays 0 for a search adapter.
     */
    private int columnLimit;
    /**
     * True only when the search constructor was used; it switches NewsHolder to search layouts,
     * title and detail highlighting, and fixed spacing weights.
     */
    private boolean hasSearchResults;
    private Context context;

    /**
     * View-type codes: getItemViewType returns one, and onCreateViewHolder maps it to a layout and
     * holder class, so the values must stay distinct.
     */
    private int TYPE_IMAGE = 0;
    private int TYPE_NO_IMAGE = 1;
    private int TYPE_VIDEOCAPA_MP4 = 2;
    private int TYPE_VIDEOCAPA_YOUTUBE = 3;
    private int TYPE_BANNER_YT = 4;
    private int TYPE_BANNER_IMAGE = 5;
    private int TYPE_SCRIPT = 6;
    private int TYPE_NEW_BANNER = 7;
    private int TYPE_NEW_TOP = 8;
    private int TYPE_NEW_DEFAULT = 9;
    private int TYPE_NEW_HEADER_FOOTER = 10;
    private int TYPE_NEW_BANNER_ROTARY = 11;

    /**
     * Every YoutubeHolder this adapter creates is appended here so pauseYoutubeVideo can reach all
     * of them.
     */
    private ArrayList<YoutubeHolder> listYoutube;


    /**
     * Keyed by News.hashCode(), which NewBannerRotaryHolder also stores as its txtView tag; that
     * shared key lets onViewRecycled and a rebind find the Timer that belongs to a holder.
     */
    Map<Integer, Timer> mapTimer = new HashMap<>();

    /**
     * colunas is the row width in column slots. Items that count as two slots are moved so a wide
     * item starts a new row instead of overflowing the current one.
     */
    public NewsAdapter(ArrayList<News> arrayList, Context context, int colunas) {
        this.arrNews = arrayList;
        this.listYoutube = new ArrayList<>();
        this.context = context;
        this.columnLimit = colunas;
        datasource = ((MavenFlipApp) context.getApplicationContext()).getDatasourceWrite();

        // After each removal i is stepped back so the element that shifted into slot i is also
        // checked. For example, [A read, B read, C] removes A, rechecks slot 0, removes B, then
        // keeps C.
        if (datasource.getConfig("ocultar_lidas").equals("1")) {
            for (int i = 0; i < arrNews.size(); i++) {
                if (datasource.isNewsRead(arrNews.get(i).getId())) {
                    arrNews.remove(i);
                    i--;
                }
            }
        }

        for (int i = 0; i < arrNews.size(); i++) {
            if (countCol > colunas) {
                countCol = 1;
            }

            countCol++;
        }

        // Local counter that shadows the field and holds the width of the current row: importance
        // 5 or more counts 2, anything else 1. If the current item pushes the row past colunas,
        // the loop scans forward from i for the first narrow item, moves it into slot i and
        // reinserts the wide one right after it. Trace with colunas 2 and [N1(1), W(6), N2(1)]: at
        // i=1 the count is 3, N2 is removed from 2, set at 1 and W is added at 2, giving [N1, N2,
        // W]. If no narrow item is found, the order stays as it is.
        int countCol = 0;
        for (int i = 0; i < arrNews.size(); i++) {
            countCol = countCol + (arrNews.get(i).getImportance() >= 5 ? 2 : 1);
            if (countCol > colunas) {
                News news = arrNews.get(i);
                for (int j = i; j < arrNews.size(); j++) {
                    if (arrNews.get(j).getImportance() < 5) {
                        News temp = arrNews.get(j);
                        arrNews.remove(j);
                        arrNews.set(i, temp);
                        arrNews.add(i + 1, news);
                        break;
                    }
                }

            }
            // Once a row is full or has overflowed, the count restarts at 0 so the next item opens
            // a new row.
            if (countCol >= colunas) {
                countCol = 0;
            }
        }
    }

    public ArrayList<News> getArrNews() {
        return arrNews;
    }

    /**
     * Search-results constructor: it copies the list, sets hasSearchResults and applies the same
     * read-item filter, but does no column reordering.
     */
    public NewsAdapter(Context context, ArrayList<News> arrayList) {
        this.context = context;
        arrNews = new ArrayList<>();
        listYoutube = new ArrayList<>();
        arrNews.addAll(arrayList);
        hasSearchResults = true;
        datasource = ((MavenFlipApp) context.getApplicationContext()).getDatasourceWrite();

        if (datasource.getConfig("ocultar_lidas").equals("1")) {
            for (int i = 0; i < arrNews.size(); i++) {
                if (datasource.isNewsRead(arrNews.get(i).getId())) {
                    arrNews.remove(i);
                    i--;
                }
            }
        }
    }

    public boolean hasSearchResults() {
        return hasSearchResults;
    }

    /**
     * This only clears the flag. Layouts are chosen in onCreateViewHolder, so holders that already
     * exist keep the search layouts they were inflated with.
     */
    public void removeSearchResults() {
        hasSearchResults = false;
    }


    /**
     * A recycled rotary banner has its Timer found through the txtView tag, then cancelled and
     * removed so it stops swapping images into a reused view. A recycled video cover releases its
     * ExoPlayer.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder1) {
        Log.d("", "");
        if (holder1 instanceof NewsAdapter.NewBannerRotaryHolder) {
            NewBannerRotaryHolder holder = (NewBannerRotaryHolder) holder1;

            if (mapTimer.containsKey(holder.txtView.getTag())) {

                mapTimer.get(holder.txtView.getTag()).cancel();
                mapTimer.remove(holder.txtView.getTag());
            }
        } else if (holder1 instanceof VideoCapaHolder) {
            ((VideoCapaHolder) holder1).releasePlayer();
        }
    }

    /**
     * Cancels every banner Timer and clears the map. It then releases the players of the video
     * holders that are still child views of the RecyclerView.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        for (Timer t : mapTimer.values()) {
            t.cancel();
        }
        mapTimer.clear();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
            if (vh instanceof VideoCapaHolder) {
                ((VideoCapaHolder) vh).releasePlayer();
            }
        }
    }

    /**
     * Checks run in a fixed order, and the first match wins: a newModel of 1, 2, 3, 4 or 5; a
     * non-empty url2 (rotary banner); non-empty HTML (script); type "B" with a YouTube cover and
     * no HTML, or with a thumbnail; type "V"; the homeNewsCustom flag with category 1; and finally
     * whether a thumbnail exists. For example, an item with newModel 0, a url2 and HTML gets the
     * rotary type because url2 is tested first. A newModel outside 1 to 5 falls through to the
     * later checks.
     */
    @Override
    public int getItemViewType(int position) {

        if (arrNews.get(position).getNewModel() != 0) {
            if (arrNews.get(position).getNewModel() == 1)
                return TYPE_NEW_BANNER;
            else if (arrNews.get(position).getNewModel() == 2)
                return TYPE_NEW_TOP;
            else if (arrNews.get(position).getNewModel() == 3)
                return TYPE_NEW_DEFAULT;
            else if (arrNews.get(position).getNewModel() == 4
                    || arrNews.get(position).getNewModel() == 5
            )
                return TYPE_NEW_HEADER_FOOTER;
        }
        if (arrNews.get(position).getUrl2() != null
                && !arrNews.get(position).getUrl2().isEmpty()) {

            return TYPE_NEW_BANNER_ROTARY;
        }
        if (arrNews.get(position).getHtml() != null && !arrNews.get(position).getHtml().equalsIgnoreCase("")) {
            return TYPE_SCRIPT;
        }
        // getType() is dereferenced without a null check, so any News that reaches this point
        // needs a type. A "B" item with neither a YouTube cover nor a thumbnail falls through to
        // the later checks.
        if (arrNews.get(position).getType().equalsIgnoreCase("B")) {
            if (arrNews.get(position).getVideoCapa() != null && (arrNews.get(position).getVideoCapa().contains("youtube")
                    || arrNews.get(position).getVideoCapa().contains("youtu.be")) && arrNews.get(position).getHtml() == null) {
                return TYPE_BANNER_YT;
            } else if (arrNews.get(position).getThumb() != null) {
                return TYPE_BANNER_IMAGE;
            }
        }
        // For type "V" getVideoCapa() must be non-null. Only the substring "youtube" selects the
        // YouTube cover; any other URL is played by ExoPlayer.
        if (arrNews.get(position).getType().equalsIgnoreCase("V")) {

            if (arrNews.get(position).getVideoCapa().contains("youtube")) {
                return TYPE_VIDEOCAPA_YOUTUBE;
            } else {
                return TYPE_VIDEOCAPA_MP4;
            }

        }
        if (context.getResources().getBoolean(R.bool.homeNewsCustom) && arrNews.get(position).getCategoryId() == 1) {

            return TYPE_BANNER_IMAGE;
        } else if (arrNews.get(position).getThumb() != null) {
            return TYPE_IMAGE;
        } else {
            return TYPE_NO_IMAGE;
        }
    }

    /**
     * Each type gets its own inflated layout, with parent passed but not attached. Most branches
     * choose the layout from getSkin() with the cases "master", "newspaper" and a default.
     * TYPE_NEW_TOP and TYPE_NEW_DEFAULT share NewDefaultHolder and differ only in layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_NEW_BANNER) {

            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.it_news_banner, parent, false);
            return new NewBannerHolder(view);

        } else if (viewType == TYPE_NEW_TOP) {


            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.it_news_with_top_image, parent, false);
            return new NewDefaultHolder(view);


        } else if (viewType == TYPE_NEW_DEFAULT) {


            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.it_news_default, parent, false);
            return new NewDefaultHolder(view);


        } else if (viewType == TYPE_NEW_HEADER_FOOTER) {


            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.it_news_header_footer, parent, false);
            return new NewHeaderFooterHolder(view);


        } else if (viewType == TYPE_NEW_BANNER_ROTARY) {


            View view;
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.it_news_banner_rotary, parent, false);
            return new NewBannerRotaryHolder(view);


        } else if (viewType == TYPE_IMAGE || viewType == TYPE_NO_IMAGE) {
            // A search adapter uses one search layout per skin whether or not the item has an
            // image. For example, skin "newspaper" outside search with TYPE_NO_IMAGE inflates
            // it_newspaper_no_img.
            int layout;
            switch (getSkin()) {
                case "master":
                    layout = !hasSearchResults ? (viewType == TYPE_IMAGE ? R.layout.it_master : R.layout.it_master_no_img) : R.layout.it_search_result_master;
                    break;
                case "newspaper":
                    layout = !hasSearchResults ? (viewType == TYPE_IMAGE ? R.layout.it_newspaper : R.layout.it_newspaper_no_img) : R.layout.it_search_result_newspaper;
                    break;
                default:
                    layout = !hasSearchResults ? (viewType == TYPE_IMAGE ? R.layout.it_news : R.layout.it_news_no_img) : R.layout.it_search_result;
                    break;
            }
            return new NewsHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
        } else if (viewType == TYPE_BANNER_YT) {
            int layout;
            switch (getSkin()) {
                case "master":
                    layout = R.layout.it_yt_view_master;
                    break;
                case "newspaper":
                    layout = R.layout.it_yt_view_newspaper;
                    break;
                default:
                    layout = R.layout.it_yt_view;
                    break;
            }
            View viewYoutube = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            YoutubeHolder ytBanner = new YoutubeHolder(viewYoutube);
            // Registered so pauseYoutubeVideo can pause it later.
            listYoutube.add(ytBanner);
            return ytBanner;
        } else if (viewType == TYPE_BANNER_IMAGE) {
            int layout;
            switch (getSkin()) {
                case "master":
                    layout = R.layout.it_image_banner_view_master;
                    break;
                case "newspaper":
                    layout = R.layout.it_image_banner_view_newspaper;
                    break;
                default:
                    // Skins other than "newspaper" all use the master banner layout.
                    layout = R.layout.it_image_banner_view_master;
                    break;
            }
            View viewImage = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new ImageHolder(viewImage);

        } else if (viewType == TYPE_VIDEOCAPA_MP4) {
            int layout;
            switch (getSkin()) {
                case "master":
                    layout = R.layout.it_vc_view_master;
                    break;
                case "newspaper":
                    layout = R.layout.it_vc_view_newspaper;
                    break;
                default:
                    layout = R.layout.it_vc_view;
                    break;
            }
            View viewVideo = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new VideoCapaHolder(viewVideo);
        } else if (viewType == TYPE_VIDEOCAPA_YOUTUBE) {
            int layout;

            // The YouTube cover layout is the same for every skin.
            layout = R.layout.it_vc_youtube_master;


            View viewYoutube = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            YoutubeHolder yth = new YoutubeHolder(viewYoutube);
            listYoutube.add(yth);
            return yth;
        } else if (viewType == TYPE_SCRIPT) {
            int layout = R.layout.it_html_view_master;
            View viewImage = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new HtmlHolder(viewImage);
        }
        return null;
    }

    /**
     * Pauses the player of each YoutubeHolder ever created, including holders that are off screen
     * or waiting to be reused.
     */
    public void pauseYoutubeVideo() {

        for (int i = 0; i < listYoutube.size(); i++) {

            listYoutube.get(i).youtubePlayerView.pause();

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder class gets its own bind method. The holder classes do not extend one
        // another, so the order of these instanceof checks does not change which branch runs.
        News news = arrNews.get(position);
        if (holder instanceof NewsHolder) {
            NewsHolder viewHolder = (NewsHolder) holder;
            viewHolder.bind(news);
        } else if (holder instanceof YoutubeHolder) {
            YoutubeHolder viewHolder = (YoutubeHolder) holder;
            viewHolder.bindYt(news);
        } else if (holder instanceof VideoCapaHolder) {
            VideoCapaHolder viewHolder = (VideoCapaHolder) holder;
            viewHolder.bind(news);
        } else if (holder instanceof HtmlHolder) {
            HtmlHolder viewHolder = (HtmlHolder) holder;
            viewHolder.bind(news);
        } else if (holder instanceof ImageHolder) {
            ImageHolder viewHolder = (ImageHolder) holder;
            viewHolder.bind(news);
        } else if (holder instanceof NewBannerHolder) {
            NewBannerHolder viewHolder = (NewBannerHolder) holder;
            viewHolder.bind(news);
        } else if (holder instanceof NewDefaultHolder) {
            NewDefaultHolder viewHolder = (NewDefaultHolder) holder;
            viewHolder.bind(news);
        } else if (holder instanceof NewHeaderFooterHolder) {
            NewHeaderFooterHolder viewHolder = (NewHeaderFooterHolder) holder;
            viewHolder.bind(news);
        } else if (holder instanceof NewBannerRotaryHolder) {
            NewBannerRotaryHolder viewHolder = (NewBannerRotaryHolder) holder;
            viewHolder.bind(news);
        }
    }

    @Override
    public int getItemCount() {
        return arrNews.size();
    }

    /**
     * Appends without the read filter or column reordering.
     */
    public void add(News news) {
        arrNews.add(news);
    }

    public void addAll(ArrayList<News> arrayList) {
        arrNews.addAll(arrayList);
    }

    /**
     * With flag true the new items are put at the front with no filtering or reordering. With flag
     * false, items already read are skipped when "ocultar_lidas" is "1", and only the appended
     * part, from the old size onward, is reordered with the same row logic the first constructor
     * uses. The local row count restarts at 0 for that part, whatever width the last existing row
     * had.
     */
    public void addAll(ArrayList<News> arrayList, boolean flag) {
        if (flag) {
            arrNews.addAll(0, arrayList);
            return;
        }

        int size = arrNews.size();

        for (int i = 0; i < arrayList.size(); i++) {
            News temp = arrayList.get(i);
            if (countCol > columnLimit) {
                countCol = 1;
            }

            if (datasource.getConfig("ocultar_lidas").equals("1")) {
                if (!datasource.isNewsRead(temp.getId())) {
                    countCol++;
                    arrNews.add(temp);
                }
            } else {
                countCol++;
                arrNews.add(temp);
            }
        }

        int countCol = 0;
        // Same row pass as in the constructor, but over the new tail only and against columnLimit.
        // For example, with columnLimit 2, an appended [W(6), N(1)] gives count 2 at W, which
        // resets the row, and then count 1 at N; nothing moves.
        for (int i = size; i < arrNews.size(); i++) {
            countCol = countCol + (arrNews.get(i).getImportance() >= 5 ? 2 : 1);
            if (countCol > columnLimit) {
                News news = arrNews.get(i);
                for (int j = i; j < arrNews.size(); j++) {
                    if (arrNews.get(j).getImportance() < 5) {
                        News temp = arrNews.get(j);
                        arrNews.remove(j);
                        arrNews.set(i, temp);
                        arrNews.add(i + 1, news);
                        break;
                    }
                }

            }
            if (countCol >= columnLimit) {
                countCol = 0;
            }
        }
    }

    /**
     * Compares ids, and only the first News with a matching id is removed.
     */
    public void removeNews(News news) {
        for (int index = 0; index < arrNews.size(); index++) {
            if (arrNews.get(index).getId() == news.getId()) {
                arrNews.remove(index);
                break;
            }
        }
    }

    /**
     * Tries the YouTube app through the vnd.youtube scheme first. If no activity handles it,
     * ActivityNotFoundException is caught and the same id is opened as a web watch URL.
     */
    private void openYoutubeVideo(String id) {
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
        try {
            context.startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            context.startActivity(webIntent);
        }
    }

    /**
     * HOLDERS / VIEW HOLDERS
     */

    class NewsHolder extends RecyclerView.ViewHolder {
        /**
         * Found with findViewById. Layouts differ by skin and search mode, so some of these can be
         * null, and only some uses below are null-checked.
         */
        private ScalableTextView category, title, tag, detail, credits, commentCount, publishTime;
        private SelectableRoundedImageView imgNews;
        private ImageView alpha, alphaImg, share, fav;
        private View lock, contentContainer, comment, spacing, spacing2, playButton;
        private LayerDrawable layerDrawable;
        private GradientDrawable gradientDrawable;

        NewsHolder(View item) {
            super(item);
            this.title = item.findViewById(R.id.title_news);
            this.tag = item.findViewById(R.id.tag_news);
            this.detail = item.findViewById(R.id.detail_news);
            this.credits = item.findViewById(R.id.img_credits);
            this.publishTime = item.findViewById(R.id.publish_time);
            this.commentCount = item.findViewById(R.id.comment_count);
            this.category = item.findViewById(R.id.cat_news);
            this.imgNews = item.findViewById(R.id.img_news);
            this.share = item.findViewById(R.id.share_button);
            this.fav = item.findViewById(R.id.favorite_button);
            this.alpha = item.findViewById(R.id.alpha);
            this.alphaImg = item.findViewById(R.id.alpha_img);
            this.comment = item.findViewById(R.id.comment_button);
            this.contentContainer = item.findViewById(R.id.content_container);
            this.spacing = item.findViewById(R.id.spacing);
            this.spacing2 = item.findViewById(R.id.spacing_2);
            this.playButton = item.findViewById(R.id.play_button);
            this.lock = item.findViewById(R.id.lock);

            // Each text view the layout actually contains is handed to MavenFlipApp.addTV.
            if (title != null) {
                MavenFlipApp.addTV(title);
            }
            if (tag != null) {
                MavenFlipApp.addTV(tag);
            }
            if (detail != null) {
                MavenFlipApp.addTV(detail);
            }
            if (credits != null) {
                MavenFlipApp.addTV(credits);
            }
            if (publishTime != null) {
                MavenFlipApp.addTV(publishTime);
            }
            if (commentCount != null) {
                MavenFlipApp.addTV(commentCount);
            }

            // For non-search, non-newspaper layouts, the tag_frame background must be a
            // LayerDrawable with a GradientDrawable layer bg_tag. bind recolors gradientDrawable
            // under the same condition, so the two checks must stay in step.
            if (!hasSearchResults && !isNewspaper()) {
                LayerDrawable temp = (LayerDrawable) item.findViewById(R.id.tag_frame).getBackground();
                layerDrawable = temp;
                gradientDrawable = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.bg_tag);
            }
        }

        /**
         * Fills every part of a reused view from this News, so each branch sets both the shown and
         * the hidden state; skipping one would leave the previous item's state on screen.
         */
        void bind(final News news) {

            boolean isImportant = (news.getImportance() >= 5);

            // The read overlay appears only when the bool resource noticiasLidas is true and the
            // item is read in the Repository or flagged read on the News itself.
            if (context.getResources().getBoolean(R.bool.noticiasLidas)) {
                if (datasource.isNewsRead(news.getId()) || news.isRead()) {
                    alpha.setVisibility(View.VISIBLE);

                    if (alphaImg != null) {
                        alphaImg.setVisibility(View.VISIBLE);
                    }
                } else {

                    alpha.setVisibility(View.GONE);

                    if (alphaImg != null) {
                        alphaImg.setVisibility(View.GONE);
                    }
                }
            } else {

                alpha.setVisibility(View.GONE);

                if (alphaImg != null) {
                    alphaImg.setVisibility(View.GONE);
                }
            }
            tag.setText(news.getCategory() != null ? news.getCategory() : "");
            // The tag is first reset to the neutral color so a reused view does not keep the last
            // item's color. Color.parseColor throws IllegalArgumentException for a string it
            // cannot parse.
            if (!hasSearchResults && !isNewspaper()) {
                gradientDrawable.setColor(ContextCompat.getColor(context, R.color.tag_color_neutral));

                if (news.getColor() != null && !news.getColor().isEmpty()) {
                    gradientDrawable.setColor(Color.parseColor(news.getColor()));
                }
            }

            // Comments show only when permission is "s" in any case and the count is positive. A
            // count of 1500 is displayed as "999+".
            boolean hasComments = news.getPermiteComentarios() != null
                    && news.getPermiteComentarios().equalsIgnoreCase("s")
                    && news.getCommentsCount() > 0;

            if (hasComments) {
                comment.setVisibility(hasComments ? View.VISIBLE : View.INVISIBLE);
                comment.setOnClickListener(hasComments ? v -> {

                } : null);

                if (hasComments) {
                    commentCount.setText(news.getCommentsCount() > 999 ? "999+" : String.valueOf(news.getCommentsCount()));
                }
            } else {
                // In the newspaper skin the comment button is left as it is when there are no
                // comments.
                if (!isNewspaper()) {
                    comment.setVisibility(View.INVISIBLE);
                    comment.setOnClickListener(null);
                }
            }
            // The favorite state is read from the Repository at bind time and stored on the News,
            // so the click handler toggles from that value. Favoriting stores the item through
            // createNews and then setNewsAsFav with the returned News; unfavoriting calls
            // unsetNewsAsFav with the bound News.
            boolean isFav = datasource.isNewsFav((int) news.getId());
            news.setFavorite(isFav);
            fav.setImageResource(isFav ? R.drawable.ic_favorite : R.drawable.ic_unfavorite);
            fav.setOnClickListener(v -> {
                // Get tracker.
                tracker = new AnalyticsApplication().getDefaultTracker();
                if (!news.isFavorite()) {
                    news.setFavorite(true);
                    // Build and send an Event.
                    if (tracker != null) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Favorite")
                                .setAction("favorite")
                                .setLabel("id: " + news.getId() + "Title: " + news.toString())
                                .build());
                    }

                    News favNew = datasource.createNews(news);

                    datasource.setNewsAsFav(favNew);
                    fav.setImageResource(R.drawable.ic_favorite);
                } else {
                    news.setFavorite(false);
                    // Build and send an Event.
                    if (tracker != null) {
                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Favorite")
                                .setAction("unfavorite")
                                .setLabel("id: " + news.getId() + "Title: " + news.toString())
                                .build());
                    }

                    datasource.unsetNewsAsFav(news);
                    fav.setImageResource(R.drawable.ic_unfavorite);
                }
            });

            // Sharing is offered only when permission is "s" in any case; the item URL is sent as
            // plain text through a chooser.
            if (news.getPermiteCompartilhar() != null && news.getPermiteCompartilhar().equalsIgnoreCase("s")) {
                share.setVisibility(View.VISIBLE);
                share.setOnClickListener(v -> {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");

                    sendIntent.putExtra(Intent.EXTRA_TEXT, news.getUrl());
                    context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_via)));
                });

            } else {
                share.setVisibility(View.GONE);
                share.setOnClickListener(null);
            }

            // Portrait only counts on non-large screens. Important items on large or landscape
            // screens get spacing weights 8 and 0.3, other items 1 and 1, and search results
            // always get 8 and 0.3.
            boolean isPortrait = !context.getResources().getBoolean(R.bool.isLarge) && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            if (!isNewspaper()) {
                if (!hasSearchResults) {
                    spacing.setLayoutParams(new LinearLayout.LayoutParams(0, 0, isImportant && !isPortrait ? 8 : 1));
                    spacing2.setLayoutParams(new LinearLayout.LayoutParams(0, 0, isImportant && !isPortrait ? 0.3f : 1));
                } else {
                    spacing.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 8));
                    spacing2.setLayoutParams(new LinearLayout.LayoutParams(0, 0, 0.3f));
                }
            }

            if (news.getPublicationDateLabel() != null && !news.getPublicationDateLabel().equals("")) {
                publishTime.setText(news.getPublicationDateLabel());
            } else {
                publishTime.setText("");
            }

            if (news.isBloqueioPaywall()) {
                lock.setVisibility(View.VISIBLE);
            } else {
                lock.setVisibility(View.GONE);
            }

            // Html.fromHtml(...).toString() strips markup from the title, using compact mode on
            // API 24 and up. getQuery() must return non-null because equals is called on it.
            String query = NewsActivity.getQuery();
            int color = context.getResources().getColor(R.color.highlight);
            String justify = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                justify = Html.fromHtml(news.getTitle(), Html.FROM_HTML_MODE_COMPACT).toString();
            } else {
                justify = Html.fromHtml(news.getTitle()).toString();
            }
            if (category != null) {
                category.setText(news.getCategory());
                category.setTextColor(ContextCompat.getColor(context, R.color.noticia_categoria));
            }

            // Case-insensitive matches are collected by searching again from one past the last
            // hit, and each span covers query.length() characters. For example, the title "Rio e
            // rio" with query "rio" gets spans [0,3) and [6,9).
            if (hasSearchResults && !query.equals("")) {


                    /*Processo para encontrar a(s) palavra(s) escrita(s) dentro do título da notícia*/

                int lastIndex = -1;
                List<Integer[]> indexes = new ArrayList<>();
                while (true) {
                    lastIndex = justify.toLowerCase().indexOf(query.toLowerCase(), lastIndex + 1);

                    if (lastIndex == -1) {
                        break;
                    }
                    indexes.add(new Integer[]{lastIndex, query.length() + lastIndex});
                }

                Spannable WordtoSpan = Spannable.Factory.getInstance().newSpannable(justify);


                for (int i = 0; i < indexes.size(); i++) {

                    WordtoSpan.setSpan(new BackgroundColorSpan(color), indexes.get(i)[0], indexes.get(i)[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
                title.setText(WordtoSpan);


            } else {
                title.setText(justify);
            }

            // The detail text prefers the hook, then the summary. If both are empty the view is
            // hidden and given empty text; in search mode the same matches are highlighted.
            if (hasSearchResults && !query.equals("")) {


                if (detail != null) {
                    detail.setVisibility(View.VISIBLE);
                    String justify2 = "";
                    if (news.getHook() != null && !news.getHook().equals("")) {
                        justify2 = news.getHook();
                    } else if (news.getSummary() != null && !news.getSummary().equals("")) {
                        justify2 = news.getSummary();
                    } else {
                        detail.setVisibility(View.GONE);
                    }


                    int lastIndex = -1;
                    List<Integer[]> indexes = new ArrayList<>();
                    while (true) {
                        lastIndex = justify2.toLowerCase().indexOf(query.toLowerCase(), lastIndex + 1);

                        if (lastIndex == -1) {
                            break;
                        }
                        indexes.add(new Integer[]{lastIndex, query.length() + lastIndex});
                    }

                    Spannable WordtoSpan = Spannable.Factory.getInstance().newSpannable(justify2);


                    for (int i = 0; i < indexes.size(); i++) {

                        WordtoSpan.setSpan(new BackgroundColorSpan(color), indexes.get(i)[0], indexes.get(i)[1], Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                    if (!query.equals("")) {

                        detail.setText(WordtoSpan);
                    } else {
                        detail.setText(justify2);
                    }

                }
            } else {
                if (detail != null) {
                    detail.setVisibility(View.VISIBLE);
                    String justify2 = "";
                    if (news.getHook() != null && !news.getHook().equals("")) {
                        justify2 = news.getHook();
                    } else if (news.getSummary() != null && !news.getSummary().equals("")) {
                        justify2 = news.getSummary();
                    } else {
                        detail.setVisibility(View.GONE);
                    }

                    detail.setText(justify2);

                }
            }

            // Thumbnail, credits, play button and image are set only when the item has a
            // thumbnail.
            if (news.getThumb() != null) {
                if (news.getVideoCapa() != null && !news.getVideoCapa().equals("")) {
                    playButton.setVisibility(View.VISIBLE);
                    // Only youtube.com links containing "watch?v=" react to a click. The id is the
                    // text between "watch?v=" and the next "&": "…/watch?v=abc123&t=10" gives
                    // "abc123".
                    playButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            int width = ((NewsActivity) context).getWindowManager().getDefaultDisplay().getWidth();
                            int height = ((NewsActivity) context).getWindowManager().getDefaultDisplay().getHeight();
                            if (news.getVideoCapa().contains("youtube.com") && news.getVideoCapa().contains("watch?v=")) {
                                String youtubeID = news.getVideoCapa().split("watch\\?v=")[1].split("&")[0];
                                openYoutubeVideo(youtubeID);
                            }
                        }
                    });
                } else {
                    playButton.setVisibility(View.GONE);
                    playButton.setOnClickListener(null);
                }
                if (news.getThumb().getCopyright() != null && !hasSearchResults) {
                    StringBuilder builder = new StringBuilder();
                    if (news.getCaption() != null && !news.getCaption().equals("")) {
                        builder.append(news.getCaption()).append(" - ");
                    }

                    builder.append(news.getThumb().getCopyright());

                    credits.setText(builder.toString());
                    credits.setSelected(true);
                } else if (!hasSearchResults) {
                    credits.setText(news.getThumb().getCopyright());
                    credits.setSelected(true);
                }
                if (hasSearchResults) {
                    if (news.getPublicationDateLabel() != null && !news.getPublicationDateLabel().equals("")) {
                        publishTime.setText(news.getPublicationDateLabel());
                    }
                }
                // pathMedia is preferred and pathThumb is the fallback. A URL not starting with
                // "http" is treated as relative and prefixed with MavenFlipApp.ROOT_URL_CONTENT,
                // so "img/x.jpg" becomes ROOT_URL_CONTENT + "img/x.jpg".
                if( news.getThumb() != null &&
                        (news.getThumb().getPathMedia() != null  || news.getThumb().getPathThumb() != null)){
                    String url = news.getThumb().getPathMedia();
                    if (url == null || url.isEmpty()) {
                        url = news.getThumb().getPathThumb();
                    }


                    if (!url.toLowerCase().startsWith("http")) {
                        url = MavenFlipApp.ROOT_URL_CONTENT + url;
                    }
                    Glide.with(itemView.getContext())
                            .asBitmap()
                            .load(url)
                            .into(imgNews);
                }
                else{
                    Glide.with(itemView.getContext())
                            .asBitmap()
                            .load(R.drawable.img_placeholder)
                            .into(imgNews);
                }

            }
        }
    }

    /**
     * Each holder owns at most one ExoPlayer. bind releases the old player before creating a new
     * one, and the adapter releases it again on recycle and detach.
     */
    class VideoCapaHolder extends RecyclerView.ViewHolder {
        private SimpleExoPlayerView simpleExoPlayerView = new SimpleExoPlayerView(context);
        private SimpleExoPlayer player;
        private DefaultTrackSelector trackSelector;
        private BandwidthMeter bandwidthMeter;
        private DataSource.Factory mediaDataSourceFactory;

        public VideoCapaHolder(View item) {
            super(item);
            this.simpleExoPlayerView = item.findViewById(R.id.exoPlayerView);
            this.simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        }

        public void bind(News news) {
            releasePlayer();

            initializePlayer(news);
        }

        /**
         * The DefaultBandwidthMeter is cast to TransferListener so it both watches transfers and
         * drives adaptive track selection. Playback starts on its own only when
         * getVideoCapaAutoPlay() is "S" in any case. ExtractorMediaSource plays the cover URL as a
         * progressive file, and null handler and listener arguments mean load events are not
         * reported.
         */
        public void initializePlayer(News news) {
            if (news.getVideoCapa() != null) {
                bandwidthMeter = new DefaultBandwidthMeter();
                mediaDataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, "mediaPlayerSample"), (TransferListener) bandwidthMeter);
                simpleExoPlayerView.requestFocus();
                TrackSelection.Factory videoTrackSelectionFactory =
                        new AdaptiveTrackSelection.Factory(bandwidthMeter);
                trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
                player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
                simpleExoPlayerView.setPlayer(player);
                player.setPlayWhenReady("S".equalsIgnoreCase(news.getVideoCapaAutoPlay()));
                ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                MediaSource mediaSource = new ExtractorMediaSource(Uri.parse(news.getVideoCapa()), mediaDataSourceFactory, extractorsFactory, null, null);
                player.prepare(mediaSource);
            } else {
                Log.d("debug erro", "Chegou aqui sem news.getVideoCapa() ?" + news.getVideoCapa());
            }
        }

        /**
         * Nulls the player after release, so a second call, for example recycle followed by
         * detach, does nothing.
         */
        private void releasePlayer() {
            if (player != null) {
                player.release();
                player = null;
                trackSelector = null;
            }
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView iv;

        public ImageHolder(View item) {
            super(item);
            this.iv = item.findViewById(R.id.imageview);
        }

        /**
         * getThumb() must be non-null for banner images; its pathMedia is loaded as given, without
         * the ROOT_URL_CONTENT prefix NewsHolder adds.
         */
        public void bind(final News news) {
            Glide.with(itemView.getContext())
                    .asBitmap()
                    .load(news.getThumb().getPathMedia())
                    .into(iv);
            if (news.getUrl() != null) {
                news.getUrl().equalsIgnoreCase("");
            }
        }
    }

    class YoutubeHolder extends RecyclerView.ViewHolder {
        private View item;
        private YoutubePlayerView youtubePlayerView;

        public YoutubeHolder(View item) {
            super(item);
            this.item = item;
            youtubePlayerView = item.findViewById(R.id.youtubePlayerView);

        }

        /**
         * Player controls are hidden and quality is set to small. Autoplay is requested through
         * the params when the flag is "S", and onReady also posts play() to the view's thread.
         * getVideoId can return null for a link it cannot parse, and that null goes to
         * initializeWithUrl as it is.
         */
        public void bindYt(final News news) {
            final boolean autoplay = "S".equalsIgnoreCase(news.getVideoCapaAutoPlay());
            final YTParams params = new YTParams();
            if (autoplay) {
                params.setAutoplay(1);
            }
            params.setControls(0);
            params.setPlaybackQuality(PlaybackQuality.small);
            youtubePlayerView.setAutoPlayerHeight(context);
            youtubePlayerView.getSettings().setJavaScriptEnabled(true);
            youtubePlayerView.initializeWithUrl(getVideoId(news.getVideoCapa()), params, new YoutubePlayerView.YouTubeListener() {
                @Override
                public void onReady() {
                    if (autoplay) {
                        youtubePlayerView.post(new Runnable() {
                            @Override
                            public void run() {
                                youtubePlayerView.play();
                            }
                        });
                    }
                }

                @Override
                public void logs(String log) {
                    Log.d("YTJS", log.toString());
                }

                @Override
                public void onApiChange(String arg) {

                }

                @Override
                public void onCurrentSecond(double second) {

                }

                @Override
                public void onDuration(double duration) {

                }

                @Override
                public void onError(String error) {


                }

                @Override
                public void onPlaybackQualityChange(String arg) {

                }

                @Override
                public void onPlaybackRateChange(String arg) {

                }

                @Override
                public void onStateChange(YoutubePlayerView.STATE state) {

                }
            });
        }
    }

    class HtmlHolder extends RecyclerView.ViewHolder {
        private WebView webView;

        public HtmlHolder(View item) {
            super(item);
            webView = item.findViewById(R.id.webview);
        }

        /**
         * Every event returns false, so the WebView still handles it. On ACTION_UP the news URL is
         * opened with ACTION_VIEW, so getUrl() must parse to a URI. HTML starting with "http" is
         * loaded as a URL; anything else is loaded as inline markup with loadData.
         */
        public void bind(News news) {
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE) {
                        return false;
                    }
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(news.getUrl()));
                        context.startActivity(intent);
                    }
                    return false;
                }
            });
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            if (!news.getHtml().startsWith("http")) {

                webView.loadData(news.getHtml(), "text/HTML", "UTF-8");
            } else {
                webView.loadUrl(news.getHtml());
            }

            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
        }
    }

    class NewBannerHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public NewBannerHolder(View item) {
            super(item);
            this.imageView = item.findViewById(R.id.imgBanner);

        }

        /**
         * Heights are raw pixels, not dp. Importance 1 gives a 240 px image in a 320 px parent;
         * any other importance gives 680 px in 760 px, which is 80 px of extra room.
         */
        public void bind(final News news) {
            Glide.with(itemView.getContext())
                    .asBitmap()
                    .load(news.getThumb().getPathMedia())
                    .into(imageView);

            if (news.getImportance() == 1) {

                imageView.getLayoutParams().height = 240;

                ((ViewGroup) imageView.getParent()).getLayoutParams().height = imageView.getLayoutParams().height + 80;

            } else {

                imageView.getLayoutParams().height = 680;
                ((ViewGroup) imageView.getParent()).getLayoutParams().height = imageView.getLayoutParams().height + 80;
            }


        }
    }

    class NewHeaderFooterHolder extends RecyclerView.ViewHolder {
        TextView txtTitle, txtNext;
        ImageView imgNext;

        public NewHeaderFooterHolder(View item) {
            super(item);
            this.imgNext = item.findViewById(R.id.imgNext);
            this.txtTitle = item.findViewById(R.id.txtTitle);
            this.txtNext = item.findViewById(R.id.txtNext);


        }

        /**
         * Model 4 shows only the title. Model 5 shows the "next" text and arrow; tapping the arrow
         * forwards to the text, whose click passes the title minus "MAIS " to
         * NewsActivity.selectPosition, so "MAIS ESPORTES" becomes "ESPORTES". Colors go through
         * Color.parseColor, and the arrow is tinted with MULTIPLY.
         */
        public void bind(final News news) {
            if (news.getNewModel() == 4) {

                txtTitle.setText(news.getTitle());
                txtTitle.setVisibility(View.VISIBLE);
                txtNext.setVisibility(View.GONE);
                imgNext.setVisibility(View.GONE);
            } else {
                if (news.getNewModel() == 5) {

                    txtTitle.setVisibility(View.GONE);
                    txtNext.setVisibility(View.VISIBLE);
                    imgNext.setVisibility(View.VISIBLE);
                    txtNext.setText(news.getTitle());
                    imgNext.setOnClickListener(l -> {

                        txtNext.performClick();

                    });
                    txtNext.setOnClickListener(l -> {

                        ((NewsActivity) context).selectPosition(news.getTitle().replace("MAIS ", ""));

                    });
                }
            }

            if (news.getBackgroundColor() != null) {
                ((ViewGroup) txtTitle.getParent()).setBackgroundColor(Color.parseColor(news
                        .getBackgroundColor()));
            }


            if (news.getDefaultColor() != null) {
                txtTitle.setTextColor(Color.parseColor(news.getDefaultColor()));
                txtNext.setTextColor(Color.parseColor(news.getDefaultColor()));

                imgNext.setColorFilter(Color.parseColor(news.getDefaultColor()), PorterDuff.Mode.MULTIPLY);
            }


        }
    }

    class NewDefaultHolder extends RecyclerView.ViewHolder {
        ImageView imageView, imagePadlock, imageShare;
        TextView txtEditorial, txtTitle, txtDescription, txtDate;

        public NewDefaultHolder(View item) {
            super(item);
            this.imageView = item.findViewById(R.id.imgBanner);
            this.txtEditorial = item.findViewById(R.id.txtEditorial);
            this.txtTitle = item.findViewById(R.id.txtTitle);
            this.txtDescription = item.findViewById(R.id.txtDescription);
            this.txtDate = item.findViewById(R.id.txtDate);
            this.imagePadlock = item.findViewById(R.id.imgPadlock);
            this.imageShare = item.findViewById(R.id.imgShare);

        }

        /**
         * Scales by densityDpi / 160, the baseline density: 200 dp at 480 dpi gives 600 px.
         */
        private float convertDpToPixel(float dp, Context context) {
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            float px = dp * (metrics.densityDpi / 160f);
            return px;
        }

        /**
         * Serves models 2 and 3. Model 2 sets the text container to 480 dp with the summary shown.
         * Other models use 200 dp with a summary and 160 dp without one, hiding the summary in
         * that case. A missing editorial back color resets it to 0, which is transparent, so a
         * reused view drops the previous color.
         */
        public void bind(final News news) {


            Glide.with(itemView.getContext())
                    .asBitmap()
                    .load(news.getThumb().getPathMedia())
                    .into(imageView);

            txtEditorial.setText(news.getCategory());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txtTitle.setText(Html.fromHtml(news.getTitle(), Html.FROM_HTML_MODE_COMPACT).toString());
            } else {
                txtTitle.setText(Html.fromHtml(news.getTitle()).toString());
            }
            txtDescription.setText(news.getSummary());

            if (news.getNewModel() == 2) {

                ((ViewGroup) txtDescription.getParent()).getLayoutParams().height = (int) convertDpToPixel(480, context);

                txtDescription.setVisibility(View.VISIBLE);
            } else {

                ViewGroup textContainer = ((ViewGroup) txtDescription.getParent());
                if (news.getSummary() == null || news.getSummary().isEmpty()) {
                    textContainer.getLayoutParams().height = (int) convertDpToPixel(160, context);
                    txtDescription.setVisibility(View.GONE);

                } else {

                    textContainer.getLayoutParams().height = (int) convertDpToPixel(200, context);

                    txtDescription.setVisibility(View.VISIBLE);
                }

            }
            if (news.getBackgroundColor() != null) {
                ((ViewGroup) txtDescription.getParent()).setBackgroundColor(Color.parseColor(news
                        .getBackgroundColor()));
            }
            if (news.getEditorialColor() != null) {

                txtEditorial.setTextColor(Color.parseColor(news.getEditorialColor()));
            }
            if (news.getEditorialBackColor() != null) {
                txtEditorial.setBackgroundColor(Color.parseColor(news
                        .getEditorialBackColor()));
            } else {
                txtEditorial.setBackgroundColor(0);
            }

            if (news.getDefaultColor() != null) {
                txtTitle.setTextColor(Color.parseColor(news.getDefaultColor()));
                txtDescription.setTextColor(Color.parseColor(news.getDefaultColor()));

            }


            imagePadlock.setVisibility(news.isBloqueioPaywall() ? View.VISIBLE : View.GONE);

            imageShare.setOnClickListener(l -> {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, news.getUrl());
                context.startActivity(Intent.createChooser(i, context.getString(R.string.share_via)));
            });


            // The pattern parses timestamps with milliseconds and an ISO offset ending such as
            // "Z". The result is printed as dd/MM/yyyy HH:mm in the device's default time zone,
            // and a parse failure leaves the date blank.
            if (news.getPublicationDate() != null) {
                try {
                    Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX").parse(news.getPublicationDate());
                    DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm");
                    txtDate.setText(df.format(date));
                } catch (ParseException e) {
                    e.printStackTrace();
                    txtDate.setText("");
                }

            } else {
                txtDate.setText("");
            }


        }
    }

    class NewBannerRotaryHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView txtView;
        int numberThumb = 1;

        String url;

        public NewBannerRotaryHolder(View item) {
            super(item);
            this.imageView = item.findViewById(R.id.imgBanner);
            this.txtView = item.findViewById(R.id.txtBanner);
        }

        public void bind(final News news) {

            Glide.with(itemView.getContext())
                    .asBitmap()
                    .load(news.getThumb().getPathMedia())
                    .into(imageView);

            imageView.setOnClickListener(l -> {
                String tmpUrl = url;
                if (!tmpUrl.contains("http://") && !tmpUrl.contains("https://")) {
                    tmpUrl = "https://" + tmpUrl;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(tmpUrl));
                ((NewsActivity) context).startActivity(intent);


            });

            // The Timer this view started for its previous item is cancelled before the tag is
            // replaced; otherwise two timers would keep swapping images into the same ImageView.
            Object oldTag = txtView.getTag();
            if (oldTag != null && mapTimer.containsKey(oldTag)) {
                mapTimer.remove(oldTag).cancel();
            }
            txtView.setTag(news.hashCode());
            txtView.setText(news.getTitle());
            url = news.getUrl();

            TimerTask taskSlide = new TimerTask() {
                @Override
                public void run() {
                    String tempThumbUrl = "";
                    // Starting from 1, the counter goes 2 (thumb2), 3 (thumb3), is reset to 0 and
                    // then goes to 1 (thumb1): 2, 3, 1, 2, ... When there is no thumb3, step 3
                    // shows thumb1 and sets the counter to 1, giving 2, 1, 2, 1. getThumb2() must
                    // be non-null for step 2.
                    switch (++numberThumb) {
                        case 1: {
                            url = news.getUrl();
                            tempThumbUrl = news.getThumb().getPathMedia();
                            break;
                        }
                        case 2: {
                            url = news.getUrl2();
                            tempThumbUrl = news.getThumb2().getPathMedia();
                            break;
                        }
                        case 3: {
                            if (news.getThumb3() == null) {
                                url = news.getUrl();
                                tempThumbUrl = news.getThumb().getPathMedia();
                                numberThumb = 1;
                                break;
                            }
                            url = news.getUrl3();
                            tempThumbUrl = news.getThumb3().getPathMedia();
                            break;
                        }
                    }
                    if (numberThumb == 3) {
                        numberThumb = 0;
                    }


                    String tempThumbUrlFinal = tempThumbUrl;
                    ((NewsActivity) context).runOnUiThread(() -> Glide.with(itemView.getContext())
                            .asBitmap()
                            .load(tempThumbUrlFinal)
                            .into(imageView));
                }
            };


            Timer timer = new Timer();
            mapTimer.put(news.hashCode(), timer);
            timer.schedule(taskSlide, 0, 3 * 1000);

        }
    }

    public boolean isNewspaper() {
        return ((MavenFlipApp) context.getApplicationContext()).isNewspaper();
    }

    public String getSkin() {
        return ((MavenFlipApp) context.getApplicationContext()).getSkin();
    }

    /**
     * Handles three link forms: "watch?v=abc&x" gives "abc", "youtu.be/abc?t=5" gives "abc", and
     * anything else takes the text after "channel?" up to "&". Any exception, including null input
     * or a missing marker, is printed and null is returned.
     */
    public String getVideoId(String videoCapa) {
        String id = null;
        try {
            if (videoCapa.contains("watch?v=")) {
                id = videoCapa.split("watch\\?v=")[1].split("&")[0];
            } else if (videoCapa.contains("youtu.be/")) {
                id = videoCapa.split("youtu\\.be/")[1].split("\\?")[0];
            } else {
                id = videoCapa.split("channel\\?")[1].split("&")[0];
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }
}
