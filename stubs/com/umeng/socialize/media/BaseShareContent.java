// Stands in for Umeng social SDK 4.x class com.umeng.socialize.media.BaseShareContent; the SDK is not available.
package com.umeng.socialize.media;

/**
 * Share content of one platform: title, text, image and link.
 */
public abstract class BaseShareContent implements UMediaObject {
    /**
     * Nothing here reads these fields, unlike the SDK, which builds the post from them.
     */
    private String title;
    private String shareContent;
    private UMImage shareImage;
    private String targetUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareImage(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
