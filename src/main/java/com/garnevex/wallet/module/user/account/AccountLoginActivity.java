/*
 * Handles sign-in by phone and password, or through third-party accounts via the Umeng social
 * service, and reports page open and close to both StatisticsPresenter and MobclickAgent. Button
 * clicks either validate the form and call AccountApi.login, or start an OAuth flow through
 * socialService. Every outcome comes back through handleMessage, keyed on msg.what. On success it
 * broadcasts ACTION_ACCOUNT_CHANGED, then opens the redirect URI, the binding page or the main
 * page before finishing. The two social buttons share state with that callback: loginType records
 * which platform was tapped, and the Weibo button's listener is detached while a flow runs.
 */
package com.garnevex.wallet.module.user.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.presenter.AccountApi;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.ViewUtils;
import com.garnevex.wallet.view.EditTextClearHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.common.os.handler.HandlerCallback;
import org.json.JSONObject;

public class AccountLoginActivity extends TitleBarActivity implements
        View.OnClickListener, HandlerCallback {
    private EditTextClearHelper phoneField;
    private EditTextClearHelper passwordField;
    private TextView forgetPwButton;
    private TextView loginButton;
    /**
     * Package-visible so helper classes in this package can reach them; handleMessage re-attaches
     * both listeners after every result.
     */
    View wechatLoginButton;
    View weiboLoginButton;

    AccountApi accountApi;
    ProgressDialog progressDialog;
    /**
     * Set to 3 by the WeChat button and 7 by the Weibo button, and copied into the binding URI
     * when a third-party account has no bound phone.
     */
    int loginType;
    /**
     * Both start empty and are only read when building the binding URI; being package-visible,
     * other classes in this package can set them.
     */
    String screenName = "", profileImage = "";
    private UMSocialService socialService;
    private StatisticsPresenter pageTracker = new StatisticsPresenter();

    private String pageName = "用户登陆";
    /**
     * Optional deep link to open after a successful password login; it stays null when the
     * starting intent carries no "redirect" extra.
     */
    private String redirectUrl = "";

    @Override
    protected void onStart() {
        super.onStart();
        pageTracker.recordOpen(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        pageTracker.recordClose(this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(pageName);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login);
        // The extra must be read before setIntent below replaces the starting intent, or the
        // redirect would be lost.
        redirectUrl = this.getIntent().getStringExtra("redirect");

        initViews();
        // Swaps the activity's intent for one carrying only the login URI, so later getIntent
        // calls see that URI and no extras.
        Intent intent = new Intent();
        intent.setData(Uri.parse("com.garnevex.wallet://login"));
        setIntent(intent);

        // Must be assigned before any click handler runs, because the WeChat and Weibo branches
        // and onActivityResult all go through socialService.getConfig().
        socialService = UMServiceFactory.getUMSocialService("com.umeng.login");
        registerWeChat();
    }

    private void initViews() {
        setAbTitle("登录");
        setMenuTitle("注册");
        abMenuView.setTextColor(getResources().getColor(R.color.yellow_1));
        setAbMenuOnClickListener(this);

        accountApi = new AccountApi(this);

        wechatLoginButton = findViewById(R.id.btn_login_wx);
        weiboLoginButton = findViewById(R.id.btn_login_wb);

        phoneField = new EditTextClearHelper(
                (EditText) findViewById(R.id.account_login_form_phone),
                (ImageView) findViewById(R.id.account_login_form_phone_clear));
        passwordField = new EditTextClearHelper(
                (EditText) findViewById(R.id.account_login_form_pw),
                (ImageView) findViewById(R.id.account_login_form_pw_clear));

        forgetPwButton = (TextView) findViewById(R.id.account_login_btn_forgetpw);
        loginButton = (TextView) findViewById(R.id.account_login_btn_login);

        loginButton.setOnClickListener(this);
        forgetPwButton.setOnClickListener(this);
        wechatLoginButton.setOnClickListener(this);
        weiboLoginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Register and forgot-password both finish this screen, so it does not stay underneath
        // them on the back stack.
        if (v == abMenuView) {
            startActivity(new Intent(this, AccountRegisterActivity.class));
            finish();
        } else if (v == forgetPwButton) {
            startActivity(new Intent(this, FindPwActivity.class));
            finish();
        } else if (v == loginButton) {
            attemptLogin();
        } else if (v == wechatLoginButton) {
            loginType = 3;
            // 判断是否安装微信客户端
            boolean isInstalledWeChat = socialService.getConfig()
                    .getSsoHandler(10086)
                    .isClientInstalled();
            if (!isInstalledWeChat) {
                ToastUtils.showShort("您的手机未安装微信应用");
            } else {
                loginWithPlatform(SHARE_MEDIA.WEIXIN);
            }
        } else if (v == weiboLoginButton) {
            loginType = 7;
            // Installs a fresh SinaSsoHandler on each tap before starting OAuth; the listener is
            // then removed so repeated taps cannot start a second flow until handleMessage
            // restores it.
            socialService.getConfig().setSsoHandler(
                    new com.umeng.socialize.sso.SinaSsoHandler());
            socialService.getConfig().addFollow(SHARE_MEDIA.SINA, "YOUR_SINA_APP_KEY");
            loginWithPlatform(SHARE_MEDIA.SINA);
            weiboLoginButton.setOnClickListener(null);
        } else {
            Logger.info("LOG", "AccountLoginActivity -- onClick. No View.");
        }
    }

    /**
     * 登录
     */
    private void attemptLogin() {
        // Both fields are trimmed before checking, so "  123456 " passes as a 6-character password
        // while "12345" fails with form_pw_valid.
        String phone = phoneField.getText().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("请输入用户名");
            return;
        }
        String pw = passwordField.getText().trim();
        if (TextUtils.isEmpty(pw) || pw.length() < 6) {
            ToastUtils.showShortResId(R.string.form_pw_valid);
            return;
        }
        // The request is sent first and the progress dialog is shown right after; handleMessage
        // dismisses it whatever the result.
        accountApi.login(phone, pw);

        progressDialog = ProgressDialog.show(this, null, "正在登录，请稍候...");
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs for every result code, so the dialog closes and both social buttons become
        // clickable again even on failure.
        ViewUtils.dismissDialog(progressDialog);
        wechatLoginButton.setOnClickListener(this);
        weiboLoginButton.setOnClickListener(this);
        switch (msg.what) {
            case AccountApi.TYPE_LOGIN:
                sendBroadcast(new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED"));
                ToastUtils.showShortResId(R.string.api_login_success);
                // A blank redirect skips straight to finish(), returning to whichever screen
                // started the login.
                if (!PhoneUtils.isBlank(redirectUrl)) {
                    Router.open(redirectUrl, this);
                }
                finish();
                break;

            default:
                ToastUtils.showShortResId(R.string.api_network_timeout);
                break;
            // 502 gets no toast and leaves the screen open.
            case 502:
                break;
            case AccountApi.TYPE_PLATFORM_LOGIN: // 第３方帐号登录第一步,没有绑定手机号
                JSONObject user = (JSONObject) msg.obj;
                if (user == null) {
                    StringBuilder uriBuilder = new StringBuilder();
                    Router.open(uriBuilder
                            .append("com.garnevex.wallet://detail/mybinding?")
                            .append("loginType=").append(loginType)
                            .append("&screenName=").append(screenName)
                            .append("&profileImage=").append(profileImage)
                            .toString(), this);
                } else { // 第3方帐号登录第二步
                    sendBroadcast(new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED"));
                    ToastUtils.showShortResId(R.string.api_login_success);
                    Router.open("com.garnevex.wallet://main", this);
                }

                // Both branches finish, so the login screen never stays behind the binding or main
                // page.
                finish();
                break;
            // 401 only shows a toast; the progress dialog has already been dismissed above.
            case 401:
                ToastUtils.showShortResId(R.string.api_not_authorized);
                break;
        }
    }

    /**
     * Registers the WeChat handler with the social SDK once in onCreate, with refresh tokens
     * turned off, so the WeChat branch in onClick has a handler to query.
     */
    private void registerWeChat() {
        com.umeng.socialize.weixin.controller.UMWXHandler wxHandler = new com.umeng.socialize.weixin.controller.UMWXHandler(
                this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        wxHandler.setRefreshTokenAvailable(false);
        wxHandler.addToSocialSDK();
    }

    /**
     * Starts platform OAuth; the outcome is passed to a LoginAuthListener built with this
     * activity.
     */
    private void loginWithPlatform(SHARE_MEDIA platform) {
        socialService.doOauthVerify(this, platform,
                new LoginAuthListener(this));
    }

    /**
     * Package-visible so listeners can request the platform profile after authorization; the
     * profile goes to a UserInfoListener.
     */
    final void bindWithPlatform(SHARE_MEDIA platform) {
        socialService.getPlatformInfo(this, platform,
                new UserInfoListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO logins return through onActivityResult; passing the result to the handler stored
        // under the same request code is what finishes the platform authorization.
        com.umeng.socialize.sso.UMSsoHandler uMSsoHandler = socialService.getConfig()
                .getSsoHandler(requestCode);
        if (uMSsoHandler != null) {
            uMSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Clears any stored OAuth grant for the platform and reports to a LoginClientListener.
     */
    private void authorizeWithPlatform(SHARE_MEDIA platform) {
        socialService.deleteOauth(this, platform,
                new LoginClientListener(this));
    }

}
