// Stands in for Umeng social SDK 4.x class com.umeng.socialize.media.SinaShareContent; the SDK is not available.
package com.umeng.socialize.media;

/**
 * Sina Weibo share content.
 */
public class SinaShareContent extends BaseShareContent {
}
