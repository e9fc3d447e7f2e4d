/*
 * Central storage and network access for the ad code. It keeps three preference files: vg_cp for
 * the two ids, vg_cp_i for recorded ads and vg_cp_j for downloads, each ad stored as JSON keyed by
 * its package field a. fetch resolves a path against the VG_CP_URL meta-data and returns the whole
 * body, or null on any failure. items uses fetch and the saved ids to get the ad list.
 */
package com.vg.cp.c;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.vg.cp.a.CpItem;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CpStore {

	public static void setVId(Context ctx, String vId) {
		// commit writes synchronously, so a fetch that follows on another thread already sees the
		// id.
		prefs(ctx, "vg_cp").edit().putString("v", vId).commit();
	}

	public static void setChlId(Context ctx, String chlId) {
		prefs(ctx, "vg_cp").edit().putString("c", chlId).commit();
	}

	private static SharedPreferences prefs(Context ctx, String name) {
		// Mode 0 is MODE_PRIVATE.
		return ctx.getSharedPreferences(name, 0);
	}

	private static CpItem item(String json) {
		CpItem item = new CpItem();
		// Null or unparsable JSON gives null, which is also what a missing preference key turns
		// into.
		return item.parse(json) ? item : null;
	}

	public static List records(Context ctx) {
		List list = new ArrayList();
		Iterator ir = prefs(ctx, "vg_cp_i").getAll().values().iterator();
		while (ir.hasNext()) {
			// Entries that fail to parse are added as null, so callers get one list element per
			// stored key.
			list.add(item((String) ir.next()));
		}
		return list;
	}

	public static void putRecord(Context ctx, CpItem item) {
		// Keyed by package, so recording the same ad again replaces its earlier entry.
		prefs(ctx, "vg_cp_i").edit().putString(item.a, item.toString()).commit();
	}

	public static CpItem record(Context ctx, String pkg) {
		return item(prefs(ctx, "vg_cp_i").getString(pkg, null));
	}

	public static void removeRecord(Context ctx, CpItem item) {
		prefs(ctx, "vg_cp_i").edit().remove(item.a).commit();
	}

	public static void putDownload(Context ctx, CpItem item) {
		prefs(ctx, "vg_cp_j").edit().putString(item.a, item.toString()).commit();
	}

	public static CpItem download(Context ctx, String pkg) {
		return item(prefs(ctx, "vg_cp_j").getString(pkg, null));
	}

	public static void removeDownload(Context ctx, CpItem item) {
		prefs(ctx, "vg_cp_j").edit().remove(item.a).commit();
	}

	/**
	 * Linear scan over all downloads, matching on the URL kept in field b; the first match wins.
	 */
	public static CpItem findDownload(Context ctx, String url) {
		Iterator ir = prefs(ctx, "vg_cp_j").getAll().values().iterator();
		while (ir.hasNext()) {
			CpItem item = item((String) ir.next());
			if (item != null && url.equals(item.b)) {
				return item;
			}
		}
		return null;
	}

	public static Intent launchIntent(Context ctx, String pkg) {
		return ctx.getPackageManager().getLaunchIntentForPackage(pkg);
	}

	public static URL url(Context ctx, String path) throws Exception {
		String base = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString("VG_CP_URL");
		return new URL(new URL(base), path);
	}

	public static byte[] fetch(Context ctx, String path) {
		try {
			InputStream in = url(ctx, path).openStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read returns -1; 4 KB at a time, collected into memory.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception ex) {
			CpLog.d(path + ": " + ex);
			return null;
		}
	}

	public static List items(Context ctx) {
		List list = new ArrayList();
		SharedPreferences sp = prefs(ctx, "vg_cp");
		// Missing ids are sent as empty values, for example "cp?v=&c=".
		byte[] body = fetch(ctx, "cp?v=" + Uri.encode(sp.getString("v", "")) + "&c="
				+ Uri.encode(sp.getString("c", "")));
		try {
			// A null body from a failed fetch throws here and ends in an empty list, which callers
			// treat as having no ads.
			JSONArray items = new JSONArray(new String(body, "UTF-8"));
			for (int n = 0; n < items.length(); n++) {
				// Each array element is itself JSON text; entries that don't parse are skipped,
				// not fatal.
				CpItem item = item(items.getString(n));
				if (item != null) {
					list.add(item);
				}
			}
		} catch (Exception ex) {
			CpLog.d("cp: " + ex);
		}
		return list;
	}
}
