/*
 * Click listener that dismisses the share popup PacketListFragment hands it, when that popup's
 * backdrop is tapped.
 */
package com.garnevex.wallet.fragment;

import android.view.View;
import android.widget.PopupWindow;

class PopupDismissListener implements View.OnClickListener {
    final PopupWindow popupWindow;
    final PacketListFragment fragment;

    PopupDismissListener(PacketListFragment fragment, PopupWindow popupWindow) {
        this.fragment = fragment;
        this.popupWindow = popupWindow;
    }

    @Override
    public void onClick(View v) {
        popupWindow.dismiss();
    }

}
