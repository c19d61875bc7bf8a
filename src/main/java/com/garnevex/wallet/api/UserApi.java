/*
 * Builds and dispatches requests for sixteen account operations against fifteen paths under
 * baseUrl, which initUrls must fill before any call. Each method puts its arguments into an
 * HttpParams, gets a request from newRequest, sets URL, verb, callback and a distinct UserTasks
 * id, then hands it to httpService. register, login, the verification, profile, password and gift
 * calls use POST. loadInfo and the last five, OAuth and userinfo, calls use GET. Only login adds a
 * header and only giftCoin attaches extras.
 */
package com.garnevex.wallet.api;

import android.text.TextUtils;

import java.io.File;
import java.util.Map;

import org.base.net.http.HttpRequest;
import org.framework.http.core.HttpParams;
import org.framework.http.core.HttpCallback;

public class UserApi extends BaseApi {

    private String loginUrl;

    private String infoUrl;

    private String editUrl;

    private String editAvatarUrl;

    private String editPasswordUrl;

    private String registerUrl;

    private String verifyRequestUrl;

    private String registerVerifyRequestUrl;

    private String verifySubmitUrl;

    private String giftUrl;

    private String oAuthLoginUrl;

    private String oAuthRegUrl;

    private String userinfoUrl;

    private String unBindOauthUrl;

    private String bindOauthUrl;

    @Override
    protected void initUrls() {
        loginUrl = baseUrl + "user/login";
        infoUrl = baseUrl + "user/info";
        editUrl = baseUrl + "user/edit";
        editAvatarUrl = baseUrl + "user/editAvatar";
        // Shared by modifyPassword and resetPassword. Their requests differ only in sending
        // oldPassword or verifyToken and in their task ids.
        editPasswordUrl = baseUrl + "user/editPassword";
        registerUrl = baseUrl + "user/register";
        verifyRequestUrl = baseUrl + "user/verifyRequest";
        registerVerifyRequestUrl = baseUrl + "user/registerVerifyRequest";
        verifySubmitUrl = baseUrl + "user/verifySubmit";
        giftUrl = baseUrl + "gift/send";
        oAuthLoginUrl = baseUrl + "/user/oAuthLogin";
        oAuthRegUrl = baseUrl + "/user/oAuthReg";
        userinfoUrl = baseUrl + "/app/getUserinfo";
        unBindOauthUrl = baseUrl + "/user/unBindOauth";
        bindOauthUrl = baseUrl + "/user/bindOauth";
    }

    /**
     * The single password is sent twice, as password and passwordCheck, so the check field always
     * matches. uniqid and imgCode are put even when null or empty.
     */
    public void register(HttpCallback resultListener, String customer, String code, String password, String inviteCode, String uniqid, String imgCode){
        HttpParams params = new HttpParams();
        params.put("customer",customer);
        params.put("code", code);
        params.put("password", password);
        params.put("passwordCheck", password);
        params.put("uniqid",uniqid);
        params.put("imgCode",imgCode);
        // TextUtils.isEmpty is true for null and for "", so both leave the inviteCode key out
        // entirely, while a value such as "ABC" is sent.
        if(!TextUtils.isEmpty(inviteCode)){
            params.put("inviteCode", inviteCode);
        }


        HttpRequest request = newRequest(params);
        request.setUrl(registerUrl);
        request.setMethod("POST");
        request.setCallback(resultListener);
        request.setTaskId(UserTasks.REGISTER);
        httpService.executeHttpMethod(request);
    }

    /**
     * customer and password go as POST parameters, while token goes as a header rather than as a
     * parameter.
     */
    public void login(HttpCallback resultListener, String token, String customer, String password){
        HttpParams params = new HttpParams();
        params.put("customer",customer);
        params.put("password",password);

        HttpRequest request = newRequest(params);
        // Added after newRequest has built the request, so it sits alongside whatever headers that
        // request already has.
        request.addHeader("X-Wallet-Token",token);
        request.setUrl(loginUrl);
        request.setMethod("POST");
        request.setCallback(resultListener);
        request.setTaskId(UserTasks.LOGIN);
        httpService.executeHttpMethod(request);
    }

    /**
     * No parameters, no header and no extras; the only inputs are the URL and the callback.
     */
    public void loadInfo(HttpCallback resultListener){
        HttpRequest request = newRequest(new HttpParams());
        request.setUrl(infoUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(UserTasks.INFO);
        httpService.executeHttpMethod(request);
    }


    /**
     * Sends only customer. The companion submitVerify carries the code back for the same customer.
     */
    public void requestVerify(HttpCallback resultListener, String customer){
        HttpParams params = new HttpParams();
        params.put("customer",customer);

        HttpRequest request = newRequest(params);
        request.setUrl(verifyRequestUrl);
        request.setMethod("POST");
        request.setCallback(resultListener);
        request.setTaskId(UserTasks.VERIFY_REQUEST);
        httpService.executeHttpMethod(request);
    }

    /**
     * fake is turned into text by concatenating it with "", so 1 becomes "1", and it is sent under
     * the key "_fake" as given.
     */
    public void requestRegisterVerify(HttpCallback resultListener, String customer, int fake){
        HttpParams params = new HttpParams();
        params.put("customer",customer);
        params.put("_fake",fake + "");

        HttpRequest request = newRequest(params);
        request.setUrl(registerVerifyRequestUrl);
        request.setMethod("POST");
        request.setCallback(resultListener);
        request.setTaskId(UserTasks.REGISTER_VERIFY_REQUEST);
        httpService.executeHttpMethod(request);
    }

    /**
     * Both values are passed unchanged under the task id VERIFY_SUBMIT.
     */
    public void submitVerify(HttpCallback resultListener, String customer, String code){
        HttpParams params = new HttpParams();
        params.put("customer",customer);
        params.put("code",code);

        HttpRequest request = newRequest(params);
        request.setUrl(verifySubmitUrl);
        request.setMethod("POST");
        request.setCallback(resultListener);
        request.setTaskId(UserTasks.VERIFY_SUBMIT);
        httpService.executeHttpMethod(request);
    }

    /**
     * nickname is the only field sent. A null or empty nickname is not filtered out here.
     */
    public void modifyInfo(HttpCallback resultListener, String nickname){
        HttpParams params = new HttpParams();
        params.put("nickname",nickname);

        HttpRequest request = newRequest(params);
        request.setUrl(editUrl);
        request.setMethod("POST");
        request.setCallback(resultListener);
        request.setTaskId(UserTasks.MODIFY_INFO);
        httpService.executeHttpMethod(request);
    }

    /**
     * The avatar value is a File, not a string, and it is passed to HttpParams as is.
     */
    public void modifyAvatar(HttpCallback resultListener, File file){
        HttpParams params = new HttpParams();
        params.put("avatar",file);

        HttpRequest request = newRequest(params);
        request.setUrl(editAvatarUrl);
        request.setMethod("POST");
        request.setCallback(resultListener);
        request.setTaskId(UserTasks.MODIFY_AVATAR);
        httpService.executeHttpMethod(request);
    }

    /**
     * Like register, it repeats the new password as passwordCheck. It is told apart from
     * resetPassword by sending oldPassword and by the task id MODIFY_PASSWORD.
     */
    public void modifyPassword(HttpCallback resultListener, String oldPassword, String password){
        HttpParams params = new HttpParams();
        params.put("oldPassword", oldPassword);
        params.put("password", password);
        params.put("passwordCheck", password);

        HttpRequest request = newRequest(params);
        request.setUrl(editPasswordUrl);
        request.setMethod("POST");
        request.setCallback(resultListener);
        request.setTaskId(UserTasks.MODIFY_PASSWORD);
        httpService.executeHttpMethod(request);
    }

    /**
     * Posts to the same editPasswordUrl as modifyPassword but sends verifyToken instead of
     * oldPassword, under the task id RESET_PASSWORD.
     */
    public void resetPassword(HttpCallback resultListener, String verifyToken, String password){
        HttpParams params = new HttpParams();
        params.put("verifyToken", verifyToken);
        params.put("password", password);
        params.put("passwordCheck", password);

        HttpRequest request = newRequest(params);
        request.setUrl(editPasswordUrl);
        request.setMethod("POST");
        request.setCallback(resultListener);
        request.setTaskId(UserTasks.RESET_PASSWORD);
        httpService.executeHttpMethod(request);
    }

    /**
     * coin is a String and is sent as given, with no numeric parsing or range check here. tag is
     * attached as extras after the task id is set.
     */
    public void giftCoin(HttpCallback resultListener, String targetCustomer, String coin, Map<String,Object> tag){
        HttpParams params = new HttpParams();
        params.put("targetCustomer",targetCustomer);
        params.put("coin",coin);

        HttpRequest request = newRequest(params);
        request.setUrl(giftUrl);
        request.setMethod("POST");
        request.setCallback(resultListener);
        request.setTaskId(UserTasks.GIFT);
        request.setExtras(tag);
        httpService.executeHttpMethod(request);
    }

    /**
     * appId is an int turned into decimal text, for example 2 sends "2". accessToken and openId go
     * unchanged to oAuthLoginUrl as a GET under the task id GET_BINDING.
     */
    public void loadBinding(HttpCallback resultListener, int appId, String accessToken ,String openId){
        HttpParams params = new HttpParams();
        params.put("appId", String.valueOf(appId));
        params.put("accessToken", accessToken);
        params.put("openId", openId);

        HttpRequest request = newRequest(params);
        request.setUrl(oAuthLoginUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(UserTasks.GET_BINDING);
        httpService.executeHttpMethod(request);
    }

    /**
     * avatar here is a String value, unlike the File taken by modifyAvatar. All five values are
     * sent as query parameters of a GET.
     */
    public void authRegister(HttpCallback resultListener, int appId, String customer, String code, String nickname, String avatar){
        HttpParams params = new HttpParams();
        params.put("appId", String.valueOf(appId));
        params.put("customer", customer);
        params.put("code", code);
        params.put("avatar", avatar);
        params.put("nickname", nickname);

        HttpRequest request = newRequest(params);
        request.setUrl(oAuthRegUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(UserTasks.GET_AUTHREG);
        httpService.executeHttpMethod(request);
    }

    /**
     * Sends an empty HttpParams, so the request carries only URL, method, callback and task id.
     */
    public void loadUserinfo(HttpCallback resultListener){
        HttpParams params = new HttpParams();
        HttpRequest request = newRequest(params);
        request.setUrl(userinfoUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(UserTasks.GET_USERINFO);
        httpService.executeHttpMethod(request);
    }

    /**
     * appId is taken as a String here, whereas loadBinding and authRegister take it as an int and
     * convert it.
     */
    public void unbindOauth(HttpCallback resultListener, String appId){
        HttpParams params = new HttpParams();
        params.put("appId", appId);
        HttpRequest request = newRequest(params);
        request.setUrl(unBindOauthUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(UserTasks.UNBIND);
        httpService.executeHttpMethod(request);
    }

    /**
     * Sends appId and openId unchanged as a GET under the task id BIND.
     */
    public void bindOauth(HttpCallback resultListener, String appId, String openId){
        HttpParams params = new HttpParams();
        params.put("appId", appId);
        params.put("openId", openId);
        HttpRequest request = newRequest(params);
        request.setUrl(bindOauthUrl);
        request.setMethod("GET");
        request.setCallback(resultListener);
        request.setTaskId(UserTasks.BIND);
        httpService.executeHttpMethod(request);
    }

    /**
     * Sixteen distinct values, each set by exactly one method above.
     */
    public interface UserTasks{
        String REGISTER         = "TASK_REGISTER";
        String LOGIN            = "TASK_LOGIN";
        String INFO             = "TASK_INFO";
        String MODIFY_INFO      = "TASK_MODIFY_INFO";
        String MODIFY_AVATAR    = "TASK_MODIFY_AVATAR";
        String MODIFY_PASSWORD  = "TASK_MODIFY_PASSWORD";
        String RESET_PASSWORD   = "TASK_RESET_PASSWORD";
        String VERIFY_REQUEST   = "TASK_VERIFY_REQUEST";
        String REGISTER_VERIFY_REQUEST   = "TASK_REGISTER_VERIFY_REQUEST";
        String VERIFY_SUBMIT    = "TASK_VERIFY_SUBMIT";
        String GIFT             = "TASK_GIFT";
        String GET_BINDING      = "TASK_GET_BINDING";
        String GET_AUTHREG      = "TASK_GET_AUTHREG";
        String GET_USERINFO     = "TASK_GET_USERINFO";
        String UNBIND           = "TASK_UNBIND";
        String BIND             = "TASK_BIND";
    }
}
