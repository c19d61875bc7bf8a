/*
 * Click handler shared by all product rows; it moves the highlight and the owner's selectedItem to
 * the clicked row.
 */
package com.garnevex.wallet.fragment;

import android.view.View;

import com.garnevex.wallet.R;

class ItemSelectionListener implements View.OnClickListener {
	final ExchangeRmbListFragment owner;

	ItemSelectionListener(ExchangeRmbListFragment owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		// 点击商品时切换背景
		v.setBackgroundResource(R.drawable.corners_bg_white_selected);
		if (owner.selectedItem != null) {
			owner.selectedItem.setBackgroundResource(R.drawable.corners_bg_white);
		}
		// Clicking the chosen row again turns it white and clears the selection.
		if (owner.selectedItem == v) {// 如果当前点击的和之前的一样则置空
			owner.selectedItem = null;
		} else {
			owner.selectedItem = v;
		}
	}
}
