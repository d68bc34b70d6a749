/*
 * Shows one row per issue, each presenting the text of the first note on that issue's first page
 * in a disabled, non-clickable edit field. The adapter keeps the issue list it was given and a
 * repository taken from the application object when it is built. Rows are reused when the list
 * hands one back, so every bind rewrites the text, tags and listeners. The row container and the
 * "see" label both carry the issue as their tag and ask the hosting activity to open it at its
 * first page; a separate favourite listener toggles a stored flag through the repository.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.model.PostIt;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;

import java.util.ArrayList;

public class PostItAdapter extends BaseAdapter {

    private ArrayList<Issue> issues;
    private Context ctx;

    private Repository datasource;

    /**
     * The click handlers cast ctx to the base activity, and the application context is cast to the
     * app class here, so both casts must hold for the context passed in.
     */
    public PostItAdapter(Context ctx, ArrayList<Issue> issues) {
        super();
        this.ctx = ctx;
        this.issues = issues;
        datasource = ((MavenFlipApp) ctx.getApplicationContext()).getDatasourceReadonly();
    }

    @Override
    public int getCount() {
        return issues.size();
    }

    @Override
    public Object getItem(int i) {
        return issues.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids only stay stable while the list order does not
        // change.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Each issue needs at least one page, and that page at least one note, or get(0) below
        // throws on the empty list.
        Issue issue = issues.get(i);

        if (view == null) {
            view = LayoutInflater.from(ctx).inflate(R.layout.list_postit, viewGroup, false);
        }
        ((EditText)view.findViewById(R.id.edit)).setText(((PostIt) ((Page) issue.getPages().get(0)).getPostIt().get(0)).getText());
        ((EditText)view.findViewById(R.id.edit)).setEnabled(false);

        ((LinearLayout)view.findViewById(R.id.postit)).setOnClickListener(mButtonButton);
        ((LinearLayout)view.findViewById(R.id.postit)).setTag(issue);
        ((EditText)view.findViewById(R.id.edit)).setClickable(false);

        ((TextView)view.findViewById(R.id.seePost)).setOnClickListener(mButtonButton);
        ((TextView)view.findViewById(R.id.seePost)).setTag(issue);

        return view;

    }

    public interface CustomListListener {

        void onIssueClick(Issue issue);
        void onFavClick(Issue issue);
        void onButtonClick(Issue issue);
    }

    /**
     * Opens the issue stored in the clicked view's tag without a page id, so the view must be
     * tagged with an Issue.
     */
    public View.OnClickListener mButtonIssue = new View.OnClickListener() {
          @Override
          public void onClick(View view) {
              Issue issue = (Issue) view.getTag();
              ((MavenFlipBaseActivity)ctx).openIssue(issue.getDbId());
          }
    };
    /**
     * Reads a fresh copy by database id so the toggle starts from the stored flag, swaps the
     * image, then writes the copy back; for example a stored 0 becomes 1 and shows the lit button.
     * The clicked view must be an ImageView tagged with an Issue.
     */
    public View.OnClickListener mButtonFav = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Issue issue = (Issue) view.getTag();
            Issue tmp = datasource.getIssue(issue.getDbId());
            if (tmp.getFavority() == 0) {
                ((ImageView)view).setImageResource(R.drawable.botaofavoritarrevista);
                tmp.setFavority(1);
            } else {
                ((ImageView)view).setImageResource(R.drawable.botaofavoritarrevistaapagado);
                tmp.setFavority(0);
            }
            datasource.updateIssue(tmp);
        }
    };
    /**
     * Shared by both clickable parts of every row; opens the tagged issue at the id of its first
     * page, which again assumes the page list is not empty.
     */
    public View.OnClickListener mButtonButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Issue issue = (Issue) view.getTag();
            ((MavenFlipBaseActivity)ctx).openIssue(issue.getDbId(), ((Page) issue.getPages().get(0)).getPageId());
        }
    };


}
