/*
 * Holds the signed-in user's profile, coin counts and page URLs in one private SharedPreferences
 * file, reached through a process-wide instance that init creates. Most setters write a single key
 * with apply(), and getters fall back to an empty string, 0 or false, with several URL getters
 * falling back to AppConfig pages instead. setUserInfo fills the store from a server model, and a
 * change of customer id re-registers the JPush alias. clearUser resets every user key and then
 * calls uploadDeviceInfo, which puts RSA-encrypted device details in the token slot. isOnline,
 * requireLogin and requireLoginRedirect gate features on the online flag together with a stored
 * cellphone.
 */
package com.garnevex.wallet.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.jpush.android.api.JPushInterface;

import com.garnevex.wallet.config.AppConfig;
import com.garnevex.wallet.model.UserInfo;
import com.garnevex.wallet.module.user.account.AccountLoginActivity;
import com.garnevex.wallet.router.Router;
import com.garnevex.wallet.util.crypto.RsaUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取和设置用户信息utils.
 */
public class UserUtils {
    private static final String KEY_FLAG_ONLINE = "pref_user_flag_online";

    private static final String KEY_USER_ID = "pref_user_id";
    private static final String KEY_CUSTOMER_ID = "pref_user_customer_id";
    private static final String KEY_TOKEN = "pref_user_token";
    private static final String KEY_USERNAME = "pref_user_username";
    private static final String KEY_NICKNAME = "pref_user_nickname";
    private static final String KEY_CELLPHONE = "pref_user_cellphone";
    private static final String KEY_AREA = "pref_user_area";
    private static final String KEY_CARRIER = "pref_user_carrier";
    private static final String KEY_AVATAR = "pref_user_avatar";

    private static final String KEY_INVITE_CODE = "pref_user_invitecode";
    private static final String KEY_INVITE_CODE_FILLED = "pref_user_invitecode_filled";

    private static final String KEY_COIN_TOTAL = "pref_user_coin_total";
    private static final String KEY_COIN_FROM_TUDI = "pref_user_coin_from_tudi";
    private static final String KEY_TUHAO_COUNT = "pref_user_tuhao_count";

    private static final String KEY_URL_FEEDBACK = "pref_user_URL_FEEDBACK";
    private static final String KEY_URL_SIGNIN = "pref_user_URL_SIGNIN";
    private static final String KEY_URL_LAUNCH = "pref_user_URL_LAUNCH";
    private static final String KEY_URL_SHAKE = "pref_user_URL_SHAKE";
    private static final String KEY_URL_BILL = "pref_user_URL_BILL";
    private static final String KEY_URL_FLOWFRAGMENT = "pref_user_URL_FLOWFRAGMENT";
    private static final String KEY_URL_IMAGE_NAME = "pref_user_URL_ImageName";

    /**
     * Null until init runs, and replaced by a fresh instance on every later init call, so
     * getInstance returns null if called first.
     */
    private static volatile UserUtils instance = null;
    private final String defaultString = "";
    private final int defaultInt = 0;
    private final boolean defaultFlag = false;
    /**
     * Package-private so UserAliasCallback can reuse it for its JPush retry.
     */
    Context context;
    private SharedPreferences prefs;
    /**
     * Kept only in memory: it is never written to prefs, so it resets to false whenever init
     * builds a new instance.
     */
    private boolean pendingFlag = false;

    private UserUtils(Context context, String prefsSeedString) {
        this.context = context;
        // prefsSeedString is the preferences file name, so instances built with the same name read
        // and write the same keys.
        this.prefs = this.context.getSharedPreferences(prefsSeedString,
                Activity.MODE_PRIVATE);
    }

    public static void init(Context context, String prefsSeedString) {
        instance = new UserUtils(context, prefsSeedString);
    }

    public static UserUtils getInstance() {
        return instance;
    }

    /**
     * A null model is only logged, and nothing is changed. The cellphone field is filled from
     * getCustomer(). The customer id goes through setCustomerId, so the setAliasAndTags call fires only when
     * the id differs from the stored one.
     */
    public void setUserInfo(final UserInfo userModel){
        if (userModel == null){
            Logger.error("LOG","UserBaseUtils setUserInfo: UserModel cannot be null.");
        }else{
            setUserId(userModel.getUserId());
            setCustomerId(userModel.getCustomerId());

            // A blank token is skipped so the token already stored, such as the encrypted device
            // token from uploadDeviceInfo, survives a model that carries none.
            if (!PhoneUtils.isBlank(userModel.getToken())) {
                setToken(userModel.getToken());
            }
            setUsername(userModel.getLogin());
            setNickname(userModel.getNickname());
            setAvatar(userModel.getAvatar());
            // The cellphone slot takes the model's customer value, and isOnline treats a blank one
            // as offline.
            setCellphone(userModel.getCustomer());
            setArea(userModel.getArea());
            setCarrier(userModel.getCarrier());
            setInviteCode(userModel.getInviteCode());

            setCoinTotal(userModel.getCoin());

        }
    }

    public void setOnline(boolean online) {
        this.prefs.edit().putBoolean(KEY_FLAG_ONLINE, online).apply();
    }

    public boolean isOnline() {
        // Both conditions must hold: with the flag true but an empty stored cellphone this returns
        // false, and after clearUser it is false on both counts.
        return this.prefs.getBoolean(KEY_FLAG_ONLINE, defaultFlag) && !PhoneUtils.isBlank(getCellphone());
    }

    public void setUserId(int userId) {
        this.prefs.edit().putInt(KEY_USER_ID, userId).apply();
    }

    public int getUserId() {
        return this.prefs.getInt(KEY_USER_ID, defaultInt);
    }

    public void setCustomerId(int customerId) {
        // Comparing against the stored value means setAliasAndTags runs only on a change. For example, setting
        // 0 while 0 is already stored calls nothing.
        if (customerId != getCustomerId()) {
            prefs.edit().putInt(KEY_CUSTOMER_ID, customerId).apply();
            // The alias is the channel string followed by the id, so channel "abc" with id 42
            // registers "abc42"; the callback keeps 42 for its retry.
            JPushInterface.setAliasAndTags(context,
                    SystemUtils.getChannel() + customerId,
                    SystemUtils.getApiVersionTags(context),
                    new UserAliasCallback(UserUtils.this, customerId));
        }
    }

    public int getCustomerId() {
        return this.prefs.getInt(KEY_CUSTOMER_ID, defaultInt);
    }

    public void setToken(String token) {
        this.prefs.edit().putString(KEY_TOKEN, token).apply();
    }

    public String getToken() {
        return this.prefs.getString(KEY_TOKEN, defaultString);
    }

    public void setUsername(String username) {
        this.prefs.edit().putString(KEY_USERNAME, username).apply();
    }

    public String getUsername() {
        return this.prefs.getString(KEY_USERNAME, defaultString);
    }

    public void setNickname(String nickname) {
        this.prefs.edit().putString(KEY_NICKNAME, nickname).apply();
    }

    public String getNickname() {
        return this.prefs.getString(KEY_NICKNAME, defaultString);
    }

    public void setCellphone(String cellphone) {
        this.prefs.edit().putString(KEY_CELLPHONE, cellphone).apply();
    }

    public String getCellphone() {
        return this.prefs.getString(KEY_CELLPHONE, defaultString);
    }

    public void setArea(String area) {
        this.prefs.edit().putString(KEY_AREA, area).apply();
    }

    public String getArea() {
        return this.prefs.getString(KEY_AREA, defaultString);
    }

    public void setCarrier(String carrier) {
        this.prefs.edit().putString(KEY_CARRIER, carrier).apply();
    }

    public String getCarrier() {
        return this.prefs.getString(KEY_CARRIER, defaultString);
    }

    public String getAreaAndCarrier(){
        final String area = getArea();
        final String carrier = getCarrier();

        String result = defaultString;
        // An area is dropped when blank or when it contains the marker substring, and the same
        // check is repeated for the carrier.
        if (!PhoneUtils.isBlank(area) && !area.contains("\u672a\u77e5")){
            result += area;
        }
        // Carrier is appended after area, so area "X" and carrier "Y" give "XY", while area "X"
        // and a blank carrier give "X".
        if (!PhoneUtils.isBlank(carrier) && !carrier.contains("\u672a\u77e5")){
            result += carrier;
        }

        // Only reached when both parts were dropped, in which case a fixed fallback literal is
        // returned.
        if (PhoneUtils.isBlank(result))
            result = "\u672a\u77e5\u5f52\u5c5e\u5730";

        return result;
    }

    public void setAvatar(String avatar) {
        this.prefs.edit().putString(KEY_AVATAR, avatar).apply();
    }

    public String getAvatar() {
        return this.prefs.getString(KEY_AVATAR, defaultString);
    }

    public void setInviteCode(String inviteCode) {
        this.prefs.edit().putString(KEY_INVITE_CODE, inviteCode).apply();
    }

    public String getInviteCode() {
        return this.prefs.getString(KEY_INVITE_CODE, defaultString);
    }

    public void setInviteCodeFilled(String inviteCodeFilled) {
        this.prefs.edit().putString(KEY_INVITE_CODE_FILLED, inviteCodeFilled).apply();
    }

    public String getInviteCodeFilled() {
        return this.prefs.getString(KEY_INVITE_CODE_FILLED, defaultString);
    }

    public void setCoinTotal(int coinTotal) {
        this.prefs.edit().putInt(KEY_COIN_TOTAL, coinTotal).apply();
    }

    public int getCoinTotal() {
        return this.prefs.getInt(KEY_COIN_TOTAL, defaultInt);
    }

    public void setCoinFromTudi(int coinFromTudi) {
        this.prefs.edit().putInt(KEY_COIN_FROM_TUDI, coinFromTudi).apply();
    }

    public int getCoinFromTudi() {
        return this.prefs.getInt(KEY_COIN_FROM_TUDI, defaultInt);
    }

    public void setTuhaoCount(int tuhaoCount) {
        this.prefs.edit().putInt(KEY_TUHAO_COUNT, tuhaoCount).apply();
    }

    public int getTuhaoCount() {
        return this.prefs.getInt(KEY_TUHAO_COUNT, defaultInt);
    }

    public void setUrlFeedback(String urlFeedback) {
        this.prefs.edit().putString(KEY_URL_FEEDBACK, urlFeedback).apply();
    }

    public String getUrlFeedback() {
        final String str = this.prefs.getString(KEY_URL_FEEDBACK, defaultString);
        // A blank stored value, including one never set, yields the AppConfig help page; the bill,
        // sign-in, launch and flow-fragment getters follow the same pattern with their own
        // AppConfig defaults.
        return PhoneUtils.isBlank(str) ? AppConfig.HELP_PAGE_URL : str;
    }

    public void setUrlSignin(String urlSignin) {
        this.prefs.edit().putString(KEY_URL_SIGNIN, urlSignin).apply();
    }

    public String getUrlSignin() {
        final String str = this.prefs.getString(KEY_URL_SIGNIN, defaultString);
        return PhoneUtils.isBlank(str) ? AppConfig.SIGNIN_PAGE_URL : str;
    }

    public void setUrlLaunch(String urlLaunch) {
        this.prefs.edit().putString(KEY_URL_LAUNCH, urlLaunch).apply();
    }

    public String getUrlLaunch() {
        final String str = this.prefs.getString(KEY_URL_LAUNCH, defaultString);
        return PhoneUtils.isBlank(str) ? AppConfig.BUY_PAGE_URL : str;
    }

    public void setUrlFlowFragment(String urlFlowFragment) {
        this.prefs.edit().putString(KEY_URL_FLOWFRAGMENT, urlFlowFragment).apply();
    }

    public String getUrlFlowFragment() {
        final String str = this.prefs.getString(KEY_URL_FLOWFRAGMENT, defaultString);
        return PhoneUtils.isBlank(str) ? AppConfig.RECHARGE_HF_PAGE_URL_ALT : str;
    }

    public void setUrlBill(String urlBill) {
        this.prefs.edit().putString(KEY_URL_BILL, urlBill).apply();
    }

    public String getUrlBill() {
        final String str = this.prefs.getString(KEY_URL_BILL, defaultString);
        return PhoneUtils.isBlank(str) ? AppConfig.RECHARGE_HF_PAGE_URL : str;
    }

    public void setUrlShake(String urlShake) {
        this.prefs.edit().putString(KEY_URL_SHAKE, urlShake).apply();
    }

    public String getUrlShake() {
        // Unlike the other URL getters there is no fallback here, so callers get the empty default
        // when nothing is stored.
        return this.prefs.getString(KEY_URL_SHAKE, defaultString);
    }

    public void setUrlImageName(String urlImageName) {
        this.prefs.edit().putString(KEY_URL_IMAGE_NAME, urlImageName).apply();
    }

    public String getUrlImageName() {
        return this.prefs.getString(KEY_URL_IMAGE_NAME, defaultString);
    }

    public void commitPrefs() {
        this.prefs.edit().commit();
    }

    public void clearUser(){
        setOnline(false);
        setUserId(0);
        // Passing 0 re-registers the JPush alias only when a nonzero id was stored; if 0 is
        // already stored nothing is sent.
        setCustomerId(0);
        // This empty token does not last, because uploadDeviceInfo at the end of this method
        // writes the encrypted device token into the same key.
        setToken("");
        setUsername("");
        setNickname("");
        setCellphone("");
        setArea("");
        setCarrier("");
        setAvatar("");
        setInviteCode("");
        setInviteCodeFilled("");
        setCoinTotal(0);
        setCoinFromTudi(0);
        setTuhaoCount(0);

        // Must stay last so the device token overwrites the token cleared above rather than being
        // cleared itself.
        uploadDeviceInfo();
    }

    public void uploadDeviceInfo(){
        final TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String versionName = defaultString;
        String channelFromapplicationInfo = defaultString;
        // If the package lookup fails, versionName and the channel keep the empty default and are
        // sent that way.
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;

            // The market id comes from the manifest meta-data entry named UMENG_CHANNEL.
            channelFromapplicationInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("UMENG_CHANNEL");

        } catch (PackageManager.NameNotFoundException e) {
        }
        final int currentapiVersion = Build.VERSION.SDK_INT;  // 其中int数据类型可以使用android.os.Build.VERSION_CODES.FROYO查询
        final String deviceModel = Build.MODEL;
        final String imei_IMSI = TelephonyMgr.getDeviceId();  // 需要READ_PHONE_STATE权限

        // Whole seconds: a clock reading of 1500 ms divided by AppConfig.MILLIS_PER_SECOND gives 1
        // when that constant is 1000.
        final long timeStamp = System.currentTimeMillis() / AppConfig.MILLIS_PER_SECOND;

        JSONObject deviceInfoObj = new JSONObject();
        try {
            deviceInfoObj.put("os", "Android");
            deviceInfoObj.put("osVer", currentapiVersion);
            deviceInfoObj.put("model", deviceModel);
            deviceInfoObj.put("apiVer", "1.0");
            deviceInfoObj.put("uuid", imei_IMSI);
            deviceInfoObj.put("appVer", versionName);
            deviceInfoObj.put("marketId", channelFromapplicationInfo);
            deviceInfoObj.put("deviceType", "1");
            deviceInfoObj.put("timestamp", timeStamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text is encrypted with the public key loaded from the app assets on every call.
        final String encodedDeviceInfo = RsaUtils.encrypt(
                deviceInfoObj.toString(),
                readRsaPublicKey() /* public pem */
        );

        // Stored under the same key as a login token, so getToken returns this device token until
        // setUserInfo supplies a non-blank one.
        setToken(encodedDeviceInfo);
    }

    /**
     * Reads the PEM asset line by line and appends the lines with no separators, so header, body
     * and footer become one continuous string. Any exception stops the read and returns whatever
     * had been appended, which may be nothing.
     */
    private String readRsaPublicKey() {
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        StringBuilder result = new StringBuilder();

        try {
            // 得到输入流
            inputStream = context.getResources().getAssets().open("rsa_public_key_3.pem");
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            String tempString = null;
            // 一行一行地读取
            while ((tempString = reader.readLine()) != null) {
                result.append(tempString);
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // Each close is guarded by its own null check because an open failure can leave later
            // readers unset.
            try {
                if (inputStreamReader != null) inputStreamReader.close();
                if (inputStream != null) inputStream.close();
                if (reader != null) reader.close();
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return result.toString();
    }

    public boolean requireLogin(Activity activity) {
        // Checks through getInstance() rather than this, so it reads whichever instance init
        // created last.
        if (!getInstance().isOnline()) {
            ToastUtils.showShort("\u53ea\u6709\u767b\u5f55\u7528\u6237\u624d\u80fd\u4f7f\u7528\u8fd9\u4e2a\u529f\u80fd\u54e6");
            activity.startActivity(new Intent(activity, AccountLoginActivity.class));
            return false;
        }
        return true;
    }

    public boolean requireLoginRedirect(Activity activity, String pageToRedirect) {
        if (!getInstance().isOnline()) {
            ToastUtils.showShort("\u53ea\u6709\u767b\u5f55\u7528\u6237\u624d\u80fd\u4f7f\u7528\u8fd9\u4e2a\u529f\u80fd\u54e6");
            final Intent intent = new Intent(activity, AccountLoginActivity.class);
            // The target page travels to the login screen as the "redirect" extra; the online
            // branch opens it through Router directly.
            intent.putExtra("redirect", pageToRedirect);
            activity.startActivity(intent);
            return false;
        } else{
            Router.open(pageToRedirect);
            return true;
        }
    }

    /**
     * Not persisted, so the flag only lasts for the life of this instance.
     */
    public void setPendingFlag(boolean pendingFlag){
        this.pendingFlag = pendingFlag;
    }

    public boolean getPendingFlag(){return this.pendingFlag;}

}
