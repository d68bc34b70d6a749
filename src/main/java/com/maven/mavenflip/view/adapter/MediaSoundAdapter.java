/*
 * Feeds a list view with sound entries, each row showing only the page label and the sound's page
 * number. view_media_sound is inflated only when the list supplies no row to reuse.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Sound;

import java.util.ArrayList;

public class MediaSoundAdapter extends BaseAdapter {

	private ArrayList<Sound> sounds;
	private Context          ctx;
	private String           cd;
	private String           ed;

	public MediaSoundAdapter(Context ctx, ArrayList<Sound> sounds, String cd, String ed) {

		this.ctx = ctx;
		this.sounds = sounds;
		this.cd = cd;
		this.ed = ed;
	}

	@Override
	public int getCount() {
		return sounds.size();
	}

	@Override
	public Object getItem(int pos) {
		return sounds.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Returns 0 for every position.
		return 0;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		Sound sound = (Sound) sounds.get(position);
		if (row == null) {
			row = LayoutInflater.from(ctx).inflate(R.layout.view_media_sound, parent, false);
		}

		TextView title = (TextView) row.findViewById(R.id.title);
		// The localized page text and the number are joined by a space; page 3 gives the page text
		// followed by " 3".
		title.setText(ctx.getResources().getText(R.string.page) + " " + sound.getNrPage());

		return row;
	}
}
