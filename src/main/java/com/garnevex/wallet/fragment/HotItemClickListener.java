/*
 * Click handler for one row of MainFragment's hot list. It reads the PromoItem that renderHotList
 * stored as the row's tag. Category 1 records an event with the item name and goes through the
 * owner's login redirect; any other category opens the item URL directly.
 */
package com.garnevex.wallet.fragment;

import android.view.View;

import com.garnevex.wallet.model.PromoItem;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.router.Router;

class HotItemClickListener implements View.OnClickListener {
    final MainFragment owner;

    HotItemClickListener(MainFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(View v) {

        PromoItem item = (PromoItem) v.getTag();
        if (item.getCategory().intValue() == 1) {
            owner.statTracker.recordEvent(owner.getActivity(), StatisticsPresenter.EVENT_INDEX_HD, item.getName());
            owner.userManager.requireLoginRedirect(owner.getActivity(), item.getUrl());
        } else {
            Router.open(item.getUrl(), owner.getActivity());
        }
    }
}
