/*
 * Toggles a help row's answer: a click on a row whose answer view is hidden fills the view from
 * the fragment's static answer table and shows it, and any other click hides it.
 */
package com.garnevex.wallet.fragment;

import android.view.View;
import android.widget.TextView;

import com.garnevex.wallet.R;

/**
 * 展开折叠点击回调
 */
class HelpToggleListener implements View.OnClickListener {
    final HelpCenterFragment fragment;

    HelpToggleListener(HelpCenterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        TextView content = (TextView) v.findViewById(R.id.help_content);
        if (content.getVisibility() == View.GONE) {
            // The row's tag must hold an Integer index into faqAnswers, because unboxing a missing
            // tag throws a NullPointerException.
            int position = (Integer) v.getTag();
            content.setText(HelpCenterFragment.faqAnswers[position]);
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }
    }
}
