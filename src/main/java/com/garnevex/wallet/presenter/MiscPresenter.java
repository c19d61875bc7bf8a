/*
 * Sends feedback, looks up carrier and area info for a mobile number, and downloads an image
 * through MiscApi. Each reply becomes one message: WHAT_FEEDBACK, WHAT_MOBILE_INFO with a
 * CarrierArea, WHAT_BITMAP with a decoded Bitmap, or WHAT_RETRY. JSON replies pass through
 * BasePresenter's checks and must contain "data"; the image reply skips both checks.
 */
package com.garnevex.wallet.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;

import com.garnevex.wallet.api.MiscApi;
import com.garnevex.wallet.model.CarrierArea;
import com.garnevex.wallet.util.Logger;

import org.common.os.handler.HandlerCallback;
import org.base.net.http.HttpRequest;
import org.base.net.http.HttpResponse;
import org.json.JSONObject;

public class MiscPresenter extends BasePresenter {

    public static final int WHAT_BITMAP = 1;
    public static final int WHAT_RETRY = 2;
    public static final int WHAT_FEEDBACK = 3;
    public static final int WHAT_MOBILE_INFO = 99;

    private MiscApi api = new MiscApi();

    public MiscPresenter(HandlerCallback listener) {
        super(listener);
    }

    public void requestFeedback(String message) {
        api.sendFeedback(this, message);
    }

    public void requestMobileInfo(String mobile) {
        api.getMobileInfo(this, mobile);
    }

    public void requestBitmap(String imagePath){
        api.loadBitmap(this, imagePath);
    }

    /**
     * Any exception, including a non-200 code from checkResponse or a missing "data" object, is
     * logged and sent to the listener as WHAT_RETRY.
     */
    @Override
    public void onResponse(HttpResponse response, HttpRequest request) {
        Message message = obtainMessage();
        String taskId = request.getTaskId();
        try {
            // An image body is no JSON reply, so only the other tasks are checked.
            JSONObject data = null;
            if (!"TASK_BITMAP".equals(taskId)) {
                response.getContent();
                JSONObject result = response.getJson();
                checkResponse(result, request);
                saveUserInfo(result);
                data = result.optJSONObject("data");
                if (data == null) {
                    throw new java.lang.RuntimeException("data cannot be null");
                }
            }
            // A task id that matches no case still sends the message, with what left unset; a null
            // id throws here and ends as WHAT_RETRY.
            switch (taskId) {
                case "TASK_BITMAP":
                    // A failed download is reported as WHAT_RETRY without attempting to decode
                    // anything.
                    if(response.isFailed()){
                        message.what = WHAT_RETRY;
                    } else {
                        byte[] bytes = response.getBytes();
                        // decodeByteArray returns null for bytes it cannot decode, so WHAT_BITMAP
                        // can carry a null obj.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        message.what = WHAT_BITMAP;
                        message.obj = bitmap;
                    }
                    break;
                case "TASK_FEEDBACK":
                    message.what = WHAT_FEEDBACK;
                    break;
                case "TASK_MOBILE_INFO":
                    message.what = WHAT_MOBILE_INFO;
                    // data is known to be non-null here, because the check above throws for JSON
                    // tasks without it.
                    message.obj = new CarrierArea(data.optJSONObject("mobileInfo"));
                    break;
            }

        } catch (Exception ex) {
            Logger.error("LOG","Exception error", ex);
            message.what = WHAT_RETRY;
        }
        message.sendToTarget();
    }
}
