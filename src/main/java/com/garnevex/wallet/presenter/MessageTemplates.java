/*
 * Maps notice types 0 and 1 to formats taking a masked number and an amount.
 */
package com.garnevex.wallet.presenter;

import java.util.HashMap;

final class MessageTemplates extends HashMap<Integer, String> {
    MessageTemplates() {
        /** 赚取金币 */
        this.put(0, "恭喜%s 赚到%d星币！");
        /** 获得流量 */
        this.put(1, "恭喜%s 换到%dM流量！");
    }
}
