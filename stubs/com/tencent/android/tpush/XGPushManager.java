// Stand-in for the Tencent XG push SDK's manager: there is no push server here, so registration only records the account and reports failure.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    static String account;
    static XGCustomPushNotificationBuilder defaultBuilder;

    public static void registerPush(Context context, String account, String ticket, int ticketType, String qua,
            XGIOperateCallback callback) {
        XGPushManager.account = account;
        if (callback != null) {
            callback.onFail(account, -1, "no push service on this host");
        }
    }

    public static void setDefaultNotificationBuilder(Context context, XGCustomPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }
}
