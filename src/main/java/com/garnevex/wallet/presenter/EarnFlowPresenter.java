/*
 * Drives an activity list that is paged per channel, plus one-shot actions such as ticket, share,
 * join and gift bag, and turns each HTTP reply into a Message for the handler. List requests go
 * through refresh or loadMore, which are ignored while a request is pending. Each list request
 * carries type, action and page in an extras map that onResponse reads back. The first page of
 * each channel's list is stored raw in SharedPrefsCache, and loadCache replays it as if it were a
 * refresh. onResponse first maps the task id to an action constant, then maps that constant to the
 * message.what the handler sees.
 */
package com.garnevex.wallet.presenter;

import android.os.Bundle;
import android.os.Message;

import com.garnevex.wallet.api.ActivityApi;
import com.garnevex.wallet.cache.SharedPrefsCache;
import com.garnevex.wallet.dao.EarnFlowDao;
import com.garnevex.wallet.exception.WalletException;
import com.garnevex.wallet.model.LabelValue;
import com.garnevex.wallet.model.response.EarnFlowPage;
import com.garnevex.wallet.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.common.os.handler.HandlerCallback;
import org.json.JSONException;
import org.json.JSONObject;

public class EarnFlowPresenter extends BasePresenter {

    public static final String TAG = "EarnFlowPresenter";

    /**
     * Internal codes used only inside onResponse; they are not the values sent as message.what,
     * e.g. ACTION_SHARE_CHANNEL leads to what 6.
     */
    public static final int ACTION_ACTIVITY_JOIN = 1;
    public static final int ACTION_TICKET = 2;
    public static final int ACTION_SHARE = 3;
    public static final int ACTION_SHARE_CHANNEL = 4;
    public static final int ACTION_GIFT_BAG = 5;
    public static final int ACTION_EXTRA = 6;

    /**
     * Last list page loaded successfully, shared by all channels; a refresh on any channel resets
     * it to 1.
     */
    private int page = 1;
    /**
     * Guards refresh and loadMore; onResponse clears it for any task, including the one-shot
     * actions.
     */
    private boolean loading = false;
    private ActivityApi request;
    private SharedPrefsCache cache;

    public EarnFlowPresenter(HandlerCallback activity) {
        super(activity);
        request = new ActivityApi();
        cache = SharedPrefsCache.getInstance();
    }

    public void refresh(Integer channelID, Map<String, Object> extra) {
        if (!loading) {
            loading = true;
            // A map supplied by the caller is written to in place, so its type, action and page
            // keys are overwritten.
            if (extra == null) {
                extra = new HashMap<>();
            }
            extra.put("type", channelID);
            extra.put("action", "refresh");
            // The page is stored so that onResponse can tell first-page replies, which are cached,
            // from later ones.
            extra.put("page", 1);
            request.getActivityList(this, channelID, 1, extra);
        }
    }

    public void loadMore(Integer channelID, Map<String, Object> extra) {
        if (!loading) {
            loading = true;
            // nextPage is derived from the last confirmed page, e.g. 2 becomes 3; page itself
            // moves only when the reply arrives.
            int nextPage = page + 1;
            if (extra == null) {
                extra = new HashMap<>();
            }
            extra.put("type", channelID);
            extra.put("action", "loadMore");
            extra.put("page", nextPage);
            request.getActivityList(this, channelID, nextPage, extra);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadCache(Integer channelID) {
        try {
            // Same key format that onResponse writes, e.g. channelID 7 gives TASK_ACTIVITY_INDEX7.
            String key = "TASK_ACTIVITY_INDEX" + channelID;
            String cacheContent = cache.getString(key);
            // Nothing is sent when no entry exists, when the entry has no data object, or when it
            // fails to parse; a parse failure is only logged.
            if (cacheContent != null) {
                JSONObject json = new JSONObject(cacheContent).optJSONObject("data");
                if (json == null) return;
                EarnFlowPage earnFlowPage = new EarnFlowPage(json);
                Message message = obtainMessage();
                message.obj = earnFlowPage;
                // what 1 and the refresh action match a fresh list reply, so the handler replaces
                // its list; arg1 = 1 lets it tell cached data apart.
                message.what = 1;
                message.arg1 = 1; // loaded from cache
                Bundle bundle = new Bundle();
                bundle.putString("action", "refresh");
                message.setData(bundle);
                message.sendToTarget();
            }
        } catch (JSONException ex) {
            Logger.warn(TAG, "load cache error", ex);
        }
    }

    @Override
    public void onResponse(HttpResponse response, HttpRequest request) {
        String taskId = request.getTaskId();
        Message message = obtainMessage();
        Map<String, Object> requestMap = request.getExtras();
        try {
            loading = false;
            // The raw body is kept so the first list page can be cached as text and later reparsed
            // by loadCache.
            String content = response.getContent();
            final JSONObject json = response.getJson();
            checkResponse(json, request);
            saveUserInfo(json);
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                throw new RuntimeException("data cannot be null");
            }

            int action;
            // Task ids that match no case yield -1, which no case of the second switch handles, so
            // the message is sent with only what obtainMessage gave it.
            switch (taskId) {
                case "TASK_TICKET":
                    action = ACTION_TICKET;
                    break;
                case "TASK_JOIN_SHARE":
                    action = ACTION_SHARE;
                    break;
                case "TASK_JOIN_SHARE_CHANNEL":
                    action = ACTION_SHARE_CHANNEL;
                    break;
                case "TASK_ACTIVITY_JOIN":
                    action = ACTION_ACTIVITY_JOIN;
                    break;
                case "TASK_ACTIVITY_INDEX":
                    action = 0;
                    break;
                case "TASK_JOIN_GITBAG":
                    action = ACTION_GIFT_BAG;
                    break;
                default:
                    action = -1;
                    break;
            }

            switch (action) {
                case 0: // activity list
                    // All three values come from the extras set in refresh or loadMore, and the
                    // casts rely on those types.
                    Integer reqPage = (Integer) requestMap.get("page");
                    Integer channelID = (Integer) requestMap.get("type");
                    String reqAction = (String) requestMap.get("action");
                    String key = "TASK_ACTIVITY_INDEX" + channelID;
                    // reqPage is unboxed here; replies to loadMore pages never replace the cache.
                    if (reqPage == 1) { // only the first page is cached
                        cache.put(key, content);
                    }
                    if (reqAction.equals("refresh")) {
                        page = 1;
                    } else {
                        page++;
                    }
                    EarnFlowPage earnFlowPage = new EarnFlowPage(data);
                    message.obj = earnFlowPage;
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("action", reqAction);
                    message.setData(bundle);
                    break;
                case ACTION_ACTIVITY_JOIN:
                    // After a successful join, the local record for that activity is removed
                    // through EarnFlowDao, using the activityId carried in the request extras.
                    message.what = 2;
                    Integer activityId = (Integer) requestMap.get("activityId");
                    EarnFlowDao.deleteByActivityId(activityId);
                    break;
                case ACTION_TICKET:
                    message.what = 3;
                    // The ticket fields are read with opt accessors: creator becomes the label,
                    // activityName the value and coin the weight, with empty text or 0 when a
                    // field is absent.
                    JSONObject ticket = data.optJSONObject("ticket");
                    LabelValue flowTicket = new LabelValue();
                    String creator = ticket.optString("creator");
                    String ticketName = ticket.optString("activityName");
                    int count = ticket.optInt("coin");
                    Logger.error("LOG", "兑换流量券： " + creator + ", " + ticketName + ", " + count);
                    flowTicket.setLabel(creator);
                    flowTicket.setValue(ticketName);
                    flowTicket.setWeight(count);
                    message.obj = flowTicket;
                    break;
                case ACTION_SHARE:
                    message.what = 4;
                    String tips1 = "分享活动参与： coin=";
                    // The coin count travels in arg1 rather than obj, and is 0 if the field is
                    // absent.
                    message.arg1 = data.optInt("coin");
                    Logger.error("LOG", tips1 + message.arg1);
                    break;
                case ACTION_SHARE_CHANNEL:
                    message.what = 6;
                    String tips2 = "分享立减活动参与： sccId=";
                    // The sccId also travels in arg1, and is 0 if it is absent.
                    message.arg1 = data.optInt("sccId");
                    Logger.error("LOG", tips2 + message.arg1);
                    break;
                case ACTION_GIFT_BAG:
                    message.what = 5;
                    break;
            }
        } catch (WalletException ex) {
            Logger.warn(TAG, "APIException error", ex);
            message.what = ex.getCode();
            message.obj = ex.getMessage();
            // A 410 reply to a join also removes the local activity record, the same cleanup as a
            // successful join, while still reporting the error code.
            if (ex.getCode() == 410 && taskId.equals("TASK_ACTIVITY_JOIN")) {
                Integer activityId = (Integer) requestMap.get("activityId");
                EarnFlowDao.deleteByActivityId(activityId);
            }
        } catch (RuntimeException ex) {
            // Network failures and a missing data object both end up here as 9999.
            Logger.warn(TAG, "HttpException error", ex);
            message.what = 9999;
        } catch (JSONException ex) {
            Logger.warn(TAG, "JSON parse error", ex);
            message.what = 9999;
        }
        message.sendToTarget();
    }

    /**
     * These one-shot calls neither check nor set loading; their replies come back through
     * onResponse, keyed by task id.
     */
    public void exchangeTicket(String code) {
        request.exchangeTicket(this, code);
    }

    public void joinActivity(int activityId, int eventType, int eventId) {
        request.joinActivity(this, activityId, eventType, eventId);
    }

    public void getTicket() {
        request.getTicket(this);
    }

    public void joinShareChannel(String shareId) {
        request.joinShareChannel(this, shareId);
    }

    public void joinShare() {
        request.joinShare(this);
    }

    public void joinGitBag() {
        request.joinGitBag(this);
    }
}
