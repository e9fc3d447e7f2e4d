package com.vg.cp;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.vg.cp.a.CpItem;
import com.vg.cp.a.CpRecorder;
import com.vg.cp.a.CpReporter;
import com.vg.cp.c.CpLog;
import com.vg.cp.c.CpStore;
import com.vg.cp.d.CpRegistry;
import com.vg.cp.d.CpTask;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CpReceiver extends BroadcastReceiver {

	private Context context;
	private static long lastCheckTime = 0;
	private static Set listeners = new HashSet();

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {

			// The data URI has the form "package:<name>". Stripping the 8-character prefix leaves
			// the bare package name used for the store lookups.
			String pkgName = intent.getData().toString();
			pkgName = pkgName.substring("package:".length(), pkgName.length());

			CpItem itd = CpStore
					.record(this.context, pkgName);
			// The installed package is looked up with CpStore.record first, and with CpStore.download
			// only when that returns null. At most one branch notifies listeners for a given install.
			if (itd != null) {
				itd.x = 4;
				CpStore
						.putRecord(this.context, itd);
				new CpRecorder().send(
						this.context);
				CpStore
						.removeRecord(this.context, itd);
				Intent pintent = CpStore
						.launchIntent(this.context, pkgName);
				// When CpStore.launchIntent returns null, an empty Intent is used so the notifier
				// still gets a non-null intent.
				if (pintent == null) {
					pintent = new Intent();
				}
				CpNotifier.show(
						this.context,
						android.R.drawable.ic_menu_agenda, "安装完成",
						itd.e, Notification.FLAG_AUTO_CANCEL, pintent,
						itd.d, -1);

				// Listeners are static, so they are notified even if they were added through a
				// different receiver instance. The set is iterated directly, so adding a listener
				// during this loop would break the iteration.
				Iterator ir = listeners.iterator();
				while (ir.hasNext()) {
					CpListener cpli = (CpListener) ir.next();
					cpli.onInstalled(itd);
				}
				Log.d("v_cp", "itd");
			} else {
				CpItem ritd = CpStore
						.download(this.context, pkgName);
				if (ritd != null) {
					CpReporter.get().report(
							this.context, ritd.e, 3);
					CpStore
							.removeDownload(this.context, ritd);
					Intent pintent = CpStore
							.launchIntent(this.context, pkgName);
					if (pintent == null) {
						pintent = new Intent();
					}
					CpNotifier.show(
							this.context,
							android.R.drawable.ic_menu_agenda, "安装完成",
							ritd.e, Notification.FLAG_AUTO_CANCEL,
							pintent, ritd.d, -1);

					Iterator ir = listeners.iterator();
					while (ir.hasNext()) {
						CpListener cpli = (CpListener) ir.next();
						cpli.onInstalled(ritd);
					}
					Log.d("v_cp", "ritd");
				}
			}

		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			// ignore connectivity changes arriving within 5 seconds of the last handled one
			long tmpTime = System.currentTimeMillis();
			// Connectivity broadcasts often come in bursts. Because lastCheckTime is static, the
			// 5000 ms window is shared by every receiver instance, so only the first change in a
			// burst runs checkNetwork.
			if (tmpTime - lastCheckTime < 5000) {
				return;
			}
			lastCheckTime = tmpTime;
			checkNetwork(this.context);
		}
	}

	/**
	 * Resumes pending tasks when a network becomes active. On wifi, every task with a nonzero
	 * bytesLeft() is resumed. On any other network, tasks whose networkType() is "wifi" are skipped.
	 */
	private void checkNetwork(Context pContext) {
		ConnectivityManager connManager = (ConnectivityManager) pContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		CpLog.d("receiver networkInfo == " + networkInfo);
		// A null active network means there is no connection, so nothing is resumed.
		if (networkInfo == null) {
			return;
		}
		String nInfo = CpNotifier.networkType(pContext);
		CpRegistry pregistry = CpRegistry.get();
		// CpRegistry.get() may return null before the registry is created. The context overload is
		// used as the fallback.
		if (pregistry == null) {
			pregistry = CpRegistry.get(pContext);
		}
		List list = pregistry.tasks();
		if (list!=null) {
			if ("wifi".equalsIgnoreCase(nInfo)) {
				Iterator ir = list.iterator();
				while (ir.hasNext()) {
					CpTask cpTask = (CpTask) ir.next();
					if (cpTask.bytesLeft() != 0) {
						CpItem itd = CpStore
								.findDownload(pContext, cpTask.url());
						// A task with no stored item is still resumed with start(), but no callback is
						// attached.
						if (itd != null) {
							cpTask.setCallback(new CpCallback(
									pContext, itd, null));
						}
						cpTask.start();
					}
				}
			} else {
				Iterator ir = list.iterator();
				while (ir.hasNext()) {
					CpTask cpTask = (CpTask) ir.next();
					if (cpTask.bytesLeft() != 0) {
						CpLog.d("-------nInfo--url == "
								+ cpTask.url());
						String dnType = cpTask.networkType();
						CpLog.d("-------nInfo == "
								+ dnType);
						if (!"wifi".equalsIgnoreCase(dnType)) {
							CpItem itd = CpStore
									.findDownload(pContext, cpTask.url());
							if (itd != null) {
								cpTask.setCallback(new CpCallback(
										pContext, itd, null));
							}
							cpTask.start();
						}
					}
				}
			}
		}

	}

	/**
	 * Listeners live in a static HashSet that is never cleared. Adding the same listener twice has
	 * no effect.
	 */
	protected static void addListener(CpListener listener) {
		listeners.add(listener);
	}
}
