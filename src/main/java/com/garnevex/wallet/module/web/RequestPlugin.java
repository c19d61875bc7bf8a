/*
 * Forwards HTTP requests from the page through the shared HttpClient and returns the JSON reply.
 * execute builds an HttpRequest and stores its CallbackContext in the extras under "callback", so
 * onResponse answers the right call even when several requests overlap. A user object in a
 * response refreshes the stored UserInfo before the code is checked. A code other than 200 rejects
 * the call with the server's JSON, and any other failure rejects it with an error object carrying
 * code 9999.
 */
package com.garnevex.wallet.module.web;

import com.garnevex.wallet.api.BaseApi;
import com.garnevex.wallet.exception.WalletException;
import com.garnevex.wallet.model.UserInfo;
import com.garnevex.wallet.presenter.BasePresenter;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.UserUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.base.net.http.HttpClient;
import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.framework.http.core.HttpCallback;
import org.framework.http.core.HttpParams;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPlugin extends CordovaPlugin implements HttpCallback {
	private static final String TAG = "RequestPlugin";
	private HttpClient mHttpService;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		mHttpService = HttpClient.getInstance();
	}

	@Override
	public boolean execute(String actionName, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (actionName.equals("request")) {
			HttpParams params = new HttpParams();
			// Keeping the callback in the request rather than in a field ties each response to its
			// own call.
			Map<String, Object> callbacks = new HashMap<>();
			callbacks.put("callback", callbackContext);
			String requestUrl = args.optString(0);
			// args layout: [url, method, JSON object of parameters]. The method is upper-cased, so
			// "get" becomes "GET".
			String method = args.optString(1).toUpperCase();
			String requestParams = args.optString(2);
			// A missing third argument gives an empty string, which JSONObject rejects with a
			// JSONException. Every value is read with optString, so numbers and nested objects are
			// sent in string form.
			JSONObject jsonObject = new JSONObject(requestParams);
			Iterator keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				params.put(key, jsonObject.optString(key));
			}
			// BaseApi.newRequest builds the request from params; URL, method, extras and callback
			// are set on it afterwards.
			HttpRequest request = BaseApi.newRequest(params);
			request.setUrl(requestUrl);
			request.setMethod(method);
			request.setExtras(callbacks);
			request.setCallback(this);
			mHttpService.executeHttpMethod(request);
			return true;
		} else {
			return super.execute(actionName, args, callbackContext);
		}
	}

	@Override
	public void onResponse(HttpResponse res, HttpRequest req) {
		CallbackContext callbackContext = (CallbackContext) req.getExtras().get("callback");
		try {
			try {
				JSONObject jsonObject = res.getJson();
				// The user info is stored even if the code check below then fails.
				JSONObject user = jsonObject.optJSONObject(BasePresenter.KEY_USER);
				if (user != null) {
					UserInfo userInfo = new UserInfo(user);
					UserUtils.getInstance().setUserInfo(userInfo);
				}
				filterException(jsonObject);
				callbackContext.success(jsonObject);
			} catch (WalletException e) {
				// The server's JSON is passed through so the page sees its code and msg.
				callbackContext.error(res.getJson());
			} catch (Exception e1) {
				// Any other exception becomes this fixed error object with code 9999.
				JSONObject errorJson = new JSONObject();
				errorJson.put("code", 9999);
				errorJson.put("msg", "网络错误");
				callbackContext.error(errorJson);
			}

		} catch (JSONException e) {
			Logger.error(TAG, "json exception", e);
		}
	}

	protected void filterException(JSONObject jsonObject) throws WalletException {
		// optInt returns 0 when "code" is missing, so such a reply counts as an error with code 0.
		Integer code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		if (code != 200) {
			throw new WalletException(code, msg);
		}
	}


}
