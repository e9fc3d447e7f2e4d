/*
 * Static helpers for posting a notification and reading the active network's type name.
 */
package com.vg.cp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CpNotifier {

	public static void show(Context ctx, int icon, String title, String tag, int flags,
			Intent intent, String text, int progress) {
		Notification.Builder builder = new Notification.Builder(ctx).setSmallIcon(icon)
				.setContentTitle(title).setContentText(text)
				.setContentIntent(PendingIntent.getActivity(ctx, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT));
		// A negative progress leaves out the bar, which is how the done notification is posted.
		if (progress >= 0) {
			builder.setProgress(100, progress, false);
		}
		Notification notification = builder.build();
		// Extra flags, such as FLAG_AUTO_CANCEL, are OR-ed in after build, so the builder's own
		// flags stay.
		notification.flags |= flags;
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(tag, 0, notification);
	}

	public static String networkType(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the result is null, not an empty string.
		return info == null ? null : info.getTypeName();
	}
}
