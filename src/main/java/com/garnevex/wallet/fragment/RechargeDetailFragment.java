/*
 * Shows the price, coin amount and bonus for one recharge product passed in the arguments, and
 * places a charge order when the user submits. When the view is set up, it may first walk the user
 * through a chain of phone-binding dialogs. Each dialog reports back through onDialogResult with a
 * code that picks the next one. The order reply comes back through handleMessage, which either
 * finishes a free order at once or hands it to PayLauncher. Alipay callbacks and errors all end on
 * the order-result page opened through Router.
 */
package com.garnevex.wallet.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.bind.dialog.BindCheckCodeDialog;
import com.garnevex.wallet.bind.dialog.BindConfirmDialog;
import com.garnevex.wallet.bind.dialog.BindLoginDialog;
import com.garnevex.wallet.bind.dialog.BindOtherPhoneDialog;
import com.garnevex.wallet.bind.dialog.BindRechargePhoneDialog;
import com.garnevex.wallet.bind.dialog.DialogResultCallback;
import com.garnevex.wallet.model.OrderDetail;
import com.garnevex.wallet.model.Product;
import com.garnevex.wallet.module.pay.AlipayTask;
import com.garnevex.wallet.module.pay.PayLauncher;
import com.garnevex.wallet.presenter.OrderPresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;

import java.text.DecimalFormat;
import org.common.os.handler.HandlerCallback;

public class RechargeDetailFragment extends ViewFragment implements View.OnClickListener, DialogResultCallback,
		AlipayTask.AlipayCallback, HandlerCallback { 
	private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("#0.00");
	private Product rechargeData;
	private int coinAmount;
	
	private TextView coinText;
	private TextView rewardText;
	private TextView priceText;
	private TextView submitButton;
	
	private ProgressDialog progressDialog;

	private Activity activity;
	private String pendingOrderNo = null;

	private StatisticsPresenter statsHelper;
	private OrderPresenter rechargePresenter;
	private UserUtils userSession;
    
	public RechargeDetailFragment() {
		pageName = "充值详情";
		statsHelper = new StatisticsPresenter();
		rechargePresenter = new OrderPresenter(this);
		userSession = UserUtils.getInstance();
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_recharge_detail;
	}

	@Override
	protected void initViews(View view) {

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(R.string.pls_wait);
		progressDialog.setMessage(getActivity().getString(R.string.loading));
		progressDialog.setCancelable(false);
		
		coinText = (TextView) view.findViewById(R.id.recharge_coin);
		rewardText = (TextView) view.findViewById(R.id.recharge_reward);
		submitButton = (TextView) view.findViewById(R.id.recharge_submit);
		priceText = (TextView) view.findViewById(R.id.recharge_price);
		submitButton.setOnClickListener(this);

		/**
		 * 判断是否需要开启
		 * 绑定界面，已手机绑定的话不显示
		 */ 
		onDialogResult(null, 5, null);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		View infaltedView = super.onCreateView(inflater, parent, savedInstanceState);
		
		Bundle args = getArguments();
		// The text views are used below, so they must already be bound by the time
		// super.onCreateView returns.
		if (args != null) {
			this.rechargeData = (Product) args.getSerializable("_data");
			double priceF = 0;
			int total = 0;
			int reward = 0;
			int firstRecharge = 0;
			// Type 3 takes its price and coin count from the "price" and "coin" string arguments,
			// and parsing throws NumberFormatException if they are malformed. It is also the only
			// type that sets coinAmount, which stays 0 for the others and is still sent with the
			// order.
			if (rechargeData.getProdType() == 3) {
				String priceS = args.getString("price");
				String coinS = args.getString("coin");
				priceF = Double.parseDouble(priceS);
				total = Integer.parseInt(coinS);
				coinAmount = total;
				reward = (int) (total - priceF);
			} else if (rechargeData.getProdType() == 2) {
				// Type 2 reads every figure from the product, and its bonus is the app price minus
				// the official price. Any other type shows zeros.
				priceF = 1.0 * rechargeData.getProdParValue();
				firstRecharge = rechargeData.getActivityCoin();
				total = rechargeData.getProdOfficialPrice();
				reward  = rechargeData.getAppPrice() - total;
			}
			// Prices are divided by 100 and shown with two decimals, so 1990 appears as 19.90.
			priceText.setText("￥" + PRICE_FORMAT.format(priceF / 100f).toString());
			coinText.setText(total + "星币");
			rewardText.setText("套餐赠送" + reward + "星币，首充赠送" + firstRecharge + "星币");
		}
		
		return infaltedView;
	}
	
	private void openResultPage(int type) {
		// Type 0 gets the success hint; any other value gets the failure hint.
		String result = "";
		if (type == 0) result = "24小时内您将收到我们的短信通知\n您也可以在我的账本中查看订单";
		else result = "非常抱歉，前方道路堵塞，系统正在疏通中……\n请稍等片刻";
		Router.open("com.garnevex.wallet://sec/orderResult?result=" + type + "&hint=" + result
				+ "&upText=继续玩转星币&downText=查看兑换记录&upUrl=com.garnevex.wallet://detail/earnFlow&downUrl=com.garnevex.wallet://detail/historyList",
				true);
	}
	
	private void openResultPageWithHint(int type, String result) {
		Router.open("com.garnevex.wallet://sec/orderResult?result=" + type + "&hint=" + result
				+ "&upText=继续玩转星币&downText=查看兑换记录&upUrl=com.garnevex.wallet://detail/earnFlow&downUrl=com.garnevex.wallet://detail/historyList",
				true);
	}
	
	@Override
	public void handleMessage(Message msg) {
		// Every reply, success or error, first closes the progress dialog opened in onClick.
		progressDialog.dismiss();
		switch (msg.what) {
		case 4:
			OrderDetail orderDetails = (OrderDetail) msg.obj;
			// getProdParValue must be non-null because intValue() is called on it. Only a value of
			// zero or less leads to the broadcast, toast and success page. A larger value is paid.
			if (orderDetails.getProdParValue().intValue() <= 0) {
				activity.sendBroadcast(new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED"));
				ToastUtils.showShortResId(R.string.exchange_success_result);
				openResultPage(0);
			} else {
				PayLauncher.launchPayment(activity, orderDetails, this, 1);
			}
			return;
		// All error codes end on the failure result page with a toast naming the cause.
		case 410:
			openResultPage(1);
			ToastUtils.showShortResId(R.string.toast_flow_lack);
			return;
		case 421:
			openResultPage(1);
			ToastUtils.showShortResId(R.string.api_too_often);
			return;
		case 9999:
			openResultPage(1);
			ToastUtils.showShortResId(R.string.network_error);
			return;
		default:
			openResultPage(1);
			ToastUtils.showShortResId(R.string.toast_unknown_error);
		}
	}

	@Override
	public void onAlipaySuccess(OrderDetail order) {
		openResultPage(0);
		ToastUtils.showShortResId(R.string.exchange_success_result);
	}

	@Override
	public void onAlipayFail(int resultCode, String msg) {
		// Every payment failure shows the same fixed hint on the failure page.
		openResultPageWithHint(1, "您已放弃付款");
		ToastUtils.showShortResId(R.string.pay_failed);
	}

	@Override
	public void onClick(View view) {
		if (view == submitButton) {
			// Only a logged-in user can order. The progress dialog shown here stays up until
			// handleMessage gets the presenter's reply.
			if (userSession.isOnline()) {
				progressDialog.show();
				rechargePresenter.createChargeOrder(rechargeData.getProdId(), coinAmount);
			} else  {
				ToastUtils.showShortResId(R.string.login_in_need);
			}
		}
	}
	
	@Override
	public void onDialogResult(Fragment self, int resultCode, Object param) {
		// Each code picks the next binding dialog, and some codes end the flow instead: 4 pops the
		// whole back stack, 99 closes the activity, and 5 shows the phone dialog only when no
		// cellphone is on record.
		DialogFragment dialog = null;
		switch (resultCode) {
		case 1: 
			dialog = new BindConfirmDialog(this, (String) param);
			break;
		case 3: 
			dialog = new BindCheckCodeDialog(this, (String) param);
			break;
		case 2:
			dialog = new BindOtherPhoneDialog(this);
			break;
		case 4: 
			getActivity().getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			return;
		case 5:
			if (PhoneUtils.isBlank(userSession.getCellphone())) {
				dialog = new BindRechargePhoneDialog(this);
			} else {
				return;
			}
			break;
		case 6:
			String mobile = (String) param;
			// The login dialog gets the mobile number and the string "5" as its arguments.
			dialog = new BindLoginDialog(this, new String[] { mobile, "5" });
			break;
		case 99:
			ToastUtils.showShort("只有绑定手机才能使用充值功能哦！");
			getActivity().finish();
			return;
		}
		FragmentTransaction trx = getActivity().getSupportFragmentManager().beginTransaction();
		// The dialog that reported the result is removed in the same transaction that shows the
		// next one, so only one dialog is on screen. initViews passes no dialog, so nothing is
		// removed then.
		if (self != null) {
			trx.remove(self);
		}
		// The back-stack entry is named after the result code, so code 3 adds an entry named "3".
		trx.addToBackStack("" + resultCode);
		if (dialog != null) dialog.show(trx, "");
	}

}
