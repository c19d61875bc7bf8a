// Stands in for Umeng social SDK 4.x class com.umeng.socialize.media.UMImage; the SDK is not available.
package com.umeng.socialize.media;

import android.content.Context;

/**
 * An image to share, by URL, with an optional title and link.
 */
public class UMImage implements UMediaObject {
    private final String imageUrl;
    private String title;
    private String targetUrl;

    /**
     * Only the URL is kept and the context is ignored, unlike the SDK, which also loads the image.
     */
    public UMImage(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
