package com.garnevex.wallet.api;

import java.util.Map;

import org.http.client.core.HttpRequest;
import org.http.client.core.RequestParams;
import org.http.client.core.ResultListener;

public class PacketApi extends BaseApi {

    private String packetIndexUrl;

    @Override
    protected void initUrls() {
        packetIndexUrl = baseUrl + "packet/index";
    }

    /**
     * Requests one page of the packet list. page is sent as a decimal string, so 3 becomes "3",
     * and pager goes along as the request tag.
     */
    public void loadPacketList(ResultListener requestListener, int page, Map<String,Object> pager){
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        HttpRequest request = newRequest(params);
        request.setUrl(packetIndexUrl);
        request.setMethod("GET");
        request.setListener(requestListener);
        request.setTaskId(PacketTasks.PACKET_LIST);
        request.setTag(pager);
        httpService.executeHttpMethod(request);
    }

    public interface PacketTasks{
        String PACKET_LIST         = "TASK_PACKET_LIST";
    }
}
