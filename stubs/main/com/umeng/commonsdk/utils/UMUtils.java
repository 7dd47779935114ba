/* Stand-in for Umeng's common SDK (see UMConfigure): the UMID comes from Umeng's server, which does
 * not run here, so there is none. */
package com.umeng.commonsdk.utils;

import android.content.Context;

public class UMUtils {
    public static String getUMId(Context ctx) {
        return null;
    }
}
