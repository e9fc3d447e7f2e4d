/*
 * Reports the recorded ads to the server as one background request per record, sending each
 * record's e and x fields.
 */
package com.vg.cp.a;

import android.content.Context;
import android.net.Uri;

import com.vg.cp.c.CpStore;

import java.util.Iterator;
import java.util.List;

public class CpRecorder {

	public void send(Context ctx) {
		// The records are read on the calling thread; only the requests run on the worker, and
		// their responses are ignored.
		List records = CpStore.records(ctx);
		new Thread(() -> {
			Iterator ir = records.iterator();
			while (ir.hasNext()) {
				CpItem item = (CpItem) ir.next();
				// The e value is URL-encoded so that it cannot break the query string.
				CpStore.fetch(ctx, "record?e=" + Uri.encode(item.e) + "&x=" + item.x);
			}
		}).start();
	}
}
