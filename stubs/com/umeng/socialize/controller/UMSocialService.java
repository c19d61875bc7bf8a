// Stands in for Umeng social SDK 4.x interface com.umeng.socialize.controller.UMSocialService (a class here, made only by UMServiceFactory); the SDK is not available.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.Map;

/**
 * Share and login service of one descriptor. No platform is reachable: a share or a login is reported
 * cancelled, and user info is not available, unless a test has set the next result. Each listener gets
 * its start callback at once and its result later on the main looper, as the SDK delivers them.
 */
public class UMSocialService {
    /** The SDK's status codes: success, and cancelled by the user. */
    private static final int STATUS_OK = 200;
    private static final int STATUS_CANCEL = 40000;

    private static Integer nextShareCode;
    private static Bundle nextAuthResult;
    private static Integer nextInfoStatus;
    private static Map<String, Object> nextInfo;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SocializeEntity entity;
    private UMediaObject shareMedia;

    UMSocialService(String descriptor) {
        this.entity = new SocializeEntity(descriptor);
    }

    /** For tests only: the next postShare completes with this code (200 = shared). */
    public static void setNextShareResult(int eCode) {
        nextShareCode = eCode;
    }

    /** For tests only: the next login completes with this bundle (uid, access_token ...). */
    public static void setNextAuthResult(Bundle value) {
        nextAuthResult = value;
    }

    /** For tests only: the next user-info request completes with this status and info. */
    public static void setNextPlatformInfo(int status, Map<String, Object> info) {
        nextInfoStatus = status;
        nextInfo = info;
    }

    public void setShareMedia(UMediaObject media) {
        this.shareMedia = media;
    }

    public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
        // Nothing is posted to the platform, unlike the SDK. The test code is read and cleared
        // before onStart, so it applies to one share only.
        final int eCode = nextShareCode != null ? nextShareCode : STATUS_CANCEL;
        nextShareCode = null;
        listener.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, eCode, entity);
            }
        });
    }

    public SocializeConfig getConfig() {
        return SocializeConfig.getSocializeConfig();
    }

    /**
     * No platform login screen opens, unlike the SDK. onError is never called here; without a test
     * result the listener gets onCancel.
     */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
        final Bundle value = nextAuthResult;
        nextAuthResult = null;
        listener.onStart(platform);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (value != null) {
                    listener.onComplete(value, platform);
                } else {
                    listener.onCancel(platform);
                }
            }
        });
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
        final int status = nextInfoStatus != null ? nextInfoStatus : STATUS_CANCEL;
        final Map<String, Object> info = nextInfo;
        nextInfoStatus = null;
        nextInfo = null;
        listener.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(status, info);
            }
        });
    }

    /** There is no stored authorization, so it is gone at once. */
    public void deleteOauth(Context context, SHARE_MEDIA platform, final SocializeListeners.SocializeClientListener listener) {
        // Unlike the SDK, no stored token is removed and no server is asked, so 200 is always
        // reported.
        listener.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(STATUS_OK, entity);
            }
        });
    }
}
