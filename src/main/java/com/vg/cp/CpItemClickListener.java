/*
 * Opens the page of another ad when a row of a page's grid is tapped, and makes that new page the
 * activity's current secondController.
 */
package com.vg.cp;

import android.view.View;
import android.widget.AdapterView;

import com.vg.cp.a.CpItem;

import java.util.Map;

public class CpItemClickListener implements AdapterView.OnItemClickListener {
	private DetailActivity activity;

	public CpItemClickListener(DetailActivity activity) {
		this.activity = activity;
	}

	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Each grid row is a map built by CpPageController.show, whose "item" key holds the
		// CpItem.
		CpItem item = (CpItem) ((Map) parent.getItemAtPosition(position)).get("item");
		activity.secondController = new CpPageController(activity, item);
		// Handing on this same listener lets the new page's grid open further pages in a chain.
		activity.secondController.setOnItemClickListener(this);
		activity.secondController.show();
	}
}
