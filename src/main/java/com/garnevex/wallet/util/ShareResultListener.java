/*
 * Adapts the Umeng SDK post callback to ShareHelper.OnShareListener. onComplete reports
 * RESULT_SUCCESS only when eCode is 200 and RESULT_FAILURE for every other code, passing the
 * platform through. A null listener is skipped silently, and onStart does nothing.
 */
package com.garnevex.wallet.util;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

final class ShareResultListener implements SocializeListeners.SnsPostListener {

    final ShareHelper.OnShareListener listener;

    ShareResultListener(ShareHelper.OnShareListener listener) {
        this.listener = listener;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
        if (eCode == 200) {
            if (listener != null) {
                listener.onShared(ShareHelper.OnShareListener.RESULT_SUCCESS, platform);
            }
        } else {
            if (listener != null) {
                listener.onShared(ShareHelper.OnShareListener.RESULT_FAILURE, platform);
            }
        }
    }

}
