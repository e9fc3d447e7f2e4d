/*
 * Callback with no arguments, run when an ad showing has ended.
 */
package com.vg.cp;

public interface CpFinishListener {
	void onFinish();
}
