/*
 * Negative-button handler for MainFragment's login prompt; it dismisses owner.loginDialog, which
 * MainFragment builds in initViews.
 */
package com.garnevex.wallet.fragment;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final MainFragment owner;

    DismissDialogListener(MainFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.loginDialog.dismiss();
    }
}
