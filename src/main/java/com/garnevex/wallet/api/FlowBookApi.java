/*
 * Fetches a page of the flow book list from order/exchangeList with a signed GET carrying only the
 * page number, tagged FLOW_BOOK_TASK.
 */
package com.garnevex.wallet.api;

import java.util.Map;

import org.framework.http.core.HttpCallback;
import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;

public class FlowBookApi extends BaseApi {

	public interface TaskIds {
		String FLOW_BOOK_TASK = "TASKID_FLOW_BOOK";
	}
	private String listUrl;

	@Override
	protected void initUrls() {
		listUrl = baseUrl + "order/exchangeList";
	}

	/**
	 *
	 * flowbook列表
	 *
	 * @param page   页码
	 */
	public void getFlowBookList(HttpCallback callback,Integer page,Map<String, Object> blocks) {
		HttpParams params = new HttpParams();
		// Unlike the bill book and flow card exchange lists on the same URL, no type parameter is
		// sent.
		params.put("page", page.toString());
		HttpRequest request = newRequest(params);
		request.setUrl(listUrl);
		request.setMethod("GET");
		request.setTaskId(TaskIds.FLOW_BOOK_TASK);
		request.setCallback(callback);
		request.setExtras(blocks);
		httpService.executeHttpMethod(request);
	}



}
