/*
 * Lets the page share a title, text, link and image, either through a dialog listing every
 * platform or straight to WeChat Moments. execute saves the callback and two flags in fields, then
 * builds the ShareContent on the UI thread. onShared reports the outcome and records a statistics
 * event; when the join flag was set, it also asks EarnFlowPresenter to join the share activity.
 * That presenter answers through handleMessage, which only shows toasts and, for what 4,
 * broadcasts an account change.
 */
package com.garnevex.wallet.module.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.garnevex.wallet.R;
import com.garnevex.wallet.model.ShareContent;
import com.garnevex.wallet.presenter.EarnFlowPresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.ShareHelper;
import com.garnevex.wallet.util.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import org.common.os.handler.HandlerCallback;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class SharePlugin extends CordovaPlugin implements ShareHelper.OnShareListener, HandlerCallback {
	private UMSocialService mUMSocialService;
	/**
	 * Replaced by every execute call; onShared answers the latest one.
	 */
	private CallbackContext mCallback;
	private EarnFlowPresenter mEarnFlowPresenter;
	/**
	 * Both flags are reset from args on each share call, so they apply to the share that later
	 * reads them in startShare and onShared.
	 */
	private boolean isJoinActivity = false;
	private boolean isShowAll = false;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		mUMSocialService = UMServiceFactory.getUMSocialService("com.umeng.share");
		mEarnFlowPresenter = new EarnFlowPresenter(this);
	}

	@Override
	public boolean execute(String actionName, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		// Saved before the action check, so even an unhandled action replaces the callback.
		mCallback = callbackContext;
		if (actionName.equalsIgnoreCase("share")) {
			// args layout: [title, content, url, image, joinActivity, showAll]. Both flags default
			// to false.
			final String title = args.optString(0);
			final String content = args.optString(1);
			final String url = args.optString(2);
			final String img = args.optString(3);
			this.isJoinActivity = args.optBoolean(4, false);
			this.isShowAll = args.optBoolean(5, false);
			final Activity activity = cordova.getActivity();
			// The share dialog and SDK calls are made only from the UI thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ShareContent shareContent = new ShareContent();
					shareContent.setTitle(title);
					shareContent.setContent(content);
					shareContent.setImg(img);
					shareContent.setUrl(url);
					startShare(activity, shareContent);
				}
			});
			return true;
		}
		return super.execute(actionName, args, callbackContext);
	}

	final void startShare(Activity activity, ShareContent shareContent) {
		// showAll picks the dialog. Otherwise a WeChat handler is set to Moments and added to the
		// SDK on every call, before sharing.
		if (isShowAll) {
			ShareHelper.showShareDialog(activity, null, shareContent, this);
		} else {
			UMWXHandler wxCircleHandler = new UMWXHandler(activity, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();
			ShareHelper.shareToPlatform(mUMSocialService, activity, SHARE_MEDIA.WEIXIN_CIRCLE, shareContent, this);
		}

	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
			// arg1 carries the amount shown in the toast.
			case 4:// 领取星币成功的提示
				Intent intent = new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED");
				cordova.getActivity().sendBroadcast(intent);
				ToastUtils.showShort("分享活动参与成功，获得星币" + message.arg1);
				break;
			// The remaining codes each map to a toast; any code not listed gets the generic
			// unknown-error text.
			case 405:
				ToastUtils.showShort("您已参与过分享活动，每个用户只能参与一次哦");
				break;
			case 9999:
				ToastUtils.showShortResId(R.string.network_error);
				break;
			default:
				ToastUtils.showShortResId(R.string.toast_unknown_error);
				break;
		}
	}

	@Override
	public void onShared(int status, SHARE_MEDIA platform) {
		// Status 0 means success. Any other status rejects the call with -1 and skips both the
		// statistics event and joining.
		if (status == 0) {
			if (mCallback != null)
				mCallback.success();
			StatisticsPresenter statisticsPresenter = new StatisticsPresenter();
			// A type 3 event with an empty label is recorded for each successful share.
			statisticsPresenter.recordEvent(this.cordova.getActivity(), 3, "");
			if (this.isJoinActivity) {
				// Joining starts after the page has already been told of success, so its outcome
				// is shown only through toasts in handleMessage.
				mEarnFlowPresenter.joinShare();
			}
		} else {
			if (mCallback != null)
				mCallback.error(-1);
		}
	}
}
