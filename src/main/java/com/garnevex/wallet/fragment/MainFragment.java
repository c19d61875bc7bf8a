/*
 * Drives the wallet home screen. onAttach registers AccountChangeReceiver on the host activity and
 * onDetach unregisters it. initViews binds the views, shows cached home data through
 * MainPresenter.loadMainFromCache, then starts a network request and a RollingNoticePresenter
 * thread. handleMessage switches on msg.what: TYPE_LOAD fills the banner pager, hot list, icons
 * and coin count, case 2 updates the marquee, and the others show toasts. Case 4 broadcasts the
 * account-changed action, which this fragment's own receiver turns into another refresh.
 * onDialogResult chains the welcome guide and gift bag dialogs through the back stack.
 */
package com.garnevex.wallet.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garnevex.wallet.R;
import com.garnevex.wallet.cache.SharedPrefsCache;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.bind.dialog.DialogResultCallback;
import com.garnevex.wallet.bind.dialog.GiftBagDialog;
import com.garnevex.wallet.fragment.dialog.WelcomeGuideDialog;
import com.garnevex.wallet.model.PromoItem;
import com.garnevex.wallet.model.response.HomeData;
import com.garnevex.wallet.module.main.MainActivity;
import com.garnevex.wallet.module.user.account.AccountLoginActivity;
import com.garnevex.wallet.module.user.info.PersonalInfoActivity;
import com.garnevex.wallet.presenter.EarnFlowPresenter;
import com.garnevex.wallet.presenter.MainPresenter;
import com.garnevex.wallet.presenter.RollingNoticePresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ShareHelper;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UpdateManager;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.util.image.ImageLoader;
import com.garnevex.wallet.view.ADPager;
import com.garnevex.wallet.view.AspectRoundedImageView;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.common.os.handler.HandlerCallback;
import org.json.JSONObject;

public class MainFragment extends ViewFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        DialogResultCallback, ShareHelper.OnShareListener, ADPager.OnPageClickListener, HandlerCallback {
    /**
     * Package-private so DismissDialogListener can dismiss it; it is created in initViews, so it
     * is null until the view exists.
     */
    AlertDialog loginDialog;
    private ImageLoaderConfiguration imageLoaderConfig;
    private SwipeRefreshLayout refreshLayout;
    private ADPager headPager;
    private TextView marqueeText, marqueeTime, coinText;
    private RollingNoticePresenter refreshTask;
    private View btnLaunch, btnExchange, btnHfcz, btnRecharge, btnBalance, btnHelp;
    private View btnXbcz, btnXsqg, btnQdlxb, btnYsp, btnEarnFlow;
    private ImageView iconFlashSale, iconEarn, iconExchange, iconQdlxb, iconYsp, iconFreeDown, iconExtra1, iconExtra2;
    /**
     * The initializer copies the ImageView fields while they are still null, so the array starts
     * as eight nulls. initViews stores views into slots 0 to 5 directly, which leaves the named
     * fields themselves null. loadIcons pairs slot i here with iconUrls[i].
     */
    private ImageView[] iconViews = {iconFlashSale, iconEarn, iconExchange, iconQdlxb, iconYsp, iconFreeDown, iconExtra1,
            iconExtra2,};
    /**
     * Eight slots to match iconViews. Each entry is a path that loadIcons appends to
     * AppConfig.WEB_HOST.
     */
    private String[] iconUrls = new String[8];
    private List<PromoItem> bannerList, hotList;
    /**
     * Starts true and is overwritten by every TYPE_LOAD message.
     */
    private boolean hasGiftBag = true;
    private Activity hostActivity;
    /**
     * Counts the account-changed broadcasts that AccountChangeReceiver has handled.
     */
    private int accountChangeCount = 0;
    private MainPresenter mainPresenter = new MainPresenter(this);
    private AccountChangeReceiver change_receiver;
    /**
     * statTracker and userManager are package-private because HotItemClickListener reaches them
     * through its owner reference.
     */
    StatisticsPresenter statTracker = new StatisticsPresenter();
    private EarnFlowPresenter sharePresenter = new EarnFlowPresenter(this);
    UserUtils userManager = UserUtils.getInstance();
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private DisplayImageOptions defaultOptions;
    /**
     * The receiver must exist before onAttach registers it, so it is built here rather than in a
     * lifecycle callback.
     */
    public MainFragment() {
        change_receiver = new AccountChangeReceiver();
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        defaultOptions = ImageLoader.createOptions(R.drawable.default_avatar, 150);
        pageName = "首页";
    }

    @Override
    protected void initViews(View view) {

        // 初始化ImageLoader
        imageLoaderConfig = ImageLoaderConfiguration.createDefault(getActivity());
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(imageLoaderConfig);

        // Each of the two buttons gets a listener holding this fragment: the negative one only
        // dismisses, the positive one opens the login route.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("请登录");
        builder.setMessage("您需要先登录才能继续使用噢~");
        builder.setNegativeButton("取消", new DismissDialogListener(this));
        builder.setPositiveButton("好的", new LoginDialogListener(this));
        loginDialog = builder.create();

        headPager = (ADPager) view.findViewById(R.id.adpager_head);
        // The root view itself is cast, so fragment_index_main must have a SwipeRefreshLayout at
        // its root or this throws ClassCastException.
        refreshLayout = (SwipeRefreshLayout) view;
        marqueeText = (TextView) view.findViewById(R.id.text_main_marquee);
        marqueeTime = (TextView) view.findViewById(R.id.marquee_time);

        btnExchange = view.findViewById(R.id.main_btn_llcz);
        btnHfcz = view.findViewById(R.id.main_btn_hfcz);
        btnXbcz = view.findViewById(R.id.main_btn_xbcz);
        btnXsqg = view.findViewById(R.id.main_btn_xsqg);
        btnQdlxb = view.findViewById(R.id.main_btn_qdlxb);
        btnYsp = view.findViewById(R.id.main_btn_ysp);

        iconViews[0] = (ImageView) view.findViewById(R.id.main_icon_flashsale);
        iconViews[1] = (ImageView) view.findViewById(R.id.main_icon_earn);
        iconViews[2] = (ImageView) view.findViewById(R.id.main_icon_exchange);
        iconViews[3] = (ImageView) view.findViewById(R.id.main_icon_qdlxb);
        iconViews[4] = (ImageView) view.findViewById(R.id.main_icon_ysp);
        iconViews[5] = (ImageView) view.findViewById(R.id.main_icon_freedown);

        btnLaunch = view.findViewById(R.id.btn_launch);
        coinText = (TextView) view.findViewById(R.id.tv_my_coin);
        refreshLayout.setOnRefreshListener(this);
        // Enables the spinner's scale animation and moves it from -30 to 128 pixels from the top.
        refreshLayout.setProgressViewOffset(true, -30, 128);

        headPager.setOnPageClickListener(this);
        btnXbcz.setOnClickListener(this);
        btnXsqg.setOnClickListener(this);
        btnQdlxb.setOnClickListener(this);
        btnYsp.setOnClickListener(this);
        btnExchange.setOnClickListener(this);
        btnHfcz.setOnClickListener(this);
        btnLaunch.setOnClickListener(this);

        // Cached data is shown first. The spinner is then turned on by hand because onRefresh is
        // called directly rather than by a swipe, and handleMessage turns it off when a non-cached
        // answer arrives.
        mainPresenter.loadMainFromCache();
        refreshLayout.setRefreshing(true);
        onRefresh();

        refreshTask = RollingNoticePresenter.getInstance(this);

        // getInstance may return null, in which case no background thread is started; otherwise
        // the presenter runs on its own new thread.
        if (refreshTask != null) {
            new Thread(refreshTask).start();
        }
    }

    /**
     * Passes this as the listener, so the outcome of the share comes back through onShared;
     * refreshLayout serves as the anchor view.
     */
    public void showShareDialog() {
        ShareHelper.showShareDialog(getActivity(), refreshLayout, ShareHelper.shareData, this);
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Pairs with the registerReceiver call in onAttach on the same activity, which
        // hostActivity still holds here.
        hostActivity.unregisterReceiver(change_receiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //check intent data
        Intent intent = getActivity().getIntent();
        // Gives the host activity's intent the main route as its data URI when it has none, so
        // later reads of getData see a URI.
        if(intent.getData()==null){
            intent.setData(Uri.parse("com.garnevex.wallet://main"));
        }

        // 初始化ImageLoader
        imageLoaderConfig = ImageLoaderConfiguration.createDefault(getActivity());
        // initViews calls init again; both calls build the default configuration for the same
        // activity.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(imageLoaderConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);

        // Draws icons from whatever iconUrls holds at this point, which before the first TYPE_LOAD
        // is the initial array of nulls.
        loadIcons();
        return result;
    }

    @Override
    protected int getLayoutId() {

        return R.layout.fragment_index_main;
    }

    @Override
    public void onAttach(Activity activity) {

        // hostActivity is kept for unregistering in onDetach and for inflating hot-list rows.
        hostActivity = activity;
        super.onAttach(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED");
        hostActivity.registerReceiver(change_receiver, filter);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh and an account-change broadcast both land here and issue the same
        // request.
        mainPresenter.requestMain();
    }

    @Override
    public void handleMessage(Message msg) {
        // Stops the spinner for every message except one with arg1 1, so the cached load in
        // initViews does not hide the spinner of the request still running.
        if (msg.arg1 != 1) {
            refreshLayout.setRefreshing(false);
        }
        // Java matches case labels by value, not by position, so placing default before cases 4,
        // TYPE_LOAD and 2 does not keep them from being reached; 5 and 499 only stop the spinner.
        switch (msg.what) {
            case 5:
            case 499:
                break;
            case 405:
                ToastUtils.showShort("您已参与过分享活动，每个用户只能参与一次哦");
                break;
            case 9999:
                ToastUtils.showShortResId(R.string.network_error);
                break;
            default:
                ToastUtils.showShortResId(R.string.toast_unknown_error);
                break;
            case 4:
                // The broadcast reaches this fragment's own AccountChangeReceiver, which turns the
                // spinner on and requests the home data again; arg1 here is the coin amount shown
                // in the toast.
                getActivity().sendBroadcast(new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED"));
                ToastUtils.showShort("分享活动参与成功，获得星币" + msg.arg1);
                return;
            case MainPresenter.TYPE_LOAD: {
                HomeData homeData = (HomeData) msg.obj;
                // Replaces the initial eight-slot array with the server's list; loadIcons, run
                // from refreshCoin below, draws from it.
                iconUrls = homeData.getIconList();
                userManager.setUrlImageName(homeData.getScreen());
                hasGiftBag = homeData.isHasGiftBag();
                // A bag not yet opened shows on the home screen while it is in front, from the
                // server's answer (arg1 1 is the cached copy).
                if (hasGiftBag && msg.arg1 != 1 && isResumed()) {
                    // A null dialog tells onDialogResult that there is no earlier dialog to
                    // remove.
                    onDialogResult(null, 9, null);
                }
                bannerList = homeData.getBanners();
                hotList = homeData.getRecommends();
                homeData.getCoin().intValue();

                // 受限机型上移除匹配拦截规则的条目
                if (UpdateManager.isRestrictedModel()) {
                    // Each key is used as a regular expression, and String.matches must cover the
                    // whole URL; for instance a key of ".*game.*" removes every item whose URL
                    // contains "game". Removal goes through the iterator so each list can shrink
                    // while it is walked.
                    for (Map.Entry<String, String> entry : AppConfig.INTERCEPT_HANDLERS.entrySet()) {
                        Iterator<PromoItem> it = bannerList.iterator();
                        while (it.hasNext()) {
                            if (it.next().getUrl().matches(entry.getKey()))
                                it.remove();
                        }
                        it = hotList.iterator();
                        while (it.hasNext()) {
                            if (it.next().getUrl().matches(entry.getKey()))
                                it.remove();
                        }
                    }
                }
                // bannerList has been filtered in place, so page positions in headPager line up
                // with the indexes onPageClick uses.
                showBanners(bannerList);

                renderHotList();
                refreshCoin();
                return;
            }
            case 2:
                String marquee = (String) msg.obj;
                int time = msg.arg2;
                // Text and time change only when the marquee text differs from what is shown; time
                // 0 gives a within-one-minute label, and a time of 5 gives "5" followed by a
                // minutes-ago suffix.
                if (marqueeText != null && !marquee.equals(marqueeText.getText())) {
                    marqueeText.setText(marquee);
                    if (marqueeTime != null) {
                        if (time == 0) {
                            marqueeTime.setText("1分钟内");
                        } else {
                            marqueeTime.setText(time + "分钟前");
                        }
                    }
                }
                return;
        }

    }

    private void showBanners(List<PromoItem> promoItems) {
        // URLs are collected in list order, so pager position n shows bannerList.get(n).
        List<String> imageUrls = new ArrayList<>(promoItems.size());
        for (PromoItem item : promoItems) {
            imageUrls.add(item.getImg());
        }

        headPager.setImageUrl(imageUrls);
        headPager.setAutoPlay(true);
    }


    private void renderHotList() {
        LinearLayout hotLayout = (LinearLayout) contentView.findViewById(R.id.main_hot_layout_list);
        // Clearing first keeps each load from appending a second copy of the rows.
        hotLayout.removeAllViews();
        int len = hotList.size();
        for (int i = 0; i < len; i++) {
            // Stops building rows once the fragment has no host activity to inflate with.
            if (hostActivity == null)
                break;

            View view = LayoutInflater.from(hostActivity).inflate(R.layout.item_main_hot, null);
            AspectRoundedImageView imageView = (AspectRoundedImageView) view.findViewById(R.id.item_hot_banner);
            TextView titleView = (TextView) view.findViewById(R.id.tv_title);
            TextView joinView = (TextView) view.findViewById(R.id.tv_join);
            PromoItem item = hotList.get(i);
            imageLoader.displayImage(item.getImg(), imageView);
            titleView.setText(item.getName());
            joinView.setText(item.getParticipant() + "人参与");
            // Each row gets its own listener, but the item travels in the tag, which
            // HotItemClickListener reads back.
            view.setOnClickListener(new HotItemClickListener(this));
            view.setTag(item);
            view.setBackgroundResource(R.drawable.selector_bg_white_eeeeee);
            hotLayout.addView(view);
        }

    }

    @Override
    public void onPageClick(int position) {
        // position indexes bannerList directly; the event is recorded with the URL before either
        // route is taken.
        PromoItem item = bannerList.get(position);
        String url = item.getUrl();
        statTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_CLICK_MAIN_BANNER, url);
        // Category 1 goes through requireLoginRedirect, while other categories open with no login
        // check, the same split HotItemClickListener makes.
        if (item.getCategory().intValue() == 1) {
            userManager.requireLoginRedirect(getActivity(), url);
        } else {
            Router.open(url, getActivity());
        }
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity against the stored fields; the btnLaunch branch does
        // nothing.
        if (v == btnExchange) {
            statTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_INDEX_DH_LIULIANG_RECHARGE, "");
            userManager.requireLoginRedirect(getActivity(), "com.garnevex.wallet://detail/exchangeList");
        } else if (v == btnHfcz) {
            statTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_INDEX_DH_HUAFEI_RECHARGE, "");
            userManager.requireLoginRedirect(getActivity(), UserUtils.getInstance().getUrlBill());
        } else if (v == btnRecharge) {
            Router.open("com.garnevex.wallet://detail/recharge", getActivity());
        } else if (v == btnBalance) {
            Router.open(userManager.getUrlSignin(), getActivity());
        } else if (v == btnLaunch) {

        } else if (v == btnHelp) {
            userManager.requireLoginRedirect(getActivity(), AppConfig.DOWNLOAD_URL);
        } else if (v == null) {
            // A blank stored cellphone leads to the login screen; otherwise the personal info
            // screen opens.
            if (PhoneUtils.isBlank(userManager.getCellphone())) {
                startActivity(new Intent(getActivity(), AccountLoginActivity.class));
            } else {
                startActivity(new Intent(getActivity(), PersonalInfoActivity.class));
            }
        } else if (v == btnXbcz) {
            statTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_INDEX_DH_XINGBI_RECHARGE, "");
            // Unlike the other buttons, this one checks the boolean from requireLogin and opens
            // the recharge route only when it is true.
            if (userManager.requireLogin(getActivity())) {
                Router.open("com.garnevex.wallet://detail/recharge", true);
            }

        } else if (v == btnXsqg) {
            statTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_INDEX_DH_XIANSHI_QIANGGOU, "");
            userManager.requireLoginRedirect(getActivity(), userManager.getUrlLaunch());
        } else if (v == btnQdlxb) {
            statTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_INDEX_DH_QIANDAO, "");
            userManager.requireLoginRedirect(getActivity(), userManager.getUrlSignin());
        } else if (v == btnYsp) {

            statTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_INDEX_DH_SUIPIAN, "");
            userManager.requireLoginRedirect(getActivity(), UserUtils.getInstance().getUrlShake());
        } else if (v == btnEarnFlow) {
            statTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_CLICK_MAIN_EARN, "");
            userManager.requireLoginRedirect(getActivity(), "com.garnevex.wallet://detail/earnFlow");
        }
    }


    @Override
    public void onShared(int result, SHARE_MEDIA platform) {

        // Only a result code of 0 on SHARE_MEDIA.WEIXIN_CIRCLE records event 3 and loads the share records.
        if (platform == SHARE_MEDIA.WEIXIN_CIRCLE && result == RESULT_SUCCESS) {
            statTracker.recordEvent(getActivity(), StatisticsPresenter.EVENT_SHARE_CIRCLE, "");
            sharePresenter.joinShare();
        }
    }

    @Override
    public void onResume() {

        Logger.debug("LOG", "MainFragment: onResume.");
        userManager.getCoinTotal();
        // The coin text and icons are refreshed each time the fragment returns to the front.
        refreshCoin();
        super.onResume();
    }

    public void refreshCoin() {

        // Any exception here, such as coinText still being null or hostActivity not being a
        // MainActivity, is caught and printed, and loadIcons is then skipped for that call.
        try {
            coinText.setText(userManager.getCoinTotal() + "星币");
            ((MainActivity) hostActivity).refreshUserInfo();

            loadIcons();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDialogResult(Fragment dialog, int action, Object data) {
        DialogFragment fragment = null;
        switch (action) {
            case 4:
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack at
                // once.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                return;

            case 7: {
                SharedPrefsCache cache = SharedPrefsCache.getInstance();
                // The flag is stored before the guide is shown, so the guide appears once per
                // stored key even if it is closed right away; when the flag is already set,
                // nothing is shown.
                String key = "pref_opened_welcome 1.6.0 Main-Guide";
                boolean opened = cache.getBoolean(key);

                if (!opened) {
                    fragment = new WelcomeGuideDialog(this);
                    cache.put(key, true);
                    break;
                }
                return;
            }
            case 9:
                fragment = new GiftBagDialog(this);
                break;
        }

        // The calling dialog is removed and the new one is shown in one transaction named after
        // the action, for example "9" for the gift bag, so popping that entry reverses both steps.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        if (dialog != null) {
            transaction.remove(dialog);
        }

        transaction.addToBackStack("" + action);
        fragment.show(transaction, "");
    }

    /**
     * Builds a JSON string with "mac" and "device_id" fields. The id falls back from the telephony
     * device id to the MAC address, then to ANDROID_ID, each time the previous one is empty. Any
     * exception, such as one thrown for a missing permission, leaves the result null.
     */
    public static String deviceInfoJson(Context context) {
        String jsonString = null;
        try {
            JSONObject jsonObject = new JSONObject();

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            String macAddress = wifi.getConnectionInfo().getMacAddress();
            // Android's JSONObject.put removes the key when the value is null, so a null MAC
            // leaves no "mac" field.
            jsonObject.put("mac", macAddress);

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = macAddress;
            }

            if (TextUtils.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            jsonObject.put("device_id", deviceId);
            jsonString = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    public void loadIcons() {
        // Slot i of iconUrls is drawn into iconViews[i], and blank slots are skipped, so those
        // views keep what they had. Memory and disk caching let repeat calls on every refresh
        // reuse bitmaps, and RGB_565 drops alpha to use half the memory per pixel of ARGB_8888.
        for (int i = 0; i < iconUrls.length; i++) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();

            if (!PhoneUtils.isBlank(iconUrls[i])) {
                // The path is joined to WEB_HOST by plain concatenation, so any separator between
                // them must already be part of one of the two strings.
                String url = AppConfig.WEB_HOST + iconUrls[i];
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, iconViews[i], options);
            }
        }
    }

    class AccountChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast raises accountChangeCount and starts a refresh exactly like a pull,
            // with the spinner shown.
            if (intent.getAction().equals("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED")) {
                accountChangeCount++;
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        }
    }

}
