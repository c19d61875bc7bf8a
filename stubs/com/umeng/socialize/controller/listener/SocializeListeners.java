// Stands in for Umeng social SDK 4.x class com.umeng.socialize.controller.listener.SocializeListeners (its nested listener interfaces); the SDK is not available.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

import java.util.Map;

/**
 * Result listeners of UMSocialService calls.
 */
public class SocializeListeners {

    /** postShare result. eCode 200 means shared. */
    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity);
    }

    /** doOauthVerify result. */
    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onError(SocializeException error, SHARE_MEDIA platform);

        /** The bundle holds uid and access_token (access_key for Sina). */
        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    /** getPlatformInfo result. status 200 means the info map is filled. */
    public interface UMDataListener {
        void onStart();

        void onComplete(int status, Map<String, Object> info);
    }

    /** deleteOauth result. */
    public interface SocializeClientListener {
        void onStart();

        void onComplete(int status, SocializeEntity entity);
    }
}
