// Stands in for the app's in-house framework library (HTTP request object); the library itself is not available.
package org.base.net.http;

import java.util.LinkedHashMap;
import java.util.Map;

import org.framework.http.core.HttpCallback;
import org.framework.http.core.HttpParams;

/**
 * One request for {@link HttpClient#executeHttpMethod(HttpRequest)}. The task id and the extras stay on
 * the client side: they are never sent and come back unchanged with the request in the callback.
 */
public class HttpRequest {

	private String url;
	private String method = "GET";
	private HttpParams params = new HttpParams();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private String taskId;
	private HttpCallback callback;
	private Map<String, Object> extras;

	public HttpRequest() {
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getMethod() {
		return method;
	}

	public void setParams(HttpParams params) {
		this.params = params;
	}

	public HttpParams getParams() {
		return params;
	}

	/**
	 * Sets a header; a header of the same name set before is replaced.
	 */
	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setCallback(HttpCallback callback) {
		this.callback = callback;
	}

	public HttpCallback getCallback() {
		return callback;
	}

	public void setExtras(Map<String, Object> extras) {
		this.extras = extras;
	}

	public Map<String, Object> getExtras() {
		return extras;
	}
}
