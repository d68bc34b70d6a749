/*
 * Holds the views of one issue row, so IssueNewAdapter finds them by id once per inflated layout
 * instead of on every bind.
 */
package com.maven.mavenflip.view.adapter;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.R;
import com.maven.mavenflip.util.TextViewMaven;

class IssueViewHolder extends RecyclerView.ViewHolder {

    TextViewMaven      edData;
    ImageView          thumbnail;
    ProgressBar        progress;
    ImageButton        fav;
    ImageButton        removeissue;
    ImageButton        updateissue;
    TextViewMaven      title;
    TextViewMaven      button;
    TextViewMaven      buttonBuy;
    LinearLayout       llDownload;
    ProgressBar        progressBar;
    ImageView          btCancel;

    /**
     * Each field is looked up by id in whichever issue layout was inflated, and an id absent from
     * that layout leaves its field null. The adapter checks for null only on buttonBuy and uses
     * updateissue only when the update_issue flag is on.
     */
    public IssueViewHolder(View itemView) {
        super(itemView);
        edData = (TextViewMaven) itemView.findViewById(R.id.ed_data);
        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        progress = (ProgressBar) itemView.findViewById(R.id.progress);
        fav = (ImageButton) itemView.findViewById(R.id.fav);
        removeissue = (ImageButton) itemView.findViewById(R.id.removeissue);
        updateissue = (ImageButton) itemView.findViewById(R.id.updateissue);
        title = (TextViewMaven) itemView.findViewById(R.id.title);
        button = (TextViewMaven) itemView.findViewById(R.id.button);
        buttonBuy = (TextViewMaven) itemView.findViewById(R.id.buttonBuy);
        llDownload = (LinearLayout) itemView.findViewById(R.id.llDownload);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        btCancel = (ImageView) itemView.findViewById(R.id.btCancel);
    }
}
