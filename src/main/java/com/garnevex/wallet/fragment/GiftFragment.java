/*
 * Lets the current user give coins to another phone number. initViews fills the header with the
 * avatar, the phone (or a guest label when offline) and the coin total. Tapping send runs both
 * input checks, and each check shows its own error toast. Only when both pass does a confirmation
 * dialog appear, and confirming hands the phone and amount to SendGiftListener, which calls
 * AccountApi. Results come back through handleMessage, which closes the progress dialog and maps
 * the result code to a toast; on success it also refreshes the balance and broadcasts an
 * account-change intent.
 */
package com.garnevex.wallet.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garnevex.wallet.R;
import com.garnevex.wallet.presenter.AccountApi;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;
import com.garnevex.wallet.util.ViewUtils;
import org.common.os.handler.HandlerCallback;

public class GiftFragment extends ViewFragment implements View.OnClickListener, HandlerCallback {

    private ImageView avatarView;

    private TextView phoneView;

    private TextView flowView;

    private EditText phoneEdit;

    private EditText flowEdit;

    private Button sendButton;

    /**
     * Built with this fragment as its HandlerCallback, so handleMessage below receives its
     * replies. It is package-private so that SendGiftListener can call sendGift on it.
     */
    AccountApi giftPresenter = new AccountApi(this);

    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Options from the app's own image helper around the default avatar drawable; used by
     * displayImage in initViews.
     */
    private DisplayImageOptions imageOptions = com.garnevex.wallet.util.image.ImageLoader.createOptions(
            R.drawable.default_avatar, 150);

    private UserUtils userManager = UserUtils.getInstance();

    private StatisticsPresenter tracker = new StatisticsPresenter();

    /**
     * Set by SendGiftListener when a gift is confirmed and dismissed at the top of handleMessage.
     * It is package-private so the listener can assign it.
     */
    ProgressDialog progressDialog;

    /**
     * Cached in initViews and used as the context for the confirmation dialog, the progress dialog
     * and the success broadcast.
     */
    Activity activity;

    {
        // Set in an instance initializer, so the inherited pageName holds before any lifecycle
        // method runs.
        pageName = "赠送页面";
    }

    @Override
    protected void initViews(View root) {
        activity = getActivity();
        phoneEdit = (EditText) root.findViewById(R.id.et_phone);
        flowEdit = (EditText) root.findViewById(R.id.et_flow);
        sendButton = (Button) root.findViewById(R.id.btn_send);
        avatarView = (ImageView) root.findViewById(R.id.img_avatar);
        phoneView = (TextView) root.findViewById(R.id.tv_phone);
        flowView = (TextView) root.findViewById(R.id.tv_flow);

        phoneEdit.requestFocus();
        sendButton.setOnClickListener(this);

        String shownPhone;

        // A guest gets the placeholder label instead of a number. The avatar and coin total below
        // are read the same way whether or not the user is online.
        if (userManager.isOnline()) {
            shownPhone = userManager.getCellphone();
        } else {
            shownPhone = "游客";
        }

        String avatar = userManager.getAvatar();
        Integer flow = userManager.getCoinTotal();
        // toString is called on the Integer directly, so getCoinTotal must not return null here.
        flowView.setText(flow.toString());

        imageLoader.displayImage(avatar, avatarView, imageOptions);
        phoneView.setText(shownPhone);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gift;
    }

    @Override
    public void onClick(View v) {

        if (v == sendButton) {
            String phone = phoneEdit.getText().toString().trim();
            String flow = flowEdit.getText().toString().trim();

            // Both checks run before the && so each can show its own toast. With an empty phone
            // and an empty amount, two toasts are shown.
            boolean phoneValid = validatePhone(phone);
            boolean flowValid = validateFlow(flow);

            if (phoneValid && flowValid) {
                // 确认之后发送赠送流量请求
                new AlertDialog.Builder(activity)
                .setTitle("请确认")
                .setMessage("您将向" + phone + "的用户赠送" + flow + "星币，请确认。")
                .setPositiveButton("确认赠送", new SendGiftListener(this, phone, flow))
                .setNegativeButton("取消", new ViewUtils.DismissClickListener())
                .create()
                .show();
            }
        }
    }

    /**
     * Accepts only 11 digits that differ from the user's own number. Checks run in order, and the
     * first one that fails shows its toast. For example, "12345" passes the digit check and fails
     * on length 5, while the user's own 11-digit number reaches the final branch.
     */
    private boolean validatePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShortResId(R.string.phone_can_not_be_empty);
        } else if (!TextUtils.isDigitsOnly(phone)) {
            ToastUtils.showShortResId(R.string.phone_only_have_number);
        } else if (phone.length() != 11) {
            ToastUtils.showShortResId(R.string.phone_length_not_valid);
        } else if (!phone.equals(userManager.getCellphone())) {
            return true;
        } else {
            ToastUtils.showShortResId(R.string.phone_the_same);
        }
        return false;
    }

    /**
     * Accepts a whole number above zero. "0" or "-5" parse but get the positive-number toast.
     * "3000000000" exceeds Integer.MAX_VALUE, throws NumberFormatException, and takes the catch
     * branch.
     */
    private boolean validateFlow(String flow) {
        if (TextUtils.isEmpty(flow)) {
            ToastUtils.showShortResId(R.string.flow_can_not_be_empty);
        } else {
            Integer flowInt;
            try {
                flowInt = Integer.parseInt(flow);
            } catch (NumberFormatException e) {
                Logger.error("LOG", "GiftFragment: Number Format Exception.", e);
                ToastUtils.showShort("数值太大，请重新输入");
                return false;
            }

            if (flowInt > 0) {
                return true;
            } else {
                ToastUtils.showShortResId(R.string.flow_only_have_positive_number);
            }
        }
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        // Dismissed first so that every outcome, success or error, clears the dialog opened by
        // SendGiftListener.
        ViewUtils.dismissDialog(progressDialog);
        switch(msg.what) {
            // 赠送流量成功
            case AccountApi.TYPE_GIFT:
            ToastUtils.showShort("赠送成功");
            // The balance is read again from UserUtils, not worked out here, and the amount field
            // is cleared for the next gift.
            flowView.setText(String.valueOf(userManager.getCoinTotal()));
            flowEdit.setText("");
            // 广播通知账户信息已变更
            activity.sendBroadcast(new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED"));
            break;

            // The remaining cases treat msg.what as a status code: 404, 412, 413 and 9999 each map
            // to a fixed string resource, and any other value falls through to the unknown-error
            // toast.
            case 404:
                ToastUtils.showShortResId(R.string.api_user_not_exist);
                break;

            case 412:
                ToastUtils.showShortResId(R.string.api_send_phone_invalid);
                break;

            case 413:
                ToastUtils.showShortResId(R.string.api_flow_not_enough);
                break;

            // 网络不通
            case 9999:
                ToastUtils.showShortResId(R.string.network_error);
                break;

            default:
                ToastUtils.showShortResId(R.string.toast_unknown_error);
        }
    }
}
