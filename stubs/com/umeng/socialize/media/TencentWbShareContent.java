// Stands in for Umeng social SDK 4.x class com.umeng.socialize.media.TencentWbShareContent; the SDK is not available.
package com.umeng.socialize.media;

/**
 * Tencent Weibo share content.
 */
public class TencentWbShareContent extends BaseShareContent {
}
