package com.garnevex.wallet.fragment;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Detects the soft keyboard by comparing the root view height with the visible frame on every
 * layout pass.
 */
class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final FlowCardPriceFragment fragment;
	final View rootView;
	
	KeyboardLayoutListener(FlowCardPriceFragment fragment, View rootView) {
		this.fragment = fragment;
		this.rootView = rootView;
	}
	
	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		//r will be populated with the coordinates of your view that area still visible.
		rootView.getWindowVisibleDisplayFrame(r);
		int heightDiff = rootView.getRootView().getHeight() - r.bottom;
		// a height difference above 100px means the soft keyboard is showing
		if (heightDiff > 100) {
			fragment.keyboardVisible = true;
		} else {
			// Focus is cleared and the header restored only when the keyboard goes from shown to
			// hidden, not on every layout pass.
			if(fragment.keyboardVisible){
				fragment.priceInput.clearFocus();
				fragment.callback.showHeader();
			}
			fragment.keyboardVisible = false;
		}
	}
}
