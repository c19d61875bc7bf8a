/*
 * Negative-button handler for the poll-timeout alert in ExchangeCoinDialog; it only shows a toast
 * saying the network is busy and coin records can be refreshed later.
 */
package com.garnevex.wallet.bind.dialog;

import android.content.DialogInterface;

import com.garnevex.wallet.util.ToastUtils;

class BackClickListener implements DialogInterface.OnClickListener {
    final ExchangeCoinDialog dialog;

    BackClickListener(ExchangeCoinDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ToastUtils.showShort("当前网络繁忙，您可以稍候刷新查看星币记录");
    }
}
