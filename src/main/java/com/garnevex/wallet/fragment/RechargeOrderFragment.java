/*
 * Shows the details and status of one recharge order, looked up by the order number passed in the
 * arguments. onCreateView builds a placeholder order holding only that number. loadOrder then
 * shows a progress dialog and asks OrderPresenter for the order, and handleMessage swaps in the
 * full order and fills the views through bindOrder. The pay button sends the order to PayLauncher,
 * and a successful payment reloads it so the status shown follows the server.
 */
package com.garnevex.wallet.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.model.OrderDetail;
import com.garnevex.wallet.module.pay.AlipayTask;
import com.garnevex.wallet.module.pay.PayLauncher;
import com.garnevex.wallet.presenter.OrderPresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.ViewUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import org.common.os.handler.HandlerCallback;

public class RechargeOrderFragment extends ViewFragment
		implements View.OnClickListener, AlipayTask.AlipayCallback, HandlerCallback {
	private final static DecimalFormat PRICE_FORMAT = new DecimalFormat("#0.00");
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	
	private TextView priceView;
	private TextView orderNoView;
	private TextView timeView;
	private TextView phoneView;

	private LinearLayout statusLayout;
	private ImageView statusIcon;
	private TextView statusText;
	
	private TextView coinView;
	private TextView rewardView;
	
	private LinearLayout processingLayout;
	private LinearLayout unpayLayout;
	private LinearLayout failLayout;
	
	private View payButton;
	private View contactButton;
	
	private ProgressDialog progressDialog;
	private Activity activity;
	private OrderDetail order;
	
	private StatisticsPresenter tracker = new StatisticsPresenter();
	private OrderPresenter presenter;

	public RechargeOrderFragment() {
		pageName = "充值订单详情";
		presenter = new OrderPresenter(this);
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.order_recharge_result;
	}

	@Override
	protected void initViews(View view) {
		priceView = (TextView) view.findViewById(R.id.order_result_price);
		orderNoView = (TextView) view.findViewById(R.id.order_result_orderno);
		timeView = (TextView) view.findViewById(R.id.order_result_time);
		phoneView = (TextView) view.findViewById(R.id.order_result_phone);
		statusLayout = (LinearLayout) view.findViewById(R.id.order_result_status);
		statusIcon = (ImageView) view.findViewById(R.id.order_result_status_icon);
		statusText = (TextView) view.findViewById(R.id.order_result_status_text);
		coinView = (TextView) view.findViewById(R.id.order_result_coin);
		rewardView = (TextView) view.findViewById(R.id.order_result_reward);
		processingLayout = (LinearLayout) view.findViewById(R.id.order_exchange_processing_desc);
		unpayLayout = (LinearLayout) view.findViewById(R.id.order_exchange_unpay_desc);
		failLayout = (LinearLayout) view.findViewById(R.id.order_exchange_fail_desc);
		payButton = view.findViewById(R.id.btn_pay);
		contactButton = view.findViewById(R.id.btn_contact);
		payButton.setOnClickListener(this);
		contactButton.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		Bundle extras = getArguments();
		// Without arguments no order is made and no query runs, so the views keep their layout
		// defaults.
		if (extras != null) {
			String orderNo = extras.getString("orderNo");
			order = new OrderDetail();
			order.setOrderNo(orderNo);
			loadOrder();
		}
		
		return view;
	}

	private void loadOrder() {
		// loadOrder does nothing until an order number is known.
		if (order != null) {
			progressDialog = ViewUtils.showProgressDialog(activity, null, "正在获取订单信息");
			presenter.queryOrder(order.getOrderNo());
		}
	}

	@Override
	public void handleMessage(Message msg) {
		ViewUtils.dismissDialog(progressDialog);
		switch(msg.what) {
			// A detail reply replaces the placeholder order with the full one; any other code is
			// treated as a timeout.
			case OrderPresenter.TYPE_DETAIL:
				order = (OrderDetail) msg.obj;
				bindOrder();
				break;
				
			default:
				ToastUtils.showShortResId(R.string.api_network_timeout);
		}
	}
	
	private void bindOrder() {
		if (order != null) {
			Integer coin = 0;
			Integer price = 0;
			Integer realPrice = 0;
			// Type 3 takes both coin and price from the order's price field and the total from its
			// coin field. Other types use the par value, official price and app price instead.
			if (order.getProdType() == 3) {
				coin = order.getPrice();
				price = coin;
				realPrice = order.getCoin();
			} else {
				price = order.getProdParValue();
				coin = order.getProdOfficialPrice();
				realPrice = order.getAppPrice();
			}
			// The price is divided by AppConfig.FEN_PER_YUAN and shown with two decimals. The
			// creation time is multiplied by AppConfig.MILLIS_PER_SECOND before it is formatted.
			String showPrice = " + " + PRICE_FORMAT.format(price * 1.0 / AppConfig.FEN_PER_YUAN) + "元";
			String orderNo = order.getOrderNo();
			Long timestamp = order.getCreateTime();
			String showTime = dateFormat.format(timestamp * AppConfig.MILLIS_PER_SECOND);
			String customer = order.getCustomer();
			Integer status = order.getStatus();;
			
			priceView.setText(showPrice);
			orderNoView.setText(orderNo);
			timeView.setText(showTime);
			phoneView.setText(customer);

			coinView.setText(coin + "星币");
			// The subtraction runs before the string join, so a total of 120 and a coin count of
			// 100 shows "20星币".
			rewardView.setText(realPrice - coin + "星币");
			
			// Statuses 1 and 3 both show as in progress. A status outside 0 to 5 leaves the status
			// area as it was. Only the unpaid, processing and failure cases reveal their
			// description block.
			switch(status) {
				case 0:
					unpayLayout.setVisibility(View.VISIBLE);
					
					setStatus(false, "未支付", R.drawable.order_detail_unpay);
					break;
				case 1:
				case 3:
					processingLayout.setVisibility(View.VISIBLE);
					
					setStatus(false, "正在充值", R.drawable.order_detail_process);
					break;
				case 2:
					setStatus(false, "交易取消", R.drawable.order_detail_unpay);
					break;
				case 4:
					setStatus(false, "交易成功", R.drawable.order_detail_success);
					break;
				case 5:
					failLayout.setVisibility(View.VISIBLE);
					
					setStatus(false, "交易失败", R.drawable.order_detail_fail);
					break;
			}
		}
	}
	
	private void setStatus(boolean hasHint, String status, int iconRes) {
		statusLayout.setVisibility(View.VISIBLE);
		statusText.setText(status);
		statusIcon.setImageResource(iconRes);
	}
	
	
	@Override
	public void onClick(View v) {
		if (v == payButton) {
			// The order's price is copied into its par value before the order goes to PayLauncher.
			order.setProdParValue(order.getPrice());
			PayLauncher.launchPayment(activity, order, this, 1);
		} else if (v == contactButton) {
			// ACTION_DIAL opens the dialer with the number filled in rather than placing the call,
			// so no call permission is needed.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:400-555-0100"));
			startActivity(intent);
		}
	}

	@Override
	public void onAlipaySuccess(OrderDetail order) {
		ToastUtils.showShortResId(R.string.pay_success);
		// A successful payment reloads the order so its new status is shown.
		loadOrder();
	}

	@Override
	public void onAlipayFail(int code, String msg) {
		ToastUtils.showShortResId(R.string.pay_failed);
	}
}
