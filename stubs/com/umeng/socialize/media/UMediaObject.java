// Stands in for Umeng social SDK 4.x interface com.umeng.socialize.media.UMediaObject; the SDK is not available.
package com.umeng.socialize.media;

/**
 * Anything that can be shared: an image or a platform's share content.
 */
public interface UMediaObject {
}
