/*
 * Base fragment that reports page start on resume and page end on pause to Umeng analytics, and
 * records open on start and close on stop through a StatisticsPresenter. The page name is
 * pageName, or the class's simple name when pageName is null or empty. The list fragments set
 * pageName in their constructors.
 */
package com.garnevex.wallet.fragment;

import android.text.TextUtils;

import com.garnevex.wallet.presenter.StatisticsPresenter;

/**
 * Fragment基类，使用ABS包中的Fragment，并添加对统计的支持
 */
public abstract class TrackedFragment extends com.actionbarsherlock.app.SherlockFragment {

    protected String pageName;
    protected StatisticsPresenter lifecycleTracker;

    protected TrackedFragment() {
        this.lifecycleTracker = new StatisticsPresenter();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(pageName)) {
            com.umeng.analytics.MobclickAgent.onPageEnd(pageName);
        } else {
            com.umeng.analytics.MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(pageName)) {
            com.umeng.analytics.MobclickAgent.onPageStart(pageName);
        } else {
            com.umeng.analytics.MobclickAgent.onPageStart(this.getClass().getSimpleName());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        lifecycleTracker.recordOpen(this.getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleTracker.recordClose(this.getActivity());
    }
}
