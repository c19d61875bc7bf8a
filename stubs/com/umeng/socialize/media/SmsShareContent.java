// Stands in for Umeng social SDK 4.x class com.umeng.socialize.media.SmsShareContent; the SDK is not available.
package com.umeng.socialize.media;

/**
 * SMS share content.
 */
public class SmsShareContent extends BaseShareContent {
}
