/*
 * Shows and edits the logged-in user's profile. onCreate builds the views, the AccountApi and the
 * social login service, and registers the WeChat handler. Nick edits and image picks come back
 * through onActivityResult, which shows a progress dialog and calls AccountApi. Account linking
 * runs an OAuth flow whose activity results are forwarded to the social SDK's handler. Every
 * AccountApi reply lands in handleMessage, which closes the dialog and redraws from the UserUtils
 * session after nick or avatar changes.
 */
package com.garnevex.wallet.module.user.info;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.presenter.AccountApi;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.util.ViewUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.common.os.handler.HandlerCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 修改个人信息页: avatar, nickname (through ModifyNickActivity) and linked third-party accounts.
 * AccountApi replies arrive in handleMessage; the screen redraws from the session after each one.
 */
public class PersonalInfoActivity extends TitleBarActivity implements View.OnClickListener, HandlerCallback {

    /**
     * Any other request code is forwarded to the social SDK's handler in onActivityResult, so
     * these two must stay distinct from the codes its platforms use.
     */
    private static final int REQUEST_NICK = 1;
    private static final int REQUEST_AVATAR = 2;

    /**
     * Package-visible, with pendingBindType and infoPresenter, because PersonalInfoAuthListener
     * reads them on each authorization result.
     */
    ProgressDialog progressDialog;
    /** Login type of the account being linked: 3 WeChat, 7 Weibo, as on the login screen. */
    int pendingBindType;
    AccountApi infoPresenter;

    private UserUtils userSession;
    private View avatarLayout;
    private ImageView avatarView;
    private View nickLayout;
    private TextView nickView;
    private TextView phoneView;
    private View bindWechatLayout;
    private View bindWeiboLayout;
    /**
     * Two ImageLoaders are in play: this field is Universal Image Loader's singleton, while
     * displayOptions come from the app's own util.image.ImageLoader helper.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private UMSocialService socialService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_info);

        initViews();

        socialService = UMServiceFactory.getUMSocialService("com.umeng.login");
        // Registered up front, before any click, so the handler is already in the SDK's config
        // when a link flow starts.
        registerWeChat();
    }

    private void initViews() {
        setAbTitle("个人信息");
        setMenuVisibility(View.GONE);
        userSession = UserUtils.getInstance();
        imageLoader = ImageLoader.getInstance();
        displayOptions = com.garnevex.wallet.util.image.ImageLoader.createOptions(R.drawable.user_avatar, 150);

        infoPresenter = new AccountApi(this);

        avatarLayout = findViewById(R.id.personal_info_avatar_layout);
        avatarView = (ImageView) findViewById(R.id.personal_info_avatar);
        nickLayout = findViewById(R.id.personal_info_nick_layout);
        nickView = (TextView) findViewById(R.id.personal_info_nick);
        phoneView = (TextView) findViewById(R.id.personal_info_phone);
        bindWechatLayout = findViewById(R.id.personal_info_bind_wx);
        bindWeiboLayout = findViewById(R.id.personal_info_bind_wb);

        avatarLayout.setOnClickListener(this);
        nickLayout.setOnClickListener(this);
        bindWechatLayout.setOnClickListener(this);
        bindWeiboLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing here, not only in onCreate, picks up session changes made while another screen
        // was in front.
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        imageLoader.displayImage(userSession.getAvatar(),
                new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(avatarView, false), displayOptions);
        String nick = userSession.getNickname();
        // TextUtils.isEmpty covers both null and "", so either one shows the placeholder text.
        if (TextUtils.isEmpty(nick)) {
            nickView.setText("无昵称");
        } else {
            nickView.setText(nick);
        }

        String cellphone = userSession.getCellphone();
        if (PhoneUtils.isBlank(cellphone)) {
            phoneView.setText("手机号码未设置");
        } else {
            phoneView.setText(cellphone);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == nickLayout) {
            // ModifyNickActivity prefills from "nick" and hands the new one back under "nick".
            Intent nickIntent = new Intent(this, ModifyNickActivity.class);
            nickIntent.putExtra("nick", userSession.getNickname());
            startActivityForResult(nickIntent, REQUEST_NICK);
        } else if (v == avatarLayout) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setType("image/*");
            startActivityForResult(pickIntent, REQUEST_AVATAR);
        } else if (v == bindWechatLayout) {
            // Set before the auth starts so PersonalInfoAuthListener knows which account type the
            // result is for. It is also set when WeChat is missing and no flow starts.
            pendingBindType = 3;
            boolean isInstalledWeChat = socialService.getConfig()
                    .getSsoHandler(10086)
                    .isClientInstalled();
            // Without the client, only the toast is shown: no dialog appears and no OAuth starts.
            if (!isInstalledWeChat) {
                ToastUtils.showShort("您的手机未安装微信应用");
            } else {
                bindWithPlatform(SHARE_MEDIA.WEIXIN);
            }
        } else if (v == bindWeiboLayout) {
            pendingBindType = 7;
            // The Sina handler is set again on every Weibo click, and the OAuth then starts
            // without the installed-client check used for WeChat.
            socialService.getConfig().setSsoHandler(
                    new com.umeng.socialize.sso.SinaSsoHandler());
            socialService.getConfig().addFollow(SHARE_MEDIA.SINA, "YOUR_SINA_APP_KEY");
            bindWithPlatform(SHARE_MEDIA.SINA);
        }
    }

    /**
     * PersonalInfoAuthListener takes over: on a uid it calls infoPresenter.bindAccount, otherwise it
     * closes the dialog shown here.
     */
    private void bindWithPlatform(SHARE_MEDIA platform) {
        progressDialog = ViewUtils.showProgressDialog(this, null, "正在绑定，请稍候...");
        // The dialog is shown before doOauthVerify and left open; only the listener or a later
        // AccountApi reply closes it.
        socialService.doOauthVerify(this, platform, new PersonalInfoAuthListener(this));
    }

    private void registerWeChat() {
        com.umeng.socialize.weixin.controller.UMWXHandler wxHandler = new com.umeng.socialize.weixin.controller.UMWXHandler(
                this, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        wxHandler.setRefreshTokenAvailable(false);
        wxHandler.addToSocialSDK();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NICK) {
            // A cancelled edit, or a result without data, sends nothing and shows no dialog.
            if (resultCode == RESULT_OK && data != null) {
                progressDialog = ViewUtils.showProgressDialog(this, null, "正在提交，请稍候...");
                infoPresenter.modifyNickname(data.getStringExtra("nick"));
            }
        } else if (requestCode == REQUEST_AVATAR) {
            // The same holds for the picker: a cancel or a missing Uri does nothing.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                File avatar = copyToCache(data.getData());
                if (avatar == null) {
                    ToastUtils.showShort("图片读取失败");
                } else {
                    progressDialog = ViewUtils.showProgressDialog(this, null, "正在上传头像，请稍候...");
                    infoPresenter.modifyAvatar(avatar);
                }
            }
        } else {
            // Authorization results go to the platform handler registered under the same code.
            com.umeng.socialize.sso.UMSsoHandler uMSsoHandler = socialService.getConfig()
                    .getSsoHandler(requestCode);
            // Request codes with no registered handler are ignored.
            if (uMSsoHandler != null) {
                uMSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The picked image is copied to the cache directory, since the upload needs a File.
     */
    private File copyToCache(Uri uri) {
        // One fixed name in the cache directory, so each pick overwrites the previous copy; the
        // returned File is what modifyAvatar uploads.
        File file = new File(getCacheDir(), "avatar.jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // A null stream from the resolver returns null before any file is opened, so the
            // caller shows the read-failure toast.
            if (in == null) return null;
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            Logger.error("LOG", "PersonalInfoActivity: avatar copy failed.", e);
            return null;
        } finally {
            // Closing runs on every exit path, including the early null return.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Logger.error("LOG", "PersonalInfoActivity: avatar close failed.", e);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Dismissed before the switch, so every reply, whatever its type, ends the progress dialog
        // shown for the request.
        ViewUtils.dismissDialog(progressDialog);
        switch (msg.what) {
            case AccountApi.TYPE_MODIFY_INFO:
                ToastUtils.showShort("昵称修改成功");
                refreshUserInfo();
                break;
            case AccountApi.TYPE_MODIFY_AVATAR:
                ToastUtils.showShort("头像修改成功");
                refreshUserInfo();
                break;
            // A successful link shows only a toast; nothing on screen is redrawn.
            case AccountApi.TYPE_BIND:
                ToastUtils.showShort("绑定成功");
                break;
            default:
                // Any what value other than the three above is reported with the network-timeout
                // message.
                ToastUtils.showShortResId(R.string.api_network_timeout);
                break;
        }
    }
}
