/*
 * Handles taps on exchange list items by highlighting the tapped item and storing it as the owner
 * fragment's one selection, which the exchange button later reads.
 */
package com.garnevex.wallet.fragment;

import android.view.View;
import android.view.View.OnClickListener;

import com.garnevex.wallet.R;
import com.garnevex.wallet.model.Product;

class ExchangeItemClickListener implements OnClickListener {

	final ExchangeListFragment owner;

	ExchangeItemClickListener(ExchangeListFragment fragment) {
		owner = fragment;
	}

	@Override
	public void onClick(View view) {
		Product product = (Product) view.getTag();
		// Grey items, with recommend 2, cannot be selected.
		if (product.getRecommend() == 2) {
			return;
		}

		view.setBackgroundResource(R.drawable.corners_bg_white_selected);

		if (owner.selectedView != null) {
			owner.selectedView.setBackgroundResource(R.drawable.corners_bg_white);
		}

		if (owner.selectedView == view) {
			owner.selectedView = null;
		} else {
			owner.selectedView = view;
		}
	}
}
