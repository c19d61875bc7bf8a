/*
 * Shows one order's details, loaded by its order number. onCreateView reads "orderNo" from the
 * arguments into a placeholder OrderDetail and calls loadOrder. loadOrder opens a progress dialog
 * and asks OrderPresenter for the order. handleMessage closes the dialog and, on a detail reply,
 * replaces the order and renders it. renderOrder picks the price text and payment label from the
 * order type, and the status icon, text and explanation panels from the status. The Alipay
 * callbacks toast the payment result, and a success reloads the order so the new status shows.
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
import com.garnevex.wallet.presenter.OrderPresenter;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.ViewUtils;

import org.common.os.handler.HandlerCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * 订单详细信息
 * 
 */
public class OrderDetailFragment extends ViewFragment implements View.OnClickListener, AlipayTask.AlipayCallback,
		HandlerCallback {

	private TextView priceText;
	private TextView prodDescText;
	private TextView orderNoText;
	private TextView timeText;
	private TextView phoneText;
	private TextView toPhoneText;
	private LinearLayout statusLayout;
	private LinearLayout processingDescLayout;
	private LinearLayout unpayDescLayout;
	private LinearLayout failDescLayout;
	private ImageView statusIcon;
	private TextView statusText;
	private TextView payTypeText;
	private View placeholderView;
	private View contactButton;
	/**
	 * A per-instance formatter that uses the device's default locale and time zone.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Always prints two decimal places, for example 12.5 becomes "12.50".
	 */
	private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("#0.00");

	private OrderPresenter presenter;
	private ProgressDialog progressDialog;
	private Activity activity;
	private OrderDetail order;

	public OrderDetailFragment() {
		pageName = "订单详情";
		presenter = new OrderPresenter(this);
	}

	@Override
	public void onAttach(Activity activity) {
		// The activity is kept because loadOrder needs a Context for the progress dialog.
		// loadOrder runs from onCreateView, which the fragment lifecycle calls after onAttach.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.order_exchange_result;
	}

	@Override
	protected void initViews(View view) {
		priceText = (TextView) view.findViewById(R.id.order_result_price);
		prodDescText = (TextView) view.findViewById(R.id.order_result_prod_desc);
		orderNoText = (TextView) view.findViewById(R.id.order_result_orderno);
		timeText = (TextView) view.findViewById(R.id.order_result_time);
		phoneText = (TextView) view.findViewById(R.id.order_result_phone);
		toPhoneText = (TextView) view.findViewById(R.id.order_result_to_phone);
		statusLayout = (LinearLayout) view.findViewById(R.id.order_result_status);
		statusIcon = (ImageView) view.findViewById(R.id.order_result_status_icon);
		statusText = (TextView) view.findViewById(R.id.order_result_status_text);
		processingDescLayout = (LinearLayout) view.findViewById(R.id.order_exchange_processing_desc);
		unpayDescLayout = (LinearLayout) view.findViewById(R.id.order_exchange_unpay_desc);
		failDescLayout = (LinearLayout) view.findViewById(R.id.order_exchange_fail_desc);
		payTypeText = (TextView) view.findViewById(R.id.order_pay_type);
		contactButton = view.findViewById(R.id.btn_contact);
		contactButton.setOnClickListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		Bundle args = this.getArguments();
		if (args != null) {
			String orderNo = args.getString("orderNo");
			// Only the order number is known at this point. The full order replaces this object
			// when the presenter replies.
			order = new OrderDetail();
			order.setOrderNo(orderNo);
			loadOrder();
		}
		return view;
	}

	private void loadOrder() {
		if (order != null) {
			// The dialog reference is kept so that handleMessage can dismiss it whatever the reply
			// is.
			progressDialog = ViewUtils.showProgressDialog(activity, null, "正在获取订单信息");
			presenter.queryOrder(order.getOrderNo());
		}
	}

	@Override
	public void handleMessage(Message msg) {
		ViewUtils.dismissDialog(progressDialog);
		switch (msg.what) {
		// Any reply other than TYPE_DETAIL is reported as a network timeout, and the current order
		// is left unrendered.
		case OrderPresenter.TYPE_DETAIL:
			order = (OrderDetail) msg.obj;
			renderOrder();
			break;
		default:
			ToastUtils.showShortResId(R.string.api_network_timeout);
			break;
		}
	}

	private void renderOrder() {
		if (order != null) {
			// 价格
			int price = order.getAppPrice();
			// 订单名称
			String prodDesc = order.getProdName();
			// 订单号
			String orderNo = order.getOrderNo();
			// 下单时间
			Long createTime = order.getCreateTime();
			// DateFormat.format treats a Long as epoch milliseconds, so createTime is scaled by
			// AppConfig.MILLIS_PER_SECOND before formatting.
			String time = dateFormat.format(createTime * AppConfig.MILLIS_PER_SECOND);
			// 充值手机号
			String fromPhone = order.getCustomer();
			// 充值人
			String toPhone = order.getMobile();
			String extra = order.getExtra();
			if (PhoneUtils.isBlank(extra)) {
			}
			// 订单状态
			Integer status = order.getStatus();

			// Order type 4 is paid with a card and shows "-1 * " plus the card name. Type 6 shows
			// the price in yuan. Every other type shows the app price in coins.
			if (order.getOrderType() == 4) {
				priceText.setText("-1 * " + order.getCardName());
				payTypeText.setText("流量卡支付");
			} else if (order.getOrderType() == 6) {
				// getPrice is divided by 100 for display, for example a price of 1250 shows as
				// "-12.50元".
				priceText.setText("-" + PRICE_FORMAT.format(order.getPrice() * 1.0 / 100) + "元");
				payTypeText.setText("人民币支付");
			} else {
				// 价格
				priceText.setText("-" + price + "星币");
				payTypeText.setText("星币支付");
			}
			prodDescText.setText(prodDesc);
			orderNoText.setText(orderNo);
			timeText.setText(time);

			phoneText.setText(fromPhone);
			toPhoneText.setText(toPhone);

			String statusDesc;
			// Statuses 1 and 3 both show the processing panel, and 5 also shows the fail panel.
			// Any other status leaves the status row and panels as inflated.
			switch (status) {
			case 0:
				statusDesc = "未支付";
				updateStatus(false, statusDesc, R.drawable.order_detail_unpay);
				break;
			case 1:
			case 3:
				processingDescLayout.setVisibility(View.VISIBLE);
				statusDesc = "正在兑换";
				updateStatus(false, statusDesc, R.drawable.order_detail_process);
				break;
			case 4:
				statusDesc = "交易成功";
				updateStatus(false, statusDesc, R.drawable.order_detail_success);
				break;
			case 5:
				failDescLayout.setVisibility(View.VISIBLE);
				statusDesc = "交易失败";
				updateStatus(false, statusDesc, R.drawable.order_detail_fail);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * When hidden is true the whole status row collapses. Otherwise the row is shown with the
	 * given text and icon.
	 */
	private void updateStatus(boolean hidden, String statusDesc, int iconResId) {
		if (hidden) {
			statusLayout.setVisibility(View.GONE);
		} else {
			statusLayout.setVisibility(View.VISIBLE);
			statusText.setText(statusDesc);
			statusIcon.setImageResource(iconResId);
		}
	}

	@Override
	public void onClick(View view) {
		if (view == placeholderView) {
		} else if (view == contactButton) {
			// ACTION_DIAL opens the dialer with the number filled in, and the user still has to
			// place the call.
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:400-000-0000"));
			startActivity(intent);
		}
	}

	@Override
	public void onAlipaySuccess(OrderDetail order) {
		ToastUtils.showShortResId(R.string.pay_success);
		// Reloading fetches the order again so the page shows its status after payment.
		loadOrder();
	}

	@Override
	public void onAlipayFail(int requestCode, String result) {
		// A failed payment only shows a toast, and the order on screen is not reloaded.
		ToastUtils.showShortResId(R.string.pay_failed);
	}
}
