/* Stand-in for Umeng's common SDK (see UMConfigure): log text links stay as they are. */
package com.umeng.commonsdk.debug;

public class UMLogUtils {
    public static String makeUrl(String url) {
        return url;
    }
}
