/*
 * Builds a red oval badge with white text and wraps its target at construction, so the badge must
 * be created after the target is in a parent. show and hide only toggle its visibility; its text
 * is set through the usual TextView methods.
 */
package com.garnevex.wallet.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count badge on the top-right corner of a target view. The target is moved into a
 * FrameLayout that takes its place in the parent, and the badge is laid over it. The badge starts
 * hidden.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        ShapeDrawable background = new ShapeDrawable(new OvalShape());
        background.getPaint().setColor(Color.RED);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setVisibility(View.GONE);
        applyTo(target);
    }

    private void applyTo(View target) {
        // The target must already have a parent ViewGroup, or this cast and the calls after it
        // fail.
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        // The target's index and layout params are read before removal, so the wrapper takes the
        // same slot and size in the parent.
        parent.removeView(target);

        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, params);
        // The target fills the wrapper, and the badge, added last, is drawn above it at the
        // top-right corner.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
