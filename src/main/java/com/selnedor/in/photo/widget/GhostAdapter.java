/*
 * Supplies the ghost picker grid with one ImageView per AppConfig.ghostImages entry, so the list's
 * size and order follow that array. getItem gives an entry's drawable id, and getItemId gives its
 * position.
 */
package com.selnedor.in.photo.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selnedor.in.photo.config.AppConfig;

/** The ghost list: one thumbnail per AppConfig.ghostImages entry. */
public class GhostAdapter extends BaseAdapter {

	private Context context;

	public GhostAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {
		return AppConfig.ghostImages.length;
	}

	public Object getItem(int position) {
		return AppConfig.ghostImages[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast straight to ImageView, because every view this adapter makes is
		// one.
		ImageView imageView = (convertView != null) ? (ImageView) convertView : new ImageView(context);
		imageView.setImageResource(AppConfig.ghostImages[position]);
		return imageView;
	}
}
