/*
 * Writes debug lines under the tag v_cp.
 */
package com.vg.cp.c;

import android.util.Log;

public class CpLog {
	public static void d(String message) {
		Log.d("v_cp", message);
	}
}
