/*
 * Builds a login and registration screen in code, places every view from the container size, and
 * talks to the server through ApiClient. The buttons stay disabled until the agreement checkbox is
 * ticked, which is stored under privacyStateKey. Each submit or mode switch also requires the
 * privacy dialog to have been accepted, which is stored under privacyKey. Login results are
 * handled inline and lead to ActCtrl. Registration results go through LoginCallback and
 * LoginCallbackTask, which log in again with the same credentials. loginMode, set by
 * updateModeButtons, decides what submitting does, and onAfterResume reuses the layout fields
 * filled in onSizeChanged to reposition the forgot-password text.
 */
package com.activity.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.ActBasic;
import com.activity.ctrl.ActCtrl;
import com.activity.lxApplication;
import com.activity.other.ActHtml;
import com.activity.setting.ActSetPwd;
import com.almeDor.lxBtn;
import com.almeDor.lxBtnTextView;
import com.almeDor.lxCountryBtn1;
import com.almeDor.lxInputView;
import com.almeDor.lxIptView;
import com.almeDor.lxLoadView;
import com.almeDor.lxPromitView;
import com.mjx.hyper4wd.R;

import java.util.Locale;

import unnamed.ApiClient;
import unnamed.LxUtil;
import unnamed.Logger;
import androidx.annotation.NonNull;
import unnamed.PrefsUtil;
import unnamed.ViewFactory;

/**
 * Receives clicks from plain views, from the agreement checkbox and from the country button, and
 * each handler tells its sources apart by comparing the view reference with the stored fields.
 */
public class ActLogin extends ActBasic implements View.OnClickListener, com.almeDor.lxBtnTextView.OnItemClickListener, com.almeDor.lxCountryBtn1.CountryBtnListener {
    private static final String logTag = "ActLogin";
    /**
     * eNull is the state before switchToLogin runs; onSubmit sends nothing in it, and
     * updateModeButtons shows the login layout for it.
     */
    public enum LoginMode {eNull, eLogin, eRegister}
    private static final String privacyPolicyUrl = "https://www.umeng.com/page/policy";
    /**
     * Request codes matched in onActivityResult for the country picker and the password screen.
     */
    private static final int requestCountry = 1000;
    private static final int requestSetPassword = 1001;
    /**
     * These are two separate flags: privacyKey records acceptance in the privacy dialog, and
     * privacyStateKey records the checkbox state that enables the buttons.
     */
    private static final String privacyKey = "Privacy";
    private static final String privacyStateKey = "ePrivacyStateKey";
    
    //主容器
    private ViewGroup containerView = null;
    private ImageView backgroundImage = null, logoImage = null;
    private lxCountryBtn1 countryBtn = null;
    private lxIptView emailInput = null, passwordInput = null;
    private TextView forgetPwdText = null;
    private lxBtn skipBtn = null, registerBtn = null, loginBtn = null;
    private lxBtnTextView agreeBtn = null;
    
    //基本布局数据
    private float layoutWidth = 0.0f;
    private float contentWidth = 0.0f;
    private float buttonHeight = 0.0f;
    private float gap = 0.0f;
    /**
     * Y just below the password input, kept so onAfterResume can reposition the forgot-password
     * text; it stays 0 until the first onSizeChanged, which layoutLoginButton treats as not laid
     * out.
     */
    private float lastY = 0.0f;
    private LoginMode loginMode = LoginMode.eNull;
    /**
     * 5% of the container height, used for the corner radii.
     */
    private float unitSize = 0.0f;
    /**
     * Filled from the country picker result; its code is sent with each registration.
     */
    private final ActCountry.Country countryData = new ActCountry.Country();
    
    //构建国家按钮
    private lxCountryBtn1 createCountryButton(@NonNull Context context, ViewGroup parent) {
        lxCountryBtn1 btn = new lxCountryBtn1(context);
        btn.listener = this;
        int ico = R.mipmap.ipt_country_icon;
        String text = getString(R.string.register_selCountry);
        btn.setup(ico, text, R.mipmap.set_next);
        if (parent != null) {
            parent.addView(btn);
        }
        return btn;
    }
    
    //检查是否已同意隐私协议，未同意时弹出提示
    private boolean checkPrivacyAgreed() {
        Object o = PrefsUtil.get(this, privacyKey, false);
        boolean ret = false;
        if(o instanceof Boolean) {
            ret = Boolean.TRUE.equals(o);
        }
        if(ret) {
            return true;
        }
        
        lxPromitView view = getPromptView();
        if(view == null) {
            return false;
        }
        
        final String title = getString(R.string.privacyTitle);
        String leftText = getString(R.string.privacyDisagree);
        String rightText = getString(R.string.privacyAgree);
        // Only the Ok action stores agreement; the other action just hides the dialog, so the
        // dialog appears again on the next check.
        view.showThemed(title, null, leftText, rightText, 0, new com.almeDor.lxPromitView.PromitCallback() {
            @Override
            public void onResult(lxPromitView v, com.almeDor.lxPromitView.PromitAction ev) {
                v.hide();
                if(ev == com.almeDor.lxPromitView.PromitAction.Ok) {
                    PrefsUtil.put(ActLogin.this, privacyKey, Boolean.TRUE);
                }
            }
            
            // Receives the dialog's text view so the body can be filled with clickable links.
            @Override
            public void onTipReady(lxPromitView v, TextView tipv) {
                tipv.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                buildPrivacyTip(tipv);
            }
        });
        return false;
    }
    
    //打开设置里的密码更改
    private void openSetPassword() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("eSetPwdType", true);
        bundle.putString("eEmailKey", ApiClient.USER_INFO.getAccount());
        LxUtil.startActivityForResult(this, ActSetPwd.class, bundle, requestSetPassword);
    }
    
    //打开web页
    private void openHtmlPage(boolean isTerms) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsTemsKey", isTerms);   //是否是服务条约，否则是隐私政策
        LxUtil.startActivityNewTask(this, ActHtml.class, bundle);
    }
    
    //切换登录界面
    private void switchToLogin() {
        // Prefills the last stored account and clears any typed password.
        emailInput.setText(ApiClient.USER_INFO.getAccount());
        passwordInput.setText(null);
        updateModeButtons(LoginMode.eLogin);
    }
    
    //切换注册界面
    private void switchToRegister() {
        emailInput.setText(null);
        passwordInput.setText(null);
        updateModeButtons(LoginMode.eRegister);
    }
    
    /**
     * Builds a language tag from the default locale: language en with country US gives "en-US",
     * and an empty country gives just "en". The reply goes to LoginCallback, which keeps acc and
     * pwd so that a successful registration can log straight in.
     */
    private void registerAccount(final String acc, final String pwd, String areaCode)  {
        Locale locale = Locale.getDefault();
        String cntry = locale.getCountry();
        String language = locale.getLanguage();
        String cntryStr = TextUtils.isEmpty(cntry) ? "" : "-" + cntry;
        String langStr = String.format("%s%s", language, cntryStr);
    
        String pgLang = lxApplication.localeHelper.getLocaleCode(this, locale);
        String url = ApiClient.buildRegistUrl(acc, pwd, langStr, areaCode, pgLang);
        ApiClient.getAsync(url, 5000, null, new LoginCallback(this, acc, pwd));
    }
    
    //登录帐号
    private void loginWithAccount(final String acc, final String pwd, boolean isMd5) {
        String url = ApiClient.buildLoginUrl(acc, pwd, isMd5);
        ApiClient.getAsync(url, 5000, null, new ApiClient.ResultCallback() {
            @Override
            public void onResult(Object cbkObj, final String result) {
                ActLogin.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lxLoadView view = getLoadView();
                        if(view != null) {
                            view.hide();
                        }
                        
                        ApiClient.ServerResponse response = new ApiClient.ServerResponse(result);
                        // Return code 0 is success. The user info is parsed with the current time
                        // and saved, and IsLoginKey is set so onCreate can skip this screen on a
                        // later start; then ActCtrl opens and this activity finishes. Any other
                        // code shows the server's message.
                        if(response.retCode == 0) {
                            LxUtil.showToast(ActLogin.this, getString(R.string.rqSuccess));
                            ApiClient.UserInfo info = ApiClient.USER_INFO;
                            info.parseFromJson(response.data, System.currentTimeMillis());
                            ApiClient.saveLoginInfo(ActLogin.this, info.toJson());
                            PrefsUtil.put(ActLogin.this, "IsLoginKey", Boolean.TRUE);
    
                            passwordInput.setText(null);
                            LxUtil.startActivityNewTask(ActLogin.this, ActCtrl.class, null);
                            finish();
                        } else {
                            LxUtil.showToast(ActLogin.this, response.getDisplayMessage(ActLogin.this));
                        }
                    }
                });
            }
        });
    }
    
    /**
     * Enables or disables the three buttons and the forgot-password text, which also loses its
     * click listener and fades to 30% opacity; the checkbox is set to match.
     */
    private void setPrivacyEnabled(boolean isEnable) {
        skipBtn.setEnable(isEnable);
        registerBtn.setEnable(isEnable);
        loginBtn.setEnable(isEnable);
        forgetPwdText.setOnClickListener(isEnable?this:null);
        forgetPwdText.setAlpha(isEnable ? 1.0f : 0.3f);
        forgetPwdText.setEnabled(isEnable);
        agreeBtn.setSel(isEnable);
    }
    
    private void setPrivacyText() {
        String ts = getString(R.string.privacy_terms);
        String ps = getString(R.string.privacy_policy);
        String pt = getString(R.string.privacy_txt);
        
        String p1 = String.format(Locale.ENGLISH, pt, ts, ps);
        int p1ts = p1.indexOf(ts);
        int p1te = p1ts + ts.length();
    
        int p1ps = p1.indexOf(ps);
        int p1pe = p1ps + ps.length();
    
        ViewFactory.setColorSpans(agreeBtn.getTextView(), p1, new ViewFactory.SpanRange(p1ts, p1te, 0xffbd1e21), new ViewFactory.SpanRange(p1ps, p1pe, 0xffbd1e21));
        String str = getString(R.string.privacy_txtscl);
        float rt = 0.26f;
        if(!TextUtils.isEmpty(str)) {
            rt = Float.parseFloat(str);
        }
        agreeBtn.setTextSizeScl(rt);
    }
    
    /**
     * Finds each region with indexOf, as setPrivacyText does, but with three regions: the terms
     * and policy open the in-app page, and the address is passed to LxUtil.openWebUrl. Each region
     * gets a click span and a color span, and updateDrawState turns the underline off.
     */
    private void buildPrivacyTip(TextView tv) {
        String ts = getString(R.string.privacyTermsServicesTxt);
        String ps = getString(R.string.privacyPolicyTxt);
        String pt = getString(R.string.privacyContent);
        
        String p1 = String.format(Locale.ENGLISH, pt, ts, ps, privacyPolicyUrl);
        int p1ts = p1.indexOf(ts);
        int p1te = p1ts + ts.length();
        
        int p1ps = p1.indexOf(ps);
        int p1pe = p1ps + ps.length();
        
        int p1us = p1.indexOf(privacyPolicyUrl);
        int p1ue = p1us + privacyPolicyUrl.length();
        
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(p1);
        Logger.log(logTag, "onSetPrivacyTipView: tmst:%d, tmen:%d, pyst:%d, pyen:%d", p1ts, p1te, p1ps, p1pe);
        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openHtmlPage(true);
            }
            
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openHtmlPage(false);
            }
            
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan span3 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                LxUtil.openWebUrl(ActLogin.this, privacyPolicyUrl);
            }
            
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        
        builder.setSpan(span1, p1ts, p1te, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span2, p1ps, p1pe, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(span3, p1us, p1ue, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        int linkColor = 0xff63c8e6;
        builder.setSpan(new ForegroundColorSpan(linkColor), p1ts, p1te, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(linkColor), p1ps, p1pe, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(linkColor), p1us, p1ue, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for ClickableSpan taps to reach onClick; the transparent
        // highlight hides the tap flash.
        tv.setText(builder);
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    /**
     * In register mode the main button submits a registration, the second button leads back to
     * login, and the country row replaces the forgot-password text. Every other mode, eNull
     * included, gets the login layout.
     */
    private void updateModeButtons(LoginMode type) {
        loginMode = type;
        if(loginMode == LoginMode.eRegister) {
            loginBtn.setText(getString(R.string.register_tn));
            registerBtn.setText(getString(R.string.backtologin_btn));
            forgetPwdText.setVisibility(View.GONE);
            countryBtn.setVisibility(View.VISIBLE);
        } else {
            loginBtn.setText(getString(R.string.login_btn));
            registerBtn.setText(getString(R.string.register_tn));
            forgetPwdText.setVisibility(View.VISIBLE);
            countryBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * Type 0 logs in and type 1 registers; in eNull nothing is sent.
     */
    private void onSubmit() {
        //OnSubmitBtn
        if (!checkPrivacyAgreed()) {
            return;
        }

        if(loginMode == LoginMode.eLogin) {
            submitForm(0);
        } else if(loginMode == LoginMode.eRegister) {
            submitForm(1);
        }
    }
    
    /**
     * Checks run in order and stop at the first failure: empty email, then email format
     * (isEmailValid must return exactly 1), then empty password. The loading view must exist
     * before anything is sent, since the result handlers hide it. Its timeout callback only shows
     * a toast.
     */
    private void submitForm(int type) {
        LxUtil.hideKeyboard(this);
        String email = emailInput.getText();
        String pawd = passwordInput.getText();
        if(TextUtils.isEmpty(email)) {
            LxUtil.showToast(this, getString(R.string.iptEmailEmpty));
            return;
        }
        if(LxUtil.isEmailValid(email) != 1) {
            LxUtil.showToast(this, getString(R.string.EmailFormatError));
            return;
        }
        if(TextUtils.isEmpty(pawd)) {
            LxUtil.showToast(this, getString(R.string.iptPwdIsEmpty));
            return;
        }
        lxLoadView view = getLoadView();
        if(view == null) {
            return;
        }
        view.show(getString(R.string.sendNetWorkRq), 10000, new com.almeDor.lxLoadView.OnTimeoutListener() {
            @Override
            public void onTimeout(lxLoadView v) {
                LxUtil.showToast(ActLogin.this, getString(R.string.rqTimeOut));
            }
        });
        if(type == 0) {
            loginWithAccount(email, pawd, false);
        } else if(type == 1) {
            registerAccount(email, pawd, countryData.getCode());
        }
    }
    
    /**
     * Flips between login and register, and from eNull it goes to register. Returning to login
     * refills the stored account, while register starts with an empty email.
     */
    private void toggleMode() {
        //切换模式
        if (!checkPrivacyAgreed()) {
            return;
        }

        updateModeButtons(loginMode == LoginMode.eRegister ? LoginMode.eLogin : LoginMode.eRegister);
        emailInput.setText(loginMode != LoginMode.eRegister ? ApiClient.USER_INFO.getAccount() : null);
        passwordInput.setText(null);
    }
    
    /**
     * Places the forgot-password text right-aligned in the content column at startY; a startY
     * below 1 means onSizeChanged has not run, so nothing is placed. The width is the measured
     * text plus three gaps, clamped between a quarter of contentWidth and all of it. With
     * contentWidth 800, gap 5 and text 100, 115 rises to 200 and x is ofX plus 600. Returns startY
     * plus two button heights, where the login button goes.
     */
    private float layoutLoginButton(float startY) {
        if(startY < 1.0f) {
            return startY;
        }
        float loginTxtW = LxUtil.measureTextWidth(forgetPwdText) + gap * 3.0f;
        float minW = contentWidth / 4.0f;
        float rfW = loginTxtW < minW ? minW : (loginTxtW > contentWidth ? contentWidth : loginTxtW);
        float ofX = (layoutWidth - contentWidth) * 0.5f;
    
        ViewFactory.setViewFrame(ofX + contentWidth - rfW, startY, rfW, buttonHeight, forgetPwdText);
        return startY + buttonHeight * 2.0f;
    }
    
    /**
     * Lets LoginCallbackTask reach the private login method after a successful registration.
     */
    public static void loginWithAccountFrom(ActLogin login, String account, String password, boolean isMd5) {
        login.loginWithAccount(account, password, isMd5);
    }
    
    /**
     * Runs the same test on privacyKey as checkPrivacyAgreed but without the dialog; the checkbox
     * flag under privacyStateKey is not consulted.
     */
    public static boolean isPrivacyAgreed(@NonNull Context context) {
        Object o = PrefsUtil.get(context, privacyKey, false);
        if(o instanceof Boolean) {
            return Boolean.TRUE.equals(o);
        }
        return false;
    }
    
    /**
     * Creates the views. Tapping empty container space hides the keyboard. The skip button is
     * underlined but stays hidden, and the buttons start enabled only if the checkbox state saved
     * under privacyStateKey is true.
     */
    @Override public void onAfterCreate() {
        containerView = getViewGroup(0);
        if(containerView == null) {
            return;
        }
        containerView.setVisibility(View.VISIBLE);
        containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LxUtil.hideKeyboard(ActLogin.this);
            }
        });
        
        backgroundImage = ViewFactory.createFittedImageView(this, containerView, R.mipmap.login_bgimg, true);
        logoImage = ViewFactory.createFittedImageView(this, containerView, R.mipmap.logo_icon, true);
        countryBtn = createCountryButton(this, containerView);
        countryBtn.setVisibility(View.GONE);
        emailInput = ViewFactory.createIptView(this, containerView, R.mipmap.ipt_email_icon, com.almeDor.lxInputView.InputType.EMAIL, null, getString(R.string.ipthint_email));
        passwordInput = ViewFactory.createIptView(this, containerView, R.mipmap.ipt_pwd_icon, com.almeDor.lxInputView.InputType.PASW, null, getString(R.string.ipthint_paswd));
    
        forgetPwdText = ViewFactory.createColorTextView(this, containerView, getString(R.string.forget_text), 0x80ffffff, 1, this);
        skipBtn = ViewFactory.createLxBtn(this, containerView, false, getString(R.string.skip_btn), 0x80ffffff, 0xff666666, this);
        registerBtn = ViewFactory.createLxBtn(this, containerView, false, getString(R.string.register_tn), 0x80ffffff, 0xff666666, this);
        loginBtn = ViewFactory.createLxBtn(this, containerView, false, getString(R.string.login_btn), 0xffffffff, 0xff666666, this);
        agreeBtn = ViewFactory.createBtnTextView(this, containerView, R.mipmap.agreeproject_nor, R.mipmap.agreeproject_sel, null, 0, this);
        agreeBtn.setTextColor(0xffffffff);
        
        emailInput.setIptBackgroundColor(Color.TRANSPARENT);
        passwordInput.setIptBackgroundColor(Color.TRANSPARENT);
        emailInput.setColors(0xffffffff, 0x80ffffff);
        passwordInput.setColors(0xffffffff, 0x80ffffff);
        
        skipBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        skipBtn.getPaint().setAntiAlias(true);
        skipBtn.setVisibility(View.GONE);
        setPrivacyText();
        Object o = PrefsUtil.get(this, privacyStateKey, false);
        boolean privacy = false;
        if(o instanceof Boolean) {
            privacy = Boolean.TRUE.equals(o);
        }
        setPrivacyEnabled(privacy);
    }
    
    /**
     * Derives all geometry from w and h. With h 1000, unitSize and the button height are 50, gap
     * is 5 (a tenth of a unit) and the text size is 20 px. Rows start at h/2 − 3 units − gap =
     * 345: country at 345, email at 400, password at 455, and lastY at 510. The forgot text sits
     * at 510, the login button at 610, register at 670 and the checkbox at h − 2.5 heights = 875.
     * The local gap and unitSize shadow the fields and are copied into them here.
     */
    @Override public void onSizeChanged(float w, float h) {
        float btnW = w * 0.8f, unitSize = h * 0.05f, btnH = unitSize, gap = unitSize * 0.2f * 0.5f;
        float btnW05 = btnW * 0.5f, skipBtnW = w - btnW05 * 0.8f;
    
        layoutWidth = w;
        this.unitSize = h * 0.05f;
        contentWidth = btnW;
        buttonHeight = btnH;
        
        this.gap = gap;
        forgetPwdText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize * 0.4f);
        skipBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize * 0.4f);
        registerBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize * 0.4f);
        loginBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, unitSize * 0.4f);
    
        // The background is an h-by-h square centred horizontally, so it extends past the sides
        // when h exceeds w.
        ViewFactory.setViewFrame((w - h) * 0.5f, 0.0f, h, h, backgroundImage);
        ViewFactory.setViewFrame(skipBtnW, unitSize, btnW05 * 0.8f, unitSize, skipBtn);
        ViewFactory.setViewFrame((w - w) * 0.5f, h * 0.183155080f, w, h * 0.032976836f, logoImage);
        float pasTopY = h * 0.5f - unitSize * 3.0f - gap;
        float ofx = (w - btnW) * 0.5f;
        // The country row keeps its slot even while hidden, so the email and password rows stay in
        // place when the mode changes.
        ViewFactory.setViewFrame(ofx, pasTopY, btnW, btnH, countryBtn);
        ViewFactory.setViewFrame(ofx, pasTopY + btnH + gap, btnW, btnH, emailInput);
        ViewFactory.setViewFrame(ofx, pasTopY + 2.0f * (btnH + gap), btnW, btnH, passwordInput);
        pasTopY = pasTopY + 3.0f * (btnH + gap);
        lastY = pasTopY;
        pasTopY = layoutLoginButton(pasTopY);
        ViewFactory.setViewFrame(ofx, pasTopY, btnW, btnH, loginBtn);
        float bTm = skipBtnW * 0.5f;
        ViewFactory.setViewFrame(bTm, pasTopY + (btnH + gap * 2.0f), btnW05 * 0.8f, btnH, registerBtn);
        ViewFactory.setViewFrame(ofx, h - 2.5f * btnH, btnW - btnH, btnH, agreeBtn);
        
        // The corner radius is 15% of a unit for the login button and the three input rows.
        int kc = 0xff00acec;
        LxUtil.setRoundRectBackground(kc, 0, 0, this.unitSize * 0.15f, loginBtn);
        LxUtil.setRoundRectBackground(0x33FFFFFF, 0, 0, this.unitSize * 0.15f, emailInput);
        LxUtil.setRoundRectBackground(0x33FFFFFF, 0, 0, this.unitSize * 0.15f, passwordInput);
        LxUtil.setRoundRectBackground(0x33FFFFFF, 0, 0, this.unitSize * 0.15f, countryBtn);
    }
    
    /**
     * Reloads every text from resources, then repositions the forgot-password text, whose width
     * follows its text; updateModeButtons reapplies the mode-dependent labels.
     */
    @Override public void onAfterResume() {
        emailInput.setHint(getString(R.string.ipthint_email));
        passwordInput.setHint(getString(R.string.ipthint_paswd));
        forgetPwdText.setText(getString(R.string.forget_text));
        skipBtn.setText(getString(R.string.skip_btn));
        updateModeButtons(loginMode);
        setPrivacyText();
        layoutLoginButton(lastY);
    }
    
    /**
     * Opens the country picker; its result arrives in onActivityResult under requestCountry.
     */
    @Override public void onClick3(lxCountryBtn1 v) {
        if(v == countryBtn) {
            LxUtil.startActivityForResult(this, ActCountry.class, null, requestCountry);
        }
    }
    
    /**
     * Event 0 is a tap on the checkbox: its new selection enables or disables the actions and is
     * saved under privacyStateKey. Any other event opens the privacy policy page.
     */
    @Override public void onItemClick(lxBtnTextView v, int ev) {
        if(v == agreeBtn) {
            if(ev == 0) {
                //同意隐私协议
                setPrivacyEnabled(agreeBtn.getSel());
                PrefsUtil.put(this, privacyStateKey, agreeBtn.getSel());
            } else {
                //查看隐私协议
                openHtmlPage(false);
            }
        }
    }
    
    /**
     * A country result replaces the button text only when parseJson returns 0. A password result
     * logs in again with the returned email and plain password, but only when both are non-empty.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == requestCountry && resultCode == RESULT_OK && data != null) {
            String countryJson = data.getStringExtra("elxCountryItemKey");
            if(countryData.parseJson(countryJson) == 0) {
                String n = countryData.getName();
                countryBtn.setText(n);
            }
        }
        if(requestCode == requestSetPassword && resultCode == RESULT_OK && data != null) {
            //修改密码完成后，再次重登
            String email = data.getStringExtra("eEmailKey");
            String pawd = data.getStringExtra("ePawdKey");
            if(!TextUtils.isEmpty(email) && !TextUtils.isEmpty(pawd)) {
                emailInput.setText(email);
                loginWithAccount(email, pawd, false);
            }
        }
    }
    
    /**
     * Skip clears the user info and opens ActCtrl without finishing this screen.
     */
    @Override public void onClick(View v) {
        if(v == registerBtn) {
            toggleMode();
        } else if(v == loginBtn) {
            onSubmit();
        } else if(v == forgetPwdText) {
            openSetPassword();
        } else if(v == skipBtn) {
            ApiClient.USER_INFO.clear();
            LxUtil.startActivityNewTask(this, ActCtrl.class, null);
        }
    }
    
    /**
     * Expects the views to exist once super.onCreate returns, since it writes to the inputs
     * straight after. Loads the saved login info, shows the privacy dialog if needed, and restores
     * the string stored under a per-user key into ApiClient.carTypeInfo; for user 42 the key is
     * "eGetCTypeAryKey42". It moves on to ActCtrl and finishes when it finds a user id above 0, a
     * non-empty account, IsLoginKey true and privacy acceptance.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backPressedOnce = true;
        ApiClient.loadLoginInfo(this);
        ApiClient.UserInfo info = ApiClient.USER_INFO;
        String email = info.getAccount();
        switchToLogin();
        checkPrivacyAgreed();
        emailInput.setText(email);
  
        String key = String.format(Locale.ENGLISH,  "%s%d", "eGetCTypeAryKey", info.getUserId());
        // The cast assumes the value stored under this key is a String.
        String typeArray = (String) PrefsUtil.get(this, key, "");
        ApiClient.carTypeInfo.setInfo(typeArray);
        if(info.getUserId() > 0 && !TextUtils.isEmpty(email)) {
            Object o = PrefsUtil.get(this, "IsLoginKey", false);
            boolean isLogin = false;
            if(o instanceof Boolean) {
                isLogin = Boolean.TRUE.equals(o);
            }
            if(checkPrivacyAgreed() && isLogin) {
                LxUtil.startActivityNewTask(this, ActCtrl.class, null);
                finish();
            }
        }
    }
    
    @Override public void onResume() {
        super.onResume();
    }
}
