/*
 * Loads the home page through HomeApi and caches the whole raw reply under the fixed key
 * "TASK_LOAD_MAIN". It copies the coin total and the page URLs into userManager, then sends a
 * HomeData as TYPE_LOAD. loadMainFromCache rebuilds the same message from that cache with arg1 set
 * to 1. A WalletException code becomes msg.what, and other failures become 9999.
 */
package com.garnevex.wallet.presenter;

import android.os.Message;

import com.garnevex.wallet.api.HomeApi;
import com.garnevex.wallet.cache.SharedPrefsCache;
import com.garnevex.wallet.exception.WalletException;
import com.garnevex.wallet.model.response.HomeData;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.PhoneUtils;
import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.common.os.handler.HandlerCallback;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPresenter extends BasePresenter {

    public final static int TYPE_LOAD = 1;
    public final static int TYPE_REFRESH = 2;

    private final static String LOG_TAG = "MainPresenter";

    private HomeApi mainRequest;
    private SharedPrefsCache cache;

    public MainPresenter(HandlerCallback listener) {
        super(listener);
        mainRequest = new HomeApi();
        cache = SharedPrefsCache.getInstance();
    }

    public void requestMain() {
        mainRequest.loadMainPage(null, this);
    }

    public void loadMainFromCache() {
        String key = "TASK_LOAD_MAIN";
        String cacheContent = cache.getString(key);
        if (null != cacheContent) {
            try {
                // The cached body is the full reply, and only its data object is used. A malformed
                // entry is logged and sends no message.
                JSONObject jsonObj = (new JSONObject(cacheContent)).optJSONObject("data");
                if (null != jsonObj) {
                    HomeData mainHeadData = new HomeData(jsonObj);
                    Message msg = obtainMessage();
                    msg.what = TYPE_LOAD;
                    msg.obj = mainHeadData;
                    // onResponse leaves arg1 unset, so 1 marks a copy read from the cache.
                    msg.arg1 = 1;
                    msg.sendToTarget();
                }
            } catch (JSONException e) {
                Logger.error(LOG_TAG, "get cache from json exception", e);
            }
        }
    }

    @Override
    public void onResponse(HttpResponse response, HttpRequest request) {
        Message msg = obtainMessage();

        String taskId = request.getTaskId();

        try {
            String content = response.getContent();

            JSONObject contentJson = response.getJson();

            checkResponse(contentJson, request);

            saveUserInfo(contentJson);


            JSONObject data = contentJson.optJSONObject("data");
            // Runs before the task id test, so a reply without data sends 9999 whatever the task.
            if (null == data) throw new RuntimeException("JSON data can't be null");

            // Any other task id sends a message whose what and obj were never set here.
            if (taskId.equals("TASK_LOAD_MAIN")) {
                //金币总额
                cache.put("TASK_LOAD_MAIN", content); //加入cache缓存
                HomeData mainHeadData = new HomeData(data);
                Integer coinCount = mainHeadData.getCoinCount();
                userManager.setCoinTotal(coinCount);
                //链接处理
                String signinUrl = data.optString("signinUrl");
                // These stored URLs are overwritten only by non-blank values, so a reply that
                // omits one keeps the earlier value. shakeUrl below is written even when it is
                // empty.
                if (!PhoneUtils.isBlank(signinUrl)) userManager.setUrlSignin(signinUrl);
                String feedbackUrl = data.optString("feedbackUrl");
                if (!PhoneUtils.isBlank(feedbackUrl)) userManager.setUrlFeedback(feedbackUrl);
                String launchUrl = data.optString("launchUrl");
                if (!PhoneUtils.isBlank(launchUrl)) userManager.setUrlLaunch(launchUrl);
                String billUrl = data.optString("hfUrl");
                if (!PhoneUtils.isBlank(billUrl)) userManager.setUrlBill(billUrl);
                String flowFragUrl = data.optString("chipUrl");
                if (!PhoneUtils.isBlank(flowFragUrl)) userManager.setUrlFlowFragment(flowFragUrl);
                String shakeUrl = data.optString("shakeUrl");
                userManager.setUrlShake(shakeUrl);
                Logger.debug("LOG", "首页地址：签到->" + signinUrl + "， 意见反馈->" + feedbackUrl);
                msg.what = TYPE_LOAD;
                msg.obj = mainHeadData;
            }
        } catch (WalletException e) {
            Logger.error(LOG_TAG, "APIException", e);
            // Only the code is passed on; unlike in InvitePresenter, the exception message is not
            // put in obj.
            msg.what = e.getCode();
        } catch (RuntimeException e) {
            Logger.error(LOG_TAG, "Network error", e);
            msg.what = 9999;
        } catch (JSONException e) {
            Logger.error(LOG_TAG, "JSON Parser Error", e);
            msg.what = 9999;
        }
        msg.sendToTarget();
    }
}
