/*
 * Process-wide cursor that hands out ad positions in turn and tells whether a set count has been
 * used up.
 */
package com.vg.cp;

import android.content.Context;

public class CpPositionController {
	private static CpPositionController controller = null;
	/**
	 * -1 means no limit has been set, and isDone stays false until setPosition gives one.
	 */
	private int total = -1;
	private int position = 0;

	public static CpPositionController get(Context ctx) {
		if (controller == null) {
			controller = new CpPositionController();
		}
		return controller;
	}

	public void setPosition(int total, int start) {
		this.total = total;
		this.position = start;
	}

	public boolean isDone() {
		// With total 2 and start 1, one next() call moves the position to 2, and the cursor is
		// done.
		return total >= 0 && position >= total;
	}

	public int next() {
		// Returns the current position and then moves on, so the first call after setPosition(2,
		// 1) yields 1.
		return position++;
	}
}
