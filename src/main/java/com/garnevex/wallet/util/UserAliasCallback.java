package com.garnevex.wallet.util;

import cn.jpush.android.b.f;
import cn.jpush.android.b.h;

import java.util.Set;

/**
 * Keeps the customer id the original f.a call was made with, so the retry uses that id even if the
 * stored one has changed since.
 */
class UserAliasCallback implements h {
        final int customerId;
        final UserUtils userUtils;
        UserAliasCallback(final UserUtils uUtils, final int cId){
        customerId = cId;
        userUtils = uUtils;
        }

@Override
public void a(int i, String s, Set<String> set) {
        // 6002: retry without a callback
        if (i == 6002) {
        // Because no callback is passed here, another 6002 on this call is not retried.
        f.a (userUtils.context,
        SystemUtils.getChannel() + customerId,
        SystemUtils.getApiVersionTags(userUtils.context));
        }
        }
}
