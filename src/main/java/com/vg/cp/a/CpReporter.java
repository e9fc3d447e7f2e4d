/*
 * Process-wide helper that sends an action code for one id to the report endpoint on a new thread,
 * without waiting.
 */
package com.vg.cp.a;

import android.content.Context;
import android.net.Uri;

import com.vg.cp.c.CpStore;

public class CpReporter {
	private static CpReporter reporter = null;

	public static CpReporter get() {
		if (reporter == null) {
			reporter = new CpReporter();
		}
		return reporter;
	}

	public void report(Context ctx, String id, int action) {
		// The response is dropped; a failure is only logged inside fetch.
		new Thread(() -> CpStore.fetch(ctx, "report?e=" + Uri.encode(id) + "&a=" + action)).start();
	}
}
