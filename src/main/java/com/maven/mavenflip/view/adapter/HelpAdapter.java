/*
 * Supplies the pages of a help pager from a list of Help entries, one inflated help_view page per
 * entry. instantiateItem fills each page's icon, title, text or multimedia block, and background,
 * then adds the page to the ViewPager and returns the page itself as its key. The key is why
 * isViewFromObject compares by identity and destroyItem removes it directly. setPrimaryItem
 * records the page on screen, and getItemPosition makes every page be rebuilt whenever the pager's
 * data is marked changed.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.model.Help;

import java.util.ArrayList;

public class HelpAdapter extends PagerAdapter {

    private int positionAdapter = 0;
    private Context ctx;
    private ArrayList<Help> helps;
    private MediaPlayer mediaPlayer;
    private Repository datasource;
    private View mCurrentView;
    private boolean landscape;
    private int maxtexturesize;
    int _xDelta;
    int _yDelta;
    int startX;
    int startY;
    public HelpAdapter(Context ctx, ArrayList<Help> helps) {
        this.ctx = ctx;
        this.helps = helps;

        // init datasource
        this.datasource = ((MavenFlipApp) ctx.getApplicationContext()).getDatasourceReadonly();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key is the page view returned by instantiateItem, so identity is enough; the cast
        // needs help_view's root to be a RelativeLayout.
        return view == ((RelativeLayout) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this for the page it currently shows, so mCurrentView follows the
        // visible page.
        mCurrentView = (View) object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }

    @Override
    public int getCount() {
        return helps.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.help_view, container, false);
        final Help help = helps.get(position);

        // An icon id of 0 means no resource, so the image is cleared instead of keeping whatever
        // it held.
        if (help.getIcon() != 0)
            ((ImageView) view.findViewById(R.id.iconHelp)).setImageResource(help.getIcon());
        else {
            ((ImageView) view.findViewById(R.id.iconHelp)).setImageBitmap(null);
            ((ImageView) view.findViewById(R.id.iconHelp)).destroyDrawingCache();
        }

        ((TextView) view.findViewById(R.id.textTitle)).setText(help.getTitle());
        // An empty text swaps the text view for the help_multimidias layout inside recursos; a
        // null text would throw here.
        if (!help.getText().equals("")) {
            ((TextView) view.findViewById(R.id.text)).setText(help.getText());
        } else {
            ((LinearLayout) view.findViewById(R.id.recursos)).addView(((LayoutInflater) ctx.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.help_multimidias, null));
            ((TextView) view.findViewById(R.id.text)).setVisibility(View.GONE);
        }
        ((ImageView) view.findViewById(R.id.background)).setImageResource(help.getBackground());

        ((ViewPager) container).addView(view);
        // A tap on a page removes the view enclosing the pager from its RelativeLayout parent,
        // taking the whole help pager off screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RelativeLayout) view.getParent().getParent().getParent()).removeView((View) view.getParent().getParent());
            }
        });

        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes notifyDataSetChanged destroy and recreate every page
        // rather than keep existing ones.
        return POSITION_NONE;
    }
}
