// Stands in for Umeng social SDK 4.x class com.umeng.socialize.media.BaseShareContent; the SDK is not available.
package com.umeng.socialize.media;

/**
 * Share content of one platform: title, text, image and link.
 */
public abstract class BaseShareContent implements UMediaObject {
    private String title;
    private String shareContent;
    private UMImage shareImage;
    private String targetUrl;

    /** setTitle(String). */
    public void a(String title) {
        this.title = title;
    }

    /** setShareContent(String). */
    public void d(String shareContent) {
        this.shareContent = shareContent;
    }

    /** setShareImage(UMImage). */
    public void a(UMImage shareImage) {
        this.shareImage = shareImage;
    }

    /** setTargetUrl(String). */
    public void b(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
