/* Stand-in for Umeng's common SDK (see UMConfigure): builds the statistics envelope the push SDK
 * hands over (header and body together) and sends it nowhere: Umeng's statistics service does not
 * run here. */
package com.umeng.commonsdk.stateless;

import android.content.Context;

import org.json.JSONObject;

public class UMSLEnvelopeBuild {
    public static Context mContext;

    public JSONObject buildSLBaseHeader(Context ctx) {
        try {
            return new JSONObject().put("package_name", ctx.getPackageName());
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public JSONObject buildSLEnvelope(Context ctx, JSONObject header, JSONObject body, String path) {
        try {
            return new JSONObject().put("header", header).put("content", body).put("path", path);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
