/*
 * Base fragment that inflates its layout and runs initViews once per instance, then returns the
 * same view on later onCreateView calls.
 */
package com.garnevex.wallet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewFragment extends TrackedFragment {

    protected View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(getLayoutId(), null);
            initViews(contentView);
        } else {
            // A reused view is first taken off its old parent, because Android does not let a view
            // that already has a parent be added to another.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            parent.removeView(contentView);
        }
        return contentView;
    }

    /**
     * 初始化视图控件
     */
    protected abstract void initViews(View contentView);

    /**
     * @return Layout资源ID。
     */
    protected abstract int getLayoutId();

}
