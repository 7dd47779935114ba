/*
 * Runs a screen that changes an account password in one of two modes chosen by an intent extra:
 * reset with an emailed verification code, or change with the old password for a logged-in user
 * id. onAfterCreate reads the extras and builds every view, onSizeChanged places them in
 * proportion to the screen size, and onClick sends the back, submit and send-code taps to the
 * matching action. Each request shows the load view with a timeout, calls ApiClient
 * asynchronously, then moves to the UI thread to hide the load view and toast the result. Sending
 * a code starts a CountdownThread that re-enables the send-code button after sixty seconds. The
 * timer field is the state shared between that thread and the UI, and startTimer and stopTimer
 * swap it under the activity's monitor.
 */
package com.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.activity.ActBasic;
import com.almeDor.lxImg;
import com.almeDor.lxInputView;
import com.almeDor.lxLoadView;
import com.mjx.hyper4wd.R;

import unnamed.ApiClient;
import unnamed.LxUtil;
import unnamed.Logger;
import unnamed.ViewFactory;

/**
 * The activity is its own click listener for the back, submit and send-code views, and onClick
 * tells them apart by reference.
 */
public class ActSetPwd extends ActBasic implements View.OnClickListener {

    private final static String TAG = "ActSetPwd";

    /**
     * Boolean extra: true selects the verification-code mode, and false, which is also the default
     * when the extra is absent, selects the old-password mode.
     */
    public static final String SET_PWD_TYPE_KEY = "eSetPwdType";
    /**
     * In code mode this extra pre-fills the account field, and after a successful code reset it is
     * written back with PAWD_KEY into the RESULT_OK intent.
     */
    public static final String EMAIL_KEY = "eEmailKey";
    public static final String PAWD_KEY = "ePawdKey";

    /**
     * Long extra read with a default of -1, and resetPwdByUserId rejects any negative value as not
     * logged in.
     */
    public static final String USER_ID_KEY = "eUserIdKey";

    /**
     * Sixty seconds, which matches the "60s" label shown while the send-code button is disabled.
     */
    private final static long COUNTDOWN_MILLIS = 60 * 1000L;

    /**
     * Decides the title, the role of the first input, which request submit sends, and whether the
     * layout has three or four input rows.
     */
    private boolean isSetPwdType = false;
    private String email = null;
    private long userId = -1;

    private ViewGroup rootLayout = null;
    private lxImg backButton = null;
    private TextView titleView = null;
    private FrameLayout inputLayout = null;
    private lxInputView accountInput = null;
    private lxInputView newPwdInput = null;
    private lxInputView confirmPwdInput = null;
    private lxInputView codeInput = null;
    private TextView sendCodeButton = null;
    private Button submitButton = null;

    /**
     * Non-null exactly while a countdown is running, and isTimerRunning reports only this.
     */
    private CountdownThread timer = null;

    @Override
    public void onAfterResume() {
    }

    /**
     * Synchronized with startTimer and stopTimer, so a second tap cannot pass the isTimerRunning
     * check while a countdown is being started. The button is disabled and the countdown is
     * started before the request is sent, so the sixty-second lock applies whatever the server
     * answers.
     */
    private synchronized void sendCode() {
        if (isTimerRunning()) {
            return;
        }

        final String email = accountInput.getText();

        // isEmailValid returns -1 for an empty address, 0 for a bad format and 1 for a valid one,
        // and only 1 reaches the request.
        switch (LxUtil.isEmailValid(email)) {
            case -1:
                LxUtil.showToast(ActSetPwd.this, getString(R.string.iptEmailEmpty));
                return;
            case 0:
                LxUtil.showToast(ActSetPwd.this, getString(R.string.EmailFormatError));
                return;
            case 1:
                break;
        }

        // Disabling first shows "60s" at once, and the countdown thread rewrites the label on its
        // first tick about 100 ms later.
        setSendCodeButtonState(false);
        LxUtil.hideKeyboard(ActSetPwd.this);

        startTimer();
        lxLoadView lv = getLoadView();
        if (lv == null) {
            return;
        }
        // The load view's 10 s timeout only shows a toast and does not cancel the request, which
        // has its own 10000 ms timeout.
        lv.show(
                getString(R.string.sendNetWorkRq),
                10000L,
                new com.almeDor.lxLoadView.OnTimeoutListener() {
                    @Override
                    public void onTimeout(lxLoadView self) {
                        LxUtil.showToast(ActSetPwd.this, getString(R.string.rqTimeOut));
                    }
                }
        );

        ApiClient.getAsync(
                ApiClient.buildSendCodeUrl(email),
                10000,
                null,
                new ApiClient.ResultCallback() {
                    @Override
                    public void onResult(Object cbkObj, final String response) {
                        // Views may only be touched on the UI thread, so the whole result handling
                        // is posted there.
                        ActSetPwd.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lxLoadView lv = getLoadView();
                                if (lv != null) {
                                    lv.hide();
                                }
                                ApiClient.ServerResponse res = new ApiClient.ServerResponse(response);
                                // A retCode of 0 means success, and any other code shows the
                                // message that ServerResponse supplies for display.
                                if (res.retCode == 0) {
                                    LxUtil.showToast(ActSetPwd.this, getString(R.string.rqSuccess));
                                } else {
                                    LxUtil.showToast(ActSetPwd.this, res.getDisplayMessage(ActSetPwd.this));
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Enabling re-attaches the click listener, restores the normal label and applies a
     * pressed-color state. Disabling removes the listener so taps do nothing, dims the view to 30%
     * alpha and shows "60s" as the first countdown text.
     */
    private void setSendCodeButtonState(boolean enable) {
        sendCodeButton.setOnClickListener(enable ? ActSetPwd.this : null);
        sendCodeButton.setAlpha(enable ? 1.f : 0.3f);
        sendCodeButton.setText(enable ? getString(R.string.checkCodeTxt) : "60s");

        if (enable) {
            LxUtil.setTextColorState(
                    ActSetPwd.this,
                    sendCodeButton,
                    0xFFFFFFFF,
                    0x80999999
            );
        } else {
            sendCodeButton.setTextColor(0xFFFFFFFF);
        }
    }

    /**
     * Checks run in order and the first failure shows its toast and stops: empty email, bad email
     * format, empty password, mismatched confirmation, then empty code. On success it returns the
     * email and new password to the caller in a RESULT_OK intent.
     */
    private void resetPwdByCode() {
        LxUtil.hideKeyboard(ActSetPwd.this);

        String email = accountInput.getText();
        String pwd = newPwdInput.getText();
        String c_pwd = confirmPwdInput.getText();
        String code = codeInput.getText();

        // Only the account is logged in clear, and the password and code are masked.
        Logger.log(TAG, "通过验证码 重置密码 acc:%s  pwd:%s   code:%s", email, "***", "***");

        if (TextUtils.isEmpty(email)) {
            LxUtil.showToast(ActSetPwd.this, getString(R.string.iptEmailEmpty));
            return;
        }
        if (LxUtil.isEmailValid(email) != 1) {
            LxUtil.showToast(ActSetPwd.this, getString(R.string.EmailFormatError));
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            LxUtil.showToast(ActSetPwd.this, getString(R.string.iptPwdIsEmpty));
            return;
        }
        // pwd is known non-empty here, so calling equals on it is safe, and a null confirmation
        // simply counts as a mismatch.
        if (!pwd.equals(c_pwd)) {
            LxUtil.showToast(ActSetPwd.this, getString(R.string.iptPwdUnEquTip));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            LxUtil.showToast(ActSetPwd.this, getString(R.string.iptPCodeTip));
            return;
        }

        lxLoadView lv = getLoadView();
        if (lv == null) {
            return;
        }
        lv.show(
                getString(R.string.sendNetWorkRq),
                10000L,
                new com.almeDor.lxLoadView.OnTimeoutListener() {
                    @Override
                    public void onTimeout(lxLoadView self) {
                        LxUtil.showToast(ActSetPwd.this, getString(R.string.rqTimeOut));
                    }
                }
        );

        // The request times out after 5000 ms, before the load view's 10 s timeout.
        ApiClient.getAsync(
                ApiClient.buildUpdatePwdByCodeUrl(email, pwd, code),
                5000,
                null,
                new ApiClient.ResultCallback() {
                    @Override
                    public void onResult(Object cbkObj, final String result) {
                        ActSetPwd.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lxLoadView lv = getLoadView();
                                if (lv != null) {
                                    lv.hide();
                                }

                                ApiClient.ServerResponse res = new ApiClient.ServerResponse(result);
                                if (res.retCode == 0) {
                                    LxUtil.showToast(ActSetPwd.this, getString(R.string.rqSuccess));

                                    // The password fields are cleared before the result is set and
                                    // the screen finishes.
                                    newPwdInput.setText(null);
                                    confirmPwdInput.setText(null);

                                    // email and pwd are the locals captured when submit was
                                    // pressed, so later edits to the fields do not change what is
                                    // returned.
                                    Intent intent = new Intent();
                                    intent.putExtra(EMAIL_KEY, email);
                                    intent.putExtra(PAWD_KEY, pwd);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    LxUtil.showToast(ActSetPwd.this, res.getDisplayMessage(ActSetPwd.this));
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * In this mode the first input was created as a password field with the old-password hint, so
     * its text is the old password. The user id is checked before any field, and unlike the code
     * path this path finishes without setting a result.
     */
    private void resetPwdByUserId() {
        LxUtil.hideKeyboard(ActSetPwd.this);

        String oldPwd = accountInput.getText();
        String newPwd = newPwdInput.getText();
        String confirmPwd = confirmPwdInput.getText();

        if (userId < 0) {
            LxUtil.showToast(ActSetPwd.this, getString(R.string.withoutLogin));
            return;
        }

        if (TextUtils.isEmpty(oldPwd)) {
            LxUtil.showToast(ActSetPwd.this, getString(R.string.iptPwdIsEmpty));
            return;
        }

        if (TextUtils.isEmpty(newPwd)) {
            LxUtil.showToast(ActSetPwd.this, getString(R.string.iptPwdIsEmpty));
            return;
        }

        if (!newPwd.equals(confirmPwd)) {
            LxUtil.showToast(ActSetPwd.this, getString(R.string.iptPwdUnEquTip));
            return;
        }

        lxLoadView lv = getLoadView();
        if (lv == null) {
            return;
        }
        lv.show(
                getString(R.string.sendNetWorkRq),
                10000L,
                new com.almeDor.lxLoadView.OnTimeoutListener() {
                    @Override
                    public void onTimeout(lxLoadView self) {
                        LxUtil.showToast(ActSetPwd.this, getString(R.string.rqTimeOut));
                    }
                }
        );

        ApiClient.getAsync(
                ApiClient.buildUpdatePwdByOldUrl(userId, newPwd, oldPwd),
                5000,
                null,
                new ApiClient.ResultCallback() {
                    @Override
                    public void onResult(Object cbkObj, final String result) {
                        ActSetPwd.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lxLoadView lv = getLoadView();
                                if (lv != null) {
                                    lv.hide();
                                }

                                ApiClient.ServerResponse res = new ApiClient.ServerResponse(result);
                                if (res.retCode == 0) {
                                    LxUtil.showToast(ActSetPwd.this, getString(R.string.rqSuccess));

                                    newPwdInput.setText(null);
                                    confirmPwdInput.setText(null);

                                    finish();
                                } else {
                                    LxUtil.showToast(ActSetPwd.this, res.getDisplayMessage(ActSetPwd.this));
                                }
                            }
                        });
                    }
                }
        );
    }

    /**
     * Does nothing further if view group 0 is missing. Every view is created in both modes, and
     * the code input and send-code button are only hidden in old-password mode.
     */
    @Override
    public void onAfterCreate() {
        rootLayout = getViewGroup(0);
        if (rootLayout == null) {
            return;
        }
        rootLayout.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        isSetPwdType = intent.getBooleanExtra(SET_PWD_TYPE_KEY, false);
        email = intent.getStringExtra(EMAIL_KEY);
        userId = intent.getLongExtra(USER_ID_KEY, -1L);

        rootLayout.setBackgroundColor(0xFFEDEDED);

        // Tapping empty background dismisses the soft keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LxUtil.hideKeyboard(ActSetPwd.this);
            }
        });

        titleView = ViewFactory.createColorTextView(
                ActSetPwd.this,
                rootLayout,
                getString(isSetPwdType ? R.string.actpwdcode_title : R.string.actpwdold_title),
                0xFFFFFFFF,
                0,
                null
        );

        backButton = ViewFactory.createImg(
                ActSetPwd.this,
                rootLayout,
                false,
                R.mipmap.returnbtn_nor,
                R.mipmap.returnbtn_sel,
                ActSetPwd.this
        );

        inputLayout = ViewFactory.createFrameLayout(
                ActSetPwd.this,
                rootLayout,
                Color.WHITE
        );

        // One view serves two roles: an email field pre-filled from EMAIL_KEY in code mode, or an
        // empty old-password field otherwise.
        accountInput = ViewFactory.createInputView(
                ActSetPwd.this,
                inputLayout,
                isSetPwdType ? com.almeDor.lxInputView.InputType.EMAIL : com.almeDor.lxInputView.InputType.PASW,
                isSetPwdType ? email : null,
                getString(isSetPwdType ? R.string.actpwdcode_account : R.string.actpwdold_oldpwd)
        );

        newPwdInput = ViewFactory.createInputView(
                ActSetPwd.this,
                inputLayout,
                com.almeDor.lxInputView.InputType.PASW,
                null,
                getString(R.string.actpwdold_newpwd)
        );

        confirmPwdInput = ViewFactory.createInputView(
                ActSetPwd.this,
                inputLayout,
                com.almeDor.lxInputView.InputType.PASW,
                null,
                getString(R.string.actpwdold_coldpwd)
        );

        codeInput = ViewFactory.createInputView(
                ActSetPwd.this,
                inputLayout,
                com.almeDor.lxInputView.InputType.PASWVIS,
                null,
                getString(R.string.checkCodeTxt)
        );

        sendCodeButton = ViewFactory.createColorTextView(
                ActSetPwd.this,
                inputLayout,
                getString(R.string.checkCodeTxt),
                0xFFFFFFFF,
                0,
                ActSetPwd.this
        );

        submitButton = ViewFactory.createButton(
                ActSetPwd.this,
                rootLayout,
                getString(R.string.actpwdold_submitbtn),
                0xFFFFFFFF,
                ActSetPwd.this
        );

        titleView.setBackgroundColor(0xFF000000);

        accountInput.setIptBackgroundColor(Color.TRANSPARENT);
        newPwdInput.setIptBackgroundColor(Color.TRANSPARENT);
        confirmPwdInput.setIptBackgroundColor(Color.TRANSPARENT);
        codeInput.setIptBackgroundColor(Color.TRANSPARENT);

        // GONE keeps the fourth row out of view in old-password mode, and onSizeChanged also sizes
        // the input panel for only three rows then.
        codeInput.setVisibility(isSetPwdType ? View.VISIBLE : View.GONE);
        sendCodeButton.setVisibility(isSetPwdType ? View.VISIBLE : View.GONE);
    }

    /**
     * Every size is a fraction of the screen. For example, with w=1080 and h=1920: titleHeight is
     * 124.8, inputHeight is 115.2, containW is 972, padding is 96, confirmW is 583.2, padding2 is
     * 192, and the four-row totalInputHeight is 460.8.
     */
    @Override
    public void onSizeChanged(float w, float h) {
        float titleHeight = h * 0.065f;
        float inputHeight = h * 0.06f;
        float containW = w * 0.9f;
        float padding = h * 0.05f;

        float confirmW = containW * 0.6f;
        float padding2 = padding * 2.f;

        float totalInputHeight = (isSetPwdType ? 4.f : 3.f) * inputHeight;

        float titleTextSize = inputHeight * 0.4f;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        submitButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        sendCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, inputHeight * 0.3f);

        // measured after the text size is applied
        float sendCodeW = Math.max(LxUtil.measureTextWidth(sendCodeButton), 0.f) + padding * 0.5f;

        // The send-code width is clamped to the range from padding2 to containW minus padding2,
        // which is 192 to 780 in the 1080x1920 example, so the code input always keeps some width.
        if (sendCodeW < padding2) {
            sendCodeW = padding2;
        } else if (sendCodeW > containW - padding2) {
            sendCodeW = containW - padding2;
        }

        float yPos = 0.f;

        ViewFactory.setViewFrame(
                0.f, 0.f, w, titleHeight,
                titleView
        );
        ViewFactory.setViewFrame(
                0.f, 0.f, titleHeight, titleHeight,
                backButton
        );

        // A gap the size of the title text separates the title bar from the input panel; in the
        // example the panel starts at y=170.88.
        yPos += titleHeight + titleTextSize;
        ViewFactory.setViewFrame(
                0.f, yPos, w, totalInputHeight,
                inputLayout
        );
        // Leaves one row of space below the panel, so in the example the submit button sits at
        // y=746.88.
        yPos += totalInputHeight + inputHeight;

        ViewFactory.setViewFrame(
                (w - confirmW) * 0.5f, yPos, confirmW, padding,
                submitButton
        );

        // The rows are children of inputLayout, so their y positions restart at zero in the
        // panel's own coordinates.
        yPos = 0.f;
        ViewFactory.setViewFrame(
                (w - containW) * 0.5f, yPos, containW, inputHeight,
                accountInput
        );

        yPos += inputHeight;
        ViewFactory.setViewFrame(
                (w - containW) * 0.5f, yPos, containW, inputHeight,
                newPwdInput
        );

        yPos += inputHeight;
        ViewFactory.setViewFrame(
                (w - containW) * 0.5f, yPos, containW, inputHeight,
                confirmPwdInput
        );

        yPos += inputHeight;
        // The button is centred vertically in the fourth row, offset by (115.2-96)/2 = 9.6 in the
        // example, and takes 90% of sendCodeW, leaving a gap before the code input that starts at
        // sendCodeW.
        ViewFactory.setViewFrame(
                (w - containW) * 0.5f,
                yPos + (inputHeight - padding) * 0.5f, sendCodeW * 0.9f, padding,
                sendCodeButton
        );
        ViewFactory.setViewFrame(
                (w - containW) * 0.5f + sendCodeW, yPos, containW - sendCodeW, inputHeight,
                codeInput
        );

        // In the example the corner radius is 14.4 px.
        float cornerR = padding * 0.15f;
        LxUtil.setRoundRectBackground(0xFF00ACEC, Color.TRANSPARENT, 0, cornerR, sendCodeButton);
        LxUtil.setRoundRectBackground(0xFF00ACEC, Color.TRANSPARENT, 0, cornerR, submitButton);

        // In the example this truncates 9.6 to 9 px of horizontal padding.
        int p = (int) (padding * 0.1f);
        sendCodeButton.setPadding(p, 0, p, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stops the countdown so its thread stops posting updates to this activity once it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        stopTimer();
        super.onDestroy();
    }

    public boolean isTimerRunning() {
        return timer != null;
    }

    /**
     * Stopping any existing countdown first keeps at most one CountdownThread alive.
     */
    public void startTimer() {
        stopTimer();
        synchronized (this) {
            if (timer == null) {
                timer = new CountdownThread();
                timer.start();
            }
        }
    }

    /**
     * The interrupt wakes the thread from its sleep, whose catch returns, and setting the flag
     * also ends the loop. Nulling the field makes isTimerRunning false again.
     */
    public void stopTimer() {
        synchronized (this) {
            if (timer != null) {
                timer.stopped = true;
                timer.interrupt();
                timer = null;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            finish();
        } else if (v == submitButton) {
            if (isSetPwdType) {
                resetPwdByCode();
            } else {
                resetPwdByUserId();
            }
        } else if (v == sendCodeButton) {
            sendCode();
        }
    }

    /**
     * Ticks every 100 ms and posts each label update to the UI thread. startTime is taken on the
     * first tick, so the sixty seconds are counted from about 100 ms after start.
     */
    public class CountdownThread extends Thread {
        public boolean stopped = false;
        private long startTime = 0;

        @Override
        public void run() {
            while (!stopped) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {
                    return;
                }

                // Ticks are skipped until the button exists, and the clock does not start until
                // then.
                if (sendCodeButton == null) {
                    continue;
                }

                final long now = System.currentTimeMillis();
                if (startTime == 0) {
                    startTime = now;
                }

                ActSetPwd.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Elapsed time is compared on the UI thread. For example, 12,345 ms
                        // elapsed gives (60000-12345)/1000 = 47 by integer division, so the label
                        // reads "47s".
                        if (now - startTime >= COUNTDOWN_MILLIS) {
                            // Runs on the UI thread, so the field is cleared and the button
                            // re-enabled in the same step the user sees.
                            stopTimer();
                            setSendCodeButtonState(true);
                        } else {
                            sendCodeButton.setText(
                                    (COUNTDOWN_MILLIS - (now - startTime)) / 1000L + "s"
                            );
                        }
                    }
                });
            }
        }
    }
}
