/* Stand-in for Umeng's common SDK (see UMConfigure): no statistics server hands out settings
 * ("imprint") here, so every property has its default. */
package com.umeng.commonsdk.framework;

import android.content.Context;

public class UMEnvelopeBuild {
    public static String imprintProperty(Context ctx, String key, String defValue) {
        return defValue;
    }
}
