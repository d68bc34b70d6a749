/*
 * Feeds a list view with picture entries. Each row shows the gallery title, the title and a page
 * label, and Picasso loads the thumbnail from an image file under the app's files directory. A row
 * passed back by the list is reused, so view_media_pic is inflated only when no row is supplied.
 */
package com.maven.mavenflip.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Pic;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class MediaPicAdapter extends BaseAdapter {

	private ArrayList<Pic> pics;
	private Context        ctx;
	private String         cd;
	private String         ed;

	public MediaPicAdapter(Context ctx, ArrayList<Pic> pics, String cd, String ed) {
		this.ctx = ctx;
		this.pics = pics;
		this.cd = cd;
		this.ed = ed;
	}

	@Override
	public int getCount() {
		return pics.size();
	}

	@Override
	public Object getItem(int pos) {
		return pics.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Returns 0 for every position.
		return 0;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		Pic pic = (Pic) pics.get(position);
		if (row == null) {
			row = LayoutInflater.from(ctx).inflate(R.layout.view_media_pic, parent, false);
		}

		TextView titleGallery = (TextView) row.findViewById(R.id.titleGallery);
		titleGallery.setText(pic.getGalleryTitle());

		TextView title = (TextView) row.findViewById(R.id.title);
		title.setText(pic.getTitle());

		TextView page = (TextView) row.findViewById(R.id.page);
		page.setText(ctx.getResources().getText(R.string.page) + " " + pic.getNrPage());

		// The path joins the files directory, cd, ed, "p" and the picture's dbId; dbId 7 with cd
		// "A" and ed "B" gives filesDir + "/A/B/p/7".
		String path = ctx.getFilesDir() + "/" + cd + "/" + ed + "/p/" + pic.getDbId();
		File imgFile = new File(path);
		ImageView thumbnail = (ImageView) row.findViewById(R.id.thumbnail);
		Picasso.with(ctx).load(imgFile).into(thumbnail);

		return row;
	}
}
