/*
 * Lets the user enter another person's invite code. Submitting checks that the trimmed input is
 * not empty and differs from the user's own code, shows a progress dialog, and sends the code
 * through the invite presenter, whose reply reaches handleMessage. That handler always dismisses
 * the dialog first. On success it marks the invite as filled, broadcasts an account-changed action
 * and shows a dialog whose button finishes the host activity. The other codes show error toasts. A
 * skip button, shown only when the "skipable" argument reads true, also finishes the activity.
 */
package com.garnevex.wallet.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.presenter.InvitePresenter;
import com.garnevex.wallet.presenter.StatisticsPresenter;
import com.garnevex.wallet.util.ViewUtils;
import com.garnevex.wallet.util.Logger;
import com.garnevex.wallet.util.PhoneUtils;
import com.garnevex.wallet.util.ToastUtils;
import com.garnevex.wallet.util.UserUtils;
import org.common.os.handler.HandlerCallback;

public class InviteCodeFragment extends ViewFragment implements View.OnClickListener, HandlerCallback {

    /**
     * Left package-visible so the success dialog's listener can finish it.
     */
    Activity activity;
    private EditText inviteInput;
    private TextView submitButton;
    private TextView skipButton;
    private ProgressDialog progressDialog;
    private StatisticsPresenter presenter = new StatisticsPresenter();
    /**
     * Replaced with a new presenter on each submit.
     */
    private InvitePresenter inviteService = new InvitePresenter(this);
    private UserUtils userManager = UserUtils.getInstance();

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_invite_enter;
    }

    @Override
    protected void initViews(View v) {
        inviteInput = (EditText) v.findViewById(R.id.account_invite_enter_form);
        submitButton = (TextView) v.findViewById(R.id.account_invite_enter_btn_submit);
        skipButton = (TextView) v.findViewById(R.id.account_invite_enter_btn_skip);

        submitButton.setOnClickListener(this);
        skipButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // skipButton is read right after super returns, which relies on the base class having
        // inflated the layout and called initViews.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        boolean skip = false;
        Bundle args = getArguments();
        if (args != null) {
            String skipArg = args.getString("skipable");
            // A missing or blank argument counts as "false", and parseBoolean returns true only
            // for "true" ignoring case, so "TRUE" shows the button and "yes" hides it.
            if (PhoneUtils.isBlank(skipArg)) {
                skipArg = "false";
            }
            skip = Boolean.parseBoolean(skipArg);
        }
        // Without arguments the button stays hidden.
        skipButton.setVisibility(skip ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            submitInviteCode();
        } else if (v == skipButton) {
            activity.finish();
        } else {
            Logger.debug("LOG", "EnterInviteCodeActivity -- OnClick: NO VIEW DETECTED.");
        }
    }

    private void submitInviteCode() {
        String invite = inviteInput.getText().toString().trim();
        String myInvite = userManager.getInviteCode();

        if (TextUtils.isEmpty(invite)) {
            ToastUtils.showShort("请输入邀请码");
        } else if (invite.equalsIgnoreCase(myInvite)) {
            ToastUtils.showShort("请勿填写您自己的邀请码");
        } else {
            // Kept in a field so handleMessage can dismiss the dialog whatever the outcome.
            progressDialog = ViewUtils.showProgressDialog(activity, null,
                    "正在提交邀请码，请稍候...");
            inviteService = new InvitePresenter(this);
            inviteService.completeInvite(invite);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        ViewUtils.dismissDialog(progressDialog);

        switch (msg.what) {
            // Code 4 shows the failure with the text of msg.obj appended.
            case 4:
                ToastUtils.showShort("提交失败：" + msg.obj);
                break;

            case InvitePresenter.TYPE_INVITE_CODE:
                // Records the invite as filled with the fixed value "code".
                userManager.setInviteCodeFilled("code");
                // Broadcasts the account-changed action so that receivers registered for it can
                // react.
                activity.sendBroadcast(new Intent("com.garnevex.wallet.ACTION_ACCOUNT_CHANGED"));
                new AlertDialog.Builder(activity)
                        .setMessage("提交邀请码成功，您已经成功完成拜师！")
                        .setPositiveButton("我知道了", new InviteSuccessDialogListener(this))
                        .create()
                        .show();
                break;

            case 405:
                ToastUtils.showShortResId(R.string.api_code_not_allowed);
                break;

            case 9999:
                ToastUtils.showShortResId(R.string.api_network_timeout);
                break;

            case 415:
                ToastUtils.showShortResId(R.string.api_invite_fill_fail);
                break;

            // Code 415 and any unlisted code show the same fill-failure message.
            default:
                ToastUtils.showShortResId(R.string.api_invite_fill_fail);
        }
    }
}
