/*
 * Bottom sheet for buying a product with in-app coins, topping up first by Alipay or WeChat Pay
 * when the balance is short. fillViews stores the shortfall in missingCoins, which decides whether
 * the exchange tap creates a charge order or the coin order directly. Server replies arrive in
 * handleMessage keyed by msg.what: one code launches payment for the returned order, another
 * confirms the exchange, and code 12 drives balance polling. After an Alipay success, the balance
 * is reloaded every three seconds through PollRunnable until it covers the price, which places the
 * coin order, or until thirty seconds pass and a retry alert appears.
 */
package com.garnevex.wallet.bind.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.model.OrderDetail;
import com.garnevex.wallet.model.Product;
import com.garnevex.wallet.module.pay.AlipayTask;
import com.garnevex.wallet.module.pay.PayLauncher;
import com.garnevex.wallet.presenter.AccountApi;
import com.garnevex.wallet.presenter.OrderPresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.wxapi.WXPayEntryActivity;
import org.common.os.handler.HandlerCallback;

public class ExchangeCoinDialog extends BaseDialogFragment implements
        View.OnClickListener, AlipayTask.AlipayCallback, HandlerCallback {
    /**
     * Timeout check uses strictly greater: each failed check adds 3000, so after ten failures the
     * total is 30000 and polling continues, and the eleventh makes 33000 and raises the alert.
     */
    private static final int POLL_TIMEOUT_MS = 30000;
    private static final int POLL_INTERVAL_MS = 3000;

    private TextView exchangeButton;
    private ImageView closeButton;
    private TextView productTitleText;
    private TextView productScopeText;
    private TextView validDateText;
    private TextView phoneText;
    private TextView totalPriceText;
    private TextView coinText;
    private TextView needRechargeText;
    private ImageView alipayIcon;
    private ImageView wxpayIcon;
    private View alipayLayout;
    private View wxpayLayout;
    private View needRechargeLayout;

    private Product product;
    private UserUtils userManager;
    private OrderPresenter payPresenter;
    private StatisticsPresenter purchaseHelper;
    private ProgressDialog progressDialog;
    // 支付宝1，微信2
    private int payType = 1;
    // if positive, means recharge
    private int missingCoins = 0;
    /**
     * Milliseconds of balance polling accumulated in the current wait; only the timeout branch
     * resets it to 0.
     */
    private int pollElapsedMs = 0;

    /**
     * Package-visible so PollRunnable and RetryPollRunnable can call loadUserInfo on it; it is
     * built with this dialog as its callback.
     */
    AccountApi pollHelper;

    /**
     * Collaborators are created once per dialog; OrderPresenter and AccountApi both receive this
     * dialog as their callback.
     */
    public ExchangeCoinDialog(DialogResultCallback listener, Product product) {
        this.listener = listener;
        this.product = product;
        userManager = UserUtils.getInstance();
        payPresenter = new OrderPresenter(this);
        pollHelper = new AccountApi(this);
        purchaseHelper = new StatisticsPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_exchange_coin, container);
        exchangeButton = (TextView) v.findViewById(R.id.btn_exchange);
        closeButton = (ImageView) v.findViewById(R.id.btn_close);
        productTitleText = (TextView) v.findViewById(R.id.tv_prod_title);
        productScopeText = (TextView) v.findViewById(R.id.tv_prod_scope);
        validDateText = (TextView) v.findViewById(R.id.tv_prod_valid_date);
        phoneText = (TextView) v.findViewById(R.id.tv_phone);
        totalPriceText = (TextView) v.findViewById(R.id.tv_total_price);
        coinText = (TextView) v.findViewById(R.id.tv_coin);
        needRechargeText = (TextView) v.findViewById(R.id.tv_need_recharge);
        alipayIcon = (ImageView) v.findViewById(R.id.al_pay);
        wxpayIcon = (ImageView) v.findViewById(R.id.wx_pay);
        alipayLayout = v.findViewById(R.id.v_btn_alpay);
        wxpayLayout = v.findViewById(R.id.v_btn_wxpay);
        needRechargeLayout = v.findViewById(R.id.need_recharge_layout);

        closeButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wxpayLayout.setOnClickListener(this);

        // Remove title bar
        Dialog dialog = getDialog();
        // Window features are requested here, before the view is attached to the dialog, which
        // requestWindowFeature requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the compare-price dialog, a touch outside cancels this sheet.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.BLACK));

        // fillViews needs every view looked up above, so it runs last.
        fillViews();
        return v;
    }

    private void fillViews() {
        // The spinner is not cancelable, so it stays up until handleMessage dismisses it or the
        // polling timeout does.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.pls_wait);
        progressDialog.setMessage(getActivity().getString(R.string.loading));
        progressDialog.setCancelable(false);
        productTitleText.setText(product.getProdName());
        productScopeText.setText(AppConfig.USAGE_SCOPE_LABELS.get(product.getProdScope()));
        validDateText.setText(product.getProdValidDate());
        // The phone number is shown only when it passes validation; otherwise the layout's default
        // text remains.
        if (PhoneUtils.isPhoneNumber(userManager.getCellphone())) {
            phoneText.setText(userManager.getCellphone());
        }

        int productPrice = product.getAppPrice();
        int userCoin = userManager.getCoinTotal();
        totalPriceText.setText(productPrice + "星币");
        coinText.setText(userCoin + "星币");
        // Example: price 500 and balance 320 give missingCoins 180, the shortfall row shows 180
        // and the button offers recharge-and-exchange. A balance of 500 or more keeps missingCoins
        // at 0 and offers direct exchange.
        if (userCoin < productPrice) {
            missingCoins = productPrice - userCoin;
            needRechargeLayout.setVisibility(View.VISIBLE);
            needRechargeText.setText(missingCoins + "星币");
            exchangeButton.setText("充值并兑换");
        } else {
            needRechargeLayout.setVisibility(View.GONE);
            exchangeButton.setText("立即兑换");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // After super.onStart the dialog window exists, so its width is stretched to the full
        // display width while its current height is kept.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels,
                getDialog().getWindow().getAttributes().height);
    }

    @Override
    public void onClick(View v) {
        if (v == exchangeButton) {
            // The phone is re-read and validated at tap time; an invalid number only shows a toast
            // and no order is created.
            String phone = UserUtils.getInstance().getCellphone();
            if (!PhoneUtils.isPhoneNumber(phone)) {
                ToastUtils.showShort("手机号码错误！");
            } else {
                progressDialog.show();
                // A shortfall creates a charge order for exactly the missing coins, labelled with
                // the product description; otherwise the coin order is created straight away with
                // product id and phone.
                if (missingCoins > 0) {
                    payPresenter.createChargeOrder(product.getProdDesc(), missingCoins);
                } else {
                    payPresenter.createOrder(product.getProdId(),
                            phone, false, 0);
                }
            }
        } else if (v == closeButton) {
            // Close reports ACTION_OPEN with this dialog and null data; the dialog is not
            // dismissed here.
            listener.onDialogResult(ExchangeCoinDialog.this,
                    DialogResultCallback.ACTION_OPEN, null);
        } else if (v == alipayLayout) {
            // recharge_icon_paytype marks the selected method and the other icon shows
            // icon_pay_wx; payType is only read when payment is launched in handleMessage.
            alipayIcon.setImageResource(R.drawable.recharge_icon_paytype);
            wxpayIcon.setImageResource(R.drawable.icon_pay_wx);
            payType = 1;
        } else if (v == wxpayLayout) {
            alipayIcon.setImageResource(R.drawable.icon_pay_wx);
            wxpayIcon.setImageResource(R.drawable.recharge_icon_paytype);
            payType = 2;
        }
    }

    /**
     * Result code 0 picks the success hint and any other value the busy hint; both variants open
     * the same order-result route with the same history and earn-flow links.
     */
    private void showResult(int resultCode) {
        String hint;
        if (resultCode == 0) {
            hint = "24小时内您将收到运营商的流量短信通知\n您也可以在『我的账本』中再次查看订单";
        } else {
            hint = "非常抱歉，前方道路堵塞，系统正在疏通中……\n请稍等片刻";
        }

        Router.open("com.garnevex.wallet://sec/orderResult"
                + "?result=" + resultCode + "&hint=" + hint
                + "&downText=查看兑换记录"
                + "&upUrl=com.garnevex.wallet://detail/earnFlow"
                + "&downUrl=com.garnevex.wallet://detail/historyList"
                , true);
    }

    /**
     * Package-private so WxPayCallbackCoin can open the result page with its own hint text.
     */
    final void showResultWithHint(int resultCode, String hint) {
        Router.open("com.garnevex.wallet://sec/orderResult"
                        + "?result=" + resultCode + "&hint=" + hint
                        + "&downText=查看兑换记录"
                        + "&upUrl=com.garnevex.wallet://detail/earnFlow"
                        + "&downUrl=com.garnevex.wallet://detail/historyList"
                , true);
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 12 keeps the spinner up while polling may continue; that branch dismisses it itself
        // when polling stops.
        if (msg.what != 12) {
            progressDialog.dismiss();
        }
        switch (msg.what) {
            // Code 2 records statistics event 12 for a plain exchange or 11 after a recharge. It
            // sends ACTION_OPEN with ACTION_CONFIRM as data and no dialog, broadcasts an
            // account-changed intent, then opens the success result.
            case 2:
                if (missingCoins == 0) {
                    purchaseHelper.recordEvent(getActivity(), 12, "");
                } else {
                    purchaseHelper.recordEvent(getActivity(), 11, "");
                }
                listener.onDialogResult(null, DialogResultCallback.ACTION_OPEN, DialogResultCallback.ACTION_CONFIRM);
                OrderDetail orderDetail = (OrderDetail) msg.obj;
                Intent intent = new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED");
                // activity is the inherited field and is checked for null before broadcasting.
                if (activity != null) {
                    activity.sendBroadcast(intent);
                }
                showResult(0);
                break;

            case 4:
                OrderDetail rmbOrder = (OrderDetail) msg.obj;
                if (activity != null) {
                    // The WeChat handler is installed before launch so a WeChat Pay reply reaches
                    // this dialog; payType picks the channel, and nothing happens when activity is
                    // null.
                    WXPayEntryActivity.setEventHandler(new WxPayCallbackCoin(ExchangeCoinDialog.this));
                    PayLauncher.launchPayment(activity, rmbOrder,
                            ExchangeCoinDialog.this,
                            payType);
                }
                break;

            case 12:
                // coin changed?
                if (userManager.getCoinTotal() >= product.getAppPrice()) {
                    progressDialog.dismiss();
                    payPresenter.createOrder(product.getProdId(),
                            userManager.getCellphone(), false, 0);
                } else {
                    pollElapsedMs += POLL_INTERVAL_MS;
                    if (pollElapsedMs > POLL_TIMEOUT_MS) {
                        progressDialog.dismiss();
                        pollElapsedMs = 0;
                        // The alert cannot be cancelled, so the user must choose: retry waits
                        // three seconds and polls again with elapsed time back at 0, back only
                        // shows a toast.
                        new AlertDialog.Builder(getActivity())
                                .setTitle("提示")
                                .setMessage("当前网络繁忙，请重试！")
                                .setPositiveButton("重试", new RetryClickListener(ExchangeCoinDialog.this))
                                .setNegativeButton("返回", new BackClickListener(ExchangeCoinDialog.this))
                                .setCancelable(false)
                                .show();
                    } else {
                        // new Handler() binds to the calling thread's Looper, so this branch must
                        // run on a thread that has one, such as the main thread.
                        new Handler().postDelayed(new PollRunnable(ExchangeCoinDialog.this),
                                POLL_INTERVAL_MS);
                    }
                }
                break;

            // Every error code except 413 opens the failure result and shows a code-specific
            // toast; 413 shows a toast and opens the recharge page instead.
            case 9999:
                showResult(1);
                ToastUtils.showShortResId(R.string.network_error);
                break;
            case 404:
                showResult(1);
                ToastUtils.showShortResId(R.string.toast_activity_not_found);
                break;
            case 410:
                showResult(1);
                ToastUtils.showShortResId(R.string.toast_flow_lack);
                break;
            case 413:
                ToastUtils.showShortResId(R.string.toast_lack_flow);
                Router.open("com.garnevex.wallet://detail/recharge",
                        getActivity());
                break;
            case 421:
                showResult(1);
                ToastUtils.showShortResId(R.string.api_too_often);
                break;
            default:
                showResult(1);
                ToastUtils.showShortResId(R.string.toast_unknown_error);
        }
    }

    @Override
    public void onAlipaySuccess(OrderDetail orderDetail) {
        // An Alipay success does not place the coin order directly; it shows the spinner and
        // starts the first balance reload, whose reply enters the polling branch of handleMessage.
        progressDialog.show();
        pollHelper.loadUserInfo();
    }

    @Override
    public void onAlipayFail(int code, String message) {
        // Any Alipay failure, whatever its code and message, opens the failure result with the
        // gave-up-payment hint and a pay-failed toast.
        showResultWithHint(1, "您已放弃付款");
        ToastUtils.showShortResId(R.string.pay_failed);
    }

}
