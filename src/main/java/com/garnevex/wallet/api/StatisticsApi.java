/*
 * Sends one statistics record as a POST, copying eight fields of a StatisticsModel into form
 * parameters. Unlike the other APIs, it creates the HttpRequest directly and sets the params
 * itself instead of going through newRequest. The task id is the model's own id, not the
 * StatisticsTasks constant.
 */
package com.garnevex.wallet.api;

import com.garnevex.wallet.model.db.StatisticsModel;

import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;
import org.framework.http.core.HttpCallback;

public class StatisticsApi extends BaseApi {

    /**
     * Initialised to a path, but initUrls replaces this value with the text of baseUrl.
     */
    private String logUrl = "record/log";

    @Override
    protected void initUrls() {
        logUrl = "" + baseUrl;
    }

    public void logStatistics(HttpCallback requestListener, StatisticsModel model){
        HttpParams params = new HttpParams();

        params.put("market",model.getMarket());
        params.put("deviceUUID",model.getDeviceUUID());
        params.put("key",model.getKey());
        params.put("params",model.getParams());
        // customerId, action and count are turned into text with toString, so each must be
        // non-null or the call throws. The other five values go in as returned.
        params.put("customerId",model.getCustomerId().toString());
        params.put("action",model.getAction().toString());
        params.put("event",model.getEventName());
        params.put("count",model.getCount().toString());

        // Built with new HttpRequest(), so whatever newRequest would add to a request is not
        // applied here.
        HttpRequest request = new HttpRequest();
        request.setParams(params);
        request.setUrl(baseUrl + logUrl);
        // The model id in text, so id 42 gives task id "42".
        request.setTaskId(model.getId() + "");
        request.setMethod("POST");
        request.setCallback(requestListener);
        httpService.executeHttpMethod(request);
    }

    public interface StatisticsTasks{
        String STATISTICS = "TASK_STATISTICS";
    }
}
