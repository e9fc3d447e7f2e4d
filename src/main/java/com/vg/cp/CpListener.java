/*
 * Callback for the moment a package tied to an ad item has been installed.
 */
package com.vg.cp;

import com.vg.cp.a.CpItem;

public interface CpListener {
	void onInstalled(CpItem item);
}
