/*
 * Holds the plumbing shared by every endpoint class. The constructor fetches the HttpClient
 * singleton and the base URL from AppConfig, then calls the subclass's initUrls. newRequest stamps
 * each request with app key, version, a timestamp, a hash signature over the parameters and the
 * user token. When no token is stored, it obtains one through UserUtils first. sign and
 * buildSignString produce that signature.
 */
package com.garnevex.wallet.api;

import android.util.Log;

import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.util.crypto.HashUtils;

import org.base.net.http.HttpClient;
import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

public abstract class BaseApi {

	public static final String HEADER_TOKEN = "X-Wallet-Token";
	public static final String HEADER_VERSION = "X-Wallet-Version";

	public static final String HEADER_APP_KEY = "X-Wallet-Appkey";
	public static final String HEADER_SIGN = "X-Wallet-Sign";
	public static final String HEADER_TIMESTAMP = "X-Wallet-Timestamp";

	public static final String PARAM_TOKEN = "token";
	public static final String PARAM_PAGE_INDEX = "pageIndex";
	public static final String PARAM_PAGE_SIZE = "pageSize";

	public static final String PARAM_KEY = "_key";
	public static final String PARAM_TIMESTAMP = "_timestamp";


	protected HttpClient httpService;
	protected String baseUrl;

	/**
	 * initUrls runs before the subclass constructor body and before subclass field initialisers.
	 * baseUrl and httpService are already set at that point.
	 */
	public BaseApi(){
		httpService = HttpClient.getInstance();
		baseUrl = AppConfig.API_BASE_URL;
		initUrls();
	}

	protected abstract void initUrls();

	/**
	 * 创建带签名与令牌请求头的请求
	 * @return HttpRequest
	 */
	public static HttpRequest newRequest(HttpParams params) {
		HttpRequest request = new HttpRequest();
		request.setParams(params);
		request.addHeader(HEADER_APP_KEY, "YOUR_APP_KEY");
		request.addHeader(HEADER_VERSION, "1.0");
		// The same timestamp value goes into both the header and the signature, so the two always
		// agree.
		Long timestamp = System.currentTimeMillis()/AppConfig.MILLIS_PER_SECOND;
		request.addHeader(HEADER_TIMESTAMP, timestamp.toString());
		// The signature covers params as they stand at this moment, so every parameter must be put
		// before newRequest is called.
		request.addHeader(HEADER_SIGN, sign(params, timestamp, "YOUR_APP_KEY", "YOUR_APP_SECRET"));
		UserUtils userUtils = UserUtils.getInstance();
		String token = userUtils.getToken();
		// When no token is stored, uploadDeviceInfo is called and the token read again; whatever
		// that second read returns is sent.
		if (PhoneUtils.isBlank(token)) {
			userUtils.uploadDeviceInfo();
			token = userUtils.getToken();
		}
		request.addHeader(HEADER_TOKEN, token);
		return request;
	}

	public static String sign(HttpParams params, long timestamp, String appKey,
							  String secret) {

		return HashUtils.hash(buildSignString(params, timestamp, appKey, secret));
	}
  // 创建签名字符串
	private static String buildSignString(HttpParams params, long timestamp,	String appkey, String secret) {

		Set<String> names = params.keySet();
		// For params {page=2}, timestamp 100, key K and secret S the result is
		// _timestamp=100&_key=K&page=2&_secret=S. Values are URL-encoded as UTF-8 but names are
		// not, and order follows params.keySet() with no sorting.
		StringBuilder builder = new StringBuilder("_timestamp=" + timestamp);
		builder.append("&_key=" + appkey);
		Object value;
		try {
			for (String paramName : names) {
				// 文件参数不参与签名
				if ((value = params.get(paramName)) != null && !(value instanceof File)) {
					builder.append("&" + paramName + "=");
					builder.append(URLEncoder.encode(value.toString(), "utf-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("Wallet", "unsupport encoding");
		}
		builder.append("&_secret=" + secret);
		return builder.toString();
	}

	private static String buildQueryString(HttpParams params) {
    // 构建查询字符串
		Set<String> names = params.keySet();
		StringBuilder builder = new StringBuilder();

		Object value;
		for (String paramName : names) {
			if ((value = params.get(paramName)) != null) {
				if (builder.length() > 0) {
					builder.append("&");
				}
				builder.append(paramName + "=");
				builder.append(value);
			}
		}

		return builder.toString();
	}


}
