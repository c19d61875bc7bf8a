package com.garnevex.wallet.api;

import java.util.Map;

import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;
import org.framework.http.core.HttpCallback;

/**
 * Client for the home screen index endpoint. The caller's tag map is attached to the request
 * unchanged.
 */
public class HomeApi extends BaseApi {
    private String indexUrl;

    @Override
    protected void initUrls() {
        indexUrl = baseUrl + "default/index";
    }

    public void loadMainPage(Map<String,Object> tag, HttpCallback resultListener){
        HttpRequest params = newRequest(new HttpParams());
        params.setExtras(tag);
        params.setCallback(resultListener);
        // A distinct task id lets a listener shared by several calls tell this result apart.
        params.setTaskId(HomeTasks.LOAD_MAIN);
        params.setUrl(indexUrl);
        params.setMethod("GET");
        httpService.executeHttpMethod(params);
    }

    public interface HomeTasks{
        String LOAD_MAIN = "TASK_LOAD_MAIN";
    }
}
