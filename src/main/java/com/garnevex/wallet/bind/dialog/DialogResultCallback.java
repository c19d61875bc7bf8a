/*
 * Declares the result callback shared by the dialogs in this package: a dialog reports the action
 * that ended it, plus optional data, and the receiver switches on the integer codes defined here.
 */
package com.garnevex.wallet.bind.dialog;

import android.support.v4.app.Fragment;

public interface DialogResultCallback {
    public static final int ACTION_NONE = -1;

    public static final int ACTION_CLOSE = 0;

    public static final int ACTION_BACK = 1;

    public static final int ACTION_CONFIRM = 2;

    public static final int ACTION_CANCEL = 3;

    public static final int ACTION_OPEN = 4;

    public static final int ACTION_REFRESH = 5;

    public static final int ACTION_RETRY = 6;

    public static final int ACTION_SELECT = 7;

    public static final int ACTION_SUBMIT = 8;

    public static final int ACTION_NEXT = 9;

    public static final int ACTION_PAY = 10;

    public static final int ACTION_RECHARGE = 11;

    public static final int ACTION_DONE = 11;

    public static final int ACTION_EXIT = 12;

    public static final int ACTION_OTHER = 99;

    /**
     * The dialog argument may be null, as ExchangeCoinDialog passes on a completed exchange, and
     * data is untyped; that call puts an action code in it.
     */
    void onDialogResult(Fragment dialog, int action, Object data);
}
