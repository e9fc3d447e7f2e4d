/*
 * Builds and runs one ad detail page: icon, name, an open-or-download button, a screenshot
 * gallery, a description and a grid of the other ads, all inside a scroll view in a frame. The
 * constructor only lays out empty views. show() puts the frame on screen, then loads the icon, the
 * ad list and each screenshot on a worker thread, posting every result back through the handler.
 * Tapping a screenshot lays a full-screen gallery over the frame until closeGallery removes it.
 * The page registers with CpReceiver so that onInstalled can switch the button to open.
 */
package com.vg.cp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.vg.cp.a.CpItem;
import com.vg.cp.c.CpStore;
import com.vg.cp.d.CpRegistry;
import com.vg.cp.d.CpTask;
import com.vg.cp.ui.ImageAdapter;
import com.vg.cp.ui.ImageGallery;
import com.vg.cp.ui.MyGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CpPageController implements CpListener {
	private DetailActivity activity;
	private CpItem item;
	/**
	 * Bound to the looper of the thread that builds the page, which is the UI thread here, so
	 * posted results can touch views.
	 */
	private Handler handler = new Handler();
	private FrameLayout frame;
	private ImageView icon;
	private Button button;
	private ImageGallery gallery;
	private MyGridView grid;
	private ImageGallery fullGallery;

	public CpPageController(DetailActivity pActivity, CpItem pItem) {
		this.activity = pActivity;
		this.item = pItem;
		LinearLayout page = new LinearLayout(activity);
		page.setOrientation(LinearLayout.VERTICAL);
		icon = new ImageView(activity);
		page.addView(icon, 96, 96);
		TextView name = new TextView(activity);
		name.setText(item.d);
		page.addView(name);
		button = new Button(activity);
		// A null launch intent means the package in item.a has no launchable activity on the
		// device, so the button offers a download.
		button.setText(CpStore.launchIntent(activity, item.a) == null ? "下载" : "打开");
		button.setOnClickListener(v -> {
			// The check is made again on each click, because the app may have been installed since
			// the label was set.
			Intent launch = CpStore.launchIntent(activity, item.a);
			if (launch != null) {
				activity.startActivity(launch);
				return;
			}
			// State 2 is written to the download store before the transfer starts, keyed by
			// item.a.
			item.x = 2;
			CpStore.putDownload(activity, item);
			// The registry returns any existing task for the same URL, and start() does nothing
			// while that task's thread is alive, so repeat clicks resume or join one download
			// instead of opening another.
			CpTask task = CpRegistry.get(activity).task(item.b);
			task.setCallback(new CpCallback(activity, item, button));
			task.start();
		});
		page.addView(button);
		gallery = new ImageGallery(activity);
		gallery.setOnItemClickListener((parent, view, position, id) -> {
			// The overlay opens at the tapped index and is added above the scroll view inside the
			// frame; closeGallery is the only place that removes it.
			fullGallery = new ImageGallery(activity, position);
			fullGallery.setBackgroundColor(Color.BLACK);
			frame.addView(fullGallery);
			// The overlay gets the very list the page gallery holds, so it shows the bitmaps
			// already loaded.
			fullGallery.setItems(((ImageAdapter) gallery.getAdapter()).bitmaps());
		});
		page.addView(gallery, LinearLayout.LayoutParams.MATCH_PARENT, 400);
		TextView description = new TextView(activity);
		description.setText(item.g);
		page.addView(description);
		grid = new MyGridView(activity);
		grid.setNumColumns(3);
		page.addView(grid);
		ScrollView scroll = new ScrollView(activity);
		scroll.addView(page);
		frame = new FrameLayout(activity);
		frame.addView(scroll);
		// From here on the page receives install events until it is dropped.
		CpReceiver.addListener(this);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		grid.setOnItemClickListener(listener);
	}

	private Bitmap bitmap(String path) {
		byte[] data = CpStore.fetch(activity, path);
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public void show() {
		activity.showView(frame);
		// Network and decoding run off the UI thread; only the posted lambdas touch views.
		new Thread(() -> {
			Bitmap iconBitmap = bitmap(item.c);
			List others = new ArrayList();
			Iterator ir = CpStore.items(activity).iterator();
			while (ir.hasNext()) {
				CpItem other = (CpItem) ir.next();
				// The current ad is left out by package, so the grid lists only the others.
				if (!other.a.equals(item.a)) {
					Map row = new HashMap();
					row.put("name", other.d);
					row.put("item", other);
					others.add(row);
				}
			}
			// One null per screenshot, so the gallery shows gray placeholders at the right count
			// before any image arrives.
			List shots = new ArrayList(Collections.nCopies(item.h.length, null));
			// The list is given to the gallery before the loop fills it, so each setItemBitmap
			// replaces a placeholder at an index that already exists.
			handler.post(() -> {
				icon.setImageBitmap(iconBitmap);
				grid.setAdapter(new SimpleAdapter(activity, others, android.R.layout.simple_list_item_1,
						new String[] {"name"}, new int[] {android.R.id.text1}));
				gallery.setItems(shots);
			});
			// Screenshots are fetched one at a time in order; a failed fetch decodes to null and
			// leaves that slot gray.
			for (int i = 0; i < item.h.length; i++) {
				// A copy of i is needed because a lambda can capture only an effectively final
				// local.
				int position = i;
				Bitmap shot = bitmap(item.h[i]);
				handler.post(() -> gallery.setItemBitmap(shot, position));
			}
		}).start();
	}

	/**
	 * Returns true when an open overlay was closed, so the caller can treat the back key as
	 * handled.
	 */
	public boolean closeGallery() {
		if (fullGallery == null) {
			return false;
		}
		frame.removeView(fullGallery);
		fullGallery = null;
		return true;
	}

	public void onInstalled(CpItem installed) {
		if (item.a.equals(installed.a)) {
			button.setText("打开");
		}
	}
}
