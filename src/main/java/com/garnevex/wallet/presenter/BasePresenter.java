/*
 * A base class for presenters that handle JSON replies. checkResponse checks the reply code and
 * saveUserInfo stores user data and a feedback URL. Code 499 marks the user online and checks for
 * an update. Code 449 clears the user, re-uploads device info and resends the request with the
 * current token, at most maxRetries times per task id. Every code other than 200 still ends in a
 * WalletException, including a 449 whose request was resent.
 */
package com.garnevex.wallet.presenter;

import com.garnevex.wallet.exception.WalletException;
import com.garnevex.wallet.model.UserInfo;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.UpdateManager;
import com.garnevex.wallet.util.UserUtils;

import java.util.HashMap;
import java.util.Map;

import org.base.mvp.presenter.AbstractPresenter;
import org.common.os.handler.HandlerCallback;
import org.base.net.http.HttpClient;
import org.base.net.http.HttpRequest;
import org.json.JSONObject;

public abstract class BasePresenter extends AbstractPresenter {

	public static String KEY_ERROR = "error";
	public static String KEY_MSG = "msg";
	public static String KEY_DATA = "data";
	public static String KEY_USER = "user";
	public static String KEY_CODE = "code";
	public static String KEY_ID = "id";
	public static String KEY_TOKEN = "token";
	public static String MSG_NETWORK_FAILED = "网络连接失败";

	protected HttpClient httpClient;
	protected UserUtils userManager;
	/**
	 * Counts are keyed by task id. An entry is removed on a 200 reply or once the limit is
	 * reached.
	 */
	private Map<String, Integer> retryCounts;
	private final int maxRetries = 2;

	public BasePresenter(HandlerCallback listener) {
		super(listener);
		httpClient = HttpClient.getInstance();
		userManager = UserUtils.getInstance();
		retryCounts = new HashMap<String, Integer>();
	}


	/**
	 * 公共操作 检测返回码
	 */
	protected void checkResponse(JSONObject result, HttpRequest request) throws WalletException {
		// optInt returns 0 when "code" is missing, so such a reply throws a WalletException with
		// code 0.
		Integer status = result.optInt("code");
		String error = result.optString("msg");
		if (status == 499) {
			UserUtils.getInstance().setOnline(true);
			UpdateManager.checkForUpdate();
		}
		String task = request.getTaskId();
		// 449：重新获取令牌并重发请求，最多 maxRetries 次
		if (status == 449) {
			int retried = 0;
			if (retryCounts.containsKey(task)) {
				retried = retryCounts.get(task);
			}
			// With maxRetries 2, the first 449 raises the count 0→1 and resends, and the second
			// raises it 1→2 and resends. The third removes the entry instead, so a later 449
			// starts counting from 0 again.
			if (retried < maxRetries) {
				retried++;
				retryCounts.put(task, retried);
				userManager.clearUser();
				userManager.uploadDeviceInfo();
				request.addHeader("X-Wallet-Token", userManager.getToken());
				httpClient.executeHttpMethod(request);
			} else {
				retryCounts.remove(task);
			}
		}
		if (status == 200) {
			retryCounts.remove(task);
			return;
		}
		throw new WalletException(status, error);
	}


	/**
	 * 公共操作 保存用户信息
	 */
	protected void saveUserInfo(JSONObject result) {
		// The user object's feedbackUrl is preferred and the one under "data" is the fallback; a
		// blank result leaves the stored URL unchanged.
		String feedbackUrl = null;
		JSONObject obj = result.optJSONObject(KEY_USER);
		if (obj != null) {
			UserInfo user = new UserInfo(obj);
			userManager.setUserInfo(user);
			feedbackUrl = obj.optString("feedbackUrl");
		}
		if (PhoneUtils.isBlank(feedbackUrl)) {
			obj = result.optJSONObject(KEY_DATA);
			if (obj != null) {
				feedbackUrl = obj.optString("feedbackUrl");
			}
		}
		if (!PhoneUtils.isBlank(feedbackUrl)) {
			userManager.setUrlFeedback(feedbackUrl);
		}
	}
}
