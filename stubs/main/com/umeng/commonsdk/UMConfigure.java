/* Stand-in for Umeng's common SDK (com.umeng.umsdk:common, which Maven Central does not serve),
 * as far as the push SDK calls it: its debug log. No Umeng statistics service runs here. */
package com.umeng.commonsdk;

import com.umeng.commonsdk.debug.UMLog;

public class UMConfigure {
    public static UMLog umDebugLog = new UMLog();
}
