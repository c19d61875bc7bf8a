/*
 * Shows a result screen with two buttons that route to in-app addresses. When the host is a
 * TitleBarActivity, the title bar's "完成" menu returns to the main screen. One click handler serves
 * all three views and tells them apart by identity. The title bar is set up during view creation,
 * so the fragment must already be attached to its activity by then.
 */
package com.garnevex.wallet.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;
import com.garnevex.wallet.module.main.MainActivity;
import com.garnevex.wallet.router.Router;

/**
 * 包含日志和播放按钮
 */
public class LaunchResultFragment extends ViewFragment implements View.OnClickListener {

    public final static int RESULT_SUCCESS = 0;
    public final static int RESULT_FAILURE = 1;

    private TextView playButton;
    private TextView logButton;
    private TitleBarActivity actionBarHost;

    public LaunchResultFragment() {
        pageName = "发布上架结果";
    }

    @Override
    protected void initViews(View v) {
        playButton = (TextView) v.findViewById(R.id.btn_play);
        logButton = (TextView) v.findViewById(R.id.btn_log);

        playButton.setOnClickListener(this);
        logButton.setOnClickListener(this);
        setupActionBar();
    }

    private void setupActionBar() {
        FragmentActivity activity = getActivity();
        // Under any other host no menu is set, and actionBarHost stays null.
        if (activity instanceof TitleBarActivity) {
            actionBarHost = (TitleBarActivity) activity;
            //手工设置ActionBar右侧动作
            actionBarHost.setMenuTitle("完成");
            actionBarHost.setRightMenuColor("#fdc607");
            // Routes menu clicks to this fragment's onClick, where the view is matched against
            // abMenuView.
            actionBarHost.setAbMenuOnClickListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_launch_result;
    }

    @Override
    public void onClick(View v) {
        // The views are compared by reference against the fields filled in initViews.
        if (v == logButton) {
            Router.open("com.garnevex.wallet://sec/myFlowcardSale", getActivity());
        } else if (v == playButton) {
            Router.open("com.garnevex.wallet://sec/myFlowcard", getActivity());
        } else if (v == actionBarHost.abMenuView) {
            //回到主界面
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // CLEAR_TOP finishes the activities above an existing MainActivity in the task instead
            // of stacking a new copy on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(intent);
        }
    }

}
