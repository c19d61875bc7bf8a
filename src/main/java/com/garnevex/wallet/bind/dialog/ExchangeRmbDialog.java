/*
 * Bottom sheet for buying a product with money through Alipay or WeChat Pay, without touching the
 * coin balance. fillViews shows the price converted from cents to yuan. The exchange tap creates a
 * money order from the product id and description. handleMessage receives the reply: for code 5, a
 * returned price of zero or less completes at once, and a positive price launches payment with the
 * chosen payType. Any other code opens the failure result. Payment outcomes come back through the
 * Alipay callbacks here or through WxPayCallbackRmb, and each one that the code handles opens the
 * order-result page.
 */
package com.garnevex.wallet.bind.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.garnevex.wallet.presenter.OrderPresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.wxapi.WXPayEntryActivity;

import java.text.DecimalFormat;
import org.common.os.handler.HandlerCallback;

public class ExchangeRmbDialog extends BaseDialogFragment implements
        View.OnClickListener, AlipayTask.AlipayCallback, HandlerCallback {
    /**
     * The pattern keeps at least one integer digit and exactly two decimals: 1990 cents becomes
     * 19.90, and 5 cents becomes 0.05.
     */
    private static final DecimalFormat PRICE_FORMAT = new DecimalFormat(
            "#0.00");

    private Product product;
    private TextView exchangeButton;
    private ImageView closeButton;
    private TextView productTitleText;
    private TextView productScopeText;
    private TextView validDateText;
    private TextView phoneText;
    private TextView needRechargeText;

    private OrderPresenter payPresenter;
    private StatisticsPresenter purchaseHelper;

    private ProgressDialog progressDialog;

    // 支付宝1，微信2
    private int payType = 1;
    private ImageView wxpayIcon;

    private ImageView alipayIcon;

    private View alipayLayout;

    private View wxpayLayout;

    /**
     * Unlike the coin dialog, no user or account helper is needed, because nothing here reads the
     * coin balance.
     */
    public ExchangeRmbDialog(DialogResultCallback listener, Product product) {
        this.listener = listener;
        this.product = product;
        payPresenter = new OrderPresenter(this);
        purchaseHelper = new StatisticsPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_exchange_rmb, container);
        wxpayIcon = (ImageView) v.findViewById(R.id.wx_pay);
        alipayIcon = (ImageView) v.findViewById(R.id.al_pay);
        alipayLayout = v.findViewById(R.id.v_btn_alpay);
        wxpayLayout = v.findViewById(R.id.v_btn_wxpay);
        exchangeButton = (TextView) v.findViewById(R.id.btn_exchange);
        closeButton = (ImageView) v.findViewById(R.id.btn_close);
        productTitleText = (TextView) v.findViewById(R.id.tv_prod_title);
        productScopeText = (TextView) v.findViewById(R.id.tv_prod_scope);
        validDateText = (TextView) v.findViewById(R.id.tv_prod_valid_date);
        phoneText = (TextView) v.findViewById(R.id.tv_phone);
        needRechargeText = (TextView) v.findViewById(R.id.tv_need_recharge);

        closeButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        alipayLayout.setOnClickListener(this);
        wxpayLayout.setOnClickListener(this);
        // Remove title bar
        Dialog dialog = getDialog();
        // Window features are requested before the view is attached to the dialog, which
        // requestWindowFeature requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.BLACK));

        fillViews();
        return v;
    }

    private void fillViews() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.pls_wait);
        progressDialog.setMessage(getActivity().getString(R.string.loading));
        progressDialog.setCancelable(false);
        productTitleText.setText(product.getProdName());
        productScopeText.setText(AppConfig.USAGE_SCOPE_LABELS.get(product.getProdScope()));
        validDateText.setText(product.getProdValidDate());
        // The product description is treated as the phone number: it is shown only when it passes
        // isPhoneNumber, and it is also passed to createRmbOrder on exchange.
        if (PhoneUtils.isPhoneNumber(product.getProdDesc())) {
            phoneText.setText(product.getProdDesc());
        }

        // Multiplying by 1.0 forces floating-point division, so cents survive: 2990 gives 29.9,
        // formatted as 29.90 yuan, whereas integer division would give 29.
        int price = product.getAppPrice();
        // price is in cents
        needRechargeText.setText(PRICE_FORMAT.format(price * 1.0 / 100) + "元");
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels,
                getDialog().getWindow().getAttributes().height);
    }

    @Override
    public void onClick(View v) {
        if (v == exchangeButton) {
            // The spinner stays up until handleMessage dismisses it on the server reply.
            progressDialog.show();
            payPresenter.createRmbOrder(product.getProdId(), product.getProdDesc());
        } else if (v == closeButton) {
            // Close reports ACTION_OPEN with this dialog and null data and does not dismiss it
            // here.
            listener.onDialogResult(ExchangeRmbDialog.this,
                    DialogResultCallback.ACTION_OPEN, null);
        } else if (v == alipayLayout) {
            // payType is only read when payment launches in handleMessage; the icons mark the
            // selected method with recharge_icon_paytype.
            payType = 1;
            wxpayIcon.setImageResource(R.drawable.icon_pay_wx);
            alipayIcon.setImageResource(R.drawable.recharge_icon_paytype);
        } else if (v == wxpayLayout) {
            payType = 2;
            alipayIcon.setImageResource(R.drawable.icon_pay_wx);
            wxpayIcon.setImageResource(R.drawable.recharge_icon_paytype);

        }
    }

    /**
     * Result code 0 uses the success hint and any other value the busy hint; both open the same
     * order-result route.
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
     * Package-private so WxPayCallbackRmb can open the result page with its own hint.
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
        // There is no polling here, so every reply ends the wait and the spinner is dismissed
        // before the switch.
        progressDialog.dismiss();
        switch (msg.what) {
            case 5:
                OrderDetail orderDetail = (OrderDetail) msg.obj;
                Integer price = orderDetail.getAppPrice();
                // A returned price of zero or less means nothing is left to pay, so the
                // account-changed broadcast, success toast and result page follow straight away.
                if (price.intValue() <= 0) {
                    Intent intent = new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED");
                    activity.sendBroadcast(intent);
                    ToastUtils.showShortResId(R.string.exchange_success_result);
                    showResult(0);
                } else {
                    // The order's par value is set to its app price before the order is handed to
                    // PayLauncher.
                    orderDetail.setProdParValue(price);
                    // The WeChat handler is installed before launch so a WeChat Pay reply reaches
                    // this dialog.
                    WXPayEntryActivity
                            .setEventHandler(new WxPayCallbackRmb(ExchangeRmbDialog.this));
                    PayLauncher.launchPayment(activity, orderDetail,
                            ExchangeRmbDialog.this, payType);
                }
                break;

            // Every error code except 413 opens the failure result with a code-specific toast; 413
            // instead toasts and opens the recharge page.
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
        // Alipay success goes straight to the success result, a toast and statistics event 13,
        // since no balance has to be rechecked.
        showResult(0);
        ToastUtils.showShortResId(R.string.exchange_success_result);
        purchaseHelper.recordEvent(getActivity(),
                13, "");
    }

    @Override
    public void onAlipayFail(int code, String message) {
        // Any Alipay failure opens the failure result with the gave-up-payment hint and a
        // pay-failed toast.
        showResultWithHint(1, "您已放弃付款");
        ToastUtils.showShortResId(R.string.pay_failed);
    }

}
