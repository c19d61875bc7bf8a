/*
 * Holds the app's constants: server, API and page addresses, unit factors, two lookup tables and a
 * shared proxy state. HOST is read from the system property once, when the class initialises.
 * Every address constant is concatenated from it at that moment, so setting "wallet.host" later
 * changes none of them. The static block fills the two maps, and they stay open to writes from
 * anywhere, as do the fields of the single State instance.
 */
package com.garnevex.wallet.config;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's addresses and fixed values. Every address is derived from HOST, the one setting,
 * read from the system property "wallet.host".
 */
public final class AppConfig {

    public static final String HOST = System.getProperty("wallet.host", "http://localhost:8080");

    /** API root, with a trailing "/": API paths such as "default/index" are appended to it. */
    public static final String API_BASE_URL = HOST + "/api/";
    /** Web host, without a trailing "/". */
    public static final String WEB_HOST = HOST;
    /** Base for relative image paths. */
    public static final String WEB_BASE_URL = HOST + "/";

    /** URLs with either prefix are loaded in the WebView with the signed X-Wallet-* headers. */
    public static final String API_URL_PREFIX = API_BASE_URL;
    /**
     * API_BASE_URL begins with WEB_HOST, so every URL that starts with API_URL_PREFIX also starts
     * with this prefix.
     */
    public static final String WEB_URL_PREFIX = WEB_HOST;

    /**
     * Ends with "/", so page names are appended directly, giving for example HOST +
     * "/page/feedback.html".
     */
    private static final String PAGE_URL = HOST + "/page/";

    // absolute API endpoints
    public static final String SHARE_TRIGGER_URL = API_BASE_URL + "activity/shareTrigger";
    public static final String GIFT_BAG_PLAY_URL = API_BASE_URL + "activity/giftBag";
    public static final String FEEDBACK_SEND_URL = API_BASE_URL + "app/feedback";
    /** Captcha image: this prefix + customer id [+ "&" + millis]. */
    public static final String VIMG_URL_PREFIX = API_BASE_URL + "user/vimg?customerId=";

    // web pages
    public static final String HELP_PAGE_URL = PAGE_URL + "feedback.html";
    public static final String SIGNIN_PAGE_URL = PAGE_URL + "signin.html";
    public static final String BUY_PAGE_URL = PAGE_URL + "launch.html";
    public static final String RECHARGE_HF_PAGE_URL = PAGE_URL + "bill.html";
    public static final String RECHARGE_HF_PAGE_URL_ALT = PAGE_URL + "chip.html";
    public static final String TRANSFER_INTRO_URL = PAGE_URL + "transfer.html";
    public static final String DOWNLOAD_URL = PAGE_URL + "download.html";
    public static final String EXCHANGE_PAGE_URL = PAGE_URL + "exchange.html";
    public static final String FLOW_PAGE_URL = PAGE_URL + "flow.html";
    public static final String MISSION_GUIDE_URL = PAGE_URL + "mission.html";
    public static final String SHARE_URL = PAGE_URL + "invite.html";
    public static final String PAGE_SHARE_URL = PAGE_URL + "share.html";
    public static final String SHARE_IMAGE_URL = WEB_BASE_URL + "images/invite.png";
    public static final String SHARE_ICON_URL = WEB_BASE_URL + "images/share.png";

    /** The in-app help centre. */
    public static final String HELP_DEEP_LINK = "com.garnevex.wallet://detail/help";

    /** Milliseconds per second (seconds timestamps to and from millis). */
    public static final long MILLIS_PER_SECOND = 1000;
    /** Fen per yuan. */
    public static final int FEN_PER_YUAN = 100;

    /** Scope label of a product or card: 0 province only, 1 nationwide. */
    public static final Map<Integer, String> USAGE_SCOPE_LABELS = new HashMap<>();
    /** URL regex -> name of the no-arg boolean WebViewActivity method that handles it. */
    public static final Map<String, String> INTERCEPT_HANDLERS = new HashMap<>();

    static {
        // Keyed by scope code; any code other than 0 or 1 gets null from get.
        USAGE_SCOPE_LABELS.put(0, "省内");
        USAGE_SCOPE_LABELS.put(1, "全国");
        // The key is a regular expression, so any URL containing "youmi" matches this entry.
        INTERCEPT_HANDLERS.put(".*youmi.*", "interceptYoumi");
    }

    /** Download proxy, used when not on Wi-Fi and the mobile operator is 1. */
    public static class State {
        /**
         * Until they are set, these are false, null and 0, so the proxy starts disabled.
         */
        public boolean proxyEnabled;
        public String proxyHost;
        public int proxyPort;
    }

    public static final State state = new State();

    /**
     * Private so the class is never instantiated; it only carries static members.
     */
    private AppConfig() {
    }
}
