// Stands in for the app's in-house framework library (presenter base class); the library itself is not available.
package org.base.mvp.presenter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.common.os.handler.HandlerCallback;
import org.framework.http.core.HttpCallback;

/**
 * Base of the presenters: it is the HTTP callback of the requests it starts, and the messages it
 * obtains are delivered to its listener's handleMessage on the main looper, from whatever thread they
 * are sent.
 */
public abstract class AbstractPresenter implements HttpCallback {

	private final HandlerCallback listener;
	private final Handler handler;

	public AbstractPresenter(HandlerCallback listener) {
		this.listener = listener;
		this.handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				AbstractPresenter.this.listener.handleMessage(msg);
			}
		};
	}

	/**
	 * A message whose target delivers it to the listener; fill it and call sendToTarget().
	 */
	protected Message obtainMessage() {
		return handler.obtainMessage();
	}

	@Override
	public abstract void onResponse(HttpResponse response, HttpRequest request);
}
