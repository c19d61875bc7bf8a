// Stands in for Umeng social SDK 4.x enum com.umeng.socialize.bean.SHARE_MEDIA; the SDK is not available.
package com.umeng.socialize.bean;

/**
 * The share and login platforms the app names.
 */
public enum SHARE_MEDIA {
    /**
     * Only seven of the SDK's platforms are declared here.
     */
    WEIXIN, WEIXIN_CIRCLE, SINA, TENCENT, SMS, QQ, QZONE
}
