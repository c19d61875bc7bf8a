/*
 * Loads one coin recharge order and shows its fields. initViews binds the text views, reads the
 * order number from the fragment arguments and hands it to the presenter. The presenter answers
 * through handleMessage, which closes the progress dialog. For WHAT_DETAIL it takes an OrderDetail
 * from msg.obj and formats the coin count, order number, time, amount, customer and pay channel
 * into the views. Code 9999 and any other code show a toast instead.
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import org.common.os.handler.HandlerCallback;

public class CoinRechargeDetailFragment extends ViewFragment implements
		HandlerCallback {

	private TextView priceText;
	private TextView orderNumText;
	private TextView userNumText;
	private TextView amountText;
	private TextView payChannelText;
	private TextView timeText;
	private ProgressDialog progressDialog;
	/**
	 * This pattern formats createTime after handleMessage scales it to milliseconds, using the
	 * device's default time zone.
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private BookDetailPresenter presenter;
	private OrderDetail order;
	private TextView userNumLabel;
	private TextView netAmountText;
	private TextView typeText;

	public CoinRechargeDetailFragment() {
		pageName = "星币收入详细界面";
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
		// userNumText and userNumLabel are looked up by the same id, so they hold one view, and so
		// do amountText and netAmountText. Only userNumText and amountText are written later.
		userNumText = (TextView) view
				.findViewById(R.id.coin_rechange_detaile_usernum);
		amountText = (TextView) view
				.findViewById(R.id.coin_rechange_detaile_netprice);
		payChannelText = (TextView) view
				.findViewById(R.id.order_result_to_phone);
		typeText = (TextView) view.findViewById(R.id.order_result_phone);
		
		priceText = (TextView) view
				.findViewById(R.id.coin_rechange_detaile_price);
		orderNumText = (TextView) view
				.findViewById(R.id.coin_rechange_detaile_ordernum);
		netAmountText = (TextView) view
				.findViewById(R.id.coin_rechange_detaile_netprice);
		userNumLabel = (TextView) view
				.findViewById(R.id.coin_rechange_detaile_usernum);
		timeText = (TextView) view.findViewById(R.id.coin_rechange_detaile_time);
		

		Bundle arguments = getArguments();
		// Without arguments, no dialog is shown and no request is made.
		if (arguments != null) {
			loadOrder(arguments.getString("orderNo"));
		}
	}

	private void loadOrder(String orderNo) {
		// The dialog is shown before the request and dismissed at the top of handleMessage, or at
		// once when an empty order number sends no request.
		progressDialog = ViewUtils.showProgressDialog(getActivity(), null,
				"正在获取页面信息");
		if (!orderNo.equals(""))
			presenter.loadRechargeDetail(orderNo);
		else
			ViewUtils.dismissDialog(progressDialog);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.coin_rechange_detail;
	}

	@Override
	public void handleMessage(Message msg) {
		// Closing the dialog before the switch means every branch closes it, errors included.
		ViewUtils.dismissDialog(progressDialog);
		switch (msg.what) {
		case BookDetailPresenter.WHAT_DETAIL:
			// msg.obj is cast without a check, so a WHAT_DETAIL message must carry an OrderDetail.
			order = (OrderDetail) msg.obj;
			DecimalFormat df = new DecimalFormat("0.00");
			priceText.setText(order.getCoin() + "星币");
			orderNumText.setText(order.getOrderNo());
			// createTime is treated as seconds: a value of 1 becomes 1000 ms before it is
			// formatted.
			timeText.setText(timeFormat.format(order.getCreateTime().longValue() * 1000L));
			typeText.setText("充值");
			// price is in hundredths: 1250 gives 12.5, which the 0.00 pattern prints as 12.50
			// before the unit suffix.
			amountText.setText(df.format(order.getPrice().doubleValue() / 100.0) + "元");
			userNumText.setText(order.getCustomer());
			// Only payType 1 and 2 set a channel label; any other value leaves the view's inflated
			// text.
			switch (order.getPayType()) {
			case 1:
				payChannelText.setText("支付宝");
				break;
			case 2:
				payChannelText.setText("微信支付");
				break;
			}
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
