/*
 * Handles the confirm button of GiftFragment's gift dialog and carries that dialog's phone and
 * amount. It stores a progress dialog on the fragment for handleMessage to dismiss, then starts
 * the gift request.
 */
package com.garnevex.wallet.fragment;

import android.content.DialogInterface;

import com.garnevex.wallet.util.ViewUtils;

class SendGiftListener implements DialogInterface.OnClickListener{
    
    final GiftFragment owner;
    final String phone;
    final String flow;

    SendGiftListener(GiftFragment owner, String phone, String flow) {
        this.owner = owner;
        this.phone = phone;
        this.flow = flow;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        // 显示加载对话框，然后发送赠送请求
        owner.progressDialog  = ViewUtils.showProgressDialog(owner.activity, null, "正在赠送，请稍候...");
        owner.giftPresenter.sendGift(phone, flow, null);
    }

}
