/*
 * Places a SlidingMenu between the activity and its layouts: content and behind views go to the
 * menu, and the menu becomes the window content the first time either is set. The menu is built in
 * onCreate, so neither setter may run before super.onCreate has returned here.
 */
package com.garnevex.wallet.view.slidingmenu.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.garnevex.wallet.view.slidingmenu.SlidingMenu;

/**
 * An activity with a SlidingMenu as its content: the layout set with setContentView lies above,
 * the one set with setBehindContentView behind it.
 */
public class BaseSlidingActivity extends SherlockFragmentActivity {

    private SlidingMenu slidingMenu;
    /**
     * Set once the menu is the window content; later setters only swap views inside the menu.
     */
    private boolean menuAttached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        setContentView(getLayoutInflater().inflate(layoutResId, null));
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        slidingMenu.setContent(view);
        attachMenu();
    }

    public void setBehindContentView(int layoutResId) {
        slidingMenu.setMenu(layoutResId);
        attachMenu();
    }

    private void attachMenu() {
        if (!menuAttached) {
            menuAttached = true;
            // Calls the superclass setter directly, because this class's own overrides would hand
            // the menu to itself as its content.
            super.setContentView(slidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    /** Opens the menu when closed, closes it when open. */
    public void toggle() {
        slidingMenu.toggle();
    }

    /** Closes the menu, showing the content. */
    public void closeMenu() {
        slidingMenu.showContent();
    }
}
