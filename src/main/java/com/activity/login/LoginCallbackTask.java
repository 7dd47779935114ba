/*
 * Runs on the UI thread after registration and hides the loading view. When the server return code
 * is 0, it logs in through ActLogin with the same account and plain password. Otherwise it shows
 * the server's message as a toast.
 */
package com.activity.login;

import com.almeDor.lxLoadView;

import unnamed.ApiClient;
import unnamed.LxUtil;

public class LoginCallbackTask implements Runnable {
    public final LoginCallback callback;
    public final String result;
    
    public LoginCallbackTask(final LoginCallback callback, final String result) {
        this.callback = callback;
        this.result = result;
    }
    
    @Override
    public void run() {
        lxLoadView view = callback.login.getLoadView();
        if(view != null) {
            view.hide();
        }
        ApiClient.ServerResponse response = new ApiClient.ServerResponse(result);
        if(response.retCode == 0) {
            //自动登录
            ActLogin.loginWithAccountFrom(callback.login, callback.account, callback.password, false);
        } else {
            LxUtil.showToast(callback.login, response.getDisplayMessage(callback.login));
        }
    }
}
