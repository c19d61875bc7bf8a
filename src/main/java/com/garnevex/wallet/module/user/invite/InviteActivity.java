/*
 * Shows the user's invitation screen: coins earned from apprentices, the apprentice count, the
 * reward percent and the user's own invite code. The screen also offers a menu entry for entering
 * someone else's code and a button that opens a share dialog. initView builds default share
 * content, asks InvitePresenter for invite info and registers a receiver for the account-changed
 * broadcast. The presenter's reply arrives in handleMessage, which replaces the percent, the
 * description and each share field only with non-blank values and then redraws. refreshView also
 * runs on every resume and reads its counts from the UserUtils singleton. Whenever the broadcast
 * arrives, the receiver asks for the invite info again.
 */
package com.garnevex.wallet.module.user.invite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.model.ShareContent;
import com.garnevex.wallet.presenter.InvitePresenter;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ShareHelper;
import com.garnevex.wallet.util.UserUtils;
import com.umeng.socialize.controller.UMSocialService;

import org.common.os.handler.HandlerCallback;

public class InviteActivity extends TitleBarActivity implements View.OnClickListener, HandlerCallback {
    private UserUtils userSession;
    private InvitePresenter presenter;
    private AccountChangedReceiver accountReceiver;

    private RelativeLayout parentLayout;
    private TextView totalCountText;
    private RelativeLayout tuhaoLayout;
    private TextView tuhaoCountText;
    private TextView findHintText;
    private TextView findInviteCodeText;
    private TextView inviteButton;

    /**
     * Built once when the activity object is constructed, so it embeds the invite code that the
     * session holds at that moment. It is only the default share text and is replaced by non-blank
     * server content in handleMessage.
     */
    final String shareText = "流量购，流量赚赚赚。注册后请输入邀请码" +
            UserUtils.getInstance().getInviteCode() + "，50M流量免费拿。" + AppConfig.SHARE_URL;
    private ShareContent shareInfo;
    /**
     * Default reward percent, shown until a reply supplies a non-negative value.
     */
    private int percent = 10;
    /**
     * Also fixed at construction. refreshView renders it through Html.fromHtml so the code appears
     * in red, followed by inviteDescription.
     */
    private final String inviteCodeHtml = "邀请码：<font color='#FF4040'>" + UserUtils.getInstance().getInviteCode() + "</font>   ";
    private String inviteDescription = "免费发50M流量红包给朋友，领取的同时成为您的徒弟";

    /**
     * Used only in onActivityResult, to hand single-sign-on results back to their handler.
     */
    private final UMSocialService socialService= com.umeng.socialize.controller.UMServiceFactory.getUMSocialService("com.umeng.share");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite);
        initView();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        setAbTitle("赚星币新技能");
        setMenuTitle("输入邀请码");
        userSession = UserUtils.getInstance();
        presenter = new InvitePresenter(this);
        accountReceiver = new AccountChangedReceiver();

        parentLayout = (RelativeLayout) findViewById(R.id.invite_parent);
        totalCountText = (TextView) findViewById(R.id.invite_item_total_count);
        tuhaoLayout = (RelativeLayout) findViewById(R.id.invite_item_tuhao_layout);
        tuhaoCountText = (TextView) findViewById(R.id.invite_item_tuhao_count);
        findHintText = (TextView) findViewById(R.id.invite_item_find_hint);
        findInviteCodeText = (TextView) findViewById(R.id.invite_item_find_invitecode);
        inviteButton = (TextView) findViewById(R.id.invite_btn);
        // One listener, this activity, serves the apprentice row, the share button and the
        // title-bar menu. onClick tells them apart by reference.
        tuhaoLayout.setOnClickListener(this);
        inviteButton.setOnClickListener(this);

        // 分享内容
        shareInfo = new ShareContent();
        shareInfo.setTitle(getString(R.string.app_name));
        shareInfo.setContent(shareText);
        shareInfo.setImg(AppConfig.SHARE_IMAGE_URL);
        shareInfo.setUrl(AppConfig.SHARE_URL);

        // 读取邀请信息
        presenter.getInviteInfo();

        // 帐号变化的广播接收者
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED");
        // InviteCodeActivity sends this same action after a successful submit. The receiver is
        // unregistered in onDestroy, which pairs it with this registration in onCreate.
        registerReceiver(accountReceiver, filter);
    }

    @Override
    protected void onResume() {
        Logger.debug("LOG", "InviteActivity -- onResume.");
        super.onResume();
        // Redrawing on resume picks up counts and the filled-code flag that changed while another
        // screen was on top, for example after returning from the invite-code screen.
        refreshView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(accountReceiver);
    }

    private void refreshView() {
        int totalCount = userSession.getCoinFromTudi();
        totalCountText.setText(totalCount + "星币");

        int tuhaoCount = userSession.getTuhaoCount();
        tuhaoCountText.setText(tuhaoCount + "个");

        findInviteCodeText.setText(Html.fromHtml(inviteCodeHtml + inviteDescription));
        findHintText.setText(percent + "%收入奖励");
        // The enter-code menu is visible only while getInviteCodeFilled is blank.
        // InviteCodeActivity sets that flag to "code" on success, so the next refresh hides the
        // menu.
        if (PhoneUtils.isBlank(userSession.getInviteCodeFilled())) {
            abMenuView.setVisibility(View.VISIBLE);
            setAbMenuOnClickListener(this);
        } else {
            abMenuView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == abMenuView) {
            Router.open("com.garnevex.wallet://detail/inviteCode", this);
        } else if (v == tuhaoLayout) {
            Intent intent = new Intent(this, InviteListActivity.class);
            startActivity(intent);
        } else if (v == inviteButton) {
            share();
        }
    }

    private void share() {
        // Shares shareInfo as last updated by handleMessage, anchored on the root layout.
        ShareHelper.showShareDialog(this, parentLayout, shareInfo, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request codes that the social service config recognizes return a handler. Any other
        // result is ignored here.
        com.umeng.socialize.sso.UMSsoHandler handler = socialService.getConfig().getSsoHandler(requestCode);
        if(handler != null){
            handler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case InvitePresenter.TYPE_INFO:
                // Response data
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // Bundle.getInt returns 0 for a missing key, so a reply without "percent" sets
                    // the percent to 0. A negative value such as -1 keeps the previous percent.
                    Integer number = bundle.getInt("percent");
                    if (number >= 0) {
                        percent = number;
                    }

                    String description = bundle.getString("message");
                    if (!PhoneUtils.isBlank(description)) {
                        inviteDescription = description;
                    }
                }
                // Cast without a null check, so every TYPE_INFO message must carry a ShareContent
                // in obj.
                ShareContent shareContent = (ShareContent) msg.obj;

                // 读取新的分享信息
                String title = shareContent.getTitle();
                String content = shareContent.getContent();
                String img = shareContent.getImg();
                // The URL is read through getUrlWithCustomerId rather than as a plain URL field.
                String url = shareContent.getUrlWithCustomerId();
                // Each field is replaced only when non-blank, so a partial reply keeps the
                // defaults. For example, a blank img leaves AppConfig.SHARE_IMAGE_URL in place.
                if (!PhoneUtils.isBlank(title)) shareInfo.setTitle(title);
                if (!PhoneUtils.isBlank(content)) shareInfo.setContent(content);
                if (!PhoneUtils.isBlank(img)) shareInfo.setImg(img);
                if (!PhoneUtils.isBlank(url)) shareInfo.setUrl(url);

                // 刷新界面
                refreshView();
                break;

            // Any other message type is ignored.
            default:
                // do nothing
                break;
        }
    }

    /**
     * 帐号变化广播接收者
     */
    class AccountChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug("LOG", "InviteActivity receiver: " + action);
            // Fetches the invite info again so that the percent, the description and the share
            // content follow the account now in the session.
            if (action.equals("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED")) {
                if (presenter != null) {
                    presenter.getInviteInfo();
                }
            }
        }
    }
}
