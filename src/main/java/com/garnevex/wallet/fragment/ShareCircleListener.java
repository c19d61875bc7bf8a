/*
 * Handles the share popup's WeChat Moments button. It builds the media object with
 * ShareHelper.createWeixinCircleContent from the packet's share content and posts it to
 * WEIXIN_CIRCLE. The post goes through PacketListFragment's shareService and activity, with a null
 * listener.
 */
package com.garnevex.wallet.fragment;

import android.view.View;

import com.garnevex.wallet.model.ShareContent;
import com.garnevex.wallet.util.ShareHelper;
import com.umeng.socialize.media.UMediaObject;

class ShareCircleListener implements View.OnClickListener {
    final PacketListFragment fragment;
    final ShareContent shareContent;

    ShareCircleListener(PacketListFragment fragment, ShareContent shareContent) {
        this.fragment = fragment;
        this.shareContent = shareContent;
    }

    @Override
    public void onClick(View v) {
        final UMediaObject mediaObject = ShareHelper.createWeixinCircleContent(fragment.activity, shareContent);
        ShareHelper.postShare(fragment.shareService, fragment.activity, com.umeng.socialize.bean.SHARE_MEDIA.WEIXIN_CIRCLE, mediaObject, null);
    }
}
