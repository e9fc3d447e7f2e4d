/*
 * Shows one ad at a time from the fetched list, as an alert dialog, a full-screen window or a
 * dialog-style window. The list fetch and the picture fetch run on a worker thread, and the dialog
 * is built on the main looper. The position cursor chooses the ad, wrapping around the list size.
 * Whether the list is empty or the dialog is dismissed, the finish listener is called afterwards.
 */
package com.vg.cp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.vg.cp.a.CpItem;
import com.vg.cp.c.CpStore;

import java.util.List;

public class CpShowController {
	/**
	 * One process-wide instance whose ctx is replaced by each get call.
	 */
	private static CpShowController controller = null;
	private Context ctx;
	private CpFinishListener listener;
	private Handler handler = new Handler(Looper.getMainLooper());

	public static CpShowController get(Context ctx) {
		if (controller == null) {
			controller = new CpShowController();
		}
		// The context is reset on every get, so the context of the last caller is the one show
		// uses.
		controller.ctx = ctx;
		return controller;
	}

	public void setListener(CpFinishListener listener) {
		this.listener = listener;
	}

	public void show(int showType) {
		// Taking the context into a local keeps this run on its own context even if get is called
		// again before the thread finishes.
		Context c = ctx;
		new Thread(() -> {
			List list = CpStore.items(c);
			if (list.isEmpty()) {
				// An empty list, which is also the result of any failed fetch, still ends the
				// showing.
				handler.post(this::finished);
				return;
			}
			// The cursor's value is wrapped by the list size; for example value 4 with 3 ads picks
			// index 1.
			CpItem item = (CpItem) list.get(CpPositionController.get(c).next() % list.size());
			byte[] data = CpStore.fetch(c, item.f);
			// A failed picture fetch leaves the bitmap null, and the dialog is still shown, only
			// without an image.
			Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			handler.post(() -> show(c, showType, item, bitmap));
		}).start();
	}

	private void finished() {
		if (listener != null) {
			listener.onFinish();
		}
	}

	private void show(Context c, int showType, CpItem item, Bitmap bitmap) {
		// The item travels as its JSON text under "message", which the detail page parses back.
		Intent intent = new Intent(c, DetailActivity.class).putExtra("message", item.toString());
		ImageView picture = new ImageView(c);
		picture.setImageBitmap(bitmap);
		Dialog dialog;
		// CP_DIALOG gets title and buttons; any other type becomes a bare window whose theme is
		// full screen only for CP_WINDOW_FULL.
		if (showType == VgCpManager.CP_DIALOG) {
			dialog = new AlertDialog.Builder(c).setTitle(item.d).setView(picture)
					.setPositiveButton("查看", (d, which) -> c.startActivity(intent))
					.setNegativeButton("关闭", null).create();
		} else {
			dialog = new Dialog(c, showType == VgCpManager.CP_WINDOW_FULL
					? android.R.style.Theme_Black_NoTitleBar_Fullscreen
					: android.R.style.Theme_Holo_Dialog_NoActionBar);
			dialog.setContentView(picture);
		}
		// Tapping the picture opens the detail page and then closes the dialog, and that dismissal
		// calls finished.
		picture.setOnClickListener(v -> {
			c.startActivity(intent);
			dialog.dismiss();
		});
		// Every way of closing, including the buttons and a tap on the picture, runs finished
		// exactly once per dialog.
		dialog.setOnDismissListener(d -> finished());
		dialog.show();
	}
}
