/*
 * Applies a profile-update reply. It parses the body and, only on return code 0, copies the values
 * the callback captured into the shared user info and saves it through saveLoginInfo.
 */
package com.activity.ctrl;

import unnamed.ApiClient;

public class CtInfoSaveTask implements Runnable {
    public final CtInfoCallback callback;
    public final String result;

    public CtInfoSaveTask(CtInfoCallback cb, String result) {
        this.callback = cb;
        this.result = result;
    }

    @Override
    public void run() {
        ApiClient.ServerResponse response = new ApiClient.ServerResponse(result);
        // Any non-zero code leaves the cached profile untouched, so it changes only after the
        // server has accepted the same values.
        if (response.retCode == 0) {
            ApiClient.UserInfo userInfo = ApiClient.USER_INFO;
            userInfo.setUserInfo(
                    callback.nickName, callback.contryCode, callback.email1, callback.email2,
                    callback.sex, callback.address, callback.linkPhone1, callback.linkPhone2,
                    callback.userdata1, callback.userdata3, callback.userdata4);
            ApiClient.saveLoginInfo(callback.owner, userInfo.toJson());
        }
    }
}
