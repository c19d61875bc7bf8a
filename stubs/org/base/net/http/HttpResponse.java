// Stands in for the app's in-house framework library (HTTP response object); the library itself is not available.
package org.base.net.http;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The buffered result of one request. {@link #isFailed()} is true on an I/O error or a status outside
 * 2xx; the body (if any) is kept whole, so every accessor can be called in any order and more than once.
 */
public class HttpResponse {

	private final boolean failed;
	private final byte[] bytes;

	HttpResponse(boolean failed, byte[] bytes) {
		this.failed = failed;
		this.bytes = bytes;
	}

	public boolean isFailed() {
		return failed;
	}

	public byte[] getBytes() {
		return bytes;
	}

	/**
	 * The body as UTF-8 text, or null when no body was received.
	 */
	public String getContent() {
		if (bytes == null) {
			return null;
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/**
	 * Parses the body; throws when there is no body or it is not a JSON object.
	 */
	public JSONObject getJson() throws JSONException {
		String content = getContent();
		if (content == null) {
			throw new JSONException("no response body");
		}
		return new JSONObject(content);
	}
}
