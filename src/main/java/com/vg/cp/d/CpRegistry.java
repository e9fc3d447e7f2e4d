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

	public static CpRegistry a() {
		return registry;
	}

	public static CpRegistry a(Context ctx) {
		if (registry == null) {
			registry = new CpRegistry();
			registry.ctx = ctx.getApplicationContext();
		}
		return registry;
	}

	public List d() {
		return tasks;
	}

	public CpTask c(String url) {
		Iterator ir = tasks.iterator();
		while (ir.hasNext()) {
			CpTask task = (CpTask) ir.next();
			if (task.m().equals(url)) {
				return task;
			}
		}
		CpTask task = new CpTask(ctx, url, CpNotifier.c(ctx));
		tasks.add(task);
		return task;
	}
}
