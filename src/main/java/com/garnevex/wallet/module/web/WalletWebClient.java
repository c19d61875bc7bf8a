/*
 * Decides how the Cordova WebView loads URLs. App-scheme URLs are first offered to WebViewActivity
 * methods, chosen by regex from AppConfig.INTERCEPT_HANDLERS, and are otherwise opened by Router.
 * URLs under the API or web prefix are reloaded with signed wallet headers, and all others get
 * Cordova's default handling. setActivity must be called before an app-scheme URL arrives, because
 * the handlers are invoked on that activity.
 */
package com.garnevex.wallet.module.web;

import android.text.TextUtils;
import android.webkit.WebView;

import com.garnevex.wallet.api.BaseApi;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.UserUtils;

import java.lang.reflect.Method;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.framework.http.core.HttpParams;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class WalletWebClient extends CordovaWebViewClient {
	private WebViewActivity activity;
	CordovaInterface cordova;
	public WalletWebClient(CordovaInterface cordova, CordovaWebView view) {
		super(cordova, view);
		this.cordova = cordova;
	}

	public void setActivity(WebViewActivity activity) {
		this.activity = activity;
	}

	/**
	 * Parses the query string into HttpParams. A URL without a query gives an empty set, and an
	 * invalid URI makes URI.create throw IllegalArgumentException.
	 */
	public HttpParams getParameters(String url) {
		URI uri = URI.create(url);
		List<NameValuePair> pairs = URLEncodedUtils.parse(uri, "UTF-8");
		HttpParams params = new HttpParams();
		for (NameValuePair nameValuePair : pairs) {
			params.put(nameValuePair.getName(), nameValuePair.getValue());
		}
		return params;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Logger.debug("LOG", "WebView overrideUrlLoading: " + url);
		if (!TextUtils.isEmpty(url) && url.startsWith("com.garnevex.wallet")) {
			// Entries are tried in map iteration order. The first handler that returns true ends
			// the search; a false result or an exception moves on to the next matching pattern.
			for (Map.Entry<String, String> entry : AppConfig.INTERCEPT_HANDLERS.entrySet()) {
				if (url.matches(entry.getKey())) {
					// the entry value names a WebViewActivity method that returns whether it handled the URL
					try {
						// Looks up a parameterless method declared on WebViewActivity itself.
						Method method = WebViewActivity.class.getDeclaredMethod(entry.getValue());
						boolean result = (Boolean) method.invoke(activity);
						if (result) {
							return true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			// Reached when no handler claims the URL, so app-scheme URLs are always consumed here.
			Router.open(url);

			return true;
		} else if (url.startsWith(AppConfig.API_URL_PREFIX)|| url.startsWith(AppConfig.WEB_URL_PREFIX)) {
			// The query parameters are signed together with the timestamp, so the signature fits
			// only this URL and second.
			HttpParams params = getParameters(url);
			String token = UserUtils.getInstance().getToken();
			Map<String, String> loadHeaders = new HashMap<>();
			// Dividing by MILLIS_PER_SECOND turns the millisecond clock into the value sent in the
			// timestamp header and passed to the signature.
			Long timeStamp = System.currentTimeMillis() / AppConfig.MILLIS_PER_SECOND;
			loadHeaders.put("X-Wallet-Timestamp", timeStamp.toString());
			loadHeaders.put("X-Wallet-Appkey", "YOUR_APP_KEY");
			loadHeaders.put("X-Wallet-Version", "1.0");
			loadHeaders.put("X-Wallet-Token", token);
			String sign = BaseApi.sign(params,timeStamp,"YOUR_APP_KEY","YOUR_APP_SECRET");
			loadHeaders.put("X-Wallet-Sign", sign);

			Logger.debug("LOG", "WebViewActivity: " + url);
			// Loading the URL again with headers and returning true replaces the WebView's own
			// navigation, which would send none of these headers.
			view.loadUrl(url, loadHeaders);
			return true;
		}

		return super.shouldOverrideUrlLoading(view, url);
	}

}
