/*
 * Personal-center screen that shows avatar, nickname and phone from the UserUtils singleton. Taps
 * go to the edit-info, invite, message-setting or change-password pages, or to a logout
 * confirmation. Each onResume draws the session data at once and then calls
 * AccountApi.loadUserInfo. When handleMessage gets TYPE_USER_INFO, the same refresh runs again.
 * onStart and onStop report the page's opening and closing to a StatisticsPresenter.
 */
package com.garnevex.wallet.module.user.info;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.presenter.AccountApi;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.util.ViewUtils;
import com.garnevex.wallet.module.user.invite.InviteActivity;
import com.garnevex.wallet.module.user.setting.MsgSettingActivity;

import org.common.os.handler.HandlerCallback;

/**
 * 个人中心页
 */
public class PersonalActivity extends TitleBarActivity implements View.OnClickListener, HandlerCallback {

    /**
     * Read afresh on every refresh, so the screen shows whatever the singleton holds at that
     * moment.
     */
    UserUtils userSession;
    private TextView modifyButton;
    private ImageView avatarView;
    private TextView nickView;
    private TextView phoneView;
    private RelativeLayout inviteCodeLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout modifyPwLayout;
    private RelativeLayout logoutLayout;
    private AccountApi accountApi;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    /**
     * Created with the activity, so the open and close records in onStart and onStop always use
     * one instance.
     */
    private StatisticsPresenter lifecycleTracker = new StatisticsPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal);

        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with recordClose in onStop, giving one open and one close for each start/stop
        // cycle of the page.
        lifecycleTracker.recordOpen(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleTracker.recordClose(this);
    }

    private void initViews() {
        setAbTitle("个人中心");
        userSession = UserUtils.getInstance();
        imageLoader = ImageLoader.getInstance();
        // The app's own ImageLoader helper builds display options from the default avatar drawable
        // and 150; the Universal Image Loader singleton above does the loading.
        displayOptions = com.garnevex.wallet.util.image.ImageLoader.createOptions(R.drawable.user_avatar, 150);

        accountApi = new AccountApi(this);

        modifyButton = (TextView) findViewById(R.id.personal_modify);
        avatarView = (ImageView) findViewById(R.id.personal_avatar);
        nickView = (TextView) findViewById(R.id.personal_nick);
        phoneView = (TextView) findViewById(R.id.personal_phone);
        inviteCodeLayout = (RelativeLayout) findViewById(R.id.personal_invitecode);
        settingLayout = (RelativeLayout) findViewById(R.id.personal_setting);
        modifyPwLayout = (RelativeLayout) findViewById(R.id.personal_modifypw);
        logoutLayout = (RelativeLayout) findViewById(R.id.personal_logout);

        modifyButton.setOnClickListener(this);
        nickView.setOnClickListener(this);
        phoneView.setOnClickListener(this);
        inviteCodeLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        modifyPwLayout.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the page, for example after PersonalInfoActivity closes, so
        // cached data shows before loadUserInfo is called.
        refreshUserInfo();
        accountApi.loadUserInfo();
    }

    private void refreshUserInfo() {
        // Passing false to ImageViewAware tells Universal Image Loader not to use the view's
        // measured size when sizing the image.
        imageLoader.displayImage(userSession.getAvatar(),
                new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(avatarView, false), displayOptions);
        String nick = userSession.getNickname();
        // A null or empty nickname shows a "no nickname" placeholder instead.
        if (TextUtils.isEmpty(nick)) {
            nickView.setText("无昵称");
        } else {
            nickView.setText(nick);
        }

        String cellphone = userSession.getCellphone();
        // Blankness here is decided by PhoneUtils.isBlank, and a blank number shows a "phone not
        // set" placeholder.
        if (PhoneUtils.isBlank(cellphone)) {
            phoneView.setText("手机号码未设置");
        } else {
            phoneView.setText(cellphone);
        }
    }

    @Override
    public void onClick(View v) {
        // The modify button, nickname and phone all open PersonalInfoActivity; a click on any
        // other view matches no branch and does nothing.
        if (v == modifyButton || v == nickView || v == phoneView) {
            // 修改个人信息
            startActivity(new Intent(this, PersonalInfoActivity.class));
        } else if (v == inviteCodeLayout) {
            // 邀请码
            startActivity(new Intent(this, InviteActivity.class));
        } else if (v == settingLayout) {
            // 设置
            startActivity(new Intent(this, MsgSettingActivity.class));
        } else if (v == modifyPwLayout) {
            // 修改密码
            startActivity(new Intent(this, ModifyPwActivity.class));
        } else if (v == logoutLayout) {
            // 退出登录
            showLogoutDialog();
        }
    }

    private void showLogoutDialog() {
        // Only the positive button runs LogoutListener, which is given this activity; the negative
        // button just dismisses through ViewUtils.DismissClickListener.
        new AlertDialog.Builder(this).setMessage("您确定要退出登录？")
                .setPositiveButton("退出登录", new LogoutListener(this))
                .setNegativeButton("取消操作", new ViewUtils.DismissClickListener()).create().show();
    }

    @Override
    public void handleMessage(Message msg) {
        // Only TYPE_USER_INFO is handled; any other message code is ignored.
        switch (msg.what) {
            case AccountApi.TYPE_USER_INFO:
                refreshUserInfo();
                break;
        }
    }
}
