/*
 * Shows a detail screen for one coin order. The layout is inflated and its five text views are
 * looked up, then the order number from the fragment arguments goes to the presenter, which
 * reports back through handleMessage. A progress dialog covers the request. handleMessage closes
 * it first, then maps msg.what to a toast for 9999 or any unlisted code, while WHAT_DETAIL leaves
 * the views as inflated.
 */
package com.garnevex.wallet.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.presenter.BookDetailPresenter;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.ViewUtils;
import org.common.os.handler.HandlerCallback;

public class CoinPayDetailFragment extends ViewFragment implements
		HandlerCallback {

	private TextView priceText;
	private TextView orderNumText;
	private TextView userNumText;
	private TextView flowCardNumText;
	private TextView timeText;
	private ProgressDialog progressDialog;
	private BookDetailPresenter presenter;

	public CoinPayDetailFragment() {
		pageName = "星币收入详情界面";
		// The presenter gets this fragment as its callback, so its results arrive in
		// handleMessage.
		presenter = new BookDetailPresenter(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		initViews(view);
		return view;
	}

	@Override
	protected void initViews(View view) {
		priceText = (TextView) view.findViewById(R.id.coin_pay_detail_price);
		orderNumText = (TextView) view
				.findViewById(R.id.coin_pay_detail_ordernum);
		userNumText = (TextView) view.findViewById(R.id.coin_pay_detail_usernum);
		flowCardNumText = (TextView) view
				.findViewById(R.id.coin_pay_detail_flowcardnum);
		timeText = (TextView) view.findViewById(R.id.coin_pay_detail_time);

		Bundle arguments = getArguments();
		// Without arguments, no dialog is shown and no request is made.
		if (arguments != null) {
			loadOrder(arguments.getString("orderNo"));
		}
	}

	private void loadOrder(String orderNo) {
		progressDialog = ViewUtils.showProgressDialog(getActivity(), null,
				"正在获取页面信息");
		if (!orderNo.equals(""))
			presenter.loadRechargeDetail(orderNo);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.coin_sela_detail;
	}

	@Override
	public void handleMessage(Message msg) {
		// Closing the dialog before the switch means every outcome closes it, including unknown
		// codes and errors.
		ViewUtils.dismissDialog(progressDialog);
		switch (msg.what) {
		case BookDetailPresenter.WHAT_DETAIL:
			break;
		case 9999:
			ToastUtils.showShortResId(R.string.network_error);
			break;
		default:
			ToastUtils.showShortResId(R.string.toast_unknown_error);
			break;
		}
	}
}
