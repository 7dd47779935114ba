/*
 * Carries the profile values of one update request together with the screen that sent it, and
 * moves the server reply onto the UI thread as a SubmitResultTask. The values are kept so that a
 * successful reply can store exactly what was sent.
 */
package com.activity.setting;

import unnamed.ApiClient;

public class SubmitCallback implements ApiClient.ResultCallback {
	public final ActSetInFo owner;

	public final String   nickName;
	public final String   countryCode;
	public final String   email1;
	public final String   email2;
	public final int      sex;
	public final String   address;
	public final String   linkPhone1;
	public final String   linkPhone2;
	public final String   userdata1;
	public final String   userdata3;
	public final String   userdata4;

	public SubmitCallback(ActSetInFo owner, String nickName, String countryCode, String email1, String email2, int sex, String address, String linkPhone1, String linkPhone2, String userdata1, String userdata3, String userdata4) {
		this.owner = owner;
		this.nickName = nickName;
		this.countryCode = countryCode;
		this.email1 = email1;
		this.email2 = email2;
		this.sex = sex;
		this.address = address;
		this.linkPhone1 = linkPhone1;
		this.linkPhone2 = linkPhone2;
		this.userdata1 = userdata1;
		this.userdata3 = userdata3;
		this.userdata4 = userdata4;
	}

	@Override
	public void onResult(Object callbackObj, String result) {
		// runOnUiThread is used because the result task hides views, shows toasts and finishes the
		// activity.
		owner.runOnUiThread(new SubmitResultTask(this,result));
	}
}
