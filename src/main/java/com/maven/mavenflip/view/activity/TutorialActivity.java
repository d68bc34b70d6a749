/*
 * Builds one Help page for each entry of tutorial_titles and shows them in a ViewPager with page
 * dots. The tutorial ends through closeTutorial, which also runs whenever a child is removed from
 * the root layout. Texts and icons are matched to titles by index. The closing flag makes the
 * config write and the start of the next screen happen only once, even if both ways of closing
 * fire.
 */
package com.maven.mavenflip.view.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Help;
import com.maven.mavenflip.view.adapter.HelpAdapter;

import java.util.ArrayList;

/**
 * The help slider shown on the first start (R.string.tutorial_slider_enabled) or from "about:help".
 * Tapping a page, or the skip button, ends it: config TUTORIAL_READ is set and the app goes on to
 * the post-splash screen.
 */
public class TutorialActivity extends MavenFlipBaseActivity {

    private LinearLayout pickers;
    private Button btSkip;
    /**
     * Set by the first call to closeTutorial, so any later call returns at once.
     */
    private boolean closing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        final ArrayList<Help> helps = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.tutorial_titles);
        String[] texts = getResources().getStringArray(R.array.tutorial_texts);
        TypedArray icons = getResources().obtainTypedArray(R.array.tutorial_icons);
        // The titles set the page count. A texts array shorter than the titles gives the extra
        // pages empty text.
        for (int i = 0; i < titles.length; i++) {
            Help help = new Help();
            help.setTitle(titles[i]);
            help.setText(i < texts.length ? texts[i] : "");
            help.setIcon(icons.getResourceId(i, 0));
            help.setBackground(R.drawable.fundo);
            helps.add(help);
        }
        // The TypedArray is recycled once every resource id has been read, and it must not be used
        // after this.
        icons.recycle();

        pickers = (LinearLayout) findViewById(R.id.helpPickers);
        btSkip = (Button) findViewById(R.id.btSkip);
        // vHelpPager and lastHelpPage are inherited fields, not declared in this class.
        vHelpPager = (ViewPager) findViewById(R.id.helpPager);
        vHelpPager.setAdapter(new HelpAdapter(this, helps));
        // Dots are found by one-based string tags, so page position 0 matches tag "1"; the first
        // dot is taken as the current one.
        lastHelpPage = (ImageView) pickers.findViewWithTag("1");
        vHelpPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ImageView picker = (ImageView) pickers.findViewWithTag(String.valueOf(position + 1));
                // A page with no matching dot leaves the highlight where it is. This relies on
                // lastHelpPage being non-null, which holds only if a dot tagged "1" exists.
                if (picker != null && picker != lastHelpPage) {
                    lastHelpPage.setImageResource(R.drawable.help_pickerdesativado);
                    lastHelpPage = picker;
                    lastHelpPage.setImageResource(R.drawable.help_picker);
                }
                // On the last page, for example index 3 of 4 pages, the button reads start instead
                // of skip.
                btSkip.setText(position == helps.size() - 1 ? R.string.tutorial_start : R.string.tutorial_skip);
            }
        });

        // a tap on a page removes the slider from the root (HelpAdapter): the tutorial is over
        ((RelativeLayout) findViewById(R.id.tutorialRoot)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Any child removed from the root closes the tutorial, whichever child it is.
                closeTutorial(child);
            }
        });
    }

    public void closeTutorial(View v) {
        if (closing) {
            return;
        }
        closing = true;
        // The flag is stored as the string "true" under the config key TUTORIAL_READ.
        App.getDatasourceWrite().setConfig("TUTORIAL_READ", "true");
        startActivity(new Intent(this, PosSplashActivity.class));
        // Finishing takes the tutorial off the back stack, so pressing back on the next screen
        // does not return here.
        finish();
    }
}
