/* Stand-in for Umeng's common SDK (see UMConfigure): its internal log, to the Android log. */
package com.umeng.commonsdk.statistics.common;

import android.util.Log;

public class MLog {
    public static void i(String msg, Object... args) {
        Log.i("MLog", args == null || args.length == 0 ? msg : msg + " " + java.util.Arrays.toString(args));
    }
}
