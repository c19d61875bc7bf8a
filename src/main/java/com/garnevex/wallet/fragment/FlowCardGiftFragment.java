/*
 * Gives a flow card to another phone number, which is typed or picked from contacts. A tap asks
 * PocketPresenter for a short code, and that code is sent by SMS. The return from the SMS screen
 * then asks the presenter to gift the card; each presenter reply arrives in handleMessage. The
 * parent's header is hidden while the phone field has focus, and GiftLayoutListener shows it again
 * when the keyboard closes. lastPhone, kept current by the text watcher, is the number used at
 * every step.
 */
package com.garnevex.wallet.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.garnevex.wallet.R;
import com.garnevex.wallet.model.CardProduct;
import com.garnevex.wallet.presenter.PocketPresenter;
import com.garnevex.wallet.presenter.MiscPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ShareHelper;
import com.garnevex.wallet.util.SystemUtils;
import com.garnevex.wallet.util.ToastUtils;
import org.common.os.handler.HandlerCallback;

/**
 * Third tab: gifts the card to a phone number. loadDonateShortUrl replies with message 11 carrying a
 * code. That code is sent by SMS under request 2, and the return from SMS triggers giftFlowcard, whose
 * success is message 10.
 */
public class FlowCardGiftFragment extends ViewFragment implements TextWatcher,
		View.OnClickListener, View.OnFocusChangeListener, HandlerCallback {

	/**
	 * Package-visible so GiftLayoutListener can call showHeader; it is set only by the
	 * two-argument constructor.
	 */
	MyFlowCardDetailFragment parentFragment = null;
	/**
	 * GiftLayoutListener clears this field's focus when the keyboard closes.
	 */
	EditText phoneInput;
	private View contactButton;
	private View giftButton;
	/**
	 * GiftLayoutListener writes this flag and reads it, so it acts only on the change from
	 * keyboard open to keyboard closed.
	 */
	Boolean keyboardVisible = false;
	private ProgressDialog progressDialog;
	/**
	 * Holds the field's latest text; submitGift, the SMS and giftFlowcard all use it instead of
	 * reading the field again.
	 */
	private String lastPhone = "";
	private String cardCode = "";
	private CardProduct cardInfo;
	private PocketPresenter presenter;
	private MiscPresenter sharePresenter;
	/**
	 * The two request codes tell a contact pick apart from the return from the SMS screen in
	 * onActivityResult.
	 */
	private static final int REQUEST_PICK_CONTACT = 1;
	private static final int REQUEST_SEND_GIFT = 2;

	/**
	 * For the system, which rebuilds the page after a rotation; the screen then puts a new page in its
	 * place.
	 */
	public FlowCardGiftFragment() {
	}

	public FlowCardGiftFragment(MyFlowCardDetailFragment parentFragment,
			CardProduct cardInfo) {
		this.parentFragment = parentFragment;
		this.presenter = new PocketPresenter(this);
		this.sharePresenter = new MiscPresenter(this);
		this.cardInfo = cardInfo;
		cardCode = cardInfo.getCardId().toString();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_flow_card_gift;
	}

	@Override
	protected void initViews(View view) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setTitle(R.string.pls_wait);
		progressDialog.setMessage(getActivity().getString(R.string.loading));
		// The dialog can't be cancelled, so it stays until handleMessage dismisses it on a reply.
		progressDialog.setCancelable(false);

		phoneInput = (EditText) view.findViewById(R.id.tv_phone);

		contactButton = view.findViewById(R.id.btn_contact);
		giftButton = view.findViewById(R.id.btn_gift);
		phoneInput.setOnFocusChangeListener(this);
		phoneInput.addTextChangedListener(this);
		contactButton.setOnClickListener(this);
		giftButton.setOnClickListener(this);

		watchKeyboard(view);
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// On focus the parent's header is hidden to make room. On losing focus the keyboard is
		// hidden and the header is shown again.
		if (hasFocus) {
			parentFragment.hideHeader();
		} else {
			SystemUtils.hideSoftInput(phoneInput);
			parentFragment.showHeader();
		}
	}

	private void watchKeyboard(View rootView) {
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new GiftLayoutListener(this, rootView));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String phone = s.toString();
		// Comparing with lastPhone means an unchanged text does not raise the toast a second time.
		if (!lastPhone.equals(phone)) {
			lastPhone = phone;
			// Partial input is allowed to pass silently. For example, "1380013" matches 1 followed
			// by digits and is shorter than 11, so it returns without a toast. "2" or a 12-digit
			// text goes on to isPhoneNumber. lastPhone is already updated before this return.
			if (phone.length() == 0
					|| (phone.matches("1\\d*") && phone.length() < 11))
				return;
			if (!PhoneUtils.isPhoneNumber(phone))
				ToastUtils.showShort("手机号码格式有误");
		}
	}

	private void submitGift() {
		if (!PhoneUtils.isPhoneNumber(lastPhone)) {
			ToastUtils.showShort("请输入正确的手机号码！");
		} else if (PhoneUtils.isBlank(cardCode)) {
			ToastUtils.showShort("流量卡格式错误！");
		} else {
			progressDialog.show();
			// Only the par value goes with the code request. The card code is sent later, in
			// giftFlowcard.
			presenter.loadDonateShortUrl(lastPhone, cardInfo.getParValue().toString());
			// The listener is cleared once a request starts; handleMessage restores it on the next
			// reply.
			giftButton.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == contactButton) {
			startActivityForResult(new Intent("android.intent.action.PICK",
					ContactsContract.Contacts.CONTENT_URI), REQUEST_PICK_CONTACT);
		} else if (v == giftButton) {
			lifecycleTracker.recordEvent(getActivity(), 19, "");
			submitGift();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK_CONTACT) {
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				Cursor cursor = getActivity().getContentResolver().query(
						contactData, null, null, null, null);
				// Only the first row of the picked contact is read.
				if (cursor.moveToFirst()) {
					String name = cursor
							.getString(cursor
									.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
					int hasPhone = cursor
							.getInt(cursor
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
					String id = cursor.getString(cursor
							.getColumnIndex(BaseColumns._ID));
					if (hasPhone > 0) {
						Cursor phones = getActivity()
								.getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = ?", new String[] { id }, null);
						// Each number of the contact is written into the field in turn, so the
						// last one listed stays. Each setText fires afterTextChanged, which
						// updates lastPhone.
						if (phones.moveToFirst()) {
							do {
								String phoneType = phones
										.getString(phones
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
								String phoneNumber = phones
										.getString(phones
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								phoneInput.setText(phoneNumber);
							} while (phones.moveToNext());
						}

					}
				}
			}
		} else if (requestCode == REQUEST_SEND_GIFT) {
			// Any return from the SMS screen, whatever its result code, goes on to the gift
			// request with the same number and card code.
			progressDialog.show();
			presenter.giftFlowcard(lastPhone, cardCode);
		}
	}

	private void showResult(int code) {
		// The result page gets 0 or 1 and the matching hint, plus an up button that leads to the
		// main page.
		Router.open("com.garnevex.wallet://sec/orderResult?"
				+ "result="
				+ code
				+ "&hint="
				+ (code == 0 ? "赠送成功！赶紧邀请好友到APP中兑换流量吧！"
						: "赠送流量卡失败，请稍候再试\n给您带来的不便深感歉意！") + "&upText=返回主页"
				+ "&upUrl=com.garnevex.wallet://main", true);
	}

	@Override
	public void handleMessage(Message msg) {
		// Every reply dismisses the dialog and re-enables the gift button before it is handled.
		progressDialog.dismiss();
		giftButton.setOnClickListener(this);
		switch (msg.what) {
		case 404:
			showResult(1);
			ToastUtils.showShortResId(R.string.toast_activity_not_found);
			break;
		case 410:
			showResult(1);
			ToastUtils.showShortResId(R.string.toast_activity_is_end);
			break;
		// The short code from the presenter is put into an SMS text with the card's par value and
		// sent to lastPhone. Using REQUEST_SEND_GIFT routes the return to onActivityResult. The
		// button is already re-enabled at this stage, before the gift itself is made.
		case PocketPresenter.RESULT_SHORT_URL:
			String code = (String) msg.obj;
			ShareHelper.sendSms(
					this,
					REQUEST_SEND_GIFT,
					"Hi，送你一张" + cardInfo.getParValue() + "M流量卡，下载示例 APP 即可兑换，传送门："
							+ code, lastPhone);
			break;
		// Message 10 is the gift's success: the parent's remaining count drops by one and the page
		// opens with result 0.
		case 10:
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
