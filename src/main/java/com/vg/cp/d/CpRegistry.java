/*
 * Process-wide list of download tasks, at most one per URL. get(Context) creates the registry on
 * first use, and the plain get returns whatever exists so far.
 */
package com.vg.cp.d;

import android.content.Context;

import com.vg.cp.CpNotifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CpRegistry {
	private static CpRegistry registry = null;
	private Context ctx;
	private List tasks = new ArrayList();

	public static CpRegistry get() {
		// Null until get(Context) has been called at least once.
		return registry;
	}

	public static CpRegistry get(Context ctx) {
		if (registry == null) {
			registry = new CpRegistry();
			// The application context is stored, so the long-lived registry does not hold on to an
			// activity.
			registry.ctx = ctx.getApplicationContext();
		}
		return registry;
	}

	public List tasks() {
		return tasks;
	}

	/**
	 * Returns the existing task for this URL or adds a new one; tasks are never removed.
	 */
	public CpTask task(String url) {
		Iterator ir = tasks.iterator();
		while (ir.hasNext()) {
			CpTask task = (CpTask) ir.next();
			if (task.url().equals(url)) {
				return task;
			}
		}
		// The network type at creation time is fixed into the task, so the task remembers which
		// kind of network it began on.
		CpTask task = new CpTask(ctx, url, CpNotifier.networkType(ctx));
		tasks.add(task);
		return task;
	}
}
