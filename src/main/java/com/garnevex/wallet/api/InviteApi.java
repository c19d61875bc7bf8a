/*
 * Handles the invite flow. completeInvite posts an invite code, getInviteInfo reads invite info
 * with no parameters, and getInviteList fetches one page of the invite list. Each goes through a
 * signed request from newRequest with its own task id.
 */
package com.garnevex.wallet.api;

import java.util.HashMap;
import java.util.Map;

import org.framework.http.core.HttpCallback;
import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;

public class InviteApi extends BaseApi {
    public interface TaskIds {
        String INVITE_COMPLETE_TASK = "TASK_INVITE_COMPLETE";
        String INVITE_LIST_TASK = "TASK_INVITE_LIST";
        String INVITE_INFO_TASK = "TASK_INVITE_INFO";
    }
    private String completeInviteUrl;
    private String inviteListUrl;
    private String inviteInfoUrl;

    @Override
    protected void initUrls() {
        completeInviteUrl = baseUrl + "user/completeInvite";
        inviteListUrl = baseUrl + "user/inviteList";
        inviteInfoUrl = baseUrl + "user/inviteInfo";
    }

    public void completeInvite(HttpCallback callback, String inviteCode) {
        HttpParams params = new HttpParams();
        // The code is sent as the POST parameter and is also placed in a fresh extras map attached
        // to the request.
        params.put("inviteCode", inviteCode);
        Map<String, Object> blocks = new HashMap<>();
        blocks.put("inviteCode", inviteCode);
        HttpRequest request = newRequest(params);
        request.setUrl(completeInviteUrl);
        request.setMethod("POST");
        request.setCallback(callback);
        request.setTaskId(TaskIds.INVITE_COMPLETE_TASK);
        request.setExtras(blocks);
        httpService.executeHttpMethod(request);
    }

    public void getInviteInfo(HttpCallback callback) {
        // With no parameters, the signature covers only timestamp, key and secret; no extras are
        // set.
        HttpRequest request = newRequest(new HttpParams());
        request.setUrl(inviteInfoUrl);
        request.setMethod("GET");
        request.setCallback(callback);
        request.setTaskId(TaskIds.INVITE_INFO_TASK);
        httpService.executeHttpMethod(request);
    }

    public void getInviteList(HttpCallback callback, int page,
                              Map<String, Object> blocks) {

        HttpParams params = new HttpParams();
        // page is a primitive int, so there is no null case; 3 is sent as "3".
        params.put("page", String.valueOf(page));
        HttpRequest request = newRequest(params);
        request.setUrl(inviteListUrl);
        request.setMethod("GET");
        request.setCallback(callback);
        request.setTaskId(TaskIds.INVITE_LIST_TASK);
        request.setExtras(blocks);
        httpService.executeHttpMethod(request);
    }
}
