/*
 * Requests one page of the bill book list: type=7 and the page go to order/exchangeList as a
 * signed GET tagged TASK_BILL_BOOK. FragmentBookApi sends the same request under a different task
 * id.
 */
package com.garnevex.wallet.api;

import java.util.Map;

import org.framework.http.core.HttpCallback;
import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;

/**
 * billbook列表
 */
public class BillBookApi extends BaseApi {

	private String listUrl;

	public interface TaskIds {
		String TASK_BILL_BOOK = "TASKID_BILL_BOOK";
	}

	@Override
	protected void initUrls() {
		listUrl = baseUrl + "order/exchangeList";
	}

	/**
	 * billbook列表
	 * @param page   页码
	 */
	public void getBillBookList(HttpCallback callback,Integer page,Map<String, Object> blocks) {
		HttpParams params = new HttpParams();
		params.put("type", "7");
		// page must be non-null, and the caller's blocks map is attached as extras as given.
		params.put("page", page.toString());
		HttpRequest request = newRequest(params);
		request.setUrl(listUrl);
		request.setMethod("GET");
    // 任务标识
		request.setTaskId(TaskIds.TASK_BILL_BOOK);
    // 执行的回调函数
		request.setCallback(callback);
		request.setExtras(blocks);
    // 执行http请求
		httpService.executeHttpMethod(request);
	}



}
