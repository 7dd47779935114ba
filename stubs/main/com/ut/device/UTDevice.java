/* Stand-in for the UTDID library (com.umeng.umsdk:utdid, which Maven Central does not serve) that
 * the push SDK reads its device id from: a random id, made once and kept in the app's preferences. */
package com.ut.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UTDevice {
    public static synchronized String getUtdid(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences("utdid", Context.MODE_PRIVATE);
        String id = sp.getString("utdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("utdid", id).apply();
        }
        return id;
    }
}
