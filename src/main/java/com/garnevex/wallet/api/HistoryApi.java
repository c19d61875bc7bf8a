/*
 * Fetches paged history. getCoinHistoryList reads coinHis/index and getOrderHistoryList reads
 * order/index. Each sends a signed GET carrying only the page number, along with its own task id,
 * the callback and the caller's extras.
 */
package com.garnevex.wallet.api;

import java.util.Map;

import org.framework.http.core.HttpCallback;
import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;

/**
 * 历史记录接口
 */
public class HistoryApi extends BaseApi {

	public interface TaskIds {
		String COIN_HISTORY_LIST_TASK = "TASK_COIN_HISTORY_LIST";
		String ORDER_HISTORY_LIST_TASK = "TASK_ORDER_HISTORY_LIST";
	}
	private String coinHistoryUrl;
	private String orderHistoryUrl;

	@Override
	protected void initUrls() {
		coinHistoryUrl = baseUrl + "coinHis/index";
		orderHistoryUrl = baseUrl + "order/index";
	}

	/**
	 *
	 * @param callback
	 * @param page
	 */
	public void getCoinHistoryList(HttpCallback callback, Integer page,
																 Map<String, Object> blocks) {
		// page must be non-null; blocks is passed through as the request's extras.
		HttpParams params = new HttpParams();
		// Same URL as CoinListApi.getCoinList, but without the stype parameter.
		params.put("page",page.toString());
		HttpRequest request = newRequest(params);
		request.setUrl(coinHistoryUrl);
		request.setMethod("GET");
		// 历史博币记录
		request.setTaskId(TaskIds.COIN_HISTORY_LIST_TASK);
    // 回调
		request.setCallback(callback);
		request.setExtras(blocks);
		httpService.executeHttpMethod(request);
	}

	public void getOrderHistoryList(HttpCallback callback, Integer page,
																Map<String, Object> blocks) {
		HttpParams params = new HttpParams();
		// page must be non-null here too, since toString is called on it, and blocks is attached
		// unchanged.
		params.put("page",page.toString());
		HttpRequest request = newRequest(params);
		request.setUrl(orderHistoryUrl);
		request.setMethod("GET");
		request.setTaskId(TaskIds.ORDER_HISTORY_LIST_TASK);
		request.setCallback(callback);
		request.setExtras(blocks);
		httpService.executeHttpMethod(request);
	}
}
