/*
 * Lets the user exchange a flow card to the phone number stored for the user. The stored number is
 * shown if it is valid, and a tap sends the card id through PocketPresenter. The presenter's reply
 * comes back as a Message in handleMessage, which turns it into a result page opened through
 * Router. The click listener is removed on tap and set back on any reply.
 */
package com.garnevex.wallet.fragment;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.model.CardProduct;
import com.garnevex.wallet.presenter.PocketPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;
import org.common.os.handler.HandlerCallback;

public class FlowCardExchangeFragment extends ViewFragment implements
		View.OnClickListener, HandlerCallback {

	/**
	 * Set only by the two-argument constructor; handleMessage uses it to lower the remaining card
	 * count after a success.
	 */
	private MyFlowCardDetailFragment parentFragment = null;
	private PocketPresenter presenter;
	private TextView phoneText;
	private TextView exchangeButton;

	private String phoneNumber = "";
	private String cardCode = "";
	private CardProduct cardInfo;
	/**
	 * For the system, which rebuilds the page after a rotation; the screen then puts a new page in its
	 * place.
	 */
	public FlowCardExchangeFragment() {
	}

	public FlowCardExchangeFragment(MyFlowCardDetailFragment parentFragment,
			CardProduct cardInfo) {
		this.parentFragment = parentFragment;
		this.presenter = new PocketPresenter(this);
		this.cardInfo = cardInfo;
		// The card id's string form is the only card data the exchange request sends; exchange
		// checks it for blank first.
		cardCode = cardInfo.getCardId().toString();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_flow_card_exchange;
	}

	@Override
	protected void initViews(View view) {

		phoneText = (TextView) view.findViewById(R.id.tv_phone);
		exchangeButton = (TextView) view.findViewById(R.id.btn_exchange);
		exchangeButton.setOnClickListener(this);
		String cellphone = UserUtils.getInstance().getCellphone();
		// The phone text is set only when the stored cellphone passes PhoneUtils.isPhoneNumber;
		// otherwise the layout's own text stays.
		if (PhoneUtils.isPhoneNumber(cellphone))
			phoneText.setText("兑换至：" + cellphone);
	}

	private void exchange() {
		if (PhoneUtils.isBlank(cardCode)) {
			ToastUtils.showShort("流量卡格式错误！");
		} else {
			presenter.exchangeFlowcard(cardCode);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == exchangeButton) {
			lifecycleTracker.recordEvent(getActivity(), 17, "");
			exchange();
			// Clearing the listener after the request stops repeated taps from sending again until
			// handleMessage restores it.
			exchangeButton.setOnClickListener(null);
		}
	}

	private void showResult(int code) {
		// The result value is 0 for success and 1 otherwise, and it also picks one of two hint
		// texts; the down button links to the flow book page.
		Router.open("com.garnevex.wallet://sec/orderResult?"
				+ "result="
				+ code
				+ "&hint="
				+ (code == 0 ? "24小时内您将收到运营商的流量短信通知\n您也可以『流量账本』中查看订单"
						: "兑换流量卡失败，请稍候再试\n给您带来的不便深感歉意！")
				+ "&downText=查看兑换记录"
				+ "&downUrl=com.garnevex.wallet://detail/flowbook", true);
	}

	@Override
	public void handleMessage(Message msg) {

		// The button is restored before the switch, so every reply, success or failure, makes it
		// tappable again.
		exchangeButton.setOnClickListener(this);
		switch (msg.what) {
		case 404:
			showResult(1);
			ToastUtils.showShortResId(R.string.toast_activity_not_found);
			break;
		case 410:
			showResult(1);
			ToastUtils.showShortResId(R.string.toast_activity_is_end);
			break;
		// Only what 5 counts as success: one card is used, so the parent's remaining count drops
		// by one and the page opens with result 0.
		case 5:
			parentFragment.updateRemain(-1);
			showResult(0);
			break;
		case 5001:
			showResult(1);
			ToastUtils.showShort("无流量卡");
			break;
		case 5002:
			showResult(1);
			ToastUtils.showShort("运营商无法识别");
			break;
		case 5003:
			showResult(1);
			ToastUtils.showShort("该产品无法兑换到该地区");
			break;
		case 5004:
			showResult(1);
			ToastUtils.showShort("该产品无法兑换到该运营商");
			break;
		case 5005:
			showResult(1);
			ToastUtils.showShort("无兑换产品");
			break;
		case 9999:
			showResult(1);
			ToastUtils.showShortResId(R.string.network_error);
			break;
		// Any code not listed above shows the failure page with the unknown-error toast.
		default:
			showResult(1);
			ToastUtils.showShortResId(R.string.toast_unknown_error);
			break;
		}
	}
}
