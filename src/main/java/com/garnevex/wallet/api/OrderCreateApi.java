/*
 * Builds and sends the wallet's order requests: reading an order's detail and recharge status by
 * order number, and creating normal, RMB and recharge orders. Every public method follows the same
 * path. Its arguments go into HttpParams as strings, and newRequest turns them into an
 * HttpRequest. One of the URLs prepared by initUrls and a fixed HTTP method are set, the caller's
 * HttpCallback and an OrderTasks id are attached, and httpService executes the request. The URL
 * fields stay null until initUrls has run, so every request depends on that call having happened
 * first with baseUrl set.
 */
package com.garnevex.wallet.api;

import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;
import org.framework.http.core.HttpCallback;

/**
 * Order endpoints. Each method builds one request through newRequest, then sets URL, method,
 * listener and task id before handing it to httpService.
 */
public class OrderCreateApi extends BaseApi {

    /**
     * Each URL field is written only by initUrls and read by exactly one request method.
     */
    private String detailUrl;

    private String createOrderUrl;

    private String createRmbOrderUrl;

    private String createChargeOrderUrl;

    private String rechargingStatusUrl;

    @Override
    protected void initUrls() {
        // These URLs are fixed here from the current baseUrl, so changing baseUrl later does not
        // update them.
        detailUrl = baseUrl + "order/detail";
        createOrderUrl = baseUrl + "order/create";
        createRmbOrderUrl = baseUrl + "order/createRMBOrder";
        createChargeOrderUrl = baseUrl + "order/createRecharge";
        rechargingStatusUrl = baseUrl + "order/rechargingStatus";
    }

    /**
     * Read-only lookup, sent as GET with orderNo as its only parameter.
     */
    public void loadOrderDetail(HttpCallback resultListener, String orderNo){
        HttpParams params = new HttpParams();
        params.put("orderNo",orderNo);
        HttpRequest request = newRequest(params);
        request.setUrl(detailUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(OrderTasks.ORDER_DETAIL);
        httpService.executeHttpMethod(request);
    }

    /**
     * Same request as loadOrderDetail but sent to the recharging-status URL with its own task id,
     * so a shared callback can tell the two replies apart.
     */
    public void loadRechargingStatus(HttpCallback resultListener, String orderNo){
        HttpParams params = new HttpParams();
        params.put("orderNo",orderNo);
        HttpRequest request = newRequest(params);
        request.setUrl(rechargingStatusUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(OrderTasks.ORDER_RECHARGING_STATUS);
        httpService.executeHttpMethod(request);
    }

    /**
     * POST with prodId and coin; unlike the other create calls it sends no customer.
     */
    public void createChargeOrder(HttpCallback resultListener, String prodId, int coin){
        HttpParams params = new HttpParams();
        params.put("prodId",prodId);
        // The int is sent as its decimal string, so 150 becomes "150".
        params.put("coin",coin+"");
        HttpRequest request = newRequest(params);
        request.setUrl(createChargeOrderUrl);
        request.setMethod("POST");
        request.setCallback(resultListener);
        request.setTaskId(OrderTasks.CREATE_CHARGE_ORDER);
        httpService.executeHttpMethod(request);
    }

    /**
     * POST with four parameters: payment goes out as "true" or "false" through Boolean.toString,
     * and activityId as its decimal string.
     */
    public void createOrder(HttpCallback resultListener, String prodId, String customer, Boolean payment, Integer activityId){
        HttpParams params = new HttpParams();
        params.put("prodId",prodId);
        params.put("customer",customer);
        // payment and activityId must be non-null, because toString() on null throws
        // NullPointerException before any request is sent.
        params.put("payment",payment.toString());
        params.put("activityId",activityId.toString());
        HttpRequest request = newRequest(params);
        request.setUrl(createOrderUrl);
        request.setMethod("POST");
        request.setCallback(resultListener);
        request.setTaskId(OrderTasks.CREATE_ORDER);
        httpService.executeHttpMethod(request);
    }

    /**
     * Same shape as createOrder, but it sends only prodId and customer, with no payment or
     * activityId.
     */
    public void createRmbOrder(HttpCallback resultListener, String prodId, String customer){
        HttpParams params = new HttpParams();
        params.put("prodId",prodId);
        params.put("customer",customer);
        HttpRequest request = newRequest(params);
        request.setUrl(createRmbOrderUrl);
        request.setMethod("POST");
        request.setCallback(resultListener);
        request.setTaskId(OrderTasks.ORDER_CREATE_RMB);
        httpService.executeHttpMethod(request);
    }

    /**
     * Values must stay distinct so a listener shared by several calls can tell the results apart.
     */
    public interface OrderTasks{
        /**
         * Each value is its constant's own name with a TASKID_ prefix, which keeps the values
         * distinct as long as the names are.
         */
        String ORDER_DETAIL         = "TASKID_ORDER_DETAIL";
        String CREATE_ORDER         = "TASKID_CREATE_ORDER";
        String ORDER_CREATE_RMB     = "TASKID_ORDER_CREATE_RMB";
        String CREATE_CHARGE_ORDER  = "TASKID_CREATE_CHARGE_ORDER";
        String ORDER_RECHARGING_STATUS  = "TASKID_ORDER_RECHARGING_STATUS";
    }
}
