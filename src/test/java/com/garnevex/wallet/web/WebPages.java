/*
 * Helpers shared by the web tests. TitledWebView makes every load report success to the web view
 * client and reads the title by fetching the page itself. exec calls the Cordova bridge's exec
 * method by reflection with a unique callback id, then waits until the page has been sent that
 * id's callback and returns the callback's arguments.
 */
package com.garnevex.wallet.web;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the web tests share: pages that load with their titles, and calling plugins as a page's script does. */
final class WebPages {
	/**
	 * Appended to the service name so every exec call gets a distinct callback id; it is static
	 * and grows across tests.
	 */
	private static int calls = 0;

	private WebPages() {
	}

	/** A web view whose pages load completely, with the title read from the page itself, as a browser does. */
	@Implements(WebView.class)
	public static class TitledWebView extends ShadowWebView {
		@Implementation
		@Override
		protected void loadUrl(String url, Map<String, String> headers) {
			// The success callbacks are fired before the load is recorded by the base shadow; the
			// other loadUrl does the same.
			performSuccessfulPageLoadClientCallbacks();
			super.loadUrl(url, headers);
		}

		@Implementation
		@Override
		protected void loadUrl(String url) {
			performSuccessfulPageLoadClientCallbacks();
			super.loadUrl(url);
		}

		@Implementation
		@Override
		protected String getTitle() {
			// Fetches the page again from its original URL. The first title is taken non-greedily,
			// and a title spanning lines doesn't match because "." excludes line breaks; any
			// failure, or no title, gives "".
			try (InputStream in = new URL(getOriginalUrl()).openStream()) {
				Matcher title = Pattern.compile("<title>(.*?)</title>")
						.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				return title.find() ? title.group(1) : "";
			} catch (Exception e) {
				return "";
			}
		}
	}

	static WebView web(Activity page) {
		return (WebView) page.findViewById(R.id.webview);
	}

	/**
	 * Calls cordova.exec(service, action, args) as the page's script does, through the _cordovaNative
	 * bridge, and returns the script the page's callback gets (cordova.callbackFromNative(...)).
	 */
	static String exec(Activity page, String service, String action, String args) throws Exception {
		ShadowWebView web = shadowOf(web(page));
		Object bridge = web.getJavascriptInterface("_cordovaNative");
		// The bridge class isn't known at compile time, so exec is found by reflection and made
		// accessible.
		Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
		exec.setAccessible(true);
		String id = service + (calls++);
		exec.invoke(bridge, service, action, id, args);
		String prefix = "cordova.callbackFromNative(\"" + id + "\",";
		// The wait's result is ignored; if the callback never arrives, the check below returns
		// null.
		Screens.await(() -> String.valueOf(web.getLastEvaluatedJavascript()).startsWith(prefix));
		String js = web.getLastEvaluatedJavascript();
		// Returns what follows the id: ok flag, status, arguments and keep flag, e.g.
		// true,1,["OK"],false);
		return js.startsWith(prefix) ? js.substring(prefix.length()) : null;
	}
}
