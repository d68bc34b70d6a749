/*
 * Renders one list row per Video: a page label, two cleared title fields and a thumbnail picked by
 * the video's online flag and href. An online value of 0 means a local file, whose frame is pulled
 * from a path built from the app's files directory, the cd and ed segments fixed at construction,
 * and the video's dbId. Otherwise a href containing ".youtube." gets a remote YouTube still, an
 * online value of 1 gets a bundled placeholder, and any other value gets a frame pulled from the
 * href itself. Recycled rows are reset on every bind, so no earlier video's content is left on
 * screen.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Video;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class MediaVideoAdapter extends BaseAdapter {

    private ArrayList<Video> videos;
    private Context ctx;
    /**
     * cd and ed serve only as the two folder names between the files directory and the "v" folder
     * of offline videos.
     */
    private String cd;
    private String ed;

    public MediaVideoAdapter(Context ctx, ArrayList<Video> videos,String cd,String ed) {
        this.ctx = ctx;
        this.videos = videos;
        this.cd = cd;
        this.ed=ed;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Video video = videos.get(position);

        // Rows are recycled, so a view is inflated only when none is handed in, and every field
        // below is set again on each call.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            convertView = inflater.inflate(R.layout.view_media_video, parent, false);
        }

        TextView titleGallery = (TextView) convertView.findViewById(R.id.titleGallery);
        // Both titles are blanked on every bind, so a reused row never keeps text from the video
        // it showed before.
        titleGallery.setText("");

        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText("");

        TextView page = (TextView) convertView.findViewById(R.id.page);
        // The label is the page resource text, a space and the page number; for nrPage 5 it ends
        // in " 5".
        page.setText(ctx.getResources().getText(R.string.page) + " " + video.getNrPage());

        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);

        if (video.getOnline() == 0) {

            // For cd "a", ed "b" and dbId 7 this resolves to <filesDir>/a/b/v/7.
            String destinationPathToVideo = ctx.getFilesDir() + "/" + cd + "/" + ed + "/v/" + video.getDbId();

            // Cancelling any pending Picasso load on this reused ImageView stops an earlier remote
            // image from landing on top of the frame set here.
            Picasso.with(ctx).cancelRequest(thumbnail);
            // The frame is extracted on the calling thread; ThumbnailUtils returns null when it
            // cannot read the file, which leaves the ImageView blank.
            Bitmap thumb = ThumbnailUtils.createVideoThumbnail(new File(destinationPathToVideo).getAbsolutePath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
            thumbnail.setImageBitmap(thumb);

        } else {
            // OnLine Video//
            if (video.getHref().contains(".youtube.")) {

                // The still comes from YouTube's public image host, keyed by the video id.
                String imgThumbNailYouTube = "http://img.youtube.com/vi/" + video.getVideo_id() + "/1.jpg";
                Picasso.with(ctx).load(imgThumbNailYouTube).into(thumbnail);

            } else {
                if (video.getOnline() == 1) {

                    Picasso.with(ctx).load(R.drawable.thumb_video).into(thumbnail);

                } else {

                    // Online values other than 0 and 1 on a non-YouTube href take a frame straight
                    // from the href, again after cancelling any Picasso load on this view.
                    Picasso.with(ctx).cancelRequest(thumbnail);
                    Bitmap thumb = ThumbnailUtils.createVideoThumbnail(video.getHref(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
                    thumbnail.setImageBitmap(thumb);
                }
            }

        }

        return convertView;
    }
}
