/*
 * Watches each layout pass of the gift page to tell whether the soft keyboard is open. It compares
 * the root view's height with the bottom of the visible window frame. When the keyboard goes from
 * open to closed, it clears the phone field's focus and shows the parent's header again.
 */
package com.garnevex.wallet.fragment;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

class GiftLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final FlowCardGiftFragment owner;
	final View rootView;

	GiftLayoutListener(FlowCardGiftFragment owner, View rootView) {
		this.owner = owner;
		this.rootView = rootView;
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		rootView.getWindowVisibleDisplayFrame(r);
		int screenHeight = rootView.getRootView().getHeight();
		// For example, a root height of 1920 and a visible bottom of 1200 give 720, which is above
		// 100, so the keyboard is taken as open.
		int keypadHeight = screenHeight - r.bottom;

		if (keypadHeight > 100) {
			// keyboard is opened
			owner.keyboardVisible = true;
		} else {
			// Focus is cleared only on the change from open to closed, not on every layout pass
			// while the keyboard stays closed.
			if (owner.keyboardVisible) {
				// keyboard is closed
				owner.phoneInput.clearFocus();
				owner.parentFragment.showHeader();
			}
			owner.keyboardVisible = false;
		}
	}
}
