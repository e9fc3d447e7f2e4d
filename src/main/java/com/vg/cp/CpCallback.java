/*
 * Turns a download's progress and completion into notifications, button text and the package
 * installer, for one ad item. CpTask calls it from its download thread, and each update is posted
 * to the main looper so views and notifications change on the UI thread. On completion it stores x
 * = 3 in the download store, then posts a tappable done notification and starts the installer.
 */
package com.vg.cp;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.vg.cp.a.CpItem;
import com.vg.cp.c.CpStore;

import java.io.File;

public class CpCallback {
	private Context ctx;
	private CpItem item;
	private TextView view;
	private int percent = -1;
	private Handler handler = new Handler(Looper.getMainLooper());

	public CpCallback(Context ctx, CpItem item, TextView view) {
		this.ctx = ctx;
		this.item = item;
		this.view = view;
	}

	public void onProgress(long done, long total) {
		// Whole percent of the bytes so far, by long division; for example 1024 of 2048 gives 50.
		int p = (int) (done * 100 / total);
		// Repeated reads inside the same percent post nothing, so the UI gets at most one update
		// per step; the initial -1 lets even 0% through.
		if (p == percent) {
			return;
		}
		percent = p;
		// The lambda captures the local p, so a later read cannot change the text of an update
		// already queued.
		handler.post(() -> {
			CpNotifier.show(ctx, android.R.drawable.stat_sys_download, "下载中", item.e, 0,
					new Intent(), item.d, p);
			if (view != null) {
				view.setText("下载中 " + p + "%");
			}
		});
	}

	public void onDone(File file) {
		handler.post(() -> {
			// The state is saved before the installer opens, so the stored download shows x = 3
			// even if the install is never finished.
			item.x = 3;
			CpStore.putDownload(ctx, item);
			Intent intent = new Intent(Intent.ACTION_VIEW)
					.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CpNotifier.show(ctx, android.R.drawable.stat_sys_download_done, "下载完成", item.e,
					Notification.FLAG_AUTO_CANCEL, intent, item.d, -1);
			if (view != null) {
				view.setText("安装");
			}
			// The same intent serves as the notification tap target and as the immediate launch.
			ctx.startActivity(intent);
		});
	}
}
