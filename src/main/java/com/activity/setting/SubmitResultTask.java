/*
 * Handles an update reply on the UI thread: it hides the loading view and parses the reply. On a
 * return code of 0 it copies the submitted values into the cached user info, saves that as JSON
 * and closes the screen. Any other code shows the server's message and leaves the form open for
 * another try.
 */
package com.activity.setting;

import com.almeDor.lxLoadView;
import com.mjx.hyper4wd.R;

import unnamed.ApiClient;
import unnamed.LxUtil;

public class SubmitResultTask implements Runnable {

	public final SubmitCallback callback;
	public final String result;

	public SubmitResultTask(SubmitCallback callback, String result) {
		this.callback = callback;
		this.result = result;
	}

	@Override
	public void run() {
		lxLoadView loadView = callback.owner.getLoadView();
		if(loadView != null)loadView.hide();
		ApiClient.ServerResponse resp = new ApiClient.ServerResponse(result);
		if(resp.retCode == 0){
			LxUtil.showToast(callback.owner, callback.owner.getString(R.string.rqSuccess));
			ApiClient.UserInfo userInfo = ApiClient.USER_INFO;
			userInfo.setUserInfo(
					callback.nickName,
					callback.countryCode,
					callback.email1,
					callback.email2,
					callback.sex,
					callback.address,
					callback.linkPhone1,
					callback.linkPhone2,
					callback.userdata1,
					callback.userdata3,
					callback.userdata4
			);
			// Saving right after the in-memory update keeps the stored login data in step with
			// USER_INFO.
			ApiClient.saveLoginInfo(callback.owner, userInfo.toJson());
			callback.owner.finish();
		}else{
			LxUtil.showToast(callback.owner, resp.getDisplayMessage(callback.owner));
		}
	}
}
