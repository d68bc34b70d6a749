/*
 * Feeds a strip of page thumbnails for a ViewPager-based reader. Each page is sized to its own
 * width-to-height ratio and loaded from a stored "THUMB" file under the app's files directory,
 * using the page's cd and ed folder names. Zip, Html and ad pages stay in the list at zero width,
 * so list positions still match page positions. When a thumbnail file is missing, the page number
 * is shown instead. A tap passes the position to the hosting ViewActivity's setNavigationPage, so
 * the adapter's context must be that activity.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.util.ImageLoader;
import com.maven.mavenflip.view.activity.ViewActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class PagesThumbAdapter extends RecyclerView.Adapter<PagesThumbAdapter.ViewHolder> {
    private final LayoutInflater mInflater;
    private Context mContext;

    private ViewPager mControl;
    private boolean mLandscape;

    private boolean tap;

    private ImageLoader carregadorImagem = new ImageLoader();
    private ArrayList<Page> mPages;

    public PagesThumbAdapter(Context ctx, ArrayList<Page> data, ViewPager pager, boolean landscape) {

        this.mContext = ctx;
        this.mPages = data;
        this.mControl = pager;
        this.mLandscape = landscape;
        this.mInflater = LayoutInflater.from(ctx);

    }

    @Override
    public PagesThumbAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = mInflater.inflate(R.layout.view_thumb, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PagesThumbAdapter.ViewHolder holder, int position) {

        Page page = mPages.get(position);

        // The width-to-height ratio sets the thumbnail width from the layout height: a 1000x1500
        // page gives 0.667, so a height of 300 yields a width of 200.
        Float ratio =  (float)page.getWidth() / (float)page.getHeight();

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.mThumbnail.getLayoutParams();

        // Zero width hides these pages but keeps their slots, so the positions reported by clicks
        // stay aligned with the page list.
        if(page.getType().equalsIgnoreCase("Zip") || page.getType().equalsIgnoreCase("Html") || page.isAdVirtualPage()){
            lp.width = 0;
            holder.mThumbnail.setLayoutParams(lp);
            holder.pageNumberTextView.setVisibility(View.GONE);
        }else{
            lp.width= (int) (lp.height * ratio);
            // Even positions get an 11-pixel right margin and odd ones an 11-pixel left margin,
            // leaving a 22-pixel gap between positions 0 and 1 while positions 1 and 2 touch.
            if(position%2==0){
                lp.setMargins(0, 20, 11, 20);
            }else{
                lp.setMargins(11, 20, 0, 20);
            }
            holder.mThumbnail.setLayoutParams(lp);
            String cd = page.getCd();
            String ed = page.getEd();
            String idAsset = String.valueOf(page.getPageId());
            String GUID = idAsset;
            String folderPath = mContext.getFilesDir() + "/" + cd + "/" + ed + "/";
            // For cd "c", ed "e" and page id 42 this resolves to <filesDir>/c/e/42THUMB.
            String destinationPathToImage = folderPath + GUID + "THUMB";

            File f = new File(destinationPathToImage);

            if (f.exists()) {
                // Picasso scales the file to fit inside a 500x500 box, keeping its aspect ratio,
                // and shows it without the fade-in.
                Picasso.with(mContext).load(f).resize(500, 500).centerInside().noFade().into(holder.mThumbnail);
                holder.pageNumberTextView.setVisibility(View.GONE);
                holder.mThumbnail.setVisibility(View.VISIBLE);
            }else{
                // Without a stored thumbnail, the 1-based page number stands in for the image.
                holder.pageNumberTextView.setVisibility(View.VISIBLE);
                holder.pageNumberTextView.setText(String.valueOf(position+1));
                holder.mThumbnail.setVisibility(View.GONE);
            }

        }

    }

    @Override
    public int getItemCount() {
        return mPages.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView mThumbnail;
        public TextView pageNumberTextView;

        public ViewHolder(View itemView) {
            super(itemView);
            mThumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
            this.pageNumberTextView = (TextView) itemView.findViewById(R.id.pageNumberTextView);
            mThumbnail.setOnClickListener(this);
            pageNumberTextView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // -1 is RecyclerView's NO_POSITION, so clicks on an unbound holder are ignored.
            if (getAdapterPosition() > -1) {
                ((ViewActivity) mContext).setNavigationPage(getAdapterPosition());
            }
        }
    }
}
