/*
 * Shows search hits as rows with a page thumbnail read from app storage and a snippet of about 200
 * characters around the match, drawn in black on yellow. The snippet is found in two ways: first
 * the hit text is looked up, case-sensitively, within the page's full text content; if it is
 * absent, the search word is looked up, ignoring case, within the hit text itself. Rows whose text
 * content is null or empty get their pending image load cancelled and their image and text
 * cleared. If neither lookup matches, the thumbnail still loads but the text is left empty.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.maven.mavenflip.R;
import com.maven.mavenflip.model.TextItemSearch;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class WordSearchListAdapter  extends BaseAdapter {

    private Context ctx;
    private String wordSearch;
    private ArrayList<TextItemSearch> textItemSearches;

    public WordSearchListAdapter(Context ctx, ArrayList<TextItemSearch> arrayList, String wordSearch) {
        this.ctx = ctx;
        this.textItemSearches = arrayList;
        this.wordSearch = wordSearch;
    }

    @Override
    public int getCount() {
        return textItemSearches.size();
    }

    @Override
    public Object getItem(int i) {
        return textItemSearches.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextItemSearch textItemSearch = textItemSearches.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.view_search_word, parent, false);
        }
        if (textItemSearch.getTextContent() != null && !textItemSearch.getTextContent().isEmpty()) {
            // The thumbnail path is filesDir/cd/ed/ followed by the page id and "THUMB"; for
            // example cd "1", ed "2" and page id "3" give <filesDir>/1/2/3THUMB.
            String path = ctx.getFilesDir() + "/";
            String pathThumbToFile = path + textItemSearch.getCd() + "/" + textItemSearch.getEd() + "/";
            String fileThumb = pathThumbToFile + textItemSearch.getPageid() + "THUMB";

            File file = new File(fileThumb);

            ImageView thumb = convertView.findViewById(R.id.imageView);

            Picasso.with(ctx)
                    .load(file)
                    .into(thumb);

            // Case-sensitive lookup of the hit text inside the full page text; -1 sends control to
            // the fallback below.
            int found2 = textItemSearch.getTextContent().indexOf(textItemSearch.getText());
            if (found2 >= 0) {
                int xstart = 0;
                int xend = 0;

                // The window runs up to 100 characters either side of the match start and is
                // clamped to the text; for a match at 250 in 300 characters it spans 150 to 300,
                // and for a match at 40 it spans 0 to 140.
                if (found2 > 100) {
                    xstart = found2 - 100;
                } else {
                    xstart = 0;
                }
                if ((found2 + 100) > textItemSearch.getTextContent().length()) {
                    xend = textItemSearch.getTextContent().length();
                } else {
                    xend = found2 + 100;
                }
                String f = textItemSearch.getTextContent().substring(xstart, xend);

                SpannableString Sb = new SpannableString(f);
                // The highlight is placed at the first occurrence ignoring case within the
                // snippet, which can come before the case-sensitive match found above.
                int xfound = f.toLowerCase().indexOf(textItemSearch.getText().toLowerCase());
                // Exclusive end offset of the highlight, the match start plus the hit text length.
                int xlenght = xfound + textItemSearch.getText().length();
                if (xfound > -1) {
                    Sb.setSpan(new BackgroundColorSpan(Color.YELLOW), xfound, xlenght, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // Span to change text color
                    Sb.setSpan(new ForegroundColorSpan(Color.BLACK), xfound, xlenght, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ((TextView) convertView.findViewById(R.id.text)).setText(Sb);
            } else {

                //if search content FAILED
                int found = 0;
                // Fallback: looks for the search word inside the hit text, with both sides
                // upper-cased so the case is ignored.
                found = textItemSearch.getText().toUpperCase().indexOf(wordSearch.toUpperCase());
                if (found > -1) {
                    int xstart = 0;
                    int xend = 0;
                    // Same window rule as above; a match at 100 or less starts the snippet at 0,
                    // so a match at 150 gives a snippet from 50 up to 250 or the end of the text.
                    if ((found - 100) > 0) {
                        xstart = found - 100;
                    } else {
                        xstart = 0;
                    }
                    if ((found + 100) > textItemSearch.getText().length()) {
                        xend = textItemSearch.getText().length();
                    } else {
                        xend = found + 100;
                    }
                    String b = textItemSearch.getText().substring(xstart, xend);
                    SpannableString Sb = new SpannableString(b);
                    // Searched again inside the snippet because the offsets must be relative to
                    // the cut string, not to the full text.
                    int xfound = b.toUpperCase().indexOf(wordSearch.toUpperCase());
                    int xlenght = b.toUpperCase().indexOf(wordSearch.toUpperCase()) + wordSearch.length();
                    if (xfound > -1) {
                        Sb.setSpan(new BackgroundColorSpan(Color.YELLOW), xfound, xlenght, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        // Span to change text color
                        Sb.setSpan(new ForegroundColorSpan(Color.BLACK), xfound, xlenght, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    ((TextView) convertView.findViewById(R.id.text)).setText(Sb);
                } else {
                    ((TextView) convertView.findViewById(R.id.text)).setText("");
                }
            }
        } else {
            ImageView thumb = convertView.findViewById(R.id.imageView);
            // Cancelling first stops a load started for an earlier row from landing on this
            // recycled view after it is cleared.
            Picasso.with(ctx).cancelRequest(thumb);
            thumb.setImageDrawable(null);
            ((TextView) convertView.findViewById(R.id.text)).setText("");
        }

        return convertView;
    }
}
