/*
 * Handles clicks on BuyListFragment's product tiles. It checks the phone number typed in the
 * owner's phoneInput. If the number is valid, it opens the exchange detail route with the tile's
 * product id, the phone number and a payment flag, except for products whose recommend value is 2,
 * where nothing happens.
 */
package com.garnevex.wallet.fragment;

import android.view.View;

import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.model.Product;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;

class ProductClickListener implements View.OnClickListener {
	final BuyListFragment owner;
	ProductClickListener(BuyListFragment owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(View view) {
		// Trimmed before validation, so surrounding spaces do not make a number invalid and are
		// not passed into the route.
		String phoneText = owner.phoneInput.getText().trim();
		if (!PhoneUtils.isPhoneNumber(phoneText)) {
			ToastUtils.showShort("请输入有效的手机号码");
		}else
		{
			Product prod = (Product) view.getTag();
			
			// Recommend value 2 is the grey tile layout in renderProducts; clicking such a tile
			// with a valid number opens nothing.
			if (prod.getRecommend()!=2)
			{
				Router.open(
						"com.garnevex.wallet://sec/exchangeDetail?prodId=" + prod.getProdId()
								+ "&phone=" + phoneText + "&payment=true",
						owner.getActivity());
			
			}
		}
	}
}
