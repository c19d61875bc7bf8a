// Stands in for the app's in-house framework library (request parameter bag); the library itself is not available.
package org.framework.http.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Parameters of one request. Keys keep the order they were put in; that order is the order of the
 * signature string and of the parameters on the wire. A value is a String or a java.io.File, or null.
 */
public class HttpParams {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public HttpParams() {
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public Set<String> keySet() {
		return values.keySet();
	}
}
