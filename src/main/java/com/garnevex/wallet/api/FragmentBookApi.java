/*
 * Fetches a page of the fragment book list: type=7 and the page go as a signed GET to
 * order/exchangeList, tagged FRAGMENT_BOOK_TASK.
 */
package com.garnevex.wallet.api;

import java.util.Map;

import org.framework.http.core.HttpCallback;
import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;

public class FragmentBookApi extends BaseApi {

	public interface TaskIds {
		String FRAGMENT_BOOK_TASK = "TASKID_FRAGMENT_BOOK";
	}

	private String listUrl;

	@Override
	protected void initUrls() {
		listUrl = baseUrl + "order/exchangeList";
	}

	public void getFragmentBookList(HttpCallback callback,Integer page,Map<String, Object> blocks) {
		HttpParams params = new HttpParams();
		// Same parameters and URL as BillBookApi.getBillBookList; only the task id differs.
		params.put("type", "7");
		params.put("page", page.toString());
		HttpRequest request = newRequest(params);
		request.setUrl(listUrl);
		request.setMethod("GET");
		request.setTaskId(TaskIds.FRAGMENT_BOOK_TASK);
		request.setCallback(callback);
		request.setExtras(blocks);
		httpService.executeHttpMethod(request);
	}


}
