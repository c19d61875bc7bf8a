// Stands in for Umeng social SDK 4.x class com.umeng.socialize.weixin.media.WeiXinShareContent; the SDK is not available.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/**
 * WeChat share content.
 */
public class WeiXinShareContent extends BaseShareContent {
}
