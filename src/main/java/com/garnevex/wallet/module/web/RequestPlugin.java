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

import org.a.a.a.h;
import org.a.a.a.i;
import org.a.a.a.j;
import org.a.a.a.l;
import org.a.a.a.v;
import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestPlugin extends CordovaPlugin implements v {
	private static final String TAG = "RequestPlugin";
	private l mHttpService;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		mHttpService = l.a();
	}

	@Override
	public boolean execute(String actionName, JSONArray args, CallbackContext callbackContext) throws JSONException {
		if (actionName.equals("request")) {
			h params = new h();
			Map<String, Object> callbacks = new HashMap<>();
			callbacks.put("callback", callbackContext);
			String requestUrl = args.optString(0);
			String method = args.optString(1).toUpperCase();
			String requestParams = args.optString(2);
			JSONObject jsonObject = new JSONObject(requestParams);
			Iterator keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				params.a(key, jsonObject.optString(key));
			}
			i request = BaseApi.newRequest(params);
			request.a(requestUrl);
			request.c(method);
			request.a(callbacks);
			request.a(this);
			mHttpService.executeHttpMethod(request);
			return true;
		} else {
			return super.execute(actionName, args, callbackContext);
		}
	}

	@Override
	public void onResponse(j res, i req) {
		CallbackContext callbackContext = (CallbackContext) req.b().get("callback");
		try {
			try {
				JSONObject jsonObject = res.f();
				JSONObject user = jsonObject.optJSONObject(BasePresenter.KEY_USER);
				if (user != null) {
					UserInfo userInfo = new UserInfo(user);
					UserUtils.getInstance().setUserInfo(userInfo);
				}
				filterException(jsonObject);
				callbackContext.success(jsonObject);
			} catch (WalletException e) {
				callbackContext.error(res.f());
			} catch (Exception e1) {
				JSONObject lastObject = new JSONObject();
				lastObject.put("code", 9999);
				lastObject.put("msg", "网络错误");
				callbackContext.error(lastObject);
			}

		} catch (JSONException e) {
			Logger.error(TAG, "json exception", e);
		}
	}

	protected void filterException(JSONObject jsonObject) throws WalletException {
		Integer code = jsonObject.optInt("code");
		String msg = jsonObject.optString("msg");
		if (code != 200) {
			throw new WalletException(code, msg);
		}
	}


}
