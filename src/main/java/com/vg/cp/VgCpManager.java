/*
 * Acts as a lazily created single shared instance that forwards calls to CpPositionController,
 * CpShowController and CpStore. showCp saves its context in mCtx, and setCpPosition, canShowNextCp
 * and setOnFinishShowCpReceiver use that saved context, so showCp should run first; before it,
 * setCpPosition does nothing. The static show methods take their own context instead.
 */
package com.vg.cp;

import android.content.Context;

import com.vg.cp.c.CpStore;

public class VgCpManager {
	private static VgCpManager vgCpManager = null;
	/**
	 * These values are the showType passed to CpShowController.show.
	 */
	public static final int CP_WINDOW_FULL = 0;
	public static final int CP_WINDOW_NOT_FULL = 1;
	public static final int CP_DIALOG = 2;
	private Context mCtx = null;

	public static VgCpManager getInstance() {
		if (vgCpManager == null) {
			vgCpManager = new VgCpManager();
		}
		return vgCpManager;

	}

	public void setCpPosition(int totalCp, int startIndex) {
		if (mCtx != null) {
			CpPositionController.get(mCtx).setPosition(totalCp,
					startIndex);
		}
	}

	public boolean canShowNextCp() {
		return !CpPositionController.get(mCtx).isDone();
	}

	public void setChlId(Context ctx, String chlId) {
		CpStore.setChlId(ctx,
				chlId);
	}

	public void setVId(Context ctx, String vId) {
		CpStore.setVId(ctx, vId);
	}

	public void showCp(Context ctx, int showType) {
		mCtx = ctx;
		CpShowController.get(mCtx).show(showType);
	}

	public void setOnFinishShowCpReceiver(CpFinishListener cpFinishListener) {
		CpShowController.get(mCtx).setListener(
				cpFinishListener);
	}

	public static void showCpFull(Context ctx) {
		CpShowController.get(ctx).show(CP_WINDOW_FULL);
	}

	public static void showCpNotFull(Context ctx) {
		CpShowController.get(ctx).show(CP_WINDOW_NOT_FULL);
	}

	public static void showDialog(Context ctx) {
		CpShowController.get(ctx).show(CP_DIALOG);
	}
}
