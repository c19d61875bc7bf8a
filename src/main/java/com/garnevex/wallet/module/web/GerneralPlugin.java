/*
 * Exposes native actions to the Cordova page: toasts, page loading, quitting, account-change
 * broadcasts, shake detection, contact picking and payment. execute stores the latest
 * CallbackContext in a shared field and then dispatches on the action string. Shake events, WeChat
 * responses, Alipay results, presenter messages and the contact picker result all answer through
 * that one field, so each new call changes who receives any result still pending. Charging takes
 * two steps: payCoin saves payType and asks OrderPresenter to create an order, and handleMessage
 * with what 4 then launches payment for that order with the saved type.
 */
package com.garnevex.wallet.module.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;

import com.garnevex.wallet.model.OrderDetail;
import com.garnevex.wallet.module.pay.AlipayTask;
import com.garnevex.wallet.module.pay.PayLauncher;
import com.garnevex.wallet.presenter.OrderPresenter;
import com.garnevex.wallet.presenter.RollingNoticePresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.ShakeDetector;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.wxapi.WXPayEntryActivity;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.common.os.handler.HandlerCallback;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class GerneralPlugin extends CordovaPlugin implements
	ShakeDetector.OnShakeListener, AlipayTask.AlipayCallback, HandlerCallback {
	/**
	 * Request code passed to startActivityForResult so that onActivityResult can recognise the
	 * contact picker's result.
	 */
	private static final int PICK_CONTACT = 1;
	/**
	 * Replaced on every execute call; the asynchronous results below answer whichever call came
	 * last.
	 */
	CallbackContext callbackContext;
	private SensorManager mSensorManager;
	private ShakeDetector shakeDetector;
	private OrderPresenter mOrderPresenter;
	/**
	 * Payment channel taken from the payCoin call and read later in handleMessage, once the
	 * created order arrives.
	 */
	private int payType;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// The presenter gets this plugin as its HandlerCallback, so order-creation results arrive
		// in handleMessage.
		mOrderPresenter = new OrderPresenter(this);
	}

	@Override
	public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
		// Stored before dispatch so that the later callbacks can reach this caller.
		this.callbackContext = callbackContext;
		switch (action) {
			// Success is reported first; the toast text is the first array element, or empty if it
			// is missing.
			case "toast":
				this.callbackContext.success();
				JSONArray toastModel = new JSONArray(args);
				ToastUtils.showShort(toastModel.optString(0));
				break;
			// loadUrl and accountChange send no reply through the callback.
			case "loadUrl":
				JSONArray jsonArray = new JSONArray(args);
				this.webView.loadUrl(jsonArray.optString(0));
				break;
			case "quit":
				cordova.getActivity().finish();
				this.callbackContext.success();
				break;
			case "accountChange":
				// optInt yields 0 when the first element is missing or not numeric. That skips the
				// notice, but the broadcast is still sent.
				int starAmount = new JSONArray(args).optInt(0);
				if (starAmount > 0) {
					RollingNoticePresenter.currentInstance().addNotice(0, starAmount);
				}
				Intent intent = new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED");
				cordova.getActivity().sendBroadcast(intent);
				break;
			case "shake":
				// Every shake call creates a new detector and registers it; onPause unregisters
				// the detector held in the field.
				shakeDetector = new ShakeDetector(cordova.getActivity(), this);
				mSensorManager = (SensorManager) cordova.getActivity().getSystemService(Context.SENSOR_SERVICE);
				mSensorManager.registerListener(shakeDetector, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
				break;
			case "payCoin":
				JSONArray params = new JSONArray(args);
				// args layout: [payType, prodCode, parValue], with parValue defaulting to 0; the
				// order result arrives later in handleMessage.
				payType = params.optInt(0);
				String prodCode = params.optString(1);
				int parValue = params.optInt(2, 0);
				mOrderPresenter.createChargeOrder(prodCode, parValue);
				break;
			case "pay":
				OrderDetail order = new OrderDetail();
				JSONArray paramsArray = new JSONArray(args);
				// args layout: [payment channel, order number, par value, product name]. Only
				// these three order fields are set before launching.
				int payment = paramsArray.optInt(0);
				String orderNo = paramsArray.optString(1);
				int parVal = paramsArray.optInt(2, 0);
				String prodName = paramsArray.optString(3);
				order.setOrderNo(orderNo);
				order.setProdParValue(parVal);
				order.setProdName(prodName);
				// Registered before the payment starts so that a response delivered through
				// WXPayEntryActivity reaches this call. errCode 0 succeeds; -1 and -2 report error
				// 1 and open the order-result page with a hint. Any other code sends no reply.
				WXPayEntryActivity.setEventHandler(new IWXAPIEventHandler() {
					@Override
					public void onReq(BaseReq baseReq) {

					}

					@Override
					public void onResp(BaseResp resp) {
						switch (resp.errCode) {
							case 0:
								GerneralPlugin.this.callbackContext.success();
								break;
							case -1:
								GerneralPlugin.this.callbackContext.error(1);
								launchOrderResult(1, "支付失败");
								break;
							case -2:
								GerneralPlugin.this.callbackContext.error(1);
								launchOrderResult(1, "您已放弃付款");
								break;
						}
					}
				});
				// This plugin is also passed as the Alipay callback, so onAlipaySuccess and
				// onAlipayFail answer the same stored callback.
				PayLauncher.launchPayment(cordova.getActivity(), order, this, payment);
				break;
			case "contact":
				// Opens the system contact picker; the pick comes back through onActivityResult
				// under PICK_CONTACT.
				Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				cordova.startActivityForResult(this, pickIntent, PICK_CONTACT);
				break;
			default:
				// Unknown actions go to CordovaPlugin, whose return value tells Cordova whether
				// the action was handled.
				return super.execute(action, args, this.callbackContext);
		}
		return true;

	}

	@Override
	public void onShake() {
		// The null check covers a shake that arrives before any execute call.
		if (callbackContext != null)
			callbackContext.success();
	}

	@Override
	public void onPause(boolean multitasking) {
		super.onPause(multitasking);
		// Null until the first shake action, so a pause before that does nothing.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(shakeDetector);
		}
	}

	@Override
	public void handleMessage(Message message) {
		Activity activity = cordova.getActivity();
		switch (message.what) {
			// obj holds an OrderDetail. A par value of 0 or less completes the call with success
			// and starts no payment. Otherwise payment is launched with the payType saved by
			// payCoin.
			case 4:
				final OrderDetail item = (OrderDetail) message.obj;
				if (item.getProdParValue() > 0) {
					// Without an activity, no payment starts and the callback gets no reply.
					if (activity != null) {
						WXPayEntryActivity.setEventHandler(new IWXAPIEventHandler() {
							@Override
							public void onReq(BaseReq baseReq) {

							}

							@Override
							public void onResp(BaseResp resp) {
								// Unlike the pay action, failures here only report error 1 and
								// open no result page.
								switch (resp.errCode) {
									case 0:
										callbackContext.success();
										break;
									case -1:
										callbackContext.error(1);
										break;
									case -2:
										callbackContext.error(1);
										break;
								}
							}
						});
						PayLauncher.launchPayment(activity, item, this, this.payType);
					}
				} else {
					if (callbackContext != null)
						callbackContext.success();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onAlipaySuccess(OrderDetail orderDetail) {
		if (callbackContext != null)
			callbackContext.success();
	}

	@Override
	public void onAlipayFail(int resultCode, String tips) {
		if (callbackContext != null)
			callbackContext.error(resultCode);
	}

	/**
	 * Builds an in-app route to the order-result page; result 0 picks the first hint and any other
	 * value picks the second.
	 */
	private void launchOrderResult(int success) {
		boolean isSuccess = success == 0;
		Router.open("com.garnevex.wallet://sec/orderResult?result=" + success + "&hint=" + (isSuccess ?
						"24小时内您将收到运营商的流量短信通知\n您也可以在『我的账本』中再次查看订单"
						: "非常抱歉，前方道路堵塞，系统正在疏通中……\n请稍等片刻"
		) + "&downText=查看兑换记录" + "&upUrl=com.garnevex.wallet://detail/earnFlow&downUrl=com.garnevex.wallet://detail/historyList", true);
	}

	/**
	 * Same route, but with a hint supplied by the caller, which goes into the query string as
	 * given.
	 */
	final void launchOrderResult(int success, String tips) {
		Router.open("com.garnevex.wallet://sec/orderResult?result=" + success + "&hint=" + tips
						+ "&downText=查看兑换记录" + "&upUrl=com.garnevex.wallet://detail/earnFlow&downUrl=com.garnevex.wallet://detail/historyList", true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK answer to the PICK_CONTACT request is handled; a cancelled pick sends
		// no reply.
		if (requestCode == PICK_CONTACT) {
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				Cursor cursor = cordova.getActivity().getContentResolver().query(contactData, null, null, null, null);
				// Only the first row of the picked contact is read. Its _ID then selects the rows
				// in the phone table.
				if (cursor.moveToFirst()) {
					String contactDisplayName = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
					int hasPhone = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
					String contactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
					// A contact without a phone number gets no reply.
					if (hasPhone > 0) {
						Cursor phones = cordova.getActivity().getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI,
										null,
							CommonDataKinds.Phone.CONTACT_ID + " = ?",
										new String[]{contactId}, null);
						if (phones.moveToFirst()) {
							// success is called once for each phone row, in cursor order.
							do {
								String phone = phones.getString(phones.getColumnIndex(CommonDataKinds.Phone.NUMBER));
								String phoneType = phones.getString(phones.getColumnIndex(CommonDataKinds.Phone.TYPE));
								callbackContext.success(phone);
							} while (phones.moveToNext());
						}
					}

				}
			}
		}
	}
}
