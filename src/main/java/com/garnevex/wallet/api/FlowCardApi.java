/*
 * Fetches paged flow card lists: bought, sold, donated and exchanged cards. The four URLs are
 * static fields filled by the constructor, and initUrls is left empty. Each method builds signed
 * GET params with the page, sets its own task id, callback and extras, and dispatches through the
 * shared HttpClient.
 */
package com.garnevex.wallet.api;

import java.util.Map;

import org.framework.http.core.HttpCallback;
import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;

/**
 *   我的流量卡出让/卖出
 */
public class FlowCardApi extends BaseApi {

	public interface TaskIds {
		String FLOW_CARD_OUT_LIST_TASK = "TASK_FLOW_CARD_OUT_LIST";
		String FLOW_CARD_PUT_LIST_TASK = "TASK_FLOW_CARD_PUT_LIST";
		String FLOW_CARD_EXCHANGE_LIST_TASK = "TASK_FLOW_CARD_EXCHANGE_LIST";
		String FLOW_CARD_GIVE_LIST_TASK = "TASK_FLOW_CARD_GIVE_LIST";
	}

	/**
	 * Static, so one copy is shared by all instances. Each construction reassigns it with the same
	 * value, and it is null until the first FlowCardApi is built.
	 */
	public static String myBuiedUrl;
	public static String mySaledUrl;
	public static String myDonateUrl;
	public static String exchangeListUrl;

	/**
	 * By the time this body runs, the BaseApi constructor has already set baseUrl, so the
	 * concatenations see it.
	 */
	public FlowCardApi() {
		myBuiedUrl = baseUrl+"flowcard/myBuied";
		mySaledUrl = baseUrl+"flowcard/mySaled";
		myDonateUrl = baseUrl+"flowcard/myDonate";
		exchangeListUrl = baseUrl+"order/exchangeList";
	}

	@Override
	protected void initUrls() {

	}

	public void getFlowCardOutList(HttpCallback callback, Integer page,
														 Map<String, Object> blocks) {
		HttpParams params = new HttpParams();
		params.put("page",page.toString());
		HttpRequest request = newRequest(params);
		// The out list is read from flowcard/myBuied.
		request.setUrl(myBuiedUrl);
		request.setMethod("GET");
		request.setTaskId(TaskIds.FLOW_CARD_OUT_LIST_TASK);
		request.setCallback(callback);
		request.setExtras(blocks);
		httpService.executeHttpMethod(request);
	}
  // 流量卡卖出列表
	public void getFlowCardPutList(HttpCallback callback,Integer page,
														 Map<String, Object> blocks) {
		HttpParams params = new HttpParams();
		params.put("page",page.toString());
    // 状态
		params.put("status", "-1");
		HttpRequest request = newRequest(params);
		request.setUrl(mySaledUrl);
		request.setMethod("GET");
		request.setTaskId(TaskIds.FLOW_CARD_PUT_LIST_TASK);
		request.setCallback(callback);
		request.setExtras(blocks);
		httpService.executeHttpMethod(request);
	}

	public void getFlowCardExchangeList(HttpCallback callback,Integer page,
                                   Map<String, Object> blocks) {
		HttpParams params = new HttpParams();
    // 流量卡类型
		params.put("type","4");
		params.put("page",page.toString());
		HttpRequest request = newRequest(params);
		request.setUrl(exchangeListUrl);
		request.setMethod("GET");
		request.setTaskId(TaskIds.FLOW_CARD_EXCHANGE_LIST_TASK);
		request.setCallback(callback);
		request.setExtras(blocks);
		httpService.executeHttpMethod(request);
	}

	public void getFlowCardGiveList(HttpCallback callback,Integer page,
														 Map<String, Object> blocks) {
		HttpParams params = new HttpParams();
		params.put("page",page.toString());
		HttpRequest request = newRequest(params);
		request.setUrl(myDonateUrl);
		request.setMethod("GET");
		request.setTaskId(TaskIds.FLOW_CARD_GIVE_LIST_TASK);
		request.setCallback(callback);
		request.setExtras(blocks);
		httpService.executeHttpMethod(request);
	}

}
