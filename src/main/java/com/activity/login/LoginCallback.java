/*
 * Receives the registration response and posts it to the login activity's UI thread as a
 * LoginCallbackTask, together with the account and password that were sent.
 */
package com.activity.login;

import unnamed.ApiClient;

//注册回调
public class LoginCallback implements ApiClient.ResultCallback {
    public final ActLogin login;
    public  final String account;
    public  final String password;
    
    public LoginCallback(final ActLogin login, final String account, final String password) {
        this.login = login;
        this.account = account;
        this.password = password;
    }
    
    @Override
    public void onResult(Object cbkObj, final String result) {
        login.runOnUiThread(new LoginCallbackTask(this, result));
    }
}
