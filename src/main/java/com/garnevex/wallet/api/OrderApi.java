/*
 * Looks up order details. Every public method sends a single orderNo parameter as a signed GET to
 * the same order/detail URL and differs only in the task id it sets. That id is the only thing
 * separating a recharge response from an exchange, bill book, flow book or flow card response.
 * None of the methods attach extras.
 */
package com.garnevex.wallet.api;

import org.framework.http.core.HttpCallback;
import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;

public class OrderApi extends BaseApi {

	public interface TaskIds {
		String RECHARGE_DETAIL_TASK = "TASK_RE_DETAIL";
		String SEND_DETAIL_TASK = "TASK_SE_DETAIL";
		String EXCHANGE_DETAIL_TASK = "TASK_EX_DETAIL";
		String PAY_DETAIL_TASK = "TASK_PA_DETAIL";
    // 流量卡买入
		String FLOW_CARD_BUY_DETAIL_TASK = "TASK_FLOW_CARD_BUY_DETAIL";
    // 流量卡卖出
		String FLOW_CARD_SELL_DETAIL_TASK = "TASK_FLOW_CARD_SELL_DETAIL";
    // 流量卡兑换
		String FLOW_CARD_EXCHANGE_DETAIL_TASK = "TASK_FLOW_CARD_EXCHANGE_DETAIL";
    // 流量卡赠送
		String FLOW_CARD_GIVE_DETAIL_TASK = "TASK_FLOW_CARD_GIVE_DETAIL";
		String BILL_BOOK_DETAIL_TASK = "TASK_BILL_BOOK_DETAIL";
		String FLOW_BOOK_DETAIL_TASK = "TASK_FLOW_BOOK_DETAIL";
	}



	/**
	 * The field initialiser runs after the BaseApi constructor has set baseUrl, so the value is
	 * baseUrl followed by "order/detail". It is public and not final, so outside code can repoint
	 * every detail call.
	 */
	public String detailUrl = baseUrl + "order/detail";

	/**
	 * Empty because detailUrl comes from its initialiser; a value assigned here would be
	 * overwritten when that initialiser runs.
	 */
	@Override
	protected void initUrls() {
	}

	/**
	 * 充值详情
	 * @param orderId
	 */
	public void getRechargeDetail(HttpCallback callback, String orderId) {
		HttpParams params = new HttpParams();
		// orderId goes out under the parameter name orderNo, as in every method of this class.
		params.put("orderNo", orderId);
		HttpRequest request = newRequest(params);
    // 接口地址
		request.setUrl(detailUrl);
		request.setMethod("GET");
    // 任务id
		request.setTaskId(TaskIds.RECHARGE_DETAIL_TASK);
    // 回调
		request.setCallback(callback);
		httpService.executeHttpMethod(request);
	}

	/**
	 * Identical request to getRechargeDetail apart from the task id.
	 */
	public void getExchangeDetail(HttpCallback callback, String orderId) {
		HttpParams params = new HttpParams();
		params.put("orderNo", orderId);
		HttpRequest request = newRequest(params);
		request.setUrl(detailUrl);
		request.setMethod("GET");
		request.setTaskId(TaskIds.EXCHANGE_DETAIL_TASK);
		request.setCallback(callback);
		httpService.executeHttpMethod(request);
	}

	/**
	 * The bill book and flow book lookups hit the same endpoint as recharges, with no type
	 * parameter, so only the task id marks them.
	 */
	public void getBillBookDetail(HttpCallback callback, String orderId) {
		HttpParams params = new HttpParams();
		params.put("orderNo", orderId);
		HttpRequest request = newRequest(params);
		request.setUrl(detailUrl);
		request.setMethod("GET");
    // 订单查询详情
		request.setTaskId(TaskIds.BILL_BOOK_DETAIL_TASK);
		request.setCallback(callback);
		httpService.executeHttpMethod(request);
	}

	public void getFlowBookDetail(HttpCallback callback, String orderId) {
		HttpParams params = new HttpParams();
		params.put("orderNo", orderId);
		HttpRequest request = newRequest(params);
		request.setUrl(detailUrl);
		request.setMethod("GET");
		request.setTaskId(TaskIds.FLOW_BOOK_DETAIL_TASK);
		request.setCallback(callback);
		httpService.executeHttpMethod(request);
	}

	/**
	 * The four flow card lookups below likewise share URL and parameter and differ only in task
	 * id.
	 */
	public void getFlowCardBuyDetail(HttpCallback callback, String orderId) {
		HttpParams params = new HttpParams();
		params.put("orderNo", orderId);
		HttpRequest request = newRequest(params);
		request.setUrl(detailUrl);
		request.setMethod("GET");
    // 流量卡买入查询详情
		request.setTaskId(TaskIds.FLOW_CARD_BUY_DETAIL_TASK);
		request.setCallback(callback);
		httpService.executeHttpMethod(request);
	}

	public void getFlowCardSellDetail(HttpCallback callback, String orderId) {
		HttpParams params = new HttpParams();
		params.put("orderNo", orderId);
		HttpRequest request = newRequest(params);
		request.setUrl(detailUrl);
		request.setMethod("GET");
		request.setTaskId(TaskIds.FLOW_CARD_SELL_DETAIL_TASK);
		request.setCallback(callback);
		httpService.executeHttpMethod(request);
	}
  // 流量卡兑换详情
	public void getFlowCardExchangeDetail(HttpCallback callback, String orderId) {
		HttpParams params = new HttpParams();
		params.put("orderNo", orderId);
		HttpRequest request = newRequest(params);
		request.setUrl(detailUrl);
		request.setMethod("GET");
		request.setTaskId(TaskIds.FLOW_CARD_EXCHANGE_DETAIL_TASK);
		request.setCallback(callback);
		httpService.executeHttpMethod(request);
	}

	public void getFlowCardGiveDetail(HttpCallback callback, String orderId) {
		HttpParams params = new HttpParams();
		params.put("orderNo", orderId);
		HttpRequest request = newRequest(params);
		request.setUrl(detailUrl);
		request.setMethod("GET");
		request.setTaskId(TaskIds.FLOW_CARD_GIVE_DETAIL_TASK);
    // 回调
		request.setCallback(callback);
		httpService.executeHttpMethod(request);
	}

}
