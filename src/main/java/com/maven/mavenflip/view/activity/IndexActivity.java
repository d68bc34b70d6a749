/*
 * Shows the index entries of one issue and returns the chosen entry to the activity that started
 * it. The issue id comes from the starting intent. The entries are read from the read-only
 * datasource and shown through IndexAdapter. A tap logs an analytics event, puts the adapter's
 * item id in the result as "numberPage" with RESULT_OK, and closes the screen. The caller must
 * start this activity for a result to receive that value.
 */
package com.maven.mavenflip.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Index;
import com.maven.mavenflip.util.FirebaseAnalyticsUtil;
import com.maven.mavenflip.view.adapter.IndexAdapter;

import java.util.ArrayList;

public class IndexActivity extends MavenFlipBaseActivity {

    private ListView listView;
    private int id_issue;
    private ArrayList<Index> indexes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);

        viewBackground = findViewById(R.id.linearLayout);

        Bundle extras = getIntent().getExtras();
        // Bundle.getInt returns 0 when the "id" key is absent, so the list then loads entries for
        // issue 0.
        id_issue = extras.getInt("id");


        indexes = App.getDatasourceReadonly().getAllIndex(id_issue);

        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new IndexAdapter(IndexActivity.this, indexes));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item id for the position is returned, not the position itself, so
                // the page number depends on how IndexAdapter maps ids. This runs before the
                // analytics code, so logging can never stop the result being set.
                setIndex(listView.getAdapter().getItemId(position));

                // Only one analytics path runs per tap: Firebase when the helper enables it,
                // otherwise the client tracker if one exists.
                if (FirebaseAnalyticsUtil.useFirebaseAnalytics(App)) {
                    FirebaseAnalyticsUtil.addEntry(App, "Cliques " + getString(R.string.ga_costumer)
                            , ((Index)listView.getAdapter().getItem(position)).getTitle(), "Selecionou indice");
                } else {
                    Tracker tracker = App.getTracker(MavenFlipApp.TrackerName.CLIENT_TRACKER);
                    if (null != tracker) {
                        try {
                            tracker.send(new HitBuilders.EventBuilder()
                                    .setCategory("Cliques " + getString(R.string.ga_costumer))
                                    .setAction("Selecionou índice")
                                    .setLabel(((Index)listView.getAdapter().getItem(position)).getTitle())
                                    .build());
                        } catch(Exception ex) {
                            // A failed send is printed and swallowed, so the tap still completes.
                            ex.printStackTrace(System.out);
                        }
                    }
                }
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The caller reads "numberPage" as a long extra. setResult must come before finish so the
     * result is delivered.
     */
    public void setIndex(long index){
        Intent intent = new Intent();
        intent.putExtra("numberPage", index);
        setResult(RESULT_OK, intent);
        finish();//finishing activity
    }

}
