/*
 * Adapter for ImageGallery over a list of bitmaps in which null marks a picture not yet loaded.
 * Replacing the list refreshes the gallery and then selects the gallery's start position, unless
 * that is the value -2.
 */
package com.vg.cp.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private ImageGallery gallery;
	private List bitmaps = new ArrayList();

	public ImageAdapter(ImageGallery gallery) {
		this.gallery = gallery;
	}

	public List bitmaps() {
		// Returns the live list, not a copy, so the full-screen gallery shares the entries with
		// this one.
		return bitmaps;
	}

	public void setBitmaps(List list) {
		bitmaps = list;
		notifyDataSetChanged();
		// -2 skips the selection; any other value is applied each time the list is replaced.
		if (gallery.initialPosition != -2) {
			gallery.setSelection(gallery.initialPosition);
		}
	}

	public int getCount() {
		return bitmaps.size();
	}

	public Object getItem(int position) {
		return bitmaps.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on each call, and convertView is ignored.
		ImageView view = new ImageView(gallery.getContext());
		view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Bitmap bitmap = (Bitmap) bitmaps.get(position);
		// A null slot is drawn as a gray box until setItemBitmap fills it.
		if (bitmap == null) {
			view.setBackgroundColor(Color.GRAY);
		} else {
			view.setImageBitmap(bitmap);
		}
		return view;
	}
}
