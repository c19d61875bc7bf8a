/*
 * Click handler that dismisses the dialog it was built with; ShareHelper sets it on the share
 * dialog's root view.
 */
package com.garnevex.wallet.util;

import android.app.Dialog;
import android.view.View;

final class DismissClickListener implements View.OnClickListener {

    final Dialog dialog;

    DismissClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
