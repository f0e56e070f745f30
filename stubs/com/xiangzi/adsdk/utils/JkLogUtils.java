// Stand-in for the ad SDK's logger (the SDK itself is not available): e(tag, msg) writes an error
// line to android.util.Log.
package com.xiangzi.adsdk.utils;

import android.util.Log;

public final class JkLogUtils {
    private JkLogUtils() {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
