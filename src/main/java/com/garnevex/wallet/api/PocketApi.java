/*
 * Builds and dispatches GET requests to eleven paths under baseUrl, one per public method.
 * initUrls fills every URL field from baseUrl, so it must have run before any of these methods is
 * called, or setUrl receives null. Each method turns its arguments into string entries of an
 * HttpParams, gets a request from newRequest, sets URL, method, callback and its own PocketTasks
 * id, then passes the request to httpService. The three paged list calls also attach the caller's
 * tag map as extras; the others attach none.
 */
package com.garnevex.wallet.api;

import java.util.Map;

import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;
import org.framework.http.core.HttpCallback;

public class PocketApi extends BaseApi {

    private String pocketIndexUrl;

    private String flowcardListUrl;

    private String exchangeUrl;

    private String donateUrl;

    private String saleUrl;

    private String myBuiedUrl;

    private String mySaledUrl;

    private String putoffUrl;

    private String refreshUrl;

    private String payUrl;

    private String donateShortUrl;

    @Override
    protected void initUrls() {
        // The two listing reads sit under "pocket/", the card actions under "flowcard/", and the
        // short link under "app/".
        pocketIndexUrl = baseUrl + "pocket/index";
        flowcardListUrl = baseUrl + "pocket/flowcardList";
        exchangeUrl = baseUrl + "flowcard/exchange";
        donateUrl = baseUrl + "flowcard/donate";
        saleUrl = baseUrl + "flowcard/sale";
        myBuiedUrl = baseUrl + "flowcard/myBuied";
        mySaledUrl = baseUrl + "flowcard/mySaled";
        putoffUrl = baseUrl + "flowcard/putoff";
        refreshUrl = baseUrl + "flowcard/refresh";
        payUrl = baseUrl + "flowcard/pay";
        donateShortUrl = baseUrl + "app/getDonateShortUrl";
    }

    /**
     * Unlike the paged lists, no extras are attached, so the request carries only URL, method,
     * callback and task id.
     */
    public void loadPocket(HttpCallback resultListener){
        // An empty HttpParams is passed rather than null, because this endpoint takes no
        // parameters.
        HttpRequest request = newRequest(new HttpParams());
        request.setUrl(pocketIndexUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(PocketTasks.POCKET_INDEX);
        httpService.executeHttpMethod(request);
    }

    /**
     * The page is sent as decimal text (2 becomes "2"), and tag is attached as extras unchanged,
     * including when it is null.
     */
    public void loadFlowcardList(HttpCallback resultListener, int page, Map<String,Object> tag){
        HttpParams params = new HttpParams();
        params.put("page", String.valueOf(page));
        HttpRequest request = newRequest(params);
        request.setExtras(tag);
        request.setUrl(flowcardListUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(PocketTasks.FLOWCARD_LIST);
        httpService.executeHttpMethod(request);
    }

    /**
     * cardId is put as given with no check, so a null or empty id goes to HttpParams as is.
     */
    public void exchangeFlowcard(HttpCallback resultListener, String cardId){
        HttpParams params = new HttpParams();
        params.put("cardId",cardId);
        HttpRequest request = newRequest(params);
        request.setUrl(exchangeUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(PocketTasks.FLOWCARD_EXCHANGE);
        httpService.executeHttpMethod(request);
    }

    /**
     * Both the recipient number and the card id are passed through unchanged; the endpoint is
     * donateUrl and the task id is FLOWCARD_GIFT.
     */
    public void giftFlowcard(HttpCallback resultListener, String toMobile, String cardId){
        HttpParams params = new HttpParams();
        params.put("toMobile",toMobile);
        params.put("cardId",cardId);
        HttpRequest request = newRequest(params);
        request.setUrl(donateUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(PocketTasks.FLOWCARD_GIFT);
        httpService.executeHttpMethod(request);
    }

    /**
     * price and count are converted with String.valueOf, so price 150 and count 2 go out as "150"
     * and "2". Zero or negative values are not rejected here.
     */
    public void saleFlowcard(HttpCallback resultListener, String cardId, int price, int count){
        HttpParams params = new HttpParams();
        params.put("cardId",cardId);
        params.put("price",String.valueOf(price));
        params.put("count",String.valueOf(count));
        HttpRequest request = newRequest(params);
        request.setUrl(saleUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(PocketTasks.FLOWCARD_SALE);
        httpService.executeHttpMethod(request);
    }

    /**
     * Same shape as loadFlowcardList, differing only in URL and task id: one page parameter plus
     * tag as extras.
     */
    public void loadBuiedFlowcards(HttpCallback resultListener,int page,Map<String,Object> tag){
        HttpParams params = new HttpParams();
        params.put("page", String.valueOf(page));
        HttpRequest request = newRequest(params);
        request.setExtras(tag);
        request.setUrl(myBuiedUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(PocketTasks.FLOWCARD_BUIED_LIST);
        httpService.executeHttpMethod(request);
    }

    /**
     * Both ints go as decimal text, so page 1 and status 0 send "1" and "0". The status value is
     * passed through without any check of its range.
     */
    public void loadSaledFlowcards(HttpCallback resultListener, int page, int status, Map<String,Object> tag){
        HttpParams params = new HttpParams();
        params.put("page", String.valueOf(page));
        params.put("status",String.valueOf(status));
        HttpRequest request = newRequest(params);
        request.setExtras(tag);
        request.setUrl(mySaledUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(PocketTasks.FLOWCARD_SALED_LIST);
        httpService.executeHttpMethod(request);
    }

    /**
     * Keyed by launchId rather than cardId. This method and refreshFlowcard build identical
     * parameters and differ only in URL and task id.
     */
    public void putoffFlowcard(HttpCallback resultListener, String launchId){
        HttpParams params = new HttpParams();
        params.put("launchId",launchId);
        HttpRequest request = newRequest(params);
        request.setUrl(putoffUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(PocketTasks.FLOWCARD_PUTOFF);
        httpService.executeHttpMethod(request);
    }

    /**
     * Same parameter as putoffFlowcard; the callback can tell the two apart only by the task id
     * FLOWCARD_REFRESH.
     */
    public void refreshFlowcard(HttpCallback resultListener, String launchId){
        HttpParams params = new HttpParams();
        params.put("launchId",launchId);
        HttpRequest request = newRequest(params);
        request.setUrl(refreshUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(PocketTasks.FLOWCARD_REFRESH);
        httpService.executeHttpMethod(request);
    }

    /**
     * Sends the single tradeId parameter as given, under the task id FLOWCARD_PAY.
     */
    public void payFlowcard(HttpCallback resultListener, String tradeId){
        HttpParams params = new HttpParams();
        params.put("tradeId",tradeId);
        HttpRequest request = newRequest(params);
        request.setUrl(payUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(PocketTasks.FLOWCARD_PAY);
        httpService.executeHttpMethod(request);
    }

    /**
     * mobile and flow are already strings and are put unchanged; this is the only method here
     * whose path comes from "app/".
     */
    public void loadDonateShortUrl(HttpCallback resultListener, String mobile, String flow){
        HttpParams params = new HttpParams();
        params.put("mobile",mobile);
        params.put("flow",flow);
        HttpRequest request = newRequest(params);
        request.setUrl(donateShortUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(PocketTasks.FLOWCARD_GIFT_SHORT_URL);
        httpService.executeHttpMethod(request);
    }
    /**
     * Each of the eleven values is used by exactly one method above, and no two values are equal.
     */
    public interface PocketTasks{
        String POCKET_INDEX         = "TASK_POCKET_INDEX";
        String FLOWCARD_LIST        = "TASK_FLOWCARD_LIST";
        String FLOWCARD_EXCHANGE    = "TASK_FLOWCARD_EXCHANGE";
        String FLOWCARD_GIFT        = "TASK_FLOWCARD_GIFT";
        String FLOWCARD_SALE        = "TASK_FLOWCARD_SALE";
        String FLOWCARD_BUIED_LIST  = "TASK_FLOWCARD_BUIED_LIST";
        String FLOWCARD_SALED_LIST  = "TASK_FLOWCARD_SALED_LIST";
        String FLOWCARD_PUTOFF      = "TASK_FLOWCARD_PUTOFF";
        String FLOWCARD_REFRESH     = "TASK_FLOWCARD_REFRESH";
        String FLOWCARD_PAY         = "TASK_FLOWCARD_PAY";
        String FLOWCARD_GIFT_SHORT_URL  = "TASK_FLOWCARD_GIFT_SHORT_URL";
    }
}
