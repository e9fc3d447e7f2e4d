/*
 * Makes a view the activity's current screen: it pushes the view on the back stack, slides the old
 * view out, sets the new one as content and slides it in.
 */
package com.vg.cp;

import android.view.View;

class ShowViewTask implements Runnable {
	private DetailActivity activity;
	private View view;

	ShowViewTask(DetailActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}

	public void run() {
		// The view goes on the stack before it is shown, so back handling can find it and return
		// to the one below.
		activity.viewStack.push(view);
		if (activity.currentView != null) {
			// The out animation is started on the old view before setContentView replaces it.
			activity.currentView.startAnimation(activity.slideOutLeft);
		}
		activity.currentView = view;
		activity.setContentView(view);
		view.requestFocus();
		view.startAnimation(activity.slideInRight);
	}
}
