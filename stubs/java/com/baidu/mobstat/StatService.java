// Stand-in for Baidu Mobile Statistics (not served; an analytics service): launches and events go
// to the log with the app channel.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {

    private static final String TAG = "StatService";
    private static String channel;

    public static void start(Context context) {
        Log.i(TAG, "start " + context.getPackageName() + " channel " + channel);
    }

    public static void autoTrace(Context context, boolean autoTrace) {
        Log.i(TAG, "autoTrace " + autoTrace);
    }

    public static void setAppChannel(Context context, String appChannel, boolean withLastChannel) {
        if (appChannel != null || !withLastChannel) channel = appChannel;
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i(TAG, "event " + eventId + " " + label + " channel " + channel);
    }
}
