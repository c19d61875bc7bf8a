/*
 * Requests one page of a list with a GET to baseUrl plus "packet/index". The page number is the
 * only parameter, the caller's pager map travels on the request as extras, and the task id is
 * PACKET_LIST.
 */
package com.garnevex.wallet.api;

import java.util.Map;

import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;
import org.framework.http.core.HttpCallback;

public class PacketApi extends BaseApi {

    private String packetIndexUrl;

    @Override
    protected void initUrls() {
        packetIndexUrl = baseUrl + "packet/index";
    }

    public void loadPacketList(HttpCallback requestListener, int page, Map<String,Object> pager){
        HttpParams params = new HttpParams();
        // The page goes as decimal text, so 3 becomes "3". No range check is made, so 0 or a
        // negative page is sent as given.
        params.put("page", String.valueOf(page));
        HttpRequest request = newRequest(params);
        request.setUrl(packetIndexUrl);
        request.setMethod("GET");
        request.setCallback(requestListener);
        request.setTaskId(PacketTasks.PACKET_LIST);
        request.setExtras(pager);
        httpService.executeHttpMethod(request);
    }

    public interface PacketTasks{
        String PACKET_LIST         = "TASK_PACKET_LIST";
    }
}
