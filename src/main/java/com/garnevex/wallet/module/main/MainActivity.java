/*
 * Home screen with a sliding side menu. onCreate builds the login dialog, the menu rows, the
 * custom action bar and the menu views. It then shows MainFragment and routes any deep-link URI in
 * the intent through Router, sending offline users to the login page first when the target needs
 * an account. Menu rows and action-bar icons each record a statistics event, then open a page
 * through Router or a login-guarded redirect from the shared UserUtils session. A background
 * looper thread posts MenuRefreshRunnable, and refreshUserInfo redraws the notification badge and
 * the user panel from the session. Back closes the menu, returns to the main page, or needs a
 * second press within three seconds to exit.
 */
package com.garnevex.wallet.module.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garnevex.wallet.R;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.dao.NotificationDao;
import com.garnevex.wallet.fragment.MainFragment;
import com.garnevex.wallet.module.user.account.AccountLoginActivity;
import com.garnevex.wallet.module.user.info.PersonalInfoActivity;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UpdateManager;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.util.ViewUtils;
import com.garnevex.wallet.view.BadgeView;
import com.garnevex.wallet.view.slidingmenu.SlidingMenu;
import com.garnevex.wallet.view.slidingmenu.app.BaseSlidingActivity;
import com.seekect.air.sdk.entry.AirPushEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.common.os.handler.HandlerCallback;

public class MainActivity extends BaseSlidingActivity implements View.OnClickListener, SlidingMenu.OnOpenedListener,
        SlidingMenu.OnClosedListener, HandlerCallback {
    
    /**
     * Request code for the QR scan screen, matched again in onActivityResult.
     */
    private static final int REQUEST_SCAN_QRCODE = 1;
    // Menu
    private TextView loginButton;
    private TextView menuCoinView;
    private ImageView coinIcon;
    private com.actionbarsherlock.app.ActionBar actionBar;
    private ImageView abIcon;
    private ImageView abIconRight;
    
    // Main Page
    private FragmentManager fragmentManager;
    /**
     * Created once in onCreate and reused by every showHomeFragment call. onBackPressed checks
     * whether it is visible.
     */
    private MainFragment homeFragment;
    
    /**
     * Shared session singleton that supplies login state, nickname, phone, coins and avatar to the
     * menu code.
     */
    UserUtils userSession;
    private ImageLoader imageLoader;
    private DisplayImageOptions avatarOptions;
    
    /**
     * Time of the last Back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast, because the current time minus 0 is far above the 3000 ms window.
     */
    private long lastBackPressTime;

    //////////////////
    // ui components //
    //////////////////
    private SlidingMenu slidingMenu;
    AlertDialog loginDialog;
    private ListView menuList;
    private MainMenuAdapter menuAdapter;
    /**
     * Menu row last chosen. It is kept in step with the adapter's highlighted row on item click
     * and when the menu opens.
     */
    private int selectedMenuItem;
    // user info 
    private TextView loginView;
    private LinearLayout userMenuLayout;
    
    private RelativeLayout logoutLayout;
    
    private View pocketView;
    private ImageView avatarView;
    private TextView nickLabel;
    private TextView nickText;
    private TextView coinText;

    private BadgeView badgeView;
    
    /**
     * These constants are row positions in menuItems and must follow the insertion order in
     * initMenuItems, because onMenuItemSelected switches on the clicked position.
     */
    private final int MENU_SIGN_IN = 0;
    private final int MENU_MY_FLOW_CARD = 1;
    private final int MENU_HISTORY = 2;
    private final int MENU_MY_POCKET = 3;
    private final int MENU_SCAN = 4;
    private final int MENU_FEEDBACK = 5;
    private final int MENU_SETTINGS = 6;
    
    private final int EXIT_INTERVAL_MS = 3000; // 3 seconds for back when exit.

    /////////////////
    // presenters  //
    /////////////////
    StatisticsPresenter tracker = new StatisticsPresenter();

    /**
     * Each map holds an "image" drawable id and a "title" string, filled by initMenuItems and read
     * by MainMenuAdapter.
     */
    private List<HashMap<String, Object>> menuItems = new ArrayList<>();

    /**
     * Built with this activity and run once, synchronously on the main thread, near the end of
     * onCreate.
     */
    Runnable appInstallRunnable = new AppInstallRunnable(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // The menu layout is set as the behind view before initDialogAndViews, so its findViewById
        // calls can resolve the menu's user views and list.
        setBehindContentView(R.layout.main_menu);

        userSession = UserUtils.getInstance();
        imageLoader = ImageLoader.getInstance();
        avatarOptions = com.garnevex.wallet.util.image.ImageLoader.createOptions(R.drawable.user_avatar, 150);
        
        initDialogAndViews();
        
        homeFragment = new MainFragment();
        Intent intent = getIntent();
        
        // The home page is put in place first, so a routed deep link opens on top of it.
        showHomeFragment(intent);
        handleUri(intent);

        // Update checks, which are allowed over any network and forced, run only on models that
        // UpdateManager does not restrict.
        if (!UpdateManager.isRestrictedModel()) {
            com.umeng.update.UmengUpdateAgent.setUpdateOnlyWifi(false);
            com.umeng.update.UmengUpdateAgent.update(this);
            com.umeng.update.UmengUpdateAgent.forceUpdate(this);
        }

        // Starts a background thread with its own Looper that runs MenuRefreshRunnable.
        new LooperThread().start();
        appInstallRunnable.run();
        
        AirPushEntry.regist(getApplicationContext(), "1.6.0");
    }

    @Override
    protected void onStop() {
        super.onStop();
        
    }
    
    private void handleUri(Intent intent) {
        // Routing only happens when the intent carries a data URI. Plain launches just show the
        // home page.
        if (intent == null) return;
        
        Uri uri = intent.getData();
        if (uri != null) {
            String host = uri.getHost();
            String path = uri.getPath();
            
            // A "main" host means the home page itself, which showHomeFragment has already shown.
            if (host.equals("main"))
                return;
            
            String scheme = uri.getScheme();
            String query = uri.getEncodedQuery();
            // -1 means no notification started this intent. Ids of 0 or more are marked read
            // before routing.
            long id = intent.getLongExtra("notification_id", -1);
            if (id >= 0) NotificationDao.markRead(id);
            
            Logger.debug("LOG_URL", "MainSchema resolveUri: \nhost: " + host + "\npath: " + path + "\nscheme: " + scheme + "\nquery: " + query);
            
            if (userSession.isOnline()) {
                // A signed-in user following a login link is dropped here, since that page has
                // nothing to do.
                if (host.equals("login"))
                    return;
            } else {
                // these pages need a logged-in user
                switch (path) {
                    case "/exchangeList":
                    case "/buyList":
                    case "/send":
                    case "/historyList":
                    case "/ticket":
                    case "/ticketResult":
                    case "/packet":
                    case "/notification":
                    case "/inviteCode":
                    case "/exchangeDetail":
                    case "/orderDetail":
                        Router.open("com.garnevex.wallet://login", this);
                        return;
                    default:
                        switch (host) {
                            case "personal":
                            case "invite":
                                Router.open("com.garnevex.wallet://login", this);
                                return;
                            default:
                                break;
                        }
                        break;
                }
            }
            
            // Reached for online users, and for offline users whose path and host need no login.
            // The full URI string goes to Router.
            Router.open(uri.toString());
        }
    }
    
    /**
     * Always replaces main_content with the same homeFragment instance. The "_path" check has no
     * effect on what is shown.
     */
    private void showHomeFragment(Intent intent) {
        // Assigned here, so onCreate and onNewIntent both set the manager before the transaction.
        fragmentManager = getSupportFragmentManager();
        MainFragment fragment = homeFragment;

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.getString("_path") != null) {
            }
        }
        
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment != null) {
            transaction.replace(R.id.main_content, fragment);
        }
        transaction.commit();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showHomeFragment(intent);
        handleUri(intent);
    }
    
    private void initDialogAndViews() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Built once and kept in loginDialog. Its buttons delegate to DismissDialogListener and
        // LoginDialogListener.
        builder.setTitle("请登录");
        builder.setMessage("您需要先登录才能继续使用噢~");
        builder.setNegativeButton("取消", new DismissDialogListener(this));
        builder.setPositiveButton("好的", new LoginDialogListener(this));
        loginDialog = builder.create();

        // Menu rows must exist before initSlidingMenu builds the adapter over menuItems.
        initMenuItems();
        initAnalytics();
        initActionBar();
        initSlidingMenu();
    }

    private void initMenuItems() {
        // menu Items
        HashMap<String, Object> item0 = new HashMap<>();
        item0.put("image", R.drawable.icon_wyqd);
        item0.put("title", "我要签到");
        menuItems.add(item0);

        HashMap<String, Object> item1 = new HashMap<>();
        item1.put("image", R.drawable.icon_wdllk);
        item1.put("title", "我的流量卡");
        menuItems.add(item1);

        HashMap<String, Object> item2 = new HashMap<>();
        item2.put("image", R.drawable.icon_zdjl);
        item2.put("title", "我的账本");
        menuItems.add(item2);
        
        HashMap<String, Object> item3 = new HashMap<>();
        item3.put("image", R.drawable.icon_llsp);
        item3.put("title", "我的碎片");
        menuItems.add(item3);
        
        HashMap<String, Object> item4 = new HashMap<>();
        item4.put("image", R.drawable.icon_tjkq);
        item4.put("title", "添加卡券");
        menuItems.add(item4);
        
        HashMap<String, Object> item5 = new HashMap<>();
        item5.put("image", R.drawable.menu_icon_guide);
        item5.put("title", "意见反馈");
        menuItems.add(item5);
        
        HashMap<String, Object> item6 = new HashMap<>();
        item6.put("image", R.drawable.menu_icon_setting);
        item6.put("title", "系统设置");
        menuItems.add(item6);
    }

    private void initAnalytics() {
        com.umeng.analytics.MobclickAgent.updateOnlineConfig(this);
        // Debug mode is on and automatic activity duration tracking is off. Sessions are reported
        // by the onResume and onPause calls below.
        com.umeng.analytics.MobclickAgent.setDebugMode(true);
        com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);
    }
    
    private void initActionBar() {
        // 主页面 Actionbar setting
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and set as the whole action bar content. The title, home and
        // logo display options are all turned off above.
        View customView = inflater.inflate(R.layout.main_ab, null);
        actionBar.setCustomView(customView);
        
        abIcon = (ImageView) customView.findViewById(R.id.main_ab_icon);
        abIconRight = (ImageView) customView.findViewById(R.id.main_ab_icon_right);
        
        abIcon.setOnClickListener(this);
        abIconRight.setOnClickListener(this);

        // The badge sits on the right icon and shows the unread notification count. Its sizes are
        // scaled by screen density, so 15 at density 2.0 gives 30 pixels.
        badgeView = new BadgeView(this, abIconRight); // NotificationDao 计数
        final float density = getApplicationContext().getResources().getDisplayMetrics().density;
        badgeView.setHeight((int) (15 * density));
        badgeView.setWidth((int) (15 * density));
        badgeView.setTextSize(3 * density);
        badgeView.setGravity(Gravity.CENTER);
        updateBadge();
    }

    private void updateBadge() {
        // A count of zero or less hides the badge. A count of 3, for example, shows the text "3".
        int count = NotificationDao.countUnread();
        if (count <= 0) {
            badgeView.hide();
        } else {
            badgeView.setText("" + count);
            badgeView.show();
        }
    }

    private void initSlidingMenu() {
        slidingMenu = getSlidingMenu();
        slidingMenu.setTouchModeAbove(0);
        slidingMenu.setFadeEnabled(false);
        slidingMenu.setBackgroundResource(R.drawable.bg_menu);
        slidingMenu.setMenu(R.layout.main_menu);
        // The main content keeps 20% of the screen width visible while the menu is open. On a
        // 1080-pixel-wide screen that is 216 pixels.
        slidingMenu.setBehindOffset((int) (ViewUtils.getScreenWidth(this) * 0.2));

        // menu open/close
        slidingMenu.setOnOpenedListener(this);
        slidingMenu.setOnClosedListener(this);

        slidingMenu.setAboveCanvasTransformer(new MenuCanvasScaler(this));
        
        // user info
        userMenuLayout = (LinearLayout) findViewById(R.id.main_menu_user);
        pocketView = findViewById(R.id.menu_user_pocket);

        logoutLayout = (RelativeLayout) findViewById(R.id.main_menu_logout);
        
        avatarView = (ImageView) findViewById(R.id.menu_user_avatar);
        nickLabel = (TextView) findViewById(R.id.menu_user_nick);
        nickText = (TextView) findViewById(R.id.menu_user_nick);
        coinText = (TextView) findViewById(R.id.menu_user_coin);
        
        logoutLayout.setOnClickListener(this);
        userMenuLayout.setOnClickListener(this);
        pocketView.setOnClickListener(this);
        
        loginButton = (TextView) findViewById(R.id.btn_login_);
        menuCoinView = (TextView) findViewById(R.id.menu_user_coin);
        coinIcon = (ImageView) findViewById(R.id.image_coin);
        
        menuList = (ListView) findViewById(R.id.main_menu_list);
        menuAdapter = new MainMenuAdapter(this, menuItems);
        menuList.setAdapter(menuAdapter);

        // Initial login state: offline users see the login button, and the coin count and its icon
        // are hidden.
        if (!UserUtils.getInstance().isOnline()) {
            loginButton.setVisibility(View.VISIBLE);
            menuCoinView.setVisibility(View.GONE);
            coinIcon.setVisibility(View.GONE);
        } else {
            loginButton.setVisibility(View.GONE);
        }

        menuList.setOnItemClickListener(new ItemClickListener());
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedMenuItem = position;
            // The adapter is told of the new row only when it differs from its current selection.
            if (selectedMenuItem != menuAdapter.getSelectedPosition()) {
                menuAdapter.setSelectedPosition(selectedMenuItem);
            }

            onMenuItemSelected(selectedMenuItem);
        }
    }
    
    @Override
    public void onClosed() {
    }


    @Override
    public void onOpened() {
        // Resynchronises the local selection with the adapter each time the menu finishes opening.
        selectedMenuItem = menuAdapter.getSelectedPosition();
    }

    /**
     * Each case records its own event id with an empty label, then navigates. Pages that need an
     * account go through UserUtils.requireLoginRedirect, and the sign-in page URL comes from the
     * session.
     */
    private void onMenuItemSelected(int position) {
        switch (position) {
            case MENU_SIGN_IN: // 我要签到
                tracker.recordEvent(this, 28, "");
                String url = userSession.getUrlSignin();
                userSession.requireLoginRedirect(this, url);
                break;
            case MENU_MY_FLOW_CARD: // 我的流量卡
                tracker.recordEvent(this, 30, "");
                userSession.requireLoginRedirect(this, "com.garnevex.wallet://detail/myflow_card");
                break;
            case MENU_HISTORY: // 我的账本
                tracker.recordEvent(this, 29, "");
                userSession.requireLoginRedirect(this, "com.garnevex.wallet://detail/historyList");
                break;
            case MENU_MY_POCKET:
                tracker.recordEvent(this, 31, "");
                userSession.requireLoginRedirect(this, AppConfig.EXCHANGE_PAGE_URL);
                break;
            case MENU_SCAN:
	            tracker.recordEvent(this, 32, "");
                // The scan result comes back through onActivityResult with REQUEST_SCAN_QRCODE.
                startActivityForResult(new Intent(this, ScanQrcodeActivity.class), REQUEST_SCAN_QRCODE);
                break;
            case MENU_FEEDBACK: // 意见反馈
                tracker.recordEvent(this, 33, "");
                url = AppConfig.HELP_PAGE_URL;
                Router.open(url, this);
                // Returning here has the same effect as break, since nothing follows the switch.
                return;
            case MENU_SETTINGS: // 设置
                tracker.recordEvent(this, 34, "");
                Router.open("com.garnevex.wallet://setting", this);
                break;
        }
    }
    
    private boolean checkLoginOrPrompt() {
        if (!userSession.isOnline()) {
            loginDialog.show();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == abIcon) {
            tracker.recordEvent(this, 21, "");
            // The left icon opens or closes the sliding menu.
            toggle();
        } else if (v == abIconRight) { // 消息通知
            tracker.recordEvent(this, 22, "");
            Router.open("com.garnevex.wallet://detail/notification", this);
        } else if (v == loginView) { // 登录
            Intent loginIntent = new Intent(this, AccountLoginActivity.class);
            startActivity(loginIntent);
        } else if (v == userMenuLayout) {
            if (!userSession.isOnline()) {
                tracker.recordEvent(this, 27, "");
                startActivity(new Intent(this, AccountLoginActivity.class));
            } else {
                tracker.recordEvent(this, 27, "");
                startActivity(new Intent(this, PersonalInfoActivity.class));
            }
        } else if (v == pocketView) {
            userSession.requireLoginRedirect(this, "com.garnevex.wallet://detail/myPocket");
        } else if (v == logoutLayout && userSession.isOnline()) {
            new AlertDialog.Builder(this).setMessage("您确定要退出登录？")
                    .setPositiveButton("退出登录", new LogoutDialogListener(this))
                    .setNegativeButton("取消操作", new ViewUtils.DismissClickListener())
                    .create().show();
        }
    }

    @Override
    public void onBackPressed() {
        // An open menu takes priority: Back only closes it.
        if (slidingMenu.isMenuShowing()) {
            closeMenu();
            return;
        }

        if (!homeFragment.isVisible()) {
            // Any other page in front of the home fragment is left by routing to the main URI
            // rather than by finishing.
            Router.open("com.garnevex.wallet://main", this);
        } else {
            long time = System.currentTimeMillis();
            // For example, a press at 10000 ms shows the toast and stores 10000. A press at 12000
            // ms is 2000 ms later, under 3000, so the activity exits. A press at 14000 ms instead
            // would show the toast again.
            if (time - lastBackPressTime >= EXIT_INTERVAL_MS) {
                ToastUtils.showShortResId(R.string.press_to_exit);
                lastBackPressTime = time;
            } else {
                super.onBackPressed(); // Exit
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause to report activity sessions, since automatic duration tracking is
        // switched off.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    /**
     * Rebuilds the menu's user panel and badge from the session. A user without a phone is shown
     * as a guest named by customer id, with logout hidden.
     */
    public void refreshUserInfo() {
        updateBadge();
        
        String cellphone = userSession.getCellphone();
        String nick = userSession.getNickname();
        
        if (PhoneUtils.isBlank(cellphone)) {
            nick = "游客" + userSession.getCustomerId();
            logoutLayout.setVisibility(View.GONE);
        } else {
            String formattedName = cellphone.substring(0, 3) + "****" + cellphone.substring(7);
            if (PhoneUtils.isBlank(nick)) nick = "无昵称";
            // A nickname longer than 10 characters is cut to its first 9 plus "...". A
            // 12-character name therefore shows as 12 characters in total.
            if (nick.length() > 10) nick = nick.substring(0, 9) + "...";
            logoutLayout.setVisibility(View.VISIBLE);
        }

        // The same visibility rule as in initSlidingMenu, except that online users also get the
        // coin count and its icon shown again.
        if (!UserUtils.getInstance().isOnline()) {
            loginButton.setVisibility(View.VISIBLE);
            menuCoinView.setVisibility(View.GONE);
            coinIcon.setVisibility(View.GONE);
        } else {
            loginButton.setVisibility(View.GONE);
            menuCoinView.setVisibility(View.VISIBLE);
            coinIcon.setVisibility(View.VISIBLE);
        }

        nickText.setText(nick);
        nickLabel.setText(nick);
        // The coin total is turned into text by string concatenation.
        coinText.setText(userSession.getCoinTotal() + "");
        
        String avatarUrl = userSession.getAvatar();
        // A blank avatar URL falls back to the bundled default image.
        if (!PhoneUtils.isBlank(avatarUrl)) {
            imageLoader.displayImage(avatarUrl, avatarView);
        } else {
            avatarView.setImageResource(R.drawable.default_avatar);
        }
    }
    
    /**
     * Prepares a Looper on this thread and binds a Handler to it. MenuRefreshRunnable is posted
     * with the thread and the handler, and loop() blocks to process posted work until that looper
     * quits.
     */
    class LooperThread extends Thread {
        @Override
        public void run() {
            Looper.prepare();
            Handler handler = new Handler();
            handler.post(new MenuRefreshRunnable(LooperThread.this, handler));
            Looper.loop();
        }

    }
    
    @Override
    public void handleMessage(Message message) {
        Logger.debug("LOG", "MainActivity: handleMessage." + message.what);
        // Only message 2 sends the ACTION_APP_INSTALLED broadcast. Every other code is only
        // logged.
        switch (message.what) {
            case 2: // 汇报参与活动成功
                Logger.debug("LOG", "MainActivity: 汇报参与活动成功！ send Broadcast.");
                sendBroadcast(new Intent("com.garnevex.wallet.ACTION_APP_INSTALLED"));
                break;
            default:// 汇报参与活动失败
                Logger.debug("LOG", "MainActivity: 汇报参与活动失败。");
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any successful scan result shows the unrecognised-code toast, whatever the returned data
        // holds.
        if (requestCode == REQUEST_SCAN_QRCODE && resultCode == RESULT_OK) {
            ToastUtils.showShort("未被识别的二维码！");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Records an event with an empty label, the same way the menu and action-bar handlers do
     * internally.
     */
    public void trackEvent(int evtId) {
        tracker.recordEvent(this, evtId, "");
    }
}
