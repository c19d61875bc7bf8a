/*
 * Shows one coin-spending order, fetched by the order number passed in the fragment arguments.
 * onCreateView first starts the load, which shows a progress dialog and calls
 * BookDetailPresenter.loadExchangeDetail, and then binds the text views. The presenter's reply
 * comes through handleMessage. There the dialog is dismissed and the fields are filled from the
 * OrderDetail, with the status code mapped to a label and the timestamp formatted.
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
import com.garnevex.wallet.model.order.OrderDetail;
import com.garnevex.wallet.presenter.BookDetailPresenter;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.ViewUtils;

import java.text.SimpleDateFormat;
import org.common.os.handler.HandlerCallback;

public class CoinExpenseDetailFragment extends ViewFragment implements
		HandlerCallback {

	/**
	 * Full date and time; the order's createTime is in seconds and is scaled to milliseconds
	 * before formatting.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private TextView statusText;
	private TextView numberText;
	private TextView priceText;
	private TextView orderNoText;
	private TextView paymentText;
	private TextView typeText;
	private TextView userNumText;
	private TextView timeText;
	private TextView userNumView;
	private ProgressDialog progressDialog;
	private OrderDetail order;
	private BookDetailPresenter presenter;

	public CoinExpenseDetailFragment() {
		super();
		this.pageName = "星币支出详细界面";
		this.presenter = new BookDetailPresenter(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The arguments must hold an orderNo string, because loadOrder calls equals on it.
			loadOrder(bundle.getString("orderNo"));
		}
		initViews(view);
		return view;
	}

	@Override
	protected void initViews(View view) {
		userNumText = (TextView) view.findViewById(R.id.coin_exchange_detaile_usernum);
		numberText = (TextView) view.findViewById(R.id.coin_exchange_detail_num);
		statusText = (TextView) view.findViewById(R.id.coin_exchange_detail_state);
		paymentText = (TextView) view.findViewById(R.id.coin_exchange_detaile_payment);
		priceText = (TextView) view.findViewById(R.id.coin_exchange_detaile_price);
		orderNoText = (TextView) view.findViewById(R.id.coin_exchange_detaile_ordernum);
		typeText = (TextView) view.findViewById(R.id.coin_exchange_detaile_tradetype);
		userNumView = (TextView) view.findViewById(R.id.coin_exchange_detaile_usernum);
		timeText = (TextView) view.findViewById(R.id.coin_exchange_detaile_time);
		numberText.setText("充值账号：");
	}

	private void loadOrder(String orderNo) {
		progressDialog = ViewUtils.showProgressDialog(getActivity(), null,
				"正在获取页面信息");
		// The dialog is shown before this check, so an empty orderNo shows the dialog but sends no
		// request.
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
		ViewUtils.dismissDialog(progressDialog);
		switch (msg.what) {
		case BookDetailPresenter.WHAT_DETAIL:
			order = (OrderDetail) msg.obj;
			// The status text is parsed as an integer, so a non-numeric value throws
			// NumberFormatException. Codes 0 to 5 map to labels, with 1 and 3 sharing the same
			// one, and any other code leaves the status view as it was.
			switch (Integer.parseInt(order.getStatusText())) {
			case 0:
				statusText.setText("处理中");
				break;
			case 1:
				statusText.setText("充值中");
				break;
			case 2:
				statusText.setText("已取消");
				break;
			case 3:
				statusText.setText("充值中");
				break;
			case 4:
				statusText.setText("充值成功");
				break;
			case 5:
				statusText.setText("充值失败");
				break;
			}
			typeText.setText("兑换流量");
			// Prefixed with a minus sign because this screen shows coins spent.
			priceText.setText("-" + order.getCoin() + "星币");
			orderNoText.setText(order.getOrderNo());
			// Seconds to milliseconds, e.g. 1500000000 becomes 1500000000000 before formatting.
			timeText.setText(dateFormat.format(order.getCreateTime() * 1000));
			paymentText.setText("星币");
		
			userNumText.setText(order.getCustomer());
			
			break;
		// Code 9999 gets the network error toast, and any other unknown code gets the generic
		// error toast.
		case 9999:
			ToastUtils.showShortResId(R.string.network_error);
			break;
		default:
			ToastUtils.showShortResId(R.string.toast_unknown_error);
			break;
		}
	}
}
