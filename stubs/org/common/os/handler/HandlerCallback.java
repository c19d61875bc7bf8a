// Stands in for the app's in-house framework library (UI message callback); the library itself is not available.
package org.common.os.handler;

import android.os.Message;

/**
 * Receives, on the main thread, the messages a presenter sends.
 */
public interface HandlerCallback {

	void handleMessage(Message msg);
}
