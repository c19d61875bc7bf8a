package com.garnevex.wallet.fragment;

import android.view.View;

import com.garnevex.wallet.model.CardProduct;

class SecondOptionClickListener implements View.OnClickListener{

	final MyListedFlowCardFragment.ListedCardAdapter adapter;
	final CardProduct item;
	
	SecondOptionClickListener(MyListedFlowCardFragment.ListedCardAdapter adapter, CardProduct item) {
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		// The launch id is turned into text and passed to the owning fragment presenter's
		// refreshFlowcard.
		this.adapter.fragment.presenter.refreshFlowcard("" + this.item.getLaunchId());
	}
}
