/*
 * Robolectric tests of WebViewActivity: loading with the page's title, going back through history,
 * showing an error view and reloading, routing app links from inside a page, and loading the app's
 * own pages with signed headers. They also cover offering to save an image on long press. Pages
 * come from the in-process server, and TitledWebView makes each load complete.
 */
package com.garnevex.wallet.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.garnevex.wallet.R;
import com.garnevex.wallet.Screens;
import com.garnevex.wallet.module.web.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import walletserver.State;
import walletserver.WalletServer;

/** Browsing web pages inside the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPages.TitledWebView.class)
public class WebViewTest {

	@Before
	public void setUp() {
		Screens.server();
	}

	@Test
	public void aLinkOpensThePageWithItsTitleAndBackGoesThroughItsHistory() {
		Activity page = Screens.route(WalletServer.page("help"));
		assertTrue(page instanceof WebViewActivity);
		assertEquals(WalletServer.page("help"), shadowOf(WebPages.web(page)).getLastLoadedUrl());
		// The title comes from the page's own title tag, read by TitledWebView.
		assertTrue(Screens.text(page).contains("help"));

		ShadowWebView web = shadowOf(WebPages.web(page));
		// While the view can go back, back steps through its history; once it can't, back finishes
		// the page.
		web.setCanGoBack(true);
		page.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(page.isFinishing());
		web.setCanGoBack(false);
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void aFailedPageShowsTheErrorViewAndReloadLoadsItAgain_aFailedImageDoesNot() {
		String url = WalletServer.page("shake");
		Activity page = Screens.route(url);
		WebView view = WebPages.web(page);
		WebViewClient client = shadowOf(view).getWebViewClient();
		View error = page.findViewById(R.id.error_view);

		// A failed image, which isn't the page's URL, leaves the error view hidden.
		client.onReceivedError(view, -2, "net::ERR", Screens.server() + "/img/a.png");
		assertEquals(View.GONE, error.getVisibility());
		// A failure of the page itself shows the error view.
		client.onReceivedError(view, -2, "net::ERR", url);
		assertEquals(View.VISIBLE, error.getVisibility());

		// Loading another URL first makes sure the last loaded URL after reload comes from the
		// reload.
		view.loadUrl("about:blank");
		page.findViewById(R.id.tv_reload).performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
	}

	@Test
	public void linksInAPage_appRoutesOpenScreens_ownPagesLoadSigned() {
		State.User user = Screens.logIn(0);
		Activity page = Screens.route(WalletServer.page("launch"));
		WebView view = WebPages.web(page);
		WebViewClient client = shadowOf(view).getWebViewClient();

		// App-scheme links are consumed and start an activity with the link as its data.
		assertTrue(client.shouldOverrideUrlLoading(view, "com.garnevex.wallet://detail/exchangeList"));
		assertEquals(Uri.parse("com.garnevex.wallet://detail/exchangeList"),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

		// The app's own pages are loaded by the activity itself, with the user's token and a
		// signature as headers.
		assertTrue(client.shouldOverrideUrlLoading(view, WalletServer.page("chip") + "?a=1"));
		assertEquals(WalletServer.page("chip") + "?a=1", shadowOf(view).getLastLoadedUrl());
		assertEquals(user.token, shadowOf(view).getLastAdditionalHttpHeaders().get("X-Wallet-Token"));
		assertNotNull(shadowOf(view).getLastAdditionalHttpHeaders().get("X-Wallet-Sign"));
	}

	@Test
	public void longPressOnAnImageOffersToSaveIt_onTextNothing() {
		Activity page = Screens.route(WalletServer.page("hot1"));
		WebView view = WebPages.web(page);

		ContextMenuBuilder menu = new ContextMenuBuilder(page);
		// Long-pressing text builds no menu.
		shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.EDIT_TEXT_TYPE, ""));
		view.createContextMenu(menu);
		assertEquals(0, menu.size());

		menu = new ContextMenuBuilder(page);
		// An image hit offers one item, which saves the image into the external media store.
		shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
				Screens.server() + "/img/hot1.png"));
		view.createContextMenu(menu);
		assertEquals(1, menu.size());
		assertEquals("提示", String.valueOf(menu.getHeaderTitle()));
		assertEquals("保存到手机", String.valueOf(menu.getItem(0).getTitle()));
		assertTrue(menu.performItemAction(menu.getItem(0), 0));
		assertTrue(Screens.await(() -> "已保存到手机".equals(Screens.toast())));
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(page.getContentResolver()).getInsertStatements().get(0).getUri());
	}
}
