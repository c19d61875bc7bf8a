package com.garnevex.wallet.util;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

/**
 * Keeps the customer id the original setAliasAndTags call was made with, so the retry uses that id even if the
 * stored one has changed since.
 */
class UserAliasCallback implements TagAliasCallback {
        final int customerId;
        final UserUtils userUtils;
        UserAliasCallback(final UserUtils uUtils, final int cId){
        customerId = cId;
        userUtils = uUtils;
        }

@Override
public void gotResult(int responseCode, String alias, Set<String> tags) {
        // 6002: retry without a callback
        if (responseCode == 6002) {
        // Because no callback is passed here, another 6002 on this call is not retried.
        JPushInterface.setAliasAndTags (userUtils.context,
        SystemUtils.getChannel() + customerId,
        SystemUtils.getApiVersionTags(userUtils.context));
        }
        }
}
