// Stands in for the app's in-house framework library (HTTP completion callback); the library itself is not available.
package org.framework.http.core;

import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;

/**
 * Called once per execution of a request, on the client's worker thread, on failure as well as on
 * success.
 */
public interface HttpCallback {

	void onResponse(HttpResponse response, HttpRequest request);
}
