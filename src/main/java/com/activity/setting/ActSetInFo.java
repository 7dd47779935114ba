/*
 * Lets a logged-in user edit their profile: nickname, age, sex, phone, email and country.
 * onAfterCreate builds six tappable rows in two white groups plus an input overlay, and fills them
 * from the cached ApiClient.USER_INFO. Tapping a row opens a text input, a two-choice prompt or
 * the country list activity, and each result is written back into its row. Submit reads the rows
 * and sends them as one asynchronous update request, handing the same values to SubmitCallback. On
 * success, SubmitResultTask saves those values and closes the screen. The chosen country lives in
 * selectedCountry, which both the initial load and the picker result overwrite.
 */
package com.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.activity.ActBasic;
import com.activity.login.ActCountry;
import com.almeDor.lxImg;
import com.almeDor.lxInputView;
import com.almeDor.lxIptWindows;
import com.almeDor.lxLoadView;
import com.almeDor.lxPromitView;
import com.almeDor.lxRlTextBtn;
import com.mjx.hyper4wd.R;

import java.util.Locale;

import unnamed.ApiClient;
import unnamed.LanguageUtil;
import unnamed.LxUtil;
import unnamed.Logger;
import unnamed.ViewFactory;

public class ActSetInFo extends ActBasic implements View.OnClickListener
{
	private static final String TAG = "ActSetInFo";
	private ViewGroup  rootGroup        = null;
	private lxImg      backButton       = null;
	private TextView   titleView        = null;
	private FrameLayout inputGroupTop    = null;
	private FrameLayout inputGroupBottom    = null;
	private lxRlTextBtn nicknameRow       = null;
	private lxRlTextBtn ageRow    = null;
	private lxRlTextBtn sexRow    = null;
	private lxRlTextBtn phoneRow    = null;
	private lxRlTextBtn emailRow    = null;
	private lxRlTextBtn countryRow    = null;
	private Button     submitButton     = null;
	private Button     cancelButton     = null;
	/**
	 * Second view group, which holds the full-screen input overlay.
	 */
	private ViewGroup  windowContainer     = null;
	private lxIptWindows  inputWindow        = null;
	/**
	 * Country whose code is sent on submit. The field is final, but resolveCountryName and the
	 * picker result replace its contents.
	 */
	private final ActCountry.Country selectedCountry = new ActCountry.Country();
	/**
	 * Request code that ties the country list activity's result back to onActivityResult.
	 */
	private static final int REQUEST_COUNTRY = 2000;

	/**
	 * Any text, including empty, is accepted as the age; it is stored as userdata1 on submit.
	 */
	private void   showAgeInput(){
		inputWindow.show(this.getString(R.string.actsetinfo_age), com.almeDor.lxInputView.InputType.NUMBER, null, this.getString(R.string.actsetinfo_age), new com.almeDor.lxIptWindows.OnResultListener() {
			@Override
			public void onResult(lxIptWindows win, String iptText) {
				ageRow.setValue(iptText);
				win.hide();
			}
		});

	}
	/**
	 * Starts the country list for a result; the chosen country arrives in onActivityResult under
	 * REQUEST_COUNTRY.
	 */
	private   void   openCountryPicker(){
		LxUtil.startActivityForResultClearTop(ActSetInFo.this, ActCountry.class, null, REQUEST_COUNTRY);
	}
	private void   showEmailInput(){
		inputWindow.show(this.getString(R.string.actsetinfo_email), com.almeDor.lxInputView.InputType.EMAIL, null, this.getString(R.string.actsetinfo_email), new com.almeDor.lxIptWindows.OnResultListener() {
			@Override
			public void onResult(lxIptWindows win, String iptText) {
				// A result of -1 means empty and 0 means bad format. In both cases the window
				// stays open so the text can be corrected, and only other results save it.
				int validFlag = LxUtil.isEmailValid(iptText);
				if(validFlag==-1){
					LxUtil.showToast(ActSetInFo.this, getString(R.string.iptEmailEmptyTip));
				}else if(validFlag ==0){
					LxUtil.showToast(ActSetInFo.this, getString(R.string.EmailFormatError));
				}else{
					emailRow.setValue(iptText);
					win.hide();
				}
			}
		});
	}
	private void   showNicknameInput(){
		inputWindow.show(this.getString(R.string.actsetinfo_niker), com.almeDor.lxInputView.InputType.TEXT, null, this.getString(R.string.actsetinfo_niker), new com.almeDor.lxIptWindows.OnResultListener() {
			@Override
			public void onResult(lxIptWindows win, String iptText) {
				// An empty nickname is refused and the window stays open.
				if(TextUtils.isEmpty(iptText)){
					LxUtil.showToast(ActSetInFo.this, getString(R.string.setinfo_iptnameEmpty));
				}else{
					nicknameRow.setValue(iptText);
					win.hide();
				}
			}
		});
	}
	/**
	 * Reads the sex code that setSex stores as the row's tag; before any tag is set, it returns 0.
	 */
	private int    getSelectedSex() {
		Object tag = sexRow.getTag();
		if(tag instanceof Integer) {
			return (int) tag;
		}

		return 0;
	}
	private void   showSexPicker(){
		lxPromitView promptView = getPromptView();
		if(promptView==null) return;

		promptView.showThemed(this.getString(R.string.actsetinfo_sex), null,
				this.getString(R.string.actsetinfo_female), this.getString(R.string.actsetinfo_male), 0,
				new com.almeDor.lxPromitView.PromitCallback() {
					@Override
					public void onTipReady(lxPromitView promitView, android.widget.TextView tipView)
					{

					}
					@Override
					public void onResult(lxPromitView promitView, com.almeDor.lxPromitView.PromitAction action)
					{
						// Ok stores sex code 1 and any other action stores 2; the prompt is hidden
						// here only for Ok.
						if(action == com.almeDor.lxPromitView.PromitAction.Ok){
							promitView.hide();
						}
						setSex(action==com.almeDor.lxPromitView.PromitAction.Ok?1:2);
					}
				}
		);
	}
	/**
	 * Values come from the row texts rather than from USER_INFO, so untouched rows resend what
	 * loadUserInfo filled in.
	 */
	private void   submitInfo(){
		ApiClient.UserInfo userInfo = ApiClient.USER_INFO;
		long       userId    = userInfo.getUserId();
		String     nickName   = nicknameRow.getValue();
		String     countryCode = selectedCountry.getCode();
		String     email1  = emailRow.getValue();

		int        sex       = getSelectedSex();

		String     linkPhone1= phoneRow.getValue();

		String     userdata1 = ageRow.getValue();

		Logger.log(TAG,"个人信息: \n昵称:%s \n年龄:%s \n性别:%d.%s  \n电话:%s  \n邮件:%s  \n国籍:%s(%s)",
				          nickName,
				          ageRow.getValue(),
				          sex,
				          sexRow.getValue(),
				          linkPhone1,
				          email1,
				          countryRow.getValue(),
				          selectedCountry.getCode());

		// A negative id means no login: a toast is shown and nothing is sent, before any loading
		// view appears.
		if(userId<0){
			LxUtil.showToast(this, this.getString(R.string.withoutLogin)); return;
		}
		lxLoadView loadView = this.getLoadView();
		if(loadView == null) return;

		// The loading view gives up after 10000 ms with a timeout toast, the same span as the
		// request timeout below.
		loadView.show(this.getString(R.string.sendNetWorkRq), 10000L, new com.almeDor.lxLoadView.OnTimeoutListener() {
			@Override
			public void onTimeout(lxLoadView loadView) {
				LxUtil.showToast(ActSetInFo.this, getString(R.string.rqTimeOut));
			}
		});

		// The same values in the same positions go to the URL builder and to SubmitCallback, so a
		// successful reply stores exactly what was sent. Fields this screen does not edit are
		// passed as null.
		String rqURL = ApiClient.buildUpdateUserUrl(userId,nickName,countryCode,email1,null,sex,null,linkPhone1,null,
				                                    userdata1,null,null);
		ApiClient.getAsync(rqURL, 10000, null, new SubmitCallback(this,nickName,countryCode,email1,null,sex,null,linkPhone1,null,userdata1,null,null));
	}
	private void   showPhoneInput(){
		inputWindow.show(this.getString(R.string.actsetinfo_tel), com.almeDor.lxInputView.InputType.PHONE, null, this.getString(R.string.actsetinfo_tel), new com.almeDor.lxIptWindows.OnResultListener() {
			@Override
			public void onResult(lxIptWindows win, String iptText) {
				phoneRow.setValue(iptText);
				win.hide();
			}
		});
	}
	private        void   loadUserInfo(){
		ApiClient.UserInfo userInfo = ApiClient.USER_INFO;
		nicknameRow.setValue(userInfo.getNickName());
		ageRow.setValue(userInfo.getUserdata1());
		setSex(userInfo.getSex());
		phoneRow.setValue(userInfo.getLinkPhone1());
		// When email1 is empty, the account name is shown as the email, and it is submitted as
		// email1 unless changed.
		emailRow.setValue(TextUtils.isEmpty(userInfo.getEmail1()) ? userInfo.getAccount() : userInfo.getEmail1());
		// resolveCountryName also loads selectedCountry, so an unchanged country is resubmitted
		// with its existing code.
		countryRow.setValue(resolveCountryName(userInfo.getContryCode()));
	}
	/**
	 * Code 1 shows the male label and 2 the female label. Any other code, such as 0, blanks the
	 * row text but is still kept as the tag and submitted as is.
	 */
	private void setSex(int sex){
		String setTxt = null;
		switch(sex){
			case 1:{
				setTxt = this.getString(R.string.actsetinfo_male);
			}break;
			case 2:{
				setTxt = this.getString(R.string.actsetinfo_female);
			}break;
		}
		sexRow.setValue(setTxt);
		sexRow.setTag(sex);
	}

	@Override
	public void onAfterCreate()
	{
		rootGroup        = getViewGroup(0);
		windowContainer  = getViewGroup(1);
		// Both view groups are required; if either is missing, no views are built.
		if(rootGroup==null || windowContainer==null) return;
		rootGroup.setVisibility(View.VISIBLE);
		windowContainer.setVisibility(View.VISIBLE);
		inputWindow = new lxIptWindows(this);
		windowContainer.addView(inputWindow);
		rootGroup.setBackgroundColor(0xffEDEDED);
		// A tap on the background outside the rows hides the soft keyboard.
		rootGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LxUtil.hideKeyboard(ActSetInFo.this);
			}
		});
		this.titleView        = ViewFactory.createColorTextView(this, rootGroup,this.getString(R.string.actsetinfo_title),0xFF333333, 0,null);

		this.backButton       = ViewFactory.createImg(this,rootGroup, false,R.mipmap.returnbtn_nor,R.mipmap.returnbtn_sel,this);

		this.inputGroupTop    = ViewFactory.createFrameLayout(this, rootGroup,0xFFffffff);
		this.inputGroupBottom    = ViewFactory.createFrameLayout(this, rootGroup,0xFFffffff);
		this.nicknameRow      = ViewFactory.createRlTextBtn(this, inputGroupTop,this.getString(R.string.actsetinfo_niker)+":",null,  this);
		this.ageRow   = ViewFactory.createRlTextBtn(this, inputGroupTop,this.getString(R.string.actsetinfo_age)+":", null,   this);
		this.sexRow   = ViewFactory.createRlTextBtn(this, inputGroupTop,this.getString(R.string.actsetinfo_sex)+":", null,   this);
		this.phoneRow   = ViewFactory.createRlTextBtn(this, inputGroupBottom,this.getString(R.string.actsetinfo_tel)+":", null,   this);
		this.emailRow   = ViewFactory.createRlTextBtn(this, inputGroupBottom,this.getString(R.string.actsetinfo_email)+":", null,   this);
		this.countryRow   = ViewFactory.createRlTextBtn(this, inputGroupBottom,this.getString(R.string.actsetinfo_contry)+":", null,   this);

		this.submitButton   = ViewFactory.createButton(this, rootGroup, this.getString(R.string.actsetinfo_submit), 0xFFffffff,   this);
		this.cancelButton   = ViewFactory.createButton(this, rootGroup, this.getString(R.string.actsetinfo_cancel), 0xFFffffff,   this);

		titleView.setBackgroundColor(0xffffffff);
		// Runs last because it writes into the rows created above.
		loadUserInfo();
	}

	@Override
	public void onAfterResume(){}

	@Override
	public void onSizeChanged(float w, float h)
	{
		// Worked example for w and h of 1000: the title is 65, rows 60, buttons 50 tall, the gap
		// 24 and the button width 337.5. The top group starts at 89 and the bottom group at 293,
		// each 180 tall. The buttons sit at 533, with submit at x 138.5 and cancel at x 524,
		// symmetric about the center.
		float titleHeight=h*0.065f;
		float rowHeight   = h*0.06f;
		float btnHeight   = h*0.05f;
		float btnSpace    = rowHeight*0.4f;
		float btnWidth    =(w*0.9f)/2*(0.75f);
		ViewFactory.setViewFrame(0, 0, w, h, inputWindow);
		Locale curLocal = LanguageUtil.getLocale(this, Locale.ENGLISH);
		// German text gets a smaller title scale: 0.33 of the row height instead of 0.4.
		float titleTextScale = 0.4f;
		if(curLocal!=null && !TextUtils.isEmpty(curLocal.getLanguage())) {
			if(curLocal.getLanguage().startsWith("de")) {
				titleTextScale = 0.33f;
			}
		}
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,rowHeight*titleTextScale);
		submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,rowHeight*0.4f);cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,rowHeight*0.4f);
		ViewFactory.setViewFrame(0, 0, w, titleHeight, titleView);
		ViewFactory.setViewFrame(0, 0, titleHeight, titleHeight, backButton);

		float topEdge = 0;
		topEdge += titleHeight;
		topEdge += btnSpace;
		ViewFactory.setViewFrame(0, topEdge, w, 3*rowHeight, inputGroupTop);
		topEdge += 3*rowHeight;
		topEdge += btnSpace;
		ViewFactory.setViewFrame(0, topEdge, w, 3*rowHeight, inputGroupBottom);
		topEdge += 3*rowHeight;
		topEdge += rowHeight;
		ViewFactory.setViewFrame(w/2 - btnWidth-btnSpace, topEdge, btnWidth, btnHeight, submitButton);
		ViewFactory.setViewFrame(w/2 + btnSpace, topEdge, btnWidth, btnHeight, cancelButton);

		// rows are placed inside their group, so they start at the group's top
		topEdge = 0;
		ViewFactory.setViewFrame(0, topEdge+0*rowHeight, w, rowHeight, nicknameRow);
		ViewFactory.setViewFrame(0, topEdge+1*rowHeight, w, rowHeight, ageRow);
		ViewFactory.setViewFrame(0, topEdge+2*rowHeight, w, rowHeight, sexRow);

		topEdge = 0;
		ViewFactory.setViewFrame(0, topEdge+0*rowHeight, w, rowHeight, phoneRow);
		ViewFactory.setViewFrame(0, topEdge+1*rowHeight, w, rowHeight, emailRow);
		ViewFactory.setViewFrame(0, topEdge+2*rowHeight, w, rowHeight, countryRow);

		LxUtil.setRoundRectBackground(0xffc6c6c6, 0, 0, btnHeight * 0.15f, cancelButton);
		LxUtil.setRoundRectBackground(0xff00acec, 0, 0, btnHeight * 0.15f, submitButton);
	}

	/**
	 * Returns null when the code matches no country or that country has no name, and then leaves
	 * selectedCountry unchanged; otherwise it copies the match into selectedCountry.
	 */
	public  String resolveCountryName(String countryCode) {
		ActCountry.Country country = ActCountry.findCountryByCode(this, countryCode);
		String  name = null;
		if(country!=null && !TextUtils.isEmpty(country.getName())){
			selectedCountry.copyFrom(country);
			name = country.getName();
		}
		return name;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful pick that carries data is used; a cancelled pick keeps the earlier
		// country.
		if(requestCode == REQUEST_COUNTRY && resultCode == RESULT_OK && data != null){
			String elxCountryItemKey = data.getStringExtra("elxCountryItemKey");

			// A parse result of 0 is treated as success; a country without a name shows the
			// select-country prompt instead.
			if(selectedCountry.parseJson(elxCountryItemKey) == 0){
				String  name = selectedCountry.getName();
				countryRow.setValue(TextUtils.isEmpty(name)?this.getString(R.string.register_selCountry):name);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each row opens its own editor; back and cancel both close without saving.
		if(v==backButton){this.finish();}
		else if(v==submitButton){submitInfo();}
		else if(v==cancelButton){this.finish();}
		else if(v == nicknameRow){
			showNicknameInput();
		}
		else if(v == ageRow){
			showAgeInput();
		}else if(v == sexRow){
			showSexPicker();
		}
		else if(v == phoneRow){
			showPhoneInput();
		}
		else if(v == emailRow){
			showEmailInput();
		}
		else if(v == countryRow){
			openCountryPicker();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
