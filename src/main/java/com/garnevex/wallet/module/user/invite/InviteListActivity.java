/*
 * Hosts InviteListFragment as the apprentice list screen. It sets the title and places a new
 * fragment into the container of the shared single-fragment layout.
 */
package com.garnevex.wallet.module.user.invite;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.garnevex.wallet.R;
import com.garnevex.wallet.activity.TitleBarActivity;

/**
 * 徒弟列表Activity
 */
public class InviteListActivity extends TitleBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_activity_fragment);
        setAbTitle("徒弟");

        FragmentManager manager = getSupportFragmentManager();
        InviteListFragment fragment = new InviteListFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        // This runs on every onCreate without looking at savedInstanceState, so each creation
        // installs a new fragment in the container.
        transaction.replace(R.id.public_activity_fragment, fragment);
        transaction.commit();
    }
}
