/*
 * Shows one product's exchange details and places its order, handling the phone-binding dialogs
 * first. onCreateView reads the product id, phone and payment flag from the arguments, starts the
 * product load behind a progress dialog and immediately runs the binding check through
 * onDialogResult. The presenters reply through handleMessage, which dismisses the progress dialog,
 * fills the views for product info, or broadcasts an account change and opens the success page for
 * a created order; error codes open the failure page, show a toast, or both. The exchange button
 * checks the coin balance and login before asking the order presenter to create the order.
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
import android.widget.Button;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.bind.dialog.BindCheckCodeDialog;
import com.garnevex.wallet.bind.dialog.BindConfirmDialog;
import com.garnevex.wallet.bind.dialog.BindLoginDialog;
import com.garnevex.wallet.bind.dialog.BindOtherPhoneDialog;
import com.garnevex.wallet.bind.dialog.DialogResultCallback;
import com.garnevex.wallet.model.OrderDetail;
import com.garnevex.wallet.model.Product;
import com.garnevex.wallet.presenter.ExchangePresenter;
import com.garnevex.wallet.presenter.OrderPresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;

import java.text.DecimalFormat;
import org.common.os.handler.HandlerCallback;

/**
 * 兑换详情
 */
public class ExchangeDetailFragment extends ViewFragment implements View.OnClickListener, DialogResultCallback,HandlerCallback {
	private static final DecimalFormat PRICE_FORMAT = new DecimalFormat("#0.00");

	private TextView phoneView;
	private TextView scopeView;
	private TextView descView;
	private TextView typeView;
	private TextView validDateView;
	private TextView coinView;

	private Button exchangeButton;
	private ProgressDialog progressDialog;

	/**
	 * Saved in onAttach and used to send the account-changed broadcast.
	 */
	private Activity activity;

	/**
	 * Null until the product info arrives; the exchange button does nothing while it is null.
	 */
	private Product product;
	private String phone = null;
	/**
	 * True switches the button to the purchase label and shows the price as 0 coins.
	 */
	private boolean isPurchase = false;

	private StatisticsPresenter statisticsPresenter;
	private ExchangePresenter detailPresenter;
	private OrderPresenter exchangePresenter;
	private UserUtils userInfo;

	public ExchangeDetailFragment() {
		pageName = "兑换详情";

		statisticsPresenter = new StatisticsPresenter();
		detailPresenter = new ExchangePresenter(this);
		exchangePresenter = new OrderPresenter(this);
		userInfo = UserUtils.getInstance();
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_exchange_detail;
	}

	@Override
	protected void initViews(View view) {
		// Not cancelable, so it stays until handleMessage or the offline branch in onClick
		// dismisses it.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(R.string.pls_wait);
		progressDialog.setMessage(getActivity().getString(R.string.loading));
		progressDialog.setCancelable(false);

		phoneView = (TextView) view.findViewById(R.id.tv_phone);
		scopeView = (TextView) view.findViewById(R.id.tv_prod_scope);
		descView = (TextView) view.findViewById(R.id.tv_prod_desc);
		typeView = (TextView) view.findViewById(R.id.tv_prod_type);
		validDateView = (TextView) view.findViewById(R.id.tv_prod_valid_date);
		coinView = (TextView) view.findViewById(R.id.tv_coin);

		exchangeButton = (Button) view.findViewById(R.id.btn_exchange);
		exchangeButton.setOnClickListener(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// exchangeButton and progressDialog are used right after this call, so it must already
		// have bound the views through initViews.
		View view = super.onCreateView(inflater, container, savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			String prodId = args.getString("prodId");
			phone = args.getString("phone");

			String payment = args.getString("payment");
			// A missing payment argument means exchange mode; any text other than "true", ignoring
			// case, also parses as false.
			isPurchase = Boolean.parseBoolean(payment == null ? "false" : payment);
			exchangeButton.setText(isPurchase ? "购买" : "兑换");

			progressDialog.show();
			// Cleared so the button stays inert until the new product info arrives.
			product = null;
			detailPresenter.loadProductInfo(prodId, isPurchase, null);
			// Request code 1 is the binding check: with no bound cellphone it opens the
			// bind-confirm dialog for this phone, otherwise it returns without a dialog.
			onDialogResult(null, 1, phone);//绑定判断
		}

		return view;
	}

	/**
	 * Remembers the product for the exchange button, then fills the views. A scope of 1 selects
	 * the nationwide labels and any other value selects the in-province ones. Example: an appPrice
	 * of 30 in exchange mode shows 30 followed by the coin unit, while purchase mode shows 0.
	 */
	private void fillDetail(Product product) {
		this.product = product;
		Integer appPrice = product.getAppPrice();

		String price = ((isPurchase ? Integer.valueOf(0) : appPrice) + "星币");
		String time = product.getProdValidDate() + "有效";
		Integer scope = product.getProdScope();
		String desc = product.getProdName();
		String type = "";
		String scopeStr = "";
		if (scope.equals(1)) {
			type = "全国漫游";
			scopeStr = "全国";
		} else {
			type = "不可漫游";
			scopeStr = "省内";
		}
		typeView.setText(type);
		scopeView.setText(scopeStr);

		phoneView.setText(phone);
		descView.setText(desc);
		coinView.setText(price);
		validDateView.setText(time);
	}

	// result: 0 on success, 1 on failure
	private void openResultPage(int result) {
		// Result 0 picks the success hint and any other value the failure hint; the query also
		// carries labels and router targets for the page's two follow-up buttons.
		String url = "com.garnevex.wallet://sec/orderResult" + "?result=" + result + "&hint=";
		String hint = result == 0? "24小时内您将收到运营商的流量短信通知\n您也可以在『流量卡账本』中查看订单" :"非常抱歉，前方道路堵塞，系统正在疏通中……\n请稍等片刻";
		url += hint + "&downText=查看兑换记录&upText=查看我的流量卡&upUrl=" + "com.garnevex.wallet://detail/myflow_card" + "&downUrl=" + "com.garnevex.wallet://detail/flowcardbook";
		Router.open(url, true);
	}

	@Override
	public void handleMessage(Message msg) {
		// Dismissed first for every reply, whether it comes from the product load or from order
		// creation.
		progressDialog.dismiss();
		switch (msg.what) {
			case ExchangePresenter.RESULT_PRODUCT_INFO:
				fillDetail((Product) msg.obj);
				break;
			// Code 2 is a created order: the account-changed broadcast lets listeners refresh the
			// coin balance before the success page opens.
			case 2:
				OrderDetail order = (OrderDetail) msg.obj;

				//与此同时更新星币个数
				Intent intent = new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED");
				activity.sendBroadcast(intent);

				//到最终兑换结果页
				openResultPage(0);
				break;
			case 404:
				openResultPage(1);
				ToastUtils.showShortResId(R.string.toast_activity_not_found);
				break;
			case 410:
				openResultPage(1);
				ToastUtils.showShortResId(R.string.toast_flow_lack);
				break;
			// Unlike the other failures, 413 skips the result page and sends the user to recharge.
			case 413:
				ToastUtils.showShortResId(R.string.toast_lack_flow);
				Router.open("com.garnevex.wallet://detail/recharge", getActivity());
				break;
			case 421:
				openResultPage(1);
				ToastUtils.showShortResId(R.string.api_too_often);
				break;
			case 9999:
				openResultPage(1);
				ToastUtils.showShortResId(R.string.network_error);
				break;
			// Any unlisted code is treated as a failure.
			default:
				openResultPage(1);
				ToastUtils.showShortResId(R.string.toast_unknown_error);
				break;
		}
	}

	@Override
	public void onClick(View view) {
		if (view == exchangeButton) {
			if (product != null) {
				//判断星币是否足够
				if (product.getAppPrice() > userInfo.getCoinTotal()) {
					ToastUtils.showShort("您的星币不足，请充值");
					Router.open("com.garnevex.wallet://detail/recharge", getActivity());
					return;
				}

				progressDialog.show();

				String prodId = product.getProdId();
				if (userInfo.isOnline()) {
					Integer paymentPrice = isPurchase ? Integer.valueOf(0) : 0;

					// The progress dialog stays up until the order presenter's reply reaches
					// handleMessage.
					exchangePresenter.createOrder(prodId, phone, isPurchase, paymentPrice);
				} else {
					// The dialog shown just above is dismissed again so an offline user only gets
					// the login toast.
					progressDialog.dismiss();
					ToastUtils.showShortResId(R.string.login_in_need);
				}
			}
		}

	}

	/**
	 * Code 1 opens the confirm dialog only when no cellphone is bound; codes 2, 3 and 6 open the
	 * other-phone, check-code and login dialogs; code 4 pops the whole back stack; and code 99
	 * shows a toast and finishes the activity.
	 */
	@Override
	public void onDialogResult(Fragment dialog, int requestCode, Object result) {
		DialogFragment fragment = null;
		FragmentTransaction ft;
		switch (requestCode) {
			case 1:
				if (PhoneUtils.isBlank(userInfo.getCellphone())) {
					fragment = new BindConfirmDialog(this, (String)result);
				} else {
					return;
				}
				break;
			case 2:
				fragment = new BindOtherPhoneDialog(this);
				break;
			case 6:
				// For codes 1, 3 and 6, result must be a String, or the cast throws.
				fragment = new BindLoginDialog(this, new String[]{(String)result, "1"});
				break;
			case 3:
				fragment = new BindCheckCodeDialog(this, (String)result);
				break;
			case 4:
                getActivity().getSupportFragmentManager().popBackStackImmediate(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
				return;
			case 99:
				ToastUtils.showShort("只有绑定手机才能使用兑换流量功能哦！");
				getActivity().finish();
				return;
		}
		// The caller's removal and the back-stack entry named after the request code are applied
		// only when fragment.show commits this transaction.
		ft = getActivity().getSupportFragmentManager().beginTransaction();
		if (dialog != null) {
			ft.remove(dialog);
		}
		ft.addToBackStack("" + requestCode);

		if (fragment != null) {
			fragment.show(ft, "");
		}
	}
}
