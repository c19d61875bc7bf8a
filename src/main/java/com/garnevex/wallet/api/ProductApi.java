/*
 * Builds requests for four product endpoints under baseUrl, filled in by initUrls. Each method
 * packs its arguments into an HttpParams, gets a request from newRequest, sets callback, task id
 * and URL, and passes it to httpService. None of them calls setMethod, so the HTTP verb is
 * whatever the request from newRequest already holds. Two of them attach the caller's tag map as
 * extras and one also does so with no parameters.
 */
package com.garnevex.wallet.api;

import java.util.Map;

import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;
import org.framework.http.core.HttpCallback;

public class ProductApi extends BaseApi {

    private String productIndexUrl;

    private String rmbProductUrl;

    private String productDetailUrl;

    private String rechargeProductsUrl;

    @Override
    protected void initUrls() {
        productIndexUrl = baseUrl + "product/index";
        rmbProductUrl = baseUrl + "product/rmb";
        productDetailUrl = baseUrl + "product/detail";
        rechargeProductsUrl = baseUrl + "product/rechargeProds";
    }

    /**
     * No parameters are sent. An empty HttpParams goes with the request, and tag is attached
     * unchanged.
     */
    public void loadRechargeProducts(HttpCallback resultListener, Map<String,Object> tag){
        HttpRequest request = newRequest(new HttpParams());
        request.setExtras(tag);
        request.setCallback(resultListener);
        request.setTaskId(ProductTasks.PRODUCT_RECHARGE);
        request.setUrl(rechargeProductsUrl);
        httpService.executeHttpMethod(request);
    }

    /**
     * payment is a boxed Boolean, and toString is called on it, so a null payment throws
     * NullPointerException before any request is built. True sends "true" and false sends "false",
     * while customer is put as given.
     */
    public void loadProductList(HttpCallback resultListener, String customer, Boolean payment, Map<String,Object> tag){
        HttpParams params = new HttpParams();
        params.put("customer",customer);
        params.put("payment",payment.toString());
        HttpRequest request = newRequest(params);
        request.setExtras(tag);
        request.setCallback(resultListener);
        request.setTaskId(ProductTasks.PRODUCT_LIST);
        request.setUrl(productIndexUrl);
        httpService.executeHttpMethod(request);
    }

    /**
     * Takes only customer and attaches no extras, unlike loadProductList.
     */
    public void loadRmbProductList(HttpCallback resultListener, String customer){
        HttpParams params = new HttpParams();
        params.put("customer",customer);
        HttpRequest request = newRequest(params);
        request.setCallback(resultListener);
        request.setTaskId(ProductTasks.RMB_PRODUCT_LIST);
        request.setUrl(rmbProductUrl);
        httpService.executeHttpMethod(request);
    }

    /**
     * Same payment rule as loadProductList: it must be non-null. The id string is put unchanged
     * and tag goes on as extras.
     */
    public void loadProductInfo(HttpCallback resultListener, String id, Boolean payment, Map<String,Object> tag){
        HttpParams params = new HttpParams();
        params.put("id",id);
        params.put("payment",payment.toString());
        HttpRequest request = newRequest(params);
        request.setExtras(tag);
        request.setCallback(resultListener);
        request.setTaskId(ProductTasks.PRODUCT_INFO);
        request.setUrl(productDetailUrl);
        httpService.executeHttpMethod(request);
    }

    /**
     * The four values are distinct, and each is used by exactly one method above.
     */
    public interface ProductTasks{
        String PRODUCT_LIST         = "TASK_ID_GET_PRODUCT_LIST";
        String RMB_PRODUCT_LIST     = "TASK_ID_GET_RMB_PRODUCT_LIST";
        String PRODUCT_INFO         = "TASK_ID_GET_PRODUCT_INFO";
        String PRODUCT_RECHARGE     = "TASK_ID_GET_PRODUCT_RECHARGE";
    }
}
