/*
 * Fetches a page of coin records: getCoinList sends stype and page as a signed GET to
 * coinHis/index. The caller supplies the task id, so one method serves both TaskIds entries.
 */
package com.garnevex.wallet.api;

import java.util.Map;

import org.framework.http.core.HttpCallback;
import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;

/**
 * 币记录列表接口
 */
public class CoinListApi extends BaseApi {

	public interface TaskIds {
		String OUT_LIST_TASK = "TASK_COIN_OUT_LIST";
		String PUT_LIST_TASK = "TASK_COIN_PUT_LIST";
	}
	private String outListUrl;
	private String putListUrl;

	@Override
	protected void initUrls() {
		outListUrl = baseUrl + "coinHis/index";
		// Both fields hold the same coinHis/index URL, and getCoinList reads only outListUrl;
		// requests differ by the stype parameter.
		putListUrl = baseUrl + "coinHis/index";
	}

	/**
	 *
	 * @param callback
	 * @param page
	 */
	public void getCoinList(HttpCallback callback,Integer page, Integer type,String taskId,
														 Map<String, Object> blocks) {
		HttpParams params = new HttpParams();
		// type and page must both be non-null, since toString is called on each.
		params.put("stype",type.toString());
		params.put("page",page.toString());
		HttpRequest request = newRequest(params);
		request.setUrl(outListUrl);
		request.setMethod("GET");
		request.setTaskId(taskId);
		request.setCallback(callback);
		request.setExtras(blocks);
		httpService.executeHttpMethod(request);
	}




}
