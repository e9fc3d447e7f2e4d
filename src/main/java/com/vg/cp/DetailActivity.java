/*
 * Shows a detail page for an item parsed from the launching intent's "message" extra and keeps a
 * stack of views for forward and back navigation with slide animations. onCreate parses the item
 * and builds a CpPageController for it; when the item's y is 1, it also stores and sends a record.
 * Back presses go first to the controllers' closeGallery(), then to goBack(), which pops the view
 * stack and finishes the activity once one view or fewer is left. showView does not switch views
 * directly but posts a ShowViewTask to the activity's handler.
 */
package com.vg.cp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;

import com.vg.cp.a.CpItem;
import com.vg.cp.a.CpRecorder;
import com.vg.cp.c.CpStore;
import com.vg.cp.d.CpRegistry;

import java.util.Stack;

public class DetailActivity extends Activity {

	CpPageController pageController;
	CpPageController secondController;
	private CpItem cpItem = null;

	private Handler handler = new Handler();

	/**
	 * The top of this stack is the view on screen; goBack needs at least two entries to reveal an
	 * earlier one.
	 */
	Stack viewStack = new Stack();

	AdapterView.OnItemClickListener itemClickListener;

	protected View currentView;

	TranslateAnimation slideOutLeft;
	private TranslateAnimation slideOutRight;
	TranslateAnimation slideInRight;
	private TranslateAnimation slideInLeft;

	public DetailActivity() {
		itemClickListener = new CpItemClickListener(this);
	}

	/**
	 * All four animations run 400 ms with linear timing and keep their end state; offsets are
	 * relative to the view's own width, so -1 and 1 move it one full width left or right.
	 */
	private void initAnimations() {

		slideOutLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0, TranslateAnimation.RELATIVE_TO_SELF, -1,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		slideOutLeft.setDuration(400);
		slideOutLeft.setFillAfter(true);
		slideOutLeft.setInterpolator(new LinearInterpolator());

		slideInRight = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				1, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		slideInRight.setDuration(400);
		slideInRight.setFillAfter(true);
		slideInRight.setInterpolator(new LinearInterpolator());

		slideOutRight = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0, TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		slideOutRight.setDuration(400);
		slideOutRight.setFillAfter(true);
		slideOutRight.setInterpolator(new LinearInterpolator());

		slideInLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				-1, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		slideInLeft.setDuration(400);
		slideInLeft.setFillAfter(true);
		slideInLeft.setInterpolator(new LinearInterpolator());

	}

	/**
	 * With three views stacked, the top one is popped and slides out to the right while the new
	 * top slides in from the left and is returned; with one or none, the activity finishes and
	 * null is returned.
	 */
	public View goBack() {
		View returnView = null;
		if (viewStack.size() > 1) {
			View remove = (View) viewStack.pop();
			// The popped view gives up focus and the revealed view is made focusable and asks for
			// focus, so later key events such as Back reach the new content.
			remove.clearFocus();
			remove.startAnimation(slideOutRight);

			View toView = (View) viewStack.peek();
			currentView = toView;
			currentView.setFocusable(true);
			setContentView(currentView);
			currentView.requestFocus();
			currentView.startAnimation(slideInLeft);
			returnView = currentView;
		} else {
			finish();
		}
		return returnView;
	}

	public void showView(View v) {
		handler.post(new ShowViewTask(this,v));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CpRegistry.get(this);	
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		String message = intent.getStringExtra("message");

		CpItem item = new CpItem();

		// A message that cannot be parsed ends the activity at once; the animations and controller
		// are only set up for a parsed item.
		if (item.parse(message)) {
			initAnimations();
			cpItem = item;
			pageController = new CpPageController(this, item);

			pageController.setOnItemClickListener(itemClickListener);
			pageController.show();

			// Only items with y equal to 1 get x set to 1 before being stored and sent, the same
			// record path the package-added receiver uses with x set to 4.
			if (cpItem.y == 1) {
				cpItem.x = 1;
				CpStore
						.putRecord(this, cpItem);
				new CpRecorder()
						.send(this);
			}
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Each controller gets the first chance to consume Back through closeGallery(). Only when a
		// controller exists and declines does the view stack go back one step. With no controllers
		// at all, the default Back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (pageController != null && pageController.closeGallery()) {
				return true;
			} else if (secondController != null && secondController.closeGallery()) {
				return true;
			} else if ((pageController != null && !pageController.closeGallery())
					|| (secondController != null && !secondController.closeGallery())) {
				goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
