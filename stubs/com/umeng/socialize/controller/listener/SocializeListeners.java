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
        /** onStart. */
        void a(SHARE_MEDIA platform);

        /** onError. */
        void a(SocializeException error, SHARE_MEDIA platform);

        /** onComplete; the bundle holds uid and access_token (access_key for Sina). */
        void a(Bundle value, SHARE_MEDIA platform);

        /** onCancel. */
        void b(SHARE_MEDIA platform);
    }

    /** getPlatformInfo result. status 200 means the info map is filled. */
    public interface UMDataListener {
        /** onStart. */
        void a();

        /** onComplete. */
        void a(int status, Map<String, Object> info);
    }

    /** deleteOauth result. */
    public interface SocializeClientListener {
        /** onStart. */
        void a();

        /** onComplete. */
        void a(int status, SocializeEntity entity);
    }
}
