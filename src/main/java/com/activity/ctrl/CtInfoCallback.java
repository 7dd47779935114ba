/*
 * Holds the profile values sent with a user update request, so that when the server replies they
 * can be written into the cached user info. The reply itself is handed to CtInfoSaveTask and
 * processed on the owning activity's UI thread.
 */
package com.activity.ctrl;

import unnamed.ApiClient;

public class CtInfoCallback implements ApiClient.ResultCallback {
    public final ActCtrl owner;
    public final String nickName;
    public final String contryCode;
    public final String email1;
    public final String email2;
    public final int sex;
    public final String address;
    public final String linkPhone1;
    public final String linkPhone2;
    public final String userdata1;
    public final String userdata3;
    public final String userdata4;

    public CtInfoCallback(ActCtrl ctrl, String nickName, String countryCode,
                          String email1, String email2, int sex, String address,
                          String phone1, String phone2, String userdata1,
                          String userdata3, String userdata4) {
        this.owner = ctrl;
        this.nickName = nickName;
        this.contryCode = countryCode;
        this.email1 = email1;
        this.email2 = email2;
        this.sex = sex;
        this.address = address;
        this.linkPhone1 = phone1;
        this.linkPhone2 = phone2;
        this.userdata1 = userdata1;
        this.userdata3 = userdata3;
        this.userdata4 = userdata4;
    }

    /**
     * Only posts a task here, so parsing the reply and changing the shared user info happen on the
     * UI thread, not on the thread that delivers the result.
     */
    @Override
    public void onResult(Object userArg, String body) {
        owner.runOnUiThread(new CtInfoSaveTask(this, body));
    }
}
