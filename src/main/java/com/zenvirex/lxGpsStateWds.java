/*
 * Shows the GPS state read from a car object as a status line, an image and a hint line. show sets
 * the header and calls updateGpsState, which can be called again on its own to refresh. A null car
 * object counts as having no module. With no module, two arrow buttons and two indicator dots let
 * the user flip between two images. currentIdx keeps the chosen image and lastIdx holds the one
 * last drawn. setLayoutParams sets all frames and stores iconSize and indicatorSize, which the
 * state methods use.
 */
package com.zenvirex;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbeRel.lxMjxCarPro;
import com.almeDor.lxImg;
import com.mjx.hyper4wd.R;

import java.util.Locale;

import unnamed.LxUtil;
import unnamed.ViewFactory;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxGpsStateWds extends lxBasicWds {
    private static final String TAG = "lxGpsStateWds";

//======================================================================================================================
    private TextView titleText = null;
    private ImageView gpsImage = null;
    private TextView tipText = null;
    private lxImg prevBtn,nextBtn;
    private View prevIndicator,nextIndicator;
//======================================================================================================================
    /** 图标大小 */
    private float iconSize = 0, indicatorSize = 0;
//======================================================================================================================
    public lxGpsStateWds(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxGpsStateWds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxGpsStateWds(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(@NonNull Context context){
        titleText = ViewFactory.createColorTextView(this.context, bodyLayer, null, Color.RED, 0, null);
        tipText = ViewFactory.createColorTextView(this.context, bodyLayer, null, Color.RED, 0, null);
        gpsImage = ViewFactory.createFittedImageView(this.context, bodyLayer, 0, true);
        prevBtn = ViewFactory.createImg(this.context, bodyLayer, false, R.mipmap.gpswds_perv_nor, R.mipmap.gpswds_perv_sel, clickListener);
        nextBtn = ViewFactory.createImg(this.context, bodyLayer, false, R.mipmap.gpswds_next_nor, R.mipmap.gpswds_next_sel, clickListener);
        prevIndicator = ViewFactory.createFrameLayout(this.context, bodyLayer, 0xcc282828);
        nextIndicator = ViewFactory.createFrameLayout(this.context, bodyLayer, 0x4c282828);
        prevBtn.setVisibility(GONE);
        nextBtn.setVisibility(GONE);
        prevIndicator.setVisibility(GONE);
        nextIndicator.setVisibility(GONE);
    }

    /**
     * currentIdx is not reset by show or hide, so the image chosen last time comes back. lastIdx
     * of -1 means no no-module image is on screen.
     */
    private int currentIdx = 0;
    private int lastIdx = -1;
    /**
     * An index outside 0..1 is turned into 0. A repeated index returns early, and otherwise the
     * method sets the image and makes the chosen dot dark (0xcc alpha) and the other light (0x4c).
     */
    private void setNoModuleImg(int idx){
        if(idx < 0 || idx > 1)
            idx = 0;
        if(idx == lastIdx)
            return;
        lastIdx = idx;
        gpsImage.setImageResource(idx == 0 ? R.mipmap.gpswds_nogps1 : R.mipmap.gpswds_nogps2);
        LxUtil.setRoundRectBackground(idx == 0 ? 0xcc282828 : 0x4c282828, 0, 0, indicatorSize*0.5f, prevIndicator);
        LxUtil.setRoundRectBackground(idx == 1 ? 0xcc282828 : 0x4c282828, 0, 0, indicatorSize*0.5f, nextIndicator);
    }

    @Override
    public void hide() {
        this.setVisibility(View.GONE);
    }

    /**
     * prev always picks image 0 and next picks image 1. There is no wrap-around and no counting
     * past two.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == prevBtn) {
                currentIdx = 0;
                setNoModuleImg(currentIdx);
            }
            else if(v == nextBtn) {
                currentIdx = 1;
                setNoModuleImg(currentIdx);
            }
        }
    };

    public void show(lxMjxCarPro pro, Callback callback) {
        this.callback = callback;
        titleView.setText(context.getString(R.string.wds_GpsStateTitle));
        updateGpsState(pro);
        this.setVisibility(View.VISIBLE);
    }

    public void updateGpsState(lxMjxCarPro pro) {
        // With no car object the state becomes NoModule and the satellite count 0, so the dialog
        // still shows.
        lxMjxCarPro.GpsState   gpsState = (pro != null) ? pro.gpsState() : lxMjxCarPro.GpsState.NoModule;
        int gpsstars = (pro != null) ? pro.mCarInFo.gpsNber : 0;
        // the image switch buttons are only shown while no GPS module is present
        boolean nomodule = (gpsState == lxMjxCarPro.GpsState.NoModule);
        // The other states overwrite gpsImage. Resetting lastIdx lets setNoModuleImg redraw its
        // image when the state later returns to NoModule, instead of returning early on an
        // unchanged index.
        if (!nomodule) lastIdx = -1;
        prevBtn.setVisibility(nomodule ? VISIBLE : GONE);
        nextBtn.setVisibility(nomodule ? VISIBLE : GONE);
        prevIndicator.setVisibility(nomodule ? VISIBLE : GONE);
        nextIndicator.setVisibility(nomodule ? VISIBLE : GONE);
        //=========================================================
        switch (gpsState){
            // The status is green, with an icon and the satellite count put into the format
            // string.
            case Normal:{
                titleText.setTextColor(Color.GREEN);
                tipText.setTextColor(0xffff0000);
                setTextWithIcon(titleText, R.mipmap.gps_ok_icon,
                        String.format(Locale.ENGLISH, context.getString(R.string.wds_GpsOkTip), gpsstars), (int)iconSize);
                tipText.setText(context.getString(R.string.wds_GpsScanIngTip2));
                gpsImage.setImageResource(R.mipmap.gps_ok);
            }
            break;
            //====================================================================
            case NoModule:{
                titleText.setTextColor(Color.RED);
                tipText.setTextColor(Color.RED);
                titleText.setText(context.getString(R.string.wds_GpsStateNoModel));
                tipText.setText(null);
                // Here the image is chosen by the stored index rather than set directly.
                setNoModuleImg(currentIdx);
            }
            break;
            //====================================================================
            case Searching:{
                titleText.setTextColor(Color.RED);
                tipText.setTextColor(Color.RED);
                titleText.setText(context.getString(R.string.wds_GpsScanIngTip1));
                tipText.setText(context.getString(R.string.wds_GpsScanIngTip2));
                gpsImage.setImageResource(R.mipmap.gps_scaning);
            }
            break;
            //====================================================================
            case TimeOut:{
                titleText.setTextColor(Color.RED);
                tipText.setTextColor(Color.RED);
                setTextWithIcon(titleText, R.mipmap.gps_error_icon,
                        context.getString(R.string.wds_GpsErrorTip), (int)iconSize);
                tipText.setText(null);
                gpsImage.setImageResource(R.mipmap.gps_error);
            }
            break;
            //====================================================================
        }
    }
    //======================================================================================================================
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The panel is 70% of the height, 1.2 times as wide as it is tall, and centred. With
        // 1000×600: panelH 420, panelW 504, iconSize 42, bodyH 378. Negative sizes return before
        // any frame is changed.
        super.setLayoutParams(params);
        //==============================================
        if(params.width < 0 || params.height < 0)
            return;
        //==============================================
        float spaceW    = params.width;
        float spaceH    = params.height;
        float panelH    = spaceH * 0.70f;
        float panelW    = panelH * 1.2f;
        float unit      = panelH * 0.1f;
        float bodyH     = panelH - unit;
        //==============================================
        iconSize        = unit;
        float closeIcon = iconSize * 1.2f;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * 0.45f);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * 0.35f);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconSize * 0.35f);
        //==============================================
        ViewFactory.setViewFrame((spaceW-panelW)/2, (spaceH-panelH)/2, panelW, panelH, container);
        ViewFactory.setViewFrame(0, 0, panelW, iconSize, innerLayer);
        ViewFactory.setViewFrame(iconSize, 0, panelW-2*iconSize, iconSize, titleView);
        ViewFactory.setViewFrame(panelW-closeIcon, 0, closeIcon, iconSize, closeButton);
        ViewFactory.setViewFrame(0, iconSize, panelW, bodyH, bodyLayer);
        //==============================================
        float radius = iconSize * 0.5f;
        LxUtil.setRoundRectBackgroundCorners(0x80000000, 0, 0, new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, innerLayer);
        LxUtil.setRoundRectBackground(0xfff5f5f5, 0, 0, radius, container);
        //==============================================
        int gap = (int)(iconSize*0.2f);
        // arrow buttons: image aspect ratio plus side padding
        float titleH = iconSize * 2.5f, imageH = (bodyH-2*titleH)*0.4f, imageW = imageH * 0.50877196f + gap*2;
        // With bodyH 378 and iconSize 42: gap (int)8.4 = 8, titleH 105, imageH (378 − 210) × 0.4 =
        // 67.2 and imageW about 34.19 + 16 = 50.19. The tip band is as tall as the title band.
        float tipH = titleH;
        float dotSize = imageH*0.2f;
        // Three dot widths are centred, and the two dots take the outer two slots, leaving one dot
        // width between them. With panelW 504 and dotSize 13.44: dotGap 231.84 and dots at x
        // 231.84 and 258.72.
        float dotGap = (panelW - 3*dotSize)/2;
        indicatorSize = dotSize;
        //==============================================
        ViewFactory.setViewFrame(gap, 0, panelW-2*gap, titleH, titleText);
        // The arrows are centred vertically in the middle band between the title and the tip. With
        // the numbers above, y = 105 + (168 − 67.2)/2 = 155.4.
        ViewFactory.setViewFrame(0, titleH+(bodyH-2*titleH-imageH)/2, imageW, imageH, prevBtn);
        ViewFactory.setViewFrame(panelW-imageW, titleH+(bodyH-2*titleH-imageH)/2, imageW, imageH, nextBtn);
        // The image fills the middle band between the two arrow columns, so it shrinks as the
        // arrow width grows.
        ViewFactory.setViewFrame(imageW, titleH, panelW-2*imageW, bodyH-2*titleH, gpsImage);
        ViewFactory.setViewFrame(gap, titleH+bodyH-2*titleH, panelW-2*gap, tipH, tipText);
        // The dots sit one dot height above the bottom of the body, which puts them inside the tip
        // band.
        ViewFactory.setViewFrame(dotGap, bodyH-dotSize-dotSize, dotSize, dotSize, prevIndicator);
        ViewFactory.setViewFrame(dotGap+2*dotSize, bodyH-dotSize-dotSize, dotSize, dotSize, nextIndicator);
        //=========================================================
    }
}
