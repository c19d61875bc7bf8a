/*
 * Detail screen for coin income, using the same coin_exchange_detail layout as the expense screen.
 * initViews binds the text views, sets fixed status and label text, and then reads orderNo from
 * the arguments and asks BookDetailPresenter for the detail. When the detail result arrives,
 * handleMessage only sets the trade type text and does not read the message object; other codes
 * produce toasts.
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

public class CoinIncomeDetailFragment extends ViewFragment implements
		HandlerCallback {

	private TextView statusText;
	private TextView numberText;
	private TextView priceText;
	private TextView orderNoText;
	private TextView paymentText;
	private TextView typeText;
	private TextView userNumText;
	private TextView timeText;
	private ProgressDialog progressDialog;

	private BookDetailPresenter presenter;

	public CoinIncomeDetailFragment() {
		super();
		this.pageName = "星币支出详细界面";
		this.presenter = new BookDetailPresenter(this);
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
		numberText = (TextView) view.findViewById(R.id.coin_exchange_detail_num);
		statusText = (TextView) view.findViewById(R.id.coin_exchange_detail_state);
		paymentText = (TextView) view
				.findViewById(R.id.coin_exchange_detaile_payment);
		priceText = (TextView) view.findViewById(R.id.coin_exchange_detaile_price);
		orderNoText = (TextView) view.findViewById(R.id.coin_exchange_detaile_ordernum);
		typeText = (TextView) view.findViewById(R.id.coin_exchange_detaile_tradetype);
		userNumText = (TextView) view.findViewById(R.id.coin_exchange_detaile_usernum);
		timeText = (TextView) view.findViewById(R.id.coin_exchange_detaile_time);
		// Fixed text that is set before any response and not changed by handleMessage.
		statusText.setText("交易成功");
		numberText.setText("交易账号：");
		// Runs after every view is bound, so the result handled in handleMessage always finds
		// typeText assigned.
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The arguments must carry an orderNo string, because loadOrder calls equals on it.
			loadOrder(bundle.getString("orderNo"));
		}
	}

	private void loadOrder(String orderNo) {
		progressDialog = ViewUtils.showProgressDialog(getActivity(), null,
				"正在获取页面信息");
		// The dialog is already showing at this point, so an empty orderNo shows the dialog but
		// sends no request.
		if (!orderNo.equals("")) {
			presenter.loadExchangeDetail(orderNo);
		}
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.coin_exchange_detail;
	}
	@Override
	public void handleMessage(Message msg) {
		// Dismissed for every result code before the switch.
		ViewUtils.dismissDialog(progressDialog);
		switch (msg.what) {
		case BookDetailPresenter.WHAT_DETAIL:
			typeText.setText("买入流量卡");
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
