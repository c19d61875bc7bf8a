/*
 * Builds one GET request to baseUrl plus "default/index" with an empty parameter set, attaches the
 * caller's map as extras and the callback, tags it LOAD_MAIN and hands it to httpService.
 */
package com.garnevex.wallet.api;

import java.util.Map;

import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;
import org.framework.http.core.HttpCallback;

public class HomeApi extends BaseApi {
    /**
     * Null until initUrls assigns it.
     */
    private String indexUrl;

    @Override
    protected void initUrls() {
        indexUrl = baseUrl + "default/index";
    }

    public void loadMainPage(Map<String,Object> tag, HttpCallback resultListener){
        HttpRequest request = newRequest(new HttpParams());
        request.setExtras(tag);
        request.setCallback(resultListener);
        request.setTaskId(HomeTasks.LOAD_MAIN);
        request.setUrl(indexUrl);
        request.setMethod("GET");
        httpService.executeHttpMethod(request);
    }

    public interface HomeTasks{
        String LOAD_MAIN = "TASK_LOAD_MAIN";
    }
}
