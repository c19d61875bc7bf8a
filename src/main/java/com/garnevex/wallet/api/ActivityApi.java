/*
 * Builds and dispatches the activity, ticket, share and gift-bag requests. initUrls, called from
 * the BaseApi constructor, fills the endpoint fields. Each public method packs its parameters into
 * HttpParams and passes them to newRequest for the signed headers. It then sets URL, method, task
 * id, callback and optional extras before handing the request to the shared HttpClient. Each
 * method tags its request with one of the TaskIds constants, and results reach the caller only
 * through the callback.
 */
package com.garnevex.wallet.api;

import com.garnevex.wallet.config.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.framework.http.core.HttpCallback;
import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;

public class ActivityApi extends BaseApi {

    public interface TaskIds {
        String ACTIVITY_INDEX_TASK = "TASK_ACTIVITY_INDEX";
        String ACTIVITY_JOIN_TASK = "TASK_ACTIVITY_JOIN";
        String TICKET_TASK = "TASK_TICKET";
        String JOIN_SHARE_TASK = "TASK_JOIN_SHARE";
        String JOIN_SHARE_CHANNEL_TASK = "TASK_JOIN_SHARE_CHANNEL";
        String JOIN_GITBAG_TASK = "TASK_JOIN_GITBAG";
    }

    /**
     * These fields have no initialisers. initUrls assigns them during the superclass constructor,
     * and an initialiser here would run afterwards and overwrite the value.
     */
    private String activityIndexUrl;
    private String activityTriggerUrl;
    private String ticketExchangeUrl;
    private String shareUrl;
    private String shareChannelUrl;
    private String gitBagUrl;

    @Override
    protected void initUrls() {
        activityIndexUrl = baseUrl + "activity/index";
        activityTriggerUrl = baseUrl + "activity/trigger";
        ticketExchangeUrl = baseUrl + "ticket/exchange";
        // shareUrl and gitBagUrl are taken whole from AppConfig; the other URLs are relative to
        // baseUrl.
        shareUrl = AppConfig.SHARE_TRIGGER_URL;
        shareChannelUrl = baseUrl + "shareChannel/share";
        gitBagUrl = AppConfig.GIFT_BAG_PLAY_URL;
    }

    public static final int TYPE_1 = 1, TYPE_2 = 2, TYPE_3 = 3, TYPE_4 = 4, TYPE_5 = 5;

    /**
     * page must be non-null because toString is called on it. No method is set, so HttpRequest's
     * default applies, and blocks is attached as the request's extras.
     */
    public void getActivityList(HttpCallback callback, Integer channelId,Integer page,
                                Map<String, Object> blocks) {
        HttpParams params = new HttpParams();
        params.put("page", page.toString());
        HttpRequest request = newRequest(params);
        request.setExtras(blocks);
        request.setCallback(callback);
        request.setTaskId(TaskIds.ACTIVITY_INDEX_TASK);
        request.setUrl(activityIndexUrl);
        httpService.executeHttpMethod(request);
    }

    public void joinActivity(HttpCallback callback, Integer activityId, Integer eventType, Integer eventId) {
        HttpParams params = new HttpParams();
        params.put("activityId", activityId.toString());
        // -1 means the value is not sent: joinActivity(cb, 12, -1, 5) sends activityId=12 and
        // eventId=5 only. eventType and eventId are unboxed for the comparison, so null throws
        // NullPointerException.
        if(eventType!=-1) {
            params.put("eventType", eventType.toString());
        }
        if(eventId!=-1) {
            params.put("eventId", eventId.toString());
        }
        // A fresh extras map holding activityId is attached in place of any caller data; in this
        // class only joinActivity builds its own extras.
        Map<String, Object> blocks = new HashMap<>();
        blocks.put("activityId", activityId);
        HttpRequest request = newRequest(params);
        request.setUrl(activityTriggerUrl);
        request.setMethod("POST");
        request.setTaskId(TaskIds.ACTIVITY_JOIN_TASK);
        request.setCallback(callback);
        request.setExtras(blocks);
        httpService.executeHttpMethod(request);
    }

    /**
     * Uses the same URL and task id as getTicket, and differs only by the ticketNo parameter, so
     * the task id alone does not tell the two responses apart.
     */
    public void exchangeTicket(HttpCallback callback, String ticketNo) {
        HttpParams params = new HttpParams();
        params.put("ticketNo", ticketNo);
        HttpRequest request = newRequest(params);
        request.setMethod("GET");
        request.setCallback(callback);
        request.setUrl(ticketExchangeUrl);
        request.setTaskId(TaskIds.TICKET_TASK);
        httpService.executeHttpMethod(request);
    }

    public void getTicket(HttpCallback callback) {
        HttpRequest request = newRequest(new HttpParams());
        request.setMethod("GET");
        request.setCallback(callback);
        request.setUrl(ticketExchangeUrl);
        request.setTaskId(TaskIds.TICKET_TASK);
        httpService.executeHttpMethod(request);
    }

    /**
     * joinShare and joinGitBag target absolute URLs from AppConfig, but they still go through
     * newRequest, so they carry the same signed headers as the relative endpoints.
     */
    public void joinShare(HttpCallback callback) {
        HttpRequest request = newRequest(new HttpParams());
        request.setMethod("GET");
        request.setCallback(callback);
        request.setUrl(shareUrl);
        request.setTaskId(TaskIds.JOIN_SHARE_TASK);
        httpService.executeHttpMethod(request);
    }

    public void joinShareChannel(HttpCallback callback, String shareId) {
        HttpParams params = new HttpParams();
        // The share id is sent under the parameter name scId.
        params.put("scId", shareId);
        HttpRequest request = newRequest(params);
        request.setMethod("GET");
        request.setCallback(callback);
        request.setUrl(shareChannelUrl);
        request.setTaskId(TaskIds.JOIN_SHARE_CHANNEL_TASK);
        httpService.executeHttpMethod(request);
    }

    public void joinGitBag(HttpCallback callback) {
        HttpRequest request = newRequest(new HttpParams());
        request.setMethod("GET");
        request.setCallback(callback);
        request.setUrl(gitBagUrl);
        request.setTaskId(TaskIds.JOIN_GITBAG_TASK);
        httpService.executeHttpMethod(request);
    }
}
