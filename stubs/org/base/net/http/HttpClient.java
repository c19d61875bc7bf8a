// Stands in for the app's in-house framework library (request executor); the library itself is not available.
package org.base.net.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.framework.http.core.HttpCallback;
import org.framework.http.core.HttpParams;

/**
 * Runs requests over HttpURLConnection on worker threads. {@link #executeHttpMethod(HttpRequest)}
 * returns at once; when the request is done its callback gets the response exactly once, on the worker
 * thread.
 */
public class HttpClient {

	private static HttpClient instance;

	private final ExecutorService executor;

	private HttpClient() {
		final AtomicInteger count = new AtomicInteger();
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable runnable) {
				Thread thread = new Thread(runnable, "HttpClient-" + count.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			}
		});
	}

	public static synchronized HttpClient getInstance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	public void executeHttpMethod(final HttpRequest request) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				HttpResponse response = perform(request);
				HttpCallback callback = request.getCallback();
				if (callback != null) {
					callback.onResponse(response, request);
				}
			}
		});
	}

	private HttpResponse perform(HttpRequest request) {
		HttpURLConnection connection = null;
		try {
			String method = request.getMethod() == null ? "GET" : request.getMethod();
			HttpParams params = request.getParams();
			boolean isGet = "GET".equalsIgnoreCase(method);
			String url = request.getUrl();
			if (isGet) {
				String query = encodeForm(params);
				if (query.length() > 0) {
					url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
				}
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method.toUpperCase());
			for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
				if (header.getValue() != null) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			if (!isGet) {
				writeBody(connection, params);
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] body = in == null ? null : readAll(in);
			return new HttpResponse(status < 200 || status > 299, body);
		} catch (IOException e) {
			return new HttpResponse(true, null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static void writeBody(HttpURLConnection connection, HttpParams params) throws IOException {
		boolean multipart = false;
		if (params != null) {
			for (String key : params.keySet()) {
				if (params.get(key) instanceof File) {
					multipart = true;
				}
			}
		}
		connection.setDoOutput(true);
		if (!multipart) {
			byte[] body = encodeForm(params).getBytes(StandardCharsets.UTF_8);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			return;
		}
		String boundary = "----HttpClient" + UUID.randomUUID().toString().replace("-", "");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		connection.setChunkedStreamingMode(0);
		OutputStream out = connection.getOutputStream();
		try {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value == null) {
					continue;
				}
				StringBuilder head = new StringBuilder();
				head.append("--").append(boundary).append("\r\n");
				if (value instanceof File) {
					File file = (File) value;
					head.append("Content-Disposition: form-data; name=\"").append(key)
							.append("\"; filename=\"").append(file.getName()).append("\"\r\n");
					head.append("Content-Type: application/octet-stream\r\n\r\n");
					out.write(head.toString().getBytes(StandardCharsets.UTF_8));
					InputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
					}
				} else {
					head.append("Content-Disposition: form-data; name=\"").append(key).append("\"\r\n");
					head.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
					head.append(value.toString());
					out.write(head.toString().getBytes(StandardCharsets.UTF_8));
				}
				out.write("\r\n".getBytes(StandardCharsets.UTF_8));
			}
			out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}

	/**
	 * k=v pairs joined by '&', URL-encoded as UTF-8, in the params' key order; null values are left out.
	 */
	private static String encodeForm(HttpParams params) throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value == null) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append('&');
			}
			builder.append(URLEncoder.encode(key, "UTF-8"));
			builder.append('=');
			builder.append(URLEncoder.encode(value.toString(), "UTF-8"));
		}
		return builder.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
