/*
 * Positive-button handler for MainFragment's login prompt: it opens the app's login route through
 * Router with the owning fragment's activity.
 */
package com.garnevex.wallet.fragment;

import android.content.DialogInterface;

import com.garnevex.wallet.router.Router;

class LoginDialogListener implements DialogInterface.OnClickListener {
    final MainFragment owner;

    LoginDialogListener(MainFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Router.open("com.garnevex.wallet://login", owner.getActivity());
    }
}
