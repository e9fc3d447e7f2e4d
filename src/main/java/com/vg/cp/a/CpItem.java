/*
 * Ad record with short field names, parsed from JSON and written back to JSON with the same keys.
 * x and y are the only numbers; h holds a list of strings.
 */
package com.vg.cp.a;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;

public class CpItem {
	public String a, b, c, d, e, f, g;
	/**
	 * Starts as an empty array, so code that walks h never sees null, even before parse.
	 */
	public String[] h = new String[0];
	public int x, y;

	public boolean parse(String message) {
		try {
			JSONObject o = new JSONObject(message);
			// optString gives an empty string for a missing key rather than failing.
			a = o.optString("a");
			b = o.optString("b");
			c = o.optString("c");
			d = o.optString("d");
			e = o.optString("e");
			f = o.optString("f");
			g = o.optString("g");
			JSONArray shots = o.optJSONArray("h");
			// A missing or non-array "h" gives an empty array.
			h = new String[shots == null ? 0 : shots.length()];
			for (int i = 0; i < h.length; i++) {
				// A non-string element here throws, which makes parse return false with fields
				// already partly overwritten.
				h[i] = shots.getString(i);
			}
			// Missing numbers read as 0.
			x = o.optInt("x");
			y = o.optInt("y");
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	@Override
	public String toString() {
		try {
			return new JSONObject().put("a", a).put("b", b).put("c", c).put("d", d)
					.put("e", e).put("f", f).put("g", g)
					.put("h", new JSONArray(Arrays.asList(h))).put("x", x)
					.put("y", y).toString();
		} catch (Exception ex) {
			// Any failure while building gives an empty JSON object instead of throwing.
			return "{}";
		}
	}
}
