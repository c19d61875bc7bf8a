/*
 * Groups requests without stored endpoint fields. loadBitmap fetches any given URL, sendFeedback
 * posts a message to the feedback URL from AppConfig, and getMobileInfo posts a phone number to
 * app/getMobileInfo. initUrls is empty because each method resolves its URL at call time.
 */
package com.garnevex.wallet.api;

import com.garnevex.wallet.config.AppConfig;

import org.framework.http.core.HttpCallback;
import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;

public class MiscApi extends BaseApi {

	public interface TaskIds {
		String BITMAP_TASK = "TASK_BITMAP";
		String FEEDBACK_TASK = "TASK_FEEDBACK";
		String MOBILE_INFO_TASK = "TASK_MOBILE_INFO";
	}

	@Override
	protected void initUrls() {

	}
  // 获取图片
	public void loadBitmap(HttpCallback callback, String url) {
		// Built directly instead of through newRequest, so this request carries no app key,
		// timestamp, signature or token headers, and url is used exactly as passed.
		HttpRequest request = new HttpRequest();
		request.setUrl(url);
		request.setMethod("GET");
		request.setParams(new HttpParams());
		request.setCallback(callback);
		request.setTaskId(TaskIds.BITMAP_TASK);
		httpService.executeHttpMethod(request);
	}

	public void sendFeedback(HttpCallback callback, String msg) {
		HttpParams params = new HttpParams();
    // message: 消息内容
		params.put("message",msg);
		HttpRequest request = newRequest(params);
		// Absolute URL from AppConfig, not relative to baseUrl.
		request.setUrl(AppConfig.FEEDBACK_SEND_URL);
		request.setMethod("POST");
		request.setCallback(callback);
		request.setTaskId(TaskIds.FEEDBACK_TASK);
		httpService.executeHttpMethod(request);
	}

	/**
	 * @param cellphone 手机号
	 */
	public void getMobileInfo(HttpCallback callback, String cellphone) {
		HttpParams params = new HttpParams();
    // mobile:手机号
		params.put("mobile",cellphone);
		HttpRequest request = newRequest(params);
		// baseUrl is concatenated on each call rather than stored in a field.
		request.setUrl(baseUrl+"app/getMobileInfo");
		request.setMethod("POST");
		request.setCallback(callback);
		request.setTaskId(TaskIds.MOBILE_INFO_TASK);
		httpService.executeHttpMethod(request);
	}
}
