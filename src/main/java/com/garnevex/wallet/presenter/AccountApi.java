/*
 * Wraps UserApi calls for the account screens; each public method starts one request with this
 * presenter as the callback, and onResponse maps the reply back by task id. On success it may mark
 * userManager online and fills msg.what and sometimes msg.obj. On failure it routes the code
 * through errorType so SMS requests and code checks get their own results, while other failures
 * keep the server code or 9999.
 */
package com.garnevex.wallet.presenter;

import android.os.Message;

import com.garnevex.wallet.api.UserApi;
import com.garnevex.wallet.exception.WalletException;
import com.garnevex.wallet.util.Logger;
import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.common.os.handler.HandlerCallback;
import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * Account presenter over UserApi: login, register, SMS codes, password reset and change, profile
 * edits, coin gifts and third-party account binding. Every reply is saved through saveUserInfo and
 * reported with one of the TYPE_ codes below; a server error is reported with its own code.
 */
public class AccountApi extends BasePresenter {

    /**
     * Success and error results share msg.what: these TYPE_ values, server codes passed through
     * errorType, and 9999 for local failures.
     */
    public final static int TYPE_LOGIN = 0;
    public final static int TYPE_MODIFY_INFO = 2;
    public final static int TYPE_MODIFY_AVATAR = 3;
    public final static int TYPE_MODIFY_PASSWORD = 4;
    public final static int TYPE_REGISTER = 5;
    public final static int TYPE_SMS_SENT = 6;
    public final static int TYPE_VERIFY_OK = 7;
    public final static int TYPE_VERIFY_WRONG = 8;
    public final static int TYPE_RESET_PASSWORD = 9;
    public final static int TYPE_BIND = 10;
    public final static int TYPE_USER_INFO = 12;
    public final static int TYPE_GIFT = 13;
    public final static int TYPE_SMS_FAILED = 14;
    public final static int TYPE_USER_EXISTS = 15;
    public final static int TYPE_PLATFORM_LOGIN = 16;
    public final static int TYPE_AUTH_REGISTER = 17;

    /** Server code for a phone that is already registered. */
    private final static int CODE_USER_EXISTS = 409;

    private final static String LOG_TAG = "AccountApi";

    /**
     * Created once per presenter and used for every account request.
     */
    private UserApi userRequest;

    public AccountApi(HandlerCallback listener) {
        super(listener);
        userRequest = new UserApi();
    }

    public void login(String phone, String password) {
        // Sends the token held by userManager along with the phone and password.
        userRequest.login(this, userManager.getToken(), phone, password);
    }

    public void loginByPlatform(int loginType, String accessToken, String uid) {
        // The reply arrives as GET_BINDING, and obj then carries the user object or null.
        userRequest.loadBinding(this, loginType, accessToken, uid);
    }

    /**
     * The reply arrives as REGISTER_VERIFY_REQUEST, whose failures errorType turns into 15 or 14.
     */
    public void requestVerifyCode(String phone, int fake) {
        userRequest.requestRegisterVerify(this, phone, fake);
    }

    public void registerAccount(String phone, String code, String password, String inviteCode, String customerId, String imgCode) {
        userRequest.register(this, phone, code, password, inviteCode, customerId, imgCode);
    }

    public void requestResetCode(String phone) {
        // First step of the reset flow; its success shares TYPE_SMS_SENT with the registration
        // code request.
        userRequest.requestVerify(this, phone);
    }

    public void verifyResetCode(String phone, String code) {
        // Success posts TYPE_VERIFY_OK with the server's verifyToken string in obj.
        userRequest.submitVerify(this, phone, code);
    }

    public void resetPassword(String verifyToken, String password) {
        userRequest.resetPassword(this, verifyToken, password);
    }

    public void modifyPassword(String oldPassword, String password) {
        userRequest.modifyPassword(this, oldPassword, password);
    }

    public void modifyNickname(String nickname) {
        userRequest.modifyInfo(this, nickname);
    }

    public void modifyAvatar(File avatar) {
        userRequest.modifyAvatar(this, avatar);
    }

    public void loadUserInfo() {
        userRequest.loadInfo(this);
    }

    public void sendGift(String phone, String coin, Map<String, Object> tag) {
        userRequest.giftCoin(this, phone, coin, tag);
    }

    public void bindPhone(int loginType, String phone, String code, String screenName, String profileImage) {
        // The reply arrives as GET_AUTHREG and marks the user online on success.
        userRequest.authRegister(this, loginType, phone, code, screenName, profileImage);
    }

    public void bindAccount(String type, String uid) {
        userRequest.bindOauth(this, type, uid);
    }

    @Override
    public void onResponse(HttpResponse response, HttpRequest request) {
        String taskId = request.getTaskId();
        // One message is obtained up front and sent at the end, so every reply, success or
        // failure, reaches the handler exactly once.
        Message msg = obtainMessage();
        try {
            JSONObject contentJson = response.getJson();

            // If checkResponse throws, saveUserInfo and the switch below are skipped, and the
            // catch picks the code.
            checkResponse(contentJson, request);

            saveUserInfo(contentJson);

            JSONObject data = contentJson.optJSONObject(KEY_DATA);
            // An unmatched task id leaves what and obj as obtainMessage returned them. A null id
            // throws inside the try, and errorType(null, 9999) returns 9999.
            switch (taskId) {
                case UserApi.UserTasks.LOGIN:
                    userManager.setOnline(true);
                    msg.what = TYPE_LOGIN;
                    break;
                case UserApi.UserTasks.GET_BINDING:
                    // A reply without a user means the platform account has no phone bound yet.
                    JSONObject user = contentJson.optJSONObject(KEY_USER);
                    if (null != user) userManager.setOnline(true);
                    msg.what = TYPE_PLATFORM_LOGIN;
                    msg.obj = user;
                    break;
                case UserApi.UserTasks.GET_AUTHREG:
                    userManager.setOnline(true);
                    msg.what = TYPE_AUTH_REGISTER;
                    break;
                case UserApi.UserTasks.REGISTER:
                    userManager.setOnline(true);
                    msg.what = TYPE_REGISTER;
                    break;
                case UserApi.UserTasks.REGISTER_VERIFY_REQUEST:
                case UserApi.UserTasks.VERIFY_REQUEST:
                    msg.what = TYPE_SMS_SENT;
                    break;
                case UserApi.UserTasks.VERIFY_SUBMIT:
                    // data is required here; without it the generic catch reports 9999.
                    msg.what = TYPE_VERIFY_OK;
                    msg.obj = data.optString("verifyToken");
                    break;
                case UserApi.UserTasks.RESET_PASSWORD:
                    msg.what = TYPE_RESET_PASSWORD;
                    break;
                case UserApi.UserTasks.MODIFY_PASSWORD:
                    msg.what = TYPE_MODIFY_PASSWORD;
                    break;
                case UserApi.UserTasks.MODIFY_INFO:
                    msg.what = TYPE_MODIFY_INFO;
                    break;
                case UserApi.UserTasks.MODIFY_AVATAR:
                    msg.what = TYPE_MODIFY_AVATAR;
                    break;
                case UserApi.UserTasks.INFO:
                    msg.what = TYPE_USER_INFO;
                    break;
                case UserApi.UserTasks.GIFT:
                    msg.what = TYPE_GIFT;
                    break;
                case UserApi.UserTasks.BIND:
                    msg.what = TYPE_BIND;
                    break;
            }
        } catch (WalletException e) {
            Logger.error(LOG_TAG, "APIException", e);
            // For example, a 409 on REGISTER_VERIFY_REQUEST becomes 15, a 400 there becomes 14,
            // and a 400 on VERIFY_SUBMIT becomes 8.
            msg.what = errorType(taskId, e.getCode());
            msg.obj = e.getMessage();
        } catch (Exception e) {
            Logger.error(LOG_TAG, "AccountApi Exception", e);
            // Any local failure, such as bad JSON or a missing data object on VERIFY_SUBMIT, is
            // passed as 9999. For a registration SMS request errorType still turns it into 14.
            msg.what = errorType(taskId, 9999);
            msg.obj = MSG_NETWORK_FAILED;
        }
        msg.sendToTarget();
    }

    /**
     * A failed registration SMS request is 15 when the phone is already registered and 14
     * otherwise; a code check the server rejects is 8. Every other failure keeps its code.
     */
    private int errorType(String taskId, int code) {
        if (UserApi.UserTasks.REGISTER_VERIFY_REQUEST.equals(taskId)) {
            return code == CODE_USER_EXISTS ? TYPE_USER_EXISTS : TYPE_SMS_FAILED;
        }
        // The 9999 test keeps a local failure during a code check as 9999, so the screen can tell
        // it apart from a wrong code.
        if (UserApi.UserTasks.VERIFY_SUBMIT.equals(taskId) && code != 9999) {
            return TYPE_VERIFY_WRONG;
        }
        return code;
    }
}
