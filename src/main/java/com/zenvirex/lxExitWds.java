/*
 * Builds a dialog for leaving an account. It first shows two buttons, switch account and delete
 * account, and then moves to a confirm panel. initViews creates both panels hidden inside
 * bodyLayer. show stores the callback and calls showActionType, which hides every panel and then
 * shows the one for the chosen step. Clicks move through steps 0 → 1 or 0 → 2 → 3, and the confirm
 * button reports 1 or 2 through callback.onClose. setLayoutParams sets the frames of all views and
 * stores iconSize and buttonHeight. showActionType uses those two values to size icons and
 * padding, so they stay 0 until a layout with a real size has been applied.
 */
package com.zenvirex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.almeDor.lxInputView;
import com.mjx.hyper4wd.R;

import java.util.Locale;

import unnamed.LxUtil;
import unnamed.ScaledImageSpan;
import unnamed.ViewFactory;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxExitWds extends lxBasicWds implements View.OnClickListener {
    private static final String TAG = "lxExitWds";

//======================================================================================================================
    private FrameLayout accountOptions = null;
    private TextView    switchAccountBtn = null;
    private TextView    deleteAccountBtn = null;
    private FrameLayout confirmPanel = null;
    private TextView    titleText = null;
    private TextView    confirmBtn = null;
    private TextView    cancelBtn = null;
    private lxInputView passwordInput = null;
//======================================================================================================================

    /** 图标大小、面板尺寸 */
    private float iconSize = 0, panelWidth = 0, contentHeight = 0;
    private float buttonWidth = 0, buttonHeight = 0;

    /** 按钮响应 */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == switchAccountBtn) {
                showActionType(1);
            }
            else if(v == deleteAccountBtn) {
                showActionType(2);
            }
            //=========================================
            else if(v == confirmBtn){
                // Step 1 closes with code 1 and step 3 closes with code 2. Step 2 moves on to step
                // 3 instead of closing, so deleting takes two confirm presses. With actionType 0
                // the confirm button does nothing.
                if(actionType == 1) {
                    callback.onClose(lxExitWds.this, 1);
                }
                else if(actionType == 2) {
                    showActionType(3);
                }
                else if(actionType == 3) {
                    callback.onClose(lxExitWds.this, 2);
                }
            }
            //=========================================
            else if(v == cancelBtn){
                // Cancel hides the whole dialog rather than going back to the option buttons. The
                // next show call picks the step again.
                hide();
            }
        }
    };
//======================================================================================================================

    public lxExitWds(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxExitWds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxExitWds(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Both panels start GONE, so nothing inside bodyLayer is visible until showActionType runs.
     * Every button shares clickListener, which tells them apart by identity.
     */
    private void initViews(@NonNull Context context){
        accountOptions = ViewFactory.createFrameLayout(this.context, bodyLayer, Color.TRANSPARENT);
        //====================================================================================================
        switchAccountBtn = ViewFactory.createTextView(this.context, accountOptions, null,
                Color.WHITE, 0xff333333, 0, clickListener);
        //====================================================================================================
        deleteAccountBtn = ViewFactory.createTextView(this.context, accountOptions, null,
                Color.WHITE, 0xff333333, 0, clickListener);
        //====================================================================================================
        accountOptions.setVisibility(View.GONE);
        //====================================================================================================
        confirmPanel = ViewFactory.createFrameLayout(this.context, bodyLayer, Color.TRANSPARENT);
        passwordInput = createInputView(this.context, confirmPanel);
        titleText = ViewFactory.createColorTextView(this.context, confirmPanel,
                null, Color.BLACK, 0, null);
        confirmBtn = ViewFactory.createTextView(this.context, confirmPanel,
                null, Color.WHITE, 0xff333333, 0, clickListener);
        cancelBtn = ViewFactory.createTextView(this.context, confirmPanel,
                null, Color.WHITE, 0xff333333, 0, clickListener);
        confirmPanel.setVisibility(View.GONE);
    }

    private lxInputView createInputView(@NonNull Context context, FrameLayout parent) {
        lxInputView iptVeiw =  new lxInputView(context);
        parent.addView(iptVeiw);
        return iptVeiw;
    }

    @Override
    public void hide() {
        this.setVisibility(View.GONE);
    }

    @Override
    public void setIconText(TextView textView, int iconRes, String payload, int iconSize, boolean goright) {
        String text = goright ? (payload + " " + 1) : (1 + " " + payload);
        SpannableString str = new SpannableString(text);
        //==============================================================================================
        Bitmap srcBitmap = BitmapFactory.decodeResource(getResources(), iconRes);
        srcBitmap = ScaledImageSpan.scaleBitmap(srcBitmap, iconSize);
        ScaledImageSpan imgSpan = new ScaledImageSpan(context, srcBitmap, ImageSpan.ALIGN_CENTER);
        if(goright)
            str.setSpan(imgSpan, text.length()-1,text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        else
            str.setSpan(imgSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        //==============================================================================================
        if(textView != null){
            textView.setText(str);
        }
    }

    /**
     * Returns the text in the password field. The field is only visible in step 3, which comes
     * just before the callback is given code 2.
     */
    public String getIptStr(){
        return passwordInput.getText();
    }

    /**
     * 0 (or any unknown value) shows the option buttons, 1 confirms a switch, 2 is the first
     * delete confirmation, and 3 is the delete confirmation with a password.
     */
    private int actionType = 0;
    public void showActionType(int type) {
        // Everything is hidden first so that no earlier step stays on screen. Each case then turns
        // on only its own views.
        accountOptions.setVisibility(View.GONE);
        confirmPanel.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        actionType  = type;
        confirmBtn.setText(context.getString(R.string.promitview_determine));
        cancelBtn.setText(context.getString(R.string.promitview_cancel));
        // Step 3 adds top padding, so it is cleared here for every other step.
        titleText.setPadding(0, 0, 0, 0);
        switch (type){
            case 1:{
                setIconText(titleView, R.mipmap.login_out_icon,
                        context.getString(R.string.ActMyCenter_SwitchAccount_txt), (int)iconSize, false);
                titleText.setText(context.getString(R.string.ActMyCenter_SwitchAccountTip_txt));
                titleText.setGravity(Gravity.CENTER);
                confirmPanel.setVisibility(View.VISIBLE);
            }
            break;
            //===========================
            case 2:{
                setIconText(titleView, R.mipmap.del_account_icon,
                        context.getString(R.string.ActMyCenter_DeleteAccount_txt), (int)iconSize, false);
                titleText.setText(context.getString(R.string.ActMyCenter_DeleteAccountTip1_txt));
                titleText.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                confirmPanel.setVisibility(View.VISIBLE);
            }
            break;
            //===========================
            case 3:{
                setIconText(titleView, R.mipmap.del_account_icon,
                        context.getString(R.string.ActMyCenter_DeleteAccount_txt), (int)iconSize, false);
                // The format argument is the confirm button's label, which was just set above. The
                // message can therefore name the button the user must press. Locale.ENGLISH keeps
                // the number formatting fixed.
                String s2 =  String.format(Locale.ENGLISH, context.getString(R.string.ActMyCenter_DeleteAccountTip2_txt), confirmBtn.getText());
                titleText.setText(s2);
                titleText.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
                passwordInput.setType(lxInputView.InputType.PASW, null, context.getString(R.string.ipthint_paswd));
                // The padding of 1.5 × buttonHeight pushes the message below the password field,
                // which sits from 0.25 to 1.25 × buttonHeight.
                titleText.setPadding(0, (int)(buttonHeight*1.5f), 0, 0);
                passwordInput.setVisibility(View.VISIBLE);
                confirmPanel.setVisibility(View.VISIBLE);
            }
            break;
            //===========================
            default:{
                titleView.setText(null);
                setIconText(switchAccountBtn, R.mipmap.login_out_icon_s,
                        context.getString(R.string.ActMyCenter_SwitchAccount_txt), (int)(buttonHeight*0.5f), false);
                setIconText(deleteAccountBtn, R.mipmap.del_account_icon_s,
                        context.getString(R.string.ActMyCenter_DeleteAccount_txt), (int)(buttonHeight*0.5f), false);
                accountOptions.setVisibility(View.VISIBLE);
            }
            //===========================
        }
    }

    /**
     * The callback is stored before showActionType runs, so later clicks report to the caller of
     * this show.
     */
    public void show(int actionType, Callback callback) {
        this.callback = callback;
        this.showActionType(actionType);
        this.setVisibility(View.VISIBLE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        //==============================================
        if(params.width < 0 || params.height < 0)
            return;
        //==============================================
        float spaceW    = params.width;
        float spaceH    = params.height;
        float panelH    = spaceH * 0.70f;
        float panelW    = panelH * 1.3f;
        float unit      = panelH * 0.1f;
        //==============================================
        iconSize        = unit;
        panelWidth      = panelW;
        contentHeight   = panelH - iconSize;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * 0.45f);
        float closeIcon = iconSize * 1.2f;
        //==============================================
        ViewFactory.setViewFrame((spaceW-panelW)/2, (spaceH-panelH)/2, panelW, panelH, container);
        ViewFactory.setViewFrame(0, 0, panelW, iconSize, innerLayer);
        ViewFactory.setViewFrame(iconSize, 0, panelW-2*iconSize, iconSize, titleView);
        ViewFactory.setViewFrame(panelW-closeIcon, 0, closeIcon, iconSize, closeButton);
        ViewFactory.setViewFrame(0, iconSize, panelW, contentHeight, bodyLayer);
        //==============================================
        float radius = iconSize * 0.5f;
        LxUtil.setRoundRectBackgroundCorners(0x80000000, 0, 0, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, innerLayer);
        LxUtil.setRoundRectBackground(0xfff5f5f5, 0, 0, radius, container);
        //==============================================
        /*  SwitchAccountOptions    */
        buttonHeight    = contentHeight * 0.15f;
        buttonWidth     = panelW * 0.4f;
        float gapH      = buttonHeight * 0.7f;
        float offsetY   = (contentHeight-2*buttonHeight-gapH) / 2;
        //==============================================
        ViewFactory.setViewFrame(0, 0, panelW, contentHeight, accountOptions);
        switchAccountBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight * 0.33f);
        deleteAccountBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight * 0.33f);
        ViewFactory.setViewFrame((panelW-buttonWidth)/2, offsetY, buttonWidth, buttonHeight, switchAccountBtn);
        ViewFactory.setViewFrame((panelW-buttonWidth)/2, offsetY+(gapH+buttonHeight), buttonWidth, buttonHeight, deleteAccountBtn);
        LxUtil.setRoundRectBackground(0xff00acec, 0, 0, buttonHeight*0.5f, switchAccountBtn);
        LxUtil.setRoundRectBackground(0xff5c5c5c, 0, 0, buttonHeight*0.5f, deleteAccountBtn);
        //==============================================
        //  int,lines,desc,sure,cancel
        float upperH    = contentHeight - 2*buttonHeight;
        float textW     = panelW * 0.8f;
        float sureW     = panelW / 2 * 0.7f;
        float cancelW   = panelW / 2 * 0.7f;
        float gappW     = (panelW - sureW - cancelW) / 3;
        float iptHeight = buttonHeight;
        float iptWidth  = panelW * 0.5f;
        //==============================================
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight * 0.45f);
        confirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight * 0.33f);
        cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonHeight * 0.33f);
        //==============================================
        ViewFactory.setViewFrame(0, 0, panelW, contentHeight, confirmPanel);
        // The y value (1.5h − h)/2 equals 0.25 × buttonHeight, which puts the field near the top
        // of the message area.
        ViewFactory.setViewFrame((panelW-iptWidth)/2, (iptHeight*1.5f-iptHeight)/2, iptWidth, iptHeight, passwordInput);
        ViewFactory.setViewFrame((panelW-textW)/2, 0, textW, upperH, titleText);
        ViewFactory.setViewFrame(gappW, upperH+buttonHeight/2, sureW, buttonHeight, confirmBtn);
        ViewFactory.setViewFrame(gappW*2+sureW, upperH+buttonHeight/2, cancelW, buttonHeight, cancelBtn);
        LxUtil.setRoundRectBackground(0xff00acec, 0, 0, buttonHeight*0.5f, confirmBtn);
        LxUtil.setRoundRectBackground(0xff5c5c5c, 0, 0, buttonHeight*0.5f, cancelBtn);
        //==============================================
    }
}
