/*
 * A bottom-sheet dialog that shows the price, coins and bonus for a Product and lets the user pick
 * a pay type. On confirm it asks OrderPresenter to create a charge order. The presenter's reply
 * arrives in handleMessage. A zero-value order is treated as done at once; otherwise payment is
 * launched through PayLauncher, with a WxPayResultHandler registered beforehand and Alipay results
 * arriving through the AlipayCallback methods. Every outcome routes to the order result page, with
 * result 0 for success and 1 for failure.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.model.OrderDetail;
import com.garnevex.wallet.model.Product;
import com.garnevex.wallet.module.pay.AlipayTask.AlipayCallback;
import com.garnevex.wallet.module.pay.PayLauncher;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.presenter.OrderPresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.wxapi.WXPayEntryActivity;

import org.common.os.handler.HandlerCallback;

import java.text.DecimalFormat;

public class RechargeDialog extends BaseDialogFragment implements
        OnClickListener, AlipayCallback, HandlerCallback {

    private TextView needRechargeText;

	private TextView coinText;

	private TextView bonusText;

    private Product product;

    private TextView rechargeButton;
    private ImageView closeButton;
    private ProgressDialog progressDialog;
	private View wxPayLayout;
	private View alPayLayout;
	private ImageView alPayIcon;
	private ImageView wxPayIcon;
	/**
	 * 1 is chosen by the Alipay layout and 2 by the wx layout; the value is passed to PayLauncher
	 * when the order comes back.
	 */
	private int payType = 1;
    private OrderPresenter rechargePresenter;
	private StatisticsPresenter tracker;
	/**
	 * Only type-3 products use this value; it is multiplied by 100 before display, so 6 is shown
	 * as "6.00".
	 */
	private int priceCents = 0;
	private int coinCount = 0;
	/**
	 * The pattern always prints two decimals and at least one integer digit, so 0.5 becomes
	 * "0.50".
	 */
	private static final DecimalFormat amountFormat = new DecimalFormat("#0.00");

    public RechargeDialog(DialogResultCallback listener, Product product, int coinCount, int priceCents) {
        super();
		this.pageName = "充值详情";
        this.listener = listener;
        this.product = product;
        this.rechargePresenter = new OrderPresenter(this);
		this.tracker = new StatisticsPresenter();
		this.priceCents = priceCents;
		this.coinCount = coinCount;

    }

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_recharge_coin, container);

        rechargeButton = (TextView) view.findViewById(R.id.btn_recharge);
        closeButton = (ImageView) view.findViewById(R.id.btn_close);
        coinText = (TextView) view.findViewById(R.id.tv_coin);
        bonusText = (TextView) view.findViewById(R.id.tv_bonus);
        needRechargeText = (TextView) view.findViewById(R.id.tv_need_recharge);
		alPayIcon = (ImageView) view.findViewById(R.id.al_pay);
		wxPayIcon = (ImageView) view.findViewById(R.id.wx_pay);
		alPayLayout = view.findViewById(R.id.v_btn_alpay);
		wxPayLayout = view.findViewById(R.id.v_btn_wxpay);

        closeButton.setOnClickListener(this);
        rechargeButton.setOnClickListener(this);
		alPayLayout.setOnClickListener(this);
		wxPayLayout.setOnClickListener(this);

        Dialog dialog = getDialog();

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the gift bag dialog, a tap outside this one cancels it.
        dialog.setCanceledOnTouchOutside(true);

        // 使dialog位于底部
		dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setWindowAnimations(R.style.AnimBottom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));

        // This must run after the views are looked up, and it also creates the progress dialog
        // that onClick and handleMessage depend on.
        refreshView();
		return view;
	}

    /**
     * Only product types 3 and 2 fill the values; any other type leaves them all at zero, which
     * shows "0.00" and 0 coins.
     */
    private void refreshView() {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.pls_wait);
        progressDialog.setMessage(getActivity().getString(R.string.loading));
        progressDialog.setCancelable(false);


		int bonusCoin = 0;
		int bonusFirstCoin = 0;
		int price = 0;
		int coin = 0;

		if (product.getProdType() == 3){
			price = priceCents * 100;
			coin = coinCount;
			// For example, coinCount 700 with priceCents 6 gives price 600 and a bonus of 100
			// coins.
			bonusCoin = coin - price;
			bonusFirstCoin = 0;
		}else if (product.getProdType() == 2){
			price = product.getProdParValue();
			bonusFirstCoin = product.getActivityCoin();
			coin = product.getCoin();
			// For type 2 the bonus is the app price minus the coin count, and the first-charge
			// bonus comes from the activity coin.
			bonusCoin = product.getAppPrice() - coin;
		}

		// price is held in hundredths, so 1999 is shown as "19.99".
		needRechargeText.setText(amountFormat.format(price * 1.0 / 100));
		coinText.setText(coin + "星币");
		bonusText.setText("套餐赠送" + bonusCoin + "星币，首充赠送" + bonusFirstCoin + "星币");
    }

	@Override
	public void onStart() {
		super.onStart();
		// The layout is set in onStart, once the dialog window exists. It stretches the dialog to
		// the full screen width and keeps the height it already has.
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		getDialog()
				.getWindow()
				.setLayout(dm.widthPixels,
						getDialog().getWindow().getAttributes().height);
	}

	public void onClick(View view) {
        if (view == rechargeButton) {
			// The spinner is not cancelable; handleMessage dismisses it first, whatever the reply.
			progressDialog.show();
            // The order is created for the coinCount given to the constructor, not for the
            // product's own coin value.
            rechargePresenter.createChargeOrder(product.getProdId(), coinCount);
        } else if (view == closeButton) {
            listener.onDialogResult(this, 4, null);
        } else if (view == alPayLayout) {
			alPayIcon.setImageResource(R.drawable.recharge_icon_paytype);
			wxPayIcon.setImageResource(R.drawable.icon_pay_wx);
			payType = 1;
        } else if (view == wxPayLayout) {
			alPayIcon.setImageResource(R.drawable.icon_pay_wx);
			wxPayIcon.setImageResource(R.drawable.recharge_icon_paytype);
			payType = 2;
        }
	}

    /**
     * Result 0 selects the success hint and any other value selects the failure hint. Both are put
     * into the same order-result route, whose two buttons lead to the earn flow and the history
     * list.
     */
    private void showResult(int result) {
        String hint = "";

        if (result == 0) {
            hint = "24小时内您将收到我们的到账通知\n您也可以在『星币账本』中再次查看订单";
        } else {
            hint = "非常抱歉，前方道路堵塞，系统正在疏通中……\n" +
                    "请稍等片刻";
        }
        String url = "com.garnevex.wallet://sec/orderResult?result=" + result + "&hint=" + hint +
                "&upText=继续玩转星币&downText=查看兑换记录" + "&upUrl=com.garnevex.wallet://detail/earnFlow&downUrl=com.garnevex.wallet://detail/historyList";

		Router.open(url, true);
    }

    /**
     * This is package-visible so WxPayResultHandler can open the result page with its own hint.
     */
    final void showResultWithHint(int result, String hint) {
        String url = "com.garnevex.wallet://sec/orderResult?result=" + result + "&hint=" + hint +
                "&upText=继续玩转星币&downText=查看兑换记录" + "&upUrl=com.garnevex.wallet://detail/earnFlow&downUrl=com.garnevex.wallet://detail/historyList";
        Router.open(url, true);
    }


    @Override
    public void handleMessage(Message msg) {
        progressDialog.dismiss();
		// Every error branch below opens the result page with 1, meaning failure.
		int result = 1;
        switch (msg.what) {
			case 4:
				final OrderDetail detail = (OrderDetail) msg.obj;
				// A par value of zero or less means there is nothing to pay. In that case the
				// account-changed broadcast is sent and the success page is shown without
				// launching payment.
				if (detail.getProdParValue() <= 0){
					final Intent intent = new Intent(
							"com.garnevex.wallet.ACTION_ACCOUNT_CHANGED");
					activity.sendBroadcast(intent);
					ToastUtils.showShortResId(R.string.exchange_success_result);
					showResult(0);
				}else {
					// The handler is registered on WXPayEntryActivity before launching, so a wx
					// payment response can reach this dialog.
					WxPayResultHandler handler = new WxPayResultHandler(this);
					WXPayEntryActivity.setEventHandler(handler);
					PayLauncher.launchPayment(activity, detail, this, payType);
				}
				break;
			// Codes 410, 421 and 9999 each show the failure page plus a matching toast; any other
			// code gets the generic toast.
			case 410:
				showResult(result);
                ToastUtils.showShortResId(R.string.toast_flow_lack);
                break;
            case 421:
				showResult(result);
				ToastUtils.showShortResId(R.string.api_too_often);
                break;
            case 9999:
				showResult(result);
				ToastUtils.showShortResId(R.string.network_error);
                break;
            default:
				showResult(result);
                ToastUtils.showShortResId(R.string.toast_unknown_error);
                break;
        }
    }

    @Override
    public void onAlipaySuccess(OrderDetail order) {
        showResult(0);
        ToastUtils.showShortResId(R.string.exchange_success_result);
    }

    @Override
    public void onAlipayFail(int code, String msg) {
        showResultWithHint(1, "您已放弃付款");
        ToastUtils.showShortResId(R.string.pay_failed);
    }
}
