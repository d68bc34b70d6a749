/*
 * Fills a list or grid with issue cards, each with a title, an edition label, a preview of the
 * first page, a favourite icon and a view button. getView picks the preview in order: a thumbnail
 * file under the app's files directory, then the first page's remote thumbnail when getCd() is
 * null, otherwise the page number in place of an image. The favourite and view listeners read the
 * Issue stored as their view's tag. The Context must be a MavenFlipBaseActivity for their casts to
 * succeed.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.model.Page;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.activity.MyDownloadsActivity;
import com.maven.mavenflip.view.activity.NewsStandActivity;
import com.maven.mavenflip.viewmodel.IssueViewModel;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class FavPagesAdapter extends BaseAdapter {

    private Context ctx;
    private ArrayList<Issue> issues;
    private Repository datasource;

    public FavPagesAdapter(Context ctx, ArrayList<Issue> issues) {

        this.ctx = ctx;
        this.issues = issues;
        MavenFlipApp App = (MavenFlipApp) ctx.getApplicationContext();
        this.datasource = App.getDatasourceReadonly();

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

        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        Issue issue = issues.get(i);

        if (convertView == null) {

            LayoutInflater vi = LayoutInflater.from(ctx);


            // The bigPreview string resource, compared with "true" ignoring case, selects the
            // larger card layout.
            if (ctx.getResources().getString(R.string.bigPreview).equalsIgnoreCase("true")) {
                convertView = vi.inflate(R.layout.view_issue_big, viewGroup, false);
            } else {
                convertView = vi.inflate(R.layout.view_issue, viewGroup, false);
            }


        }

        TextView button = (TextView) convertView.findViewById(R.id.button);
        button.setText(ctx.getResources().getText(R.string.view));
        button.setBackgroundResource(R.drawable.tag_ver);

        TextView title = (TextView) convertView.findViewById(R.id.title);


        // A null or empty date hides the label with INVISIBLE, which keeps its space. The
        // dataEdicoes resource decides whether the date follows the edition number.
        if (issue.getDataText() != null && issue.getDataText().length() > 0) {
            ((TextView) convertView.findViewById(R.id.ed_data)).setVisibility(View.VISIBLE);

            if (ctx.getResources().getString(R.string.dataEdicoes).equalsIgnoreCase("true")) {
                ((TextView) convertView.findViewById(R.id.ed_data)).setText("Ed. " + issue.getNumero() + " | " + issue.getDataText());
            } else {
                ((TextView) convertView.findViewById(R.id.ed_data)).setText("Ed. " + issue.getNumero());
            }

        } else {
            ((TextView) convertView.findViewById(R.id.ed_data)).setVisibility(View.INVISIBLE);
        }

        // The local thumbnail path is filesDir/getCd()/getEd()/ followed by the first page's id
        // and THUMB, e.g. .../7/120/3THUMB for 7, 120 and 3. Every issue needs at least one page,
        // because get(0) runs before any size check.
        String path = ctx.getFilesDir() + "/" + issue.getCd() + "/" + issue.getEd() + "/";
        String file = path + issue.getPages().get(0).getPageId() + "THUMB";
        File imgFile = new File(file);
        ImageView thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);

        LinearLayout pageNumberLL = (LinearLayout) convertView.findViewById(R.id.pageNumberLL);
        TextView pageNumberTextView = (TextView) convertView.findViewById(R.id.pageNumberTextView);

        if (imgFile.exists()) {

            thumbnail.setVisibility(View.VISIBLE);

            if (pageNumberLL != null) {
                pageNumberLL.setVisibility(View.GONE);
            }

           Picasso.with(ctx).load(imgFile)
                    .into(thumbnail);
        } else {

            // A null getCd() selects the first page's remote thumbnail, and only this branch hides
            // the progress bar.
            if (issue.getCd() == null && issue.getPages().size() > 0) {

                String imgUrl = issue.getPages().get(0).getThumb();

                Picasso.with(ctx).load(imgUrl)
                        .into(thumbnail);

                thumbnail.setVisibility(View.VISIBLE);

                if (pageNumberLL != null) {
                    pageNumberLL.setVisibility(View.GONE);
                }

                ProgressBar progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
                progressBar.setVisibility(View.GONE);

            } else if (pageNumberLL != null && pageNumberTextView != null) {

               // INVISIBLE keeps the thumbnail's space while the page number stands in for it.
               // Layouts without the page-number views skip this branch.
               thumbnail.setVisibility(View.INVISIBLE);

                pageNumberLL.setVisibility(View.VISIBLE);
                pageNumberTextView.setText("" + issue.getPages().get(0).getPageNumber());
            }


        }

        title.setText(issue.getTitulo());

        if (ctx instanceof NewsStandActivity || ctx instanceof MyDownloadsActivity) {
            convertView.setBackgroundColor(Color.parseColor("#00000000"));
        }

        // The card's tag is the issue's database id, while fav and button carry the whole Issue
        // for their listeners.
        convertView.setTag(issue.getDbId());

        ImageView fav = (ImageView) convertView.findViewById(R.id.fav);
        // Reset to the same icon on every bind, whatever the stored favourite state.
        fav.setImageResource(R.drawable.botaofavoritarrevista);
        fav.setOnClickListener(mButtonFav);
        fav.setTag(issue);

        button.setTag(issue);
        button.setOnClickListener(mButtonButton);

        return convertView;

    }

    public View.OnClickListener mButtonIssue = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Issue issue = (Issue) view.getTag();
            ((MavenFlipBaseActivity) ctx).openIssue(issue.getDbId());
        }
    };


    /**
     * Re-reads the first page from the Repository by its database id, flips favority between 0 and
     * 1, swaps the icon and saves the page with updatePage. When favority is 0 the flag becomes 1,
     * and any other value sets it to 0.
     */
    public View.OnClickListener mButtonFav = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Issue issue = (Issue) view.getTag();

            Page page = datasource.getPage(issue.getPages().get(0).getDbId());


            if (page.getFavority() == 0) {
                ((ImageView) view).setImageResource(R.drawable.botaofavoritarrevista);
                page.setFavority(1);
            } else {
                ((ImageView) view).setImageResource(R.drawable.botaofavoritarrevistaapagado);
                page.setFavority(0);
            }

            datasource.updatePage(page);

        }
    };


    /**
     * When getCd() is null, an IssueViewModel is built from the application's factory, and its
     * LiveData for getEd() is observed with the activity as lifecycle owner, so each emitted Issue
     * opens online. Otherwise the issue opens from storage at its first page's id.
     */
    public View.OnClickListener mButtonButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Issue issue = (Issue) view.getTag();

            if (issue.getCd() == null) {

                final MavenFlipBaseActivity activity = (MavenFlipBaseActivity) ctx;

                // Create the factory
                final ViewModelProvider.Factory factory =
                        ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());

                // Create the viewModel
                IssueViewModel viewModel =
                        factory.create(IssueViewModel.class);


                LiveData<Issue> resultLiveData = viewModel.getIssue(issue.getEd());

                resultLiveData.observe(activity, new Observer<Issue>() {
                    @Override
                    public void onChanged(Issue issue) {
                        activity.openViewActivityOnline(issue);
                    }
                });


            } else {
                ((MavenFlipBaseActivity) ctx).openIssue(issue.getDbId(), issue.getPages().get(0).getPageId());
            }


        }
    };

    public interface CustomListListener {

        void onIssueClick(Issue issue);

        void onButtonClick(Issue issue);

        void onFavClick(Issue issue);

    }


}
