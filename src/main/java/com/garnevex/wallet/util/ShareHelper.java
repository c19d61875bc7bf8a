/*
 * Builds per-platform share payloads for the Umeng social SDK and runs sharing from a
 * bottom-anchored dialog. showShareDialog registers the WeChat, WeChat Moments, SMS and Sina
 * handlers, shows the dialog and binds one ShareOptionClickListener to each option. A tap calls
 * shareToPlatform, which writes the current customer id into the ShareContent, picks a builder
 * through createMediaObject and passes the result to postShare. The outcome reaches the caller's
 * OnShareListener through ShareResultListener. Because shareToPlatform changes the ShareContent it
 * is given, passing the static shareData default alters that shared instance for later shares too.
 */
package com.garnevex.wallet.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.model.ShareContent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareHelper {

    /**
     * Default text, used as both the title and the body of shareData.
     */
    public static final String tipText = "流量不花钱，可以自己赚？--你所不知道的免费流量获取途径就在这~";
    /**
     * Process-wide default payload, filled once by the static block below; it stays mutable, and
     * shareToPlatform writes a customer id into it whenever it is the instance passed in.
     */
    public static ShareContent shareData = new ShareContent();
    static {
        shareData.setTitle(tipText);
        shareData.setContent(tipText);
        shareData.setImg(AppConfig.SHARE_ICON_URL);
        shareData.setUrl(AppConfig.PAGE_SHARE_URL);
    }

    /**
     * Dispatches on platform: WEIXIN, WEIXIN_CIRCLE, SINA, TENCENT and SMS use dedicated builders.
     * Any other platform, such as QQ or QZONE from the dialog, falls through to a plain UMImage.
     * Null shareData is checked first, so no builder is reached with it.
     */
    public static UMediaObject createMediaObject(final SHARE_MEDIA platform, final Activity activity, final ShareContent shareData) {
        UMediaObject mediaObject;
        if (shareData == null) {
            Logger.error("LOG", "share data can not be null.");
            // Null data still produces a non-null media object for postShare; the error is only
            // logged.
            mediaObject = new UMImage(activity, "");
        } else if (platform == SHARE_MEDIA.WEIXIN) {
            mediaObject = createWeixinContent(activity, shareData);
        } else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            mediaObject = createWeixinCircleContent(activity, shareData);
        } else if (platform == SHARE_MEDIA.SINA) {
            mediaObject = createSinaContent(activity, shareData);
        } else if (platform == SHARE_MEDIA.TENCENT) {
            mediaObject = createTencentWbContent(activity, shareData);
        } else if (platform == SHARE_MEDIA.SMS) {
            mediaObject = createSmsContent(shareData);
        } else {
            // This generic branch carries no body text, only the image, the title and the
            // customer-tagged URL.
            UMImage image = new UMImage(activity, shareData.getImg());
            image.setTitle(shareData.getTitle());
            image.setTargetUrl(shareData.getUrlWithCustomerId());
            mediaObject = image;
        }

        return mediaObject;
    }


    /**
     * This builder and the three after it share one pattern: copy title, body, image and target
     * URL into the platform type. On null input they log and return the empty object instead of
     * throwing.
     */
    public static UMediaObject createWeixinContent(Activity activity, ShareContent shareData) {
        WeiXinShareContent weixinContent = new WeiXinShareContent();

        if (shareData != null) {
            weixinContent.setTitle(shareData.getTitle());
            weixinContent.setShareContent(shareData.getContent());
            weixinContent.setShareImage(new UMImage(activity, shareData.getImg()));
            // 设置分享内容跳转URL
            weixinContent.setTargetUrl(shareData.getUrlWithCustomerId());
        } else {
            Logger.error("LOG", "share data cannot be null.");
        }

        return weixinContent;
    }

    public static UMediaObject createWeixinCircleContent(Activity activity, ShareContent shareData) {
        CircleShareContent circleMedia = new CircleShareContent();

        if (shareData != null) {
            circleMedia.setTitle(shareData.getTitle());
            circleMedia.setShareContent(shareData.getContent());
            circleMedia.setShareImage(new UMImage(activity, shareData.getImg()));
            circleMedia.setTargetUrl(shareData.getUrlWithCustomerId());
        } else {
            Logger.error("LOG", "share data cannot be null.");
        }

        return circleMedia;
    }

    public static UMediaObject createTencentWbContent(Activity activity, ShareContent shareData) {
        TencentWbShareContent tencentContent = new TencentWbShareContent();

        if (shareData != null) {
            tencentContent.setTitle(shareData.getTitle());
            tencentContent.setShareContent(shareData.getContent());
            tencentContent.setShareImage(new UMImage(activity, shareData.getImg()));
            tencentContent.setTargetUrl(shareData.getUrlWithCustomerId());
        } else {
            Logger.error("LOG", "share data cannot be null.");
        }

        return tencentContent;
    }

    public static UMediaObject createSinaContent(Activity activity, ShareContent shareData) {
        SinaShareContent sinaContent = new SinaShareContent();

        if (shareData != null) {
            sinaContent.setTitle(shareData.getTitle());
            sinaContent.setShareContent(shareData.getContent());
            sinaContent.setShareImage(new UMImage(activity, shareData.getImg()));
            sinaContent.setTargetUrl(shareData.getUrlWithCustomerId());
        } else {
            Logger.error("LOG", "share data cannot be null.");
        }

        return sinaContent;
    }

    /**
     * SMS gets no title or image here. The body is the content followed directly by the URL with
     * no separator, so content "C" and URL "U" give "CU".
     */
    public static UMediaObject createSmsContent(ShareContent shareData) {
        SmsShareContent smsMedia = new SmsShareContent();
        if (shareData != null) {
            smsMedia.setShareContent(shareData.getContent()+ shareData.getUrlWithCustomerId());
        } else {
            Logger.error("LOG", "share data cannot be null.");
        }

        return smsMedia;
    }

    /**
     * Order matters: the customer id is set before createMediaObject because every builder reads
     * getUrlWithCustomerId. shareData must be non-null, since setCustomerId runs before
     * createMediaObject's null check.
     */
    public static void shareToPlatform(final UMSocialService socialService, final Activity activity, final SHARE_MEDIA platform, ShareContent shareData, OnShareListener listener) {
        // attach the current customer id to the shared link
        UserUtils.getInstance().getCustomerId();
        shareData.setCustomerId(UserUtils.getInstance().getCustomerId());
        UMediaObject mediaObject = createMediaObject(platform, activity, shareData);
        postShare(socialService, activity, platform, mediaObject, listener);
    }

    /**
     * The media must be installed on the service before postShare. ShareResultListener adapts the
     * SDK result and tolerates a null listener.
     */
    public static void postShare(final UMSocialService socialService, Activity activity, SHARE_MEDIA platform, UMediaObject mediaObject, OnShareListener listener) {
        socialService.setShareMedia(mediaObject);
        socialService.postShare(activity, platform, new ShareResultListener(listener));
    }

    /**
     * On every call this registers the share handlers, then builds and shows a translucent bottom
     * dialog and wires its six options. Each option fixes its own platform, while all six share
     * shareData and listener.
     */
    public static void showShareDialog(final Activity activity, View parentFooterRightView, final ShareContent shareData, final OnShareListener listener) {
        new UMWXHandler(activity, "YOUR_WEIXIN_APP_ID",
                "YOUR_WEIXIN_APP_SECRET").addToSocialSDK();

        // The same WeChat credentials are registered a second time with setToCircle(true); this
        // handler serves WEIXIN_CIRCLE.
        UMWXHandler wxCircleHandler = new UMWXHandler(activity,
                "YOUR_WEIXIN_APP_ID",
                "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        new SmsHandler().addToSocialSDK();

        new SinaSsoHandler().addToSocialSDK();

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View dialogView = layoutInflater.inflate(R.layout.dialog_share_all, null);

        final Dialog shareDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        // Clicks on the inflated root view dismiss the dialog, and setCanceledOnTouchOutside below
        // also cancels it on outside touches.
        dialogView.setOnClickListener(new DismissClickListener(shareDialog));

        // dimAmount 0.6 darkens the activity behind the dialog to 60%; FLAG_DIM_BEHIND is what
        // makes the dim apply.
        WindowManager.LayoutParams lp = shareDialog.getWindow().getAttributes();
        lp.dimAmount = 0.6f;
        shareDialog.getWindow().setAttributes(lp);
        shareDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.setContentView(dialogView);
        shareDialog.getWindow().setGravity(Gravity.BOTTOM);
        shareDialog.getWindow().setWindowAnimations(R.style.AnimBottom);

        shareDialog.show();

        // Each ID must exist in dialog_share_all as a LinearLayout, or the cast or
        // setOnClickListener fails.
        LinearLayout shareWeixin = (LinearLayout) dialogView.findViewById(R.id.dialog_share_weixin);
        LinearLayout shareCircle = (LinearLayout) dialogView.findViewById(R.id.dialog_share_circle);
        LinearLayout shareQQ = (LinearLayout) dialogView.findViewById(R.id.dialog_share_qq);
        LinearLayout shareQzone = (LinearLayout) dialogView.findViewById(R.id.dialog_share_qzone);
        LinearLayout shareSina = (LinearLayout) dialogView.findViewById(R.id.dialog_share_sina);
        LinearLayout shareSms = (LinearLayout) dialogView.findViewById(R.id.dialog_share_sms);

        shareWeixin.setOnClickListener(new ShareOptionClickListener(SHARE_MEDIA.WEIXIN, shareData, activity, listener));
        shareCircle.setOnClickListener(new ShareOptionClickListener(SHARE_MEDIA.WEIXIN_CIRCLE, shareData, activity, listener));
        shareQQ.setOnClickListener(new ShareOptionClickListener(SHARE_MEDIA.QQ, shareData, activity, listener));
        shareQzone.setOnClickListener(new ShareOptionClickListener(SHARE_MEDIA.QZONE, shareData, activity, listener));
        shareSina.setOnClickListener(new ShareOptionClickListener(SHARE_MEDIA.SINA, shareData, activity, listener));
        shareSms.setOnClickListener(new ShareOptionClickListener(SHARE_MEDIA.SMS, shareData, activity, listener));

        RelativeLayout parentDialog = (RelativeLayout) dialogView.findViewById(R.id.dialog_share_parent);
    }

    /**
     * Binds one platform to one tap. The UMSocialService is fetched under "com.umeng.share" when
     * the listener is constructed and is reused for every tap on that option.
     */
    public static class ShareOptionClickListener implements View.OnClickListener {
        private final UMSocialService socialService = UMServiceFactory.getUMSocialService("com.umeng.share");
        private SHARE_MEDIA shareMedia;
        private ShareContent shareData;
        private Activity activity;
        private OnShareListener listener;

        public ShareOptionClickListener(SHARE_MEDIA shareMedia, ShareContent shareData, Activity activity, OnShareListener listener) {
            this.shareMedia = shareMedia;
            this.shareData = shareData;
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onClick(View view) {
            shareToPlatform(this.socialService, this.activity, this.shareMedia, this.shareData, this.listener);
        }

    }

    /**
     * Caller callback. It receives RESULT_SUCCESS (0) or RESULT_FAILURE (1) together with the
     * platform the share was posted to.
     */
    public interface OnShareListener {
        int RESULT_SUCCESS = 0;
        int RESULT_FAILURE = 1;

        void onShared(int result, SHARE_MEDIA platform);
    }

    /**
     * Opens an SMS composer addressed to targetPhone with smsBody prefilled. It is started through
     * the fragment, so the result arrives in the fragment's onActivityResult under requestCode. A
     * null targetPhone becomes the text "null" in the URI.
     */
    public static void sendSms(Fragment fragment, int requestCode, String smsBody, String targetPhone) {
        // 构造短信内容  
        Uri uri = Uri.parse("smsto:" + targetPhone);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", smsBody);
        fragment.startActivityForResult(intent, requestCode);
    }
}
