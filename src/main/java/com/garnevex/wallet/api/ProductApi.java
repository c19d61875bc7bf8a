package com.garnevex.wallet.api;

import java.util.Map;

import org.http.client.core.HttpRequest;
import org.http.client.core.RequestParams;
import org.http.client.core.ResultListener;

/**
 * Product endpoints. None of these methods calls setMethod, so each request keeps whatever method
 * it already has from newRequest.
 */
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
     * No parameters are sent. An empty RequestParams goes with the request, and tag is attached
     * unchanged.
     */
    public void loadRechargeProducts(ResultListener resultListener, Map<String,Object> tag){
        HttpRequest request = newRequest(new RequestParams());
        request.setTag(tag);
        request.setListener(resultListener);
        request.setTaskId(ProductTasks.PRODUCT_RECHARGE);
        request.setUrl(rechargeProductsUrl);
        httpService.executeHttpMethod(request);
    }

    public void loadProductList(ResultListener resultListener, String customer, Boolean payment, Map<String,Object> tag){
        RequestParams params = new RequestParams();
        params.put("customer",customer);
        // payment must be non-null, because toString() on null throws NullPointerException. It is
        // sent as "true" or "false".
        params.put("payment",payment.toString());
        HttpRequest request = newRequest(params);
        request.setTag(tag);
        request.setListener(resultListener);
        request.setTaskId(ProductTasks.PRODUCT_LIST);
        request.setUrl(productIndexUrl);
        httpService.executeHttpMethod(request);
    }

    /**
     * Only customer is sent, with no payment flag, unlike loadProductList.
     */
    public void loadRmbProductList(ResultListener resultListener, String customer){
        RequestParams params = new RequestParams();
        params.put("customer",customer);
        HttpRequest request = newRequest(params);
        request.setListener(resultListener);
        request.setTaskId(ProductTasks.RMB_PRODUCT_LIST);
        request.setUrl(rmbProductUrl);
        httpService.executeHttpMethod(request);
    }

    public void loadProductInfo(ResultListener resultListener, String id, Boolean payment, Map<String,Object> tag){
        RequestParams params = new RequestParams();
        params.put("id",id);
        // The same rule applies to payment here: it must be non-null and is sent as "true" or
        // "false". id is sent as given.
        params.put("payment",payment.toString());
        HttpRequest request = newRequest(params);
        request.setTag(tag);
        request.setListener(resultListener);
        request.setTaskId(ProductTasks.PRODUCT_INFO);
        request.setUrl(productDetailUrl);
        httpService.executeHttpMethod(request);
    }

    public interface ProductTasks{
        String PRODUCT_LIST         = "TASK_ID_GET_PRODUCT_LIST";
        String RMB_PRODUCT_LIST     = "TASK_ID_GET_RMB_PRODUCT_LIST";
        String PRODUCT_INFO         = "TASK_ID_GET_PRODUCT_INFO";
        String PRODUCT_RECHARGE     = "TASK_ID_GET_PRODUCT_RECHARGE";
    }
}
