/*
 * Shows the outcome of a ticket exchange. The creator, title and flow amount are read from the
 * fragment's arguments before the view is built, then written into one HTML sentence with the
 * amount highlighted.
 */
package com.garnevex.wallet.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.Logger;

/**
 * 券兑换结果页面
 */
public class TicketResultFragment extends ViewFragment {
    private TextView resultView;// 兑换结果
    private String creator;
    private String title;
    private int flowAmount;
    private StatisticsPresenter tracker = new StatisticsPresenter();
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ticket_result;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fields are filled before super.onCreateView builds the view; with no arguments they stay
		// null and 0.
		Bundle args = getArguments();//fragment :bundle
		if (args != null) {
			creator = args.getString("creator");
			title = args.getString("title");
			// The "flow" argument is a decimal integer. A missing or non-numeric value shows 0.
			try {
				flowAmount = Integer.parseInt(args.getString("flow"));
			} catch (NumberFormatException e) {
				flowAmount = 0;
			}
			Logger.debug("LOG", "兑换结果：" + creator + ", " + title + ", " + flowAmount);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
    protected void initViews(View rootView) {
        resultView = (TextView)rootView.findViewById(R.id.ticket_result);
        // 参数来自链接，转义后再拼入HTML
        String resultHtml = "您通过 " + TextUtils.htmlEncode(String.valueOf(creator)) + " 的 "
                + TextUtils.htmlEncode(String.valueOf(title)) + " 活动获得<font color='#fff100'>" + flowAmount + "</font>个星币。";
        // A null creator or title reaches the sentence as the word null through String.valueOf;
        // flowAmount is an int, so it needs no escaping.
        resultView.setText(Html.fromHtml(resultHtml));
    }
}
