// Stands in for Umeng social SDK 4.x class com.umeng.socialize.weixin.media.CircleShareContent; the SDK is not available.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * WeChat Moments share content.
 */
public class CircleShareContent extends BaseShareContent {
}
