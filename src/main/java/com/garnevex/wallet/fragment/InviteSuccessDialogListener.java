/*
 * Finishes the invite screen's host activity when the success dialog's button is pressed, using
 * the activity the fragment saved on attach; which button was pressed is not checked.
 */
package com.garnevex.wallet.fragment;

import android.content.DialogInterface;

class InviteSuccessDialogListener implements DialogInterface.OnClickListener {
    final InviteCodeFragment fragment;

    InviteSuccessDialogListener(InviteCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.activity.finish();
    }
}
