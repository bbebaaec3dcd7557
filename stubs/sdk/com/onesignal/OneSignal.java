package com.onesignal;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the OneSignal push SDK: no push service is reached and no notification is sent;
 * the permission prompt is recorded in the log.
 */
public class OneSignal {
    public enum LOG_LEVEL { NONE, VERBOSE }

    public static void setLogLevel(LOG_LEVEL logLevel, LOG_LEVEL visualLogLevel) {
    }

    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
    }

    /**
     * Only logs, whereas OneSignal would show the notification permission prompt.
     */
    public static void promptForPushNotifications() {
        Log.i("PushStandIn", "push permission prompt");
    }
}
