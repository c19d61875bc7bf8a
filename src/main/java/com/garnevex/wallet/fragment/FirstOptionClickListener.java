/*
 * Click handler bound to one CardProduct row: a click turns the item's launch id into text and
 * passes it to requestPutOff on the presenter of the adapter's fragment.
 */
package com.garnevex.wallet.fragment;

import android.view.View;

import com.garnevex.wallet.model.CardProduct;

class FirstOptionClickListener implements View.OnClickListener{

	final MyListedFlowCardFragment.ListedCardAdapter adapter;
	final CardProduct item;
	
	FirstOptionClickListener(MyListedFlowCardFragment.ListedCardAdapter adapter, CardProduct item) {
		this.adapter = adapter;
		this.item = item;
	}
	
	@Override
	public void onClick(View v) {
		this.adapter.fragment.presenter.requestPutOff("" + this.item.getLaunchId());
	}
}
