/* Stand-in for Umeng's common SDK debug log (see UMConfigure): writes to the Android log. */
package com.umeng.commonsdk.debug;

import android.text.TextUtils;
import android.util.Log;

public class UMLog {
    public static void mutlInfo(String tag, int level, String msg) {
        Log.println(level >= Log.VERBOSE && level <= Log.ASSERT ? level : Log.INFO, tag, String.valueOf(msg));
    }

    public static void mutlInfo(String tag, int level, String... msgs) {
        mutlInfo(tag, level, msgs == null ? "" : TextUtils.join(" ", msgs));
    }

    public static void aq(String tag, int level, String msg) {
        mutlInfo(tag, level, msg);
    }
}
