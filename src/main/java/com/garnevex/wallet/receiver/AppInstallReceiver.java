/*
 * Listens for package-added broadcasts and, when the new package matches a stored earn-flow
 * download, has an EarnFlowPresenter report joining that download's activity. register builds the
 * filter and the receiver together, so each registration gets its own presenter bound to the given
 * handler.
 */
package com.garnevex.wallet.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.garnevex.wallet.dao.EarnFlowDao;
import com.garnevex.wallet.model.db.EarnFlowItemModel;
import com.garnevex.wallet.presenter.EarnFlowPresenter;

import org.common.os.handler.HandlerCallback;

/**
 * Watches package installs. When the installed package is one the app downloaded for an earning activity, the
 * install is reported to the server; the handler gets what 2 when the report is taken.
 */
public class AppInstallReceiver extends BroadcastReceiver {
    private final EarnFlowPresenter presenter;

    AppInstallReceiver(HandlerCallback handler) {
        presenter = new EarnFlowPresenter(handler);
    }

    public static void register(Context context, HandlerCallback handler) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // ACTION_PACKAGE_ADDED carries the package name as a package: URI, so without this data
        // scheme the filter would not match that broadcast.
        filter.addDataScheme("package");
        context.registerReceiver(new AppInstallReceiver(handler), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The scheme-specific part of package:<name> is the bare package name; a package with no
        // stored download gives null and is ignored.
        EarnFlowItemModel model = EarnFlowDao.getDownloadByPackage(intent.getData().getSchemeSpecificPart());
        if (model != null) {
            presenter.joinActivity(model.getActivityId(), -1, -1);
        }
    }
}
