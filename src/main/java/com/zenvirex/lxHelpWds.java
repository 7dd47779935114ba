/*
 * Builds a help dialog on lxBasicWds that shows one of three pages, chosen by a row of three tabs
 * above a shared body. The first page has four icon buttons, three mode rows and tips, the second
 * two icon-led usage texts and a tip, and the third five text rows. The constructors build every
 * view once through initViews. setLayoutParams derives all sizes and positions from the given
 * pixel height, stores unitSize, imageSize and iconSize, and ends by selecting the first tab. show
 * then fills the texts, turning "*N" tags into scaled bitmap spans sized from those stored fields,
 * so it relies on a prior layout pass with explicit sizes.
 */
package com.zenvirex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almeDor.lxVTextBtn;
import com.mjx.hyper4wd.R;

import java.util.Locale;

import unnamed.ScaledImageSpan;
import unnamed.LxUtil;
import unnamed.ViewFactory;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The geometry fields below start at 0 and only get values in setLayoutParams.
 */
public class lxHelpWds extends lxBasicWds {

    private static final String logTag = "lxHelpWds";

    /**
     * Each tab header is created with a plain label in initViews, and show replaces that label
     * with an icon span; clicks on all three tabs go to tabClickListener.
     */
    private TextView watchTextView;
    protected TextView batteryTextView;
    private TextView batteryUseText = null;
    private TextView carUseText = null;
    private TextView batteryTipText = null;

    protected TextView abcTextView;
    private TextView avcTmText = null;
    private TextView avcAvsText = null;
    private TextView avcMxsText = null;
    private TextView avcDstText = null;
    private TextView avcOdoText = null;
    private ViewGroup avcTmDivider = null;
    private ViewGroup avcAvsDivider = null;
    private ViewGroup avcMxsDivider = null;
    private ViewGroup avcDstDivider = null;

    /**
     * Page containers, one per tab. setHelpType makes exactly one of them VISIBLE for an index
     * from 0 to 2.
     */
    private ViewGroup watchButtonGroup;
    private ViewGroup batteryGroup;
    private ViewGroup avcGroup;

    private lxVTextBtn startButton;
    private lxVTextBtn resetButton;
    private lxVTextBtn pauseButton;
    private lxVTextBtn recordButton;

    private TextView manualModelText;
    private TextView semiModelText;
    private TextView fullyModelText;

    /**
     * Each ModelText/ModelLabel pair forms one row: the Text is a rounded badge on the left and
     * the Label fills the rest of the row, with the matching TipText in the full-width band
     * beneath it.
     */
    private TextView manualModelLabel;
    private TextView semiModelLabel;
    private TextView fullyModelLabel;

    private TextView manualTipText;
    private TextView semiTipText;
    private TextView fullyTipText;
    private TextView mpaTipText;

    /**
     * Base length in px for the tab row and the bottom bar (fSz in setLayoutParams). Half of it is
     * the tab corner radius, and 2.5 times it is the tab icon size.
     */
    private float unitSize = 0;
    /**
     * Target size for the images that setImageTipText puts into the first page's tips; it equals
     * 2.2 mode-row heights.
     */
    private float imageSize = 0;
    /**
     * Target size for the battery page icons: 2 × unitSize.
     */
    private float iconSize = 0;

    private float panelWidth = 0;
    private float panelContentHeight = 0;

    public lxHelpWds(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxHelpWds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxHelpWds(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * All three constructors end here. Java has already run this class's field initializers by
     * then, so tabClickListener and the colour fields are set when they are passed or read.
     */
    private void initViews(@NonNull Context context){
        // Tabs are parented to container, while the three page groups below go under bodyLayer, so
        // only the body area changes with the tab.
        watchTextView = ViewFactory.createTextView(
                this.context,
                container,
                this.context.getString(R.string.wds_SetWatchtxt),
                Color.WHITE,
                Color.BLACK,
                0,
                tabClickListener);

        batteryTextView = ViewFactory.createTextView(
                this.context,
                container,
                this.context.getString(R.string.wds_SetUpBatteryHealth),
                Color.WHITE,
                Color.BLACK,
                0,
                tabClickListener);

        abcTextView = ViewFactory.createTextView(
                this.context,
                container,
                "ABC",
                Color.WHITE,
                Color.BLACK,
                0,
                tabClickListener);

        watchButtonGroup = ViewFactory.createFrameLayout(this.context, bodyLayer, 0);
        batteryGroup = ViewFactory.createFrameLayout(this.context, bodyLayer, 0);
        avcGroup = ViewFactory.createFrameLayout(this.context, bodyLayer, 0);

        // Each button passes one image resource twice, and this class sets no click handler on any
        // of the four.
        startButton = ViewFactory.createVTextBtn(
                context,
                watchButtonGroup,
                R.mipmap.help_watch_start,
                R.mipmap.help_watch_start,
                null,
                0xFF939598,
                0xFF939598,
                null);

        resetButton = ViewFactory.createVTextBtn(
                context,
                watchButtonGroup,
                R.mipmap.help_watch_reset,
                R.mipmap.help_watch_reset,
                null,
                0xFF939598,
                0xFF939598,
                null);

        pauseButton = ViewFactory.createVTextBtn(
                context,
                watchButtonGroup,
                R.mipmap.help_watch_pause,
                R.mipmap.help_watch_pause,
                null,
                0xFF939598,
                0xFF939598,
                null);

        recordButton = ViewFactory.createVTextBtn(
                context,
                watchButtonGroup,
                R.mipmap.help_watch_count,
                R.mipmap.help_watch_count,
                null,
                0xFF939598,
                0xFF939598,
                null);

        manualModelText = ViewFactory.createColorTextView(
                this.context,
                watchButtonGroup,
                this.context.getString(R.string.wds_SetWatchManual),
                Color.WHITE,
                0,
                null);

        semiModelText = ViewFactory.createColorTextView(
                this.context,
                watchButtonGroup,
                this.context.getString(R.string.wds_SetWatchSemiAuto),
                Color.WHITE,
                0,
                null);

        fullyModelText = ViewFactory.createColorTextView(
                this.context,
                watchButtonGroup,
                this.context.getString(R.string.wds_SetWatchFullAuto),
                Color.WHITE,
                0,
                null);

        // Labels and tips are created without text; show fills them.
        manualModelLabel = ViewFactory.createColorTextView(
                this.context,
                watchButtonGroup,
                null,
                Color.BLACK,
                -1,
                null);

        semiModelLabel = ViewFactory.createColorTextView(
                this.context,
                watchButtonGroup,
                null,
                Color.BLACK,
                -1,
                null);

        fullyModelLabel = ViewFactory.createColorTextView(
                this.context,
                watchButtonGroup,
                null,
                Color.BLACK,
                -1,
                null);

        manualTipText = ViewFactory.createColorTextView(
                this.context,
                watchButtonGroup,
                null,
                Color.BLACK,
                -1,
                null);

        semiTipText = ViewFactory.createColorTextView(
                this.context,
                watchButtonGroup,
                null,
                Color.BLACK,
                -1,
                null);

        fullyTipText = ViewFactory.createColorTextView(
                this.context,
                watchButtonGroup,
                null,
                Color.BLACK,
                -1,
                null);

        // Tips may span several lines, so their text is anchored to the top-left of their frame.
        manualTipText.setGravity(Gravity.START|Gravity.TOP);
        semiTipText.setGravity(Gravity.START|Gravity.TOP);
        fullyTipText.setGravity(Gravity.START|Gravity.TOP);

        // The closing tip has its own text colour and sits below the three mode rows.
        mpaTipText = ViewFactory.createColorTextView(
                this.context,
                watchButtonGroup,
                null,
                0xFFE60012,
                0,
                null);

        // Battery page texts start empty and are filled by setBatteryHelpText and show.
        batteryUseText = ViewFactory.createColorTextView(this.context, batteryGroup, null, Color.BLACK, -1, null);
        carUseText = ViewFactory.createColorTextView(this.context, batteryGroup, null, Color.BLACK, -1, null);
        batteryTipText = ViewFactory.createColorTextView(this.context, batteryGroup, null, Color.BLACK, -1, null);

        // Third page: five rows, each given its string here and set again in show. The four
        // dividers are framed between rows, but setLayoutParams keeps them GONE.
        avcTmText = ViewFactory.createColorTextView(this.context, avcGroup, this.context.getString(R.string.help_avcTM_txt), Color.BLACK, -1, null);
        avcAvsText = ViewFactory.createColorTextView(this.context, avcGroup, this.context.getString(R.string.help_avcAVS_txt), Color.BLACK, -1, null);
        avcMxsText = ViewFactory.createColorTextView(this.context, avcGroup, this.context.getString(R.string.help_avcMXS_txt), Color.BLACK, -1, null);
        avcDstText = ViewFactory.createColorTextView(this.context, avcGroup, this.context.getString(R.string.help_avcDST_txt), Color.BLACK, -1, null);
        avcOdoText = ViewFactory.createColorTextView(this.context, avcGroup, this.context.getString(R.string.help_avcODO_txt), Color.BLACK, -1, null);
        avcTmDivider = ViewFactory.createFrameLayout(this.context, avcGroup, 0xFFA1A1A1);
        avcAvsDivider = ViewFactory.createFrameLayout(this.context, avcGroup, 0xFFA1A1A1);
        avcMxsDivider = ViewFactory.createFrameLayout(this.context, avcGroup, 0xFFA1A1A1);
        avcDstDivider = ViewFactory.createFrameLayout(this.context, avcGroup, 0xFFA1A1A1);
    }

    /**
     * Tab backgrounds: selectedColor for the active tab, normalColor for the other two.
     */
    private int selectedColor = 0xFF727272;
    private int normalColor = 0xFFA1A1A1;

    /**
     * Maps a click on one of the three tabs to its page index; clicks from any other view change
     * nothing.
     */
    public View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == watchTextView){
                setHelpType(0);
            }
            else if(v == batteryTextView){
                setHelpType(1);
            }
            else if(v == abcTextView){
                setHelpType(2);
            }
        }
    };

    /**
     * Switches to page idnx, where 0, 1 and 2 select the left, middle and right tab. Any other
     * value leaves every tab in normalColor and hides all three pages.
     */
    private void setHelpType(int idnx){
        // The corner radius is half the tab height, for example 20 px when unitSize is 40. Before
        // the first layout unitSize is 0, so the radii are 0.
        float tbSize = unitSize / 2;
        // The left tab's array sets only the first radius pair and the right tab's only the second
        // pair; the middle tab gets a flat colour with no radii.
        float[] leftTbRadii = {
                tbSize, tbSize, 0, 0, 0, 0, 0, 0
        };

        float[] rightTbRadii = {
                0, 0, tbSize, tbSize, 0, 0, 0, 0
        };

        LxUtil.setRoundRectBackgroundCorners(idnx == 0 ? selectedColor : normalColor, 0, 0, leftTbRadii, watchTextView);
        batteryTextView.setBackgroundColor(idnx == 1 ? selectedColor : normalColor);
        LxUtil.setRoundRectBackgroundCorners(idnx == 2 ? selectedColor : normalColor, 0, 0, rightTbRadii, abcTextView);

        watchButtonGroup.setVisibility(idnx == 0 ? VISIBLE : GONE);
        batteryGroup.setVisibility(idnx == 1 ? VISIBLE : GONE);
        avcGroup.setVisibility(idnx == 2 ? VISIBLE : GONE);
    }

    /**
     * Only hides the view; callback keeps the value show gave it.
     */
    @Override
    public void hide() {
        this.setVisibility(GONE);
    }

    /**
     * Prepends the two-character tag "*1" to text and covers chars 0..2 with a ScaledImageSpan, so
     * the icon takes the tag's place before the label. Size is unitSize × 2.5, for example 100 px
     * when unitSize is 40.
     */
    public void setIconText(TextView tv, int imgRid, String text){
        String strBuffer = String.format(Locale.ENGLISH, "*1%s", text);
        Spannable spannable = new SpannableStringBuilder(strBuffer);

        int matImgIndex = strBuffer.indexOf("*1");
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgRid);
        Bitmap zBitmap = ScaledImageSpan.scaleBitmap(bitmap, (int)(unitSize * 2.5F));
        ScaledImageSpan matSpan = new ScaledImageSpan(zBitmap);

        spannable.setSpan(matSpan, matImgIndex, matImgIndex + "*1".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tv.setText(spannable);
    }

    /**
     * Builds both battery page texts. Each starts with an icon tag "*1", then a heading drawn at
     * 45 px and body text drawn at 32 px. The battery text also ends with a warning icon and a
     * recoloured warning line.
     */
    public void setBatteryHelpText(){
        String indexTxt1 = context.getString(R.string.wds_BatteryUseTms) + ":";
        String indexTxt2 = context.getString(R.string.wds_BatteryHelpBatTip);
        String indexTxt3 = context.getString(R.string.wds_BatteryHelpBatTip2);

        // Layout is "*1 ", heading, newline, tip, newline, "*2 ", warning line. The leading "*1 "
        // lies outside both size spans.
        String strBuffer = String.format(Locale.ENGLISH, "*1 %s\n%s\n*2 %s", indexTxt1, indexTxt2, indexTxt3);
        Spannable spannable = new SpannableStringBuilder(strBuffer);

        // With a 6-char heading, batTipDelimIndex is 3 and index1 is 9. sizeSpan1 then covers
        // 3..9, and sizeSpan2 covers 9 to the end, including the tip and the warning line.
        int batTipDelimIndex = strBuffer.indexOf(indexTxt1);
        int index1 = batTipDelimIndex + indexTxt1.length();
        int index2 = strBuffer.length();
        int index3 = strBuffer.indexOf(indexTxt3);
        // AbsoluteSizeSpan(int) takes pixels, so these two sizes stay fixed and do not follow the
        // unitSize scaling used elsewhere.
        AbsoluteSizeSpan sizeSpan1 = new AbsoluteSizeSpan(45);
        AbsoluteSizeSpan sizeSpan2 = new AbsoluteSizeSpan(32);
        spannable.setSpan(sizeSpan1, batTipDelimIndex, index1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(sizeSpan2, index1, index2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The colour span runs from the first match of indexTxt3 to the end. When that match is
        // the warning line, the "*2 " before it keeps the default colour.
        ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(0xFFD6000F);
        spannable.setSpan(foreColorSpan, index3, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // indexOf returns the first match, so a "*2" inside the heading or tip text would take the
        // warning icon. The warning icon is 0.6 × iconSize (48 px when iconSize is 80), and the
        // battery icon is a full iconSize.
        int warningIconIndex = strBuffer.indexOf("*2");
        Bitmap warningBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_state_wrg_help);
        Bitmap scaledWarningBitmap = ScaledImageSpan.scaleBitmap(warningBitmap, (int)(iconSize * 0.6F));
        ScaledImageSpan warningSpan = new ScaledImageSpan(scaledWarningBitmap);
        spannable.setSpan(warningSpan, warningIconIndex, warningIconIndex + "*2".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        int batteryIconIndex = strBuffer.indexOf("*1");
        Bitmap batBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_bat_use_help);
        Bitmap scaledBatBitmap = ScaledImageSpan.scaleBitmap(batBitmap, (int)(iconSize * 1.0F));
        ScaledImageSpan batSpan = new ScaledImageSpan(scaledBatBitmap);
        spannable.setSpan(batSpan, batteryIconIndex, batteryIconIndex + "*1".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        batteryUseText.setText(spannable);


        // The car text uses the same scheme without a warning line.
        String indexTxt4 = context.getString(R.string.wds_CarUseTms) + ":";
        String indexTxt5 = context.getString(R.string.wds_BatteryHelpCarTip);

        strBuffer = String.format(Locale.ENGLISH, "*1 %s\n%s", indexTxt4, indexTxt5);
        spannable = new SpannableStringBuilder(strBuffer);

        batTipDelimIndex = strBuffer.indexOf(indexTxt4);
        index1 = batTipDelimIndex + indexTxt4.length();
        index2 = strBuffer.length();

        sizeSpan1 = new AbsoluteSizeSpan(45);
        sizeSpan2 = new AbsoluteSizeSpan(32);
        spannable.setSpan(sizeSpan1, batTipDelimIndex, index1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(sizeSpan2, index1, index2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        int batteryIconIndex2 = strBuffer.indexOf("*1");
        Bitmap batBitmap2 = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_bat_car_help);
        Bitmap scaledBatBitmap2 = ScaledImageSpan.scaleBitmap(batBitmap2, (int)(iconSize * 1.0F));
        ScaledImageSpan batSpan2 = new ScaledImageSpan(scaledBatBitmap2);
        spannable.setSpan(batSpan2, batteryIconIndex2, batteryIconIndex2 + "*1".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        carUseText.setText(spannable);
    }

    /**
     * Draws two icons with a literal "&" between them. iconRes1 covers chars 0..2 and iconRes2
     * chars 3..5 of "*1&*2", both scaled to unitSize × 2.5.
     */
    public void setIconPairText(TextView tv, int iconRes1, int iconRes2){
        Spannable spannable = new SpannableStringBuilder("*1&*2");

        Bitmap carBitmap = BitmapFactory.decodeResource(getResources(), iconRes2);
        Bitmap scaledCarBitmap = ScaledImageSpan.scaleBitmap(carBitmap, (int)(unitSize * 2.5F));

        ScaledImageSpan matSpan2 = new ScaledImageSpan(scaledCarBitmap);
        spannable.setSpan(matSpan2, "*1&".length(), "*1&*2".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconRes1);
        Bitmap zBitmap = ScaledImageSpan.scaleBitmap(bitmap, (int)(unitSize * 2.5F));

        ScaledImageSpan matSpan1 = new ScaledImageSpan(zBitmap);
        spannable.setSpan(matSpan1, 0, "*1".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        tv.setText(spannable);
    }

    /**
     * Images use imageSize. The loop runs from the last icon down to the first, so with two icons
     * "*2" gets iconRes[1] and "*1" gets iconRes[0]. Only the first occurrence of each tag gets an
     * image. A missing tag makes indexOf return -1, which setSpan rejects by throwing, and tags
     * numbered above iconRes.length stay plain text.
     */
    public void setImageTipText(TextView tv, int tvRes, int... iconRes){
        String strBuffer = context.getString(tvRes);
        Spannable spannable = new SpannableStringBuilder(strBuffer);

        // Each "*N" tag in the text is replaced by the N-th icon
        for(int idx = iconRes.length; idx > 0; idx--){
            String matTextTag = "*" + idx;
            int matTextTagIndex = strBuffer.indexOf(matTextTag);

            Bitmap matBitmap = BitmapFactory.decodeResource(getResources(), iconRes[idx - 1]);
            Bitmap scaledBitmap = ScaledImageSpan.scaleBitmap(matBitmap, (int)imageSize);

            ScaledImageSpan matSpan = new ScaledImageSpan(scaledBitmap);
            spannable.setSpan(matSpan, matTextTagIndex, matTextTagIndex + matTextTag.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        tv.setText(spannable);
    }

    /**
     * Stores the callback, fills every text and makes the dialog visible. The current page stays
     * whatever setHelpType last chose, which is the first page after each layout pass.
     */
    public void show(Callback c) {
        callback = c;
        // The title is cleared on every show.
        titleView.setText(null);

        setIconText(watchTextView, R.mipmap.it_time_icon, context.getString(R.string.wds_SetWatchtxt));
        setIconText(batteryTextView, R.mipmap.it_state_icon, context.getString(R.string.wds_SetUpBatteryHealth));
        setIconText(abcTextView, R.mipmap.it_abc_icon, "ABC");

        startButton.setText(context.getString(R.string.wds_WatchStartTxt));
        resetButton.setText(context.getString(R.string.wds_WatchResetTxt));
        pauseButton.setText(context.getString(R.string.wds_WatchPauseTxt));
        recordButton.setText(context.getString(R.string.wds_WatchRecordTxt));

        manualModelLabel.setText(R.string.wds_WatchHelpManualModel);
        semiModelLabel.setText(R.string.wds_WatchHelpSemiModel);
        fullyModelLabel.setText(R.string.wds_WatchHelpFullyModel);

        // The manual tip string must contain both "*1" and "*2", and the semi tip string "*1"; the
        // fully tip is set as plain text.
        setImageTipText(manualTipText, R.string.wds_WatchHelpManualTip, R.mipmap.help_watch_start, R.mipmap.help_watch_pause);
        setImageTipText(semiTipText, R.string.wds_WatchHelpSemiTip, R.mipmap.help_watch_pause);
        fullyTipText.setText(R.string.wds_WatchHelpFullyTip);
        mpaTipText.setText(R.string.wds_WatchHelpMpaTip);

        setBatteryHelpText();
        batteryTipText.setText(context.getString(R.string.wds_BatteryHelpTip));

        // These repeat the strings already set in initViews.
        avcTmText.setText(context.getString(R.string.help_avcTM_txt));
        avcAvsText.setText(context.getString(R.string.help_avcAVS_txt));
        avcMxsText.setText(context.getString(R.string.help_avcMXS_txt));
        avcDstText.setText(context.getString(R.string.help_avcDST_txt));
        avcOdoText.setText(context.getString(R.string.help_avcODO_txt));

        setVisibility(VISIBLE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);

        // Only an explicit pixel size is used. MATCH_PARENT and WRAP_CONTENT are negative, so for
        // them the params are applied but no geometry is computed and the earlier sizes stay.
        float svWidth = layoutParams.width;
        float svHeight = layoutParams.height;

        if(svWidth < 0 || svHeight < 0){
            return;
        }

        // The panel is 80% of the height and 1.3 times as wide as it is tall; svWidth is only used
        // to centre it. Example: a height of 500 gives fH 400, fW 520, fSz 40 and tab text of 18
        // px.
        float fH = svHeight * 0.8F;
        float fW = fH * 1.3F;
        float fSz = fH * 0.1F;
        float fTxtSz = fSz * 0.45F;

        unitSize = fSz;
        panelWidth = fW;
        panelContentHeight = fH - fSz * 2;

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTxtSz);
        watchTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTxtSz);
        batteryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTxtSz);
        abcTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTxtSz);

        // The tabs split fW into thirds. The first two are 2 px narrower, leaving 2 px gaps, and
        // the right tab ends flush at fW. With fW 520 each third is about 173.3 px.
        float tabWidth = (fW / 3);

        ViewFactory.setViewFrame((svWidth - fW) / 2, (svHeight - fH) / 2, fW, fH, container);
        ViewFactory.setViewFrame(0, 0, tabWidth - 2, fSz, watchTextView);
        ViewFactory.setViewFrame(tabWidth, 0, tabWidth - 2, fSz, batteryTextView);
        ViewFactory.setViewFrame(fW - tabWidth, 0, tabWidth, fSz, abcTextView);
        // The body sits between the tab row and the bottom bar, each fSz tall: 320 px in the
        // example.
        ViewFactory.setViewFrame(0, fSz, fW, fH - fSz * 2, bodyLayer);

        ViewFactory.setViewFrame(0, 0, fW, fH - fSz * 2, watchButtonGroup);
        ViewFactory.setViewFrame(0, 0, fW, fH - fSz * 2, batteryGroup);
        ViewFactory.setViewFrame(0, 0, fW, fH - fSz * 2, avcGroup);

        // The bottom bar starts 1 px below fH - fSz. closeButton is 1.4 × fSz wide (56 px in the
        // example) and centred within fW.
        ViewFactory.setViewFrame(0, fH - fSz + 1, fW, fSz, innerLayer);
        ViewFactory.setViewFrame(fSz, 0, fW - fSz * 2, fSz, titleView);
        ViewFactory.setViewFrame((fW - (fSz * 1.4F)) / 2, 0, fSz * 1.4F, fSz, closeButton);

        // The panel's corner radius is half the bar height.
        float radius = fSz * 0.5F;
        LxUtil.setRoundRectBackground(0xFFF5F5F5, 0, 0, radius, container);

        // First page grid: the body minus three paddings is split into 15.5 units. The buttons
        // take 2.4 units, each mode takes 1.2 for its row plus 2.5 for its tip, and the closing
        // tip takes 1.4, for 14.9 units in all. Example: 320 - 30 = 290, so one unit is about 18.7
        // px.
        int paddingWidth = (int)(0.25F * fSz);
        int paddingHeight = paddingWidth;
        float formRemain = (fH - fSz * 2) - paddingHeight * 3;
        float btnSpanHeight = formRemain / 15.5F;

        float processHeight = btnSpanHeight * 1.2F;
        float descHeight = btnSpanHeight * 2.5F;
        float labelHeight = processHeight * 0.9F;
        float tipHeight = btnSpanHeight * 1.4F;

        // Buttons are 1.2 times as wide as they are tall, and the row of four is centred
        // horizontally.
        float operWidth = btnSpanHeight * 2.4F * 1.2F;
        float operHeight = btnSpanHeight * 2.4F;

        float modelDescWidth = btnSpanHeight * 4.2F;
        // Rows begin at 2 paddings and are fW - 4 paddings wide, which leaves equal margins of 2
        // paddings on each side.
        float modelTipWidth = (fW - paddingHeight * 4) - modelDescWidth;

        // Tip images measure 2.2 mode-row heights, about 49 px in the example.
        float iconWidth = processHeight * 2.2F;
        imageSize = iconWidth;

        float operMatWidth = operWidth * 4F;
        float btnLeftIndex = (fW - operMatWidth) / 2;

        ViewFactory.setViewFrame(btnLeftIndex + operWidth * 0, paddingHeight, operWidth, operHeight, startButton);
        ViewFactory.setViewFrame(btnLeftIndex + operWidth * 1, paddingHeight, operWidth, operHeight, resetButton);
        ViewFactory.setViewFrame(btnLeftIndex + operWidth * 2, paddingHeight, operWidth, operHeight, pauseButton);
        ViewFactory.setViewFrame(btnLeftIndex + operWidth * 3, paddingHeight, operWidth, operHeight, recordButton);

        btnLeftIndex = paddingHeight * 2F;
        // The first mode row starts one padding below the buttons.
        float nextY = paddingHeight + (operHeight + paddingHeight);
        // adjustY centres the badge, which is 0.9 of the row height, inside its row.
        float adjustY = (processHeight - labelHeight) / 2;
        ViewFactory.setViewFrame(btnLeftIndex, nextY + adjustY, modelDescWidth, labelHeight, manualModelText);
        ViewFactory.setViewFrame(btnLeftIndex + modelDescWidth, nextY, modelTipWidth, processHeight, manualModelLabel);
        nextY += processHeight;
        ViewFactory.setViewFrame(btnLeftIndex, nextY, modelDescWidth + modelTipWidth, descHeight, manualTipText);
        nextY += descHeight;

        ViewFactory.setViewFrame(btnLeftIndex, nextY + adjustY, modelDescWidth, labelHeight, semiModelText);
        ViewFactory.setViewFrame(btnLeftIndex + modelDescWidth, nextY, modelTipWidth, processHeight, semiModelLabel);
        nextY += processHeight;
        ViewFactory.setViewFrame(btnLeftIndex, nextY, modelDescWidth + modelTipWidth, descHeight, semiTipText);
        nextY += descHeight;

        ViewFactory.setViewFrame(btnLeftIndex, nextY + adjustY, modelDescWidth, labelHeight, fullyModelText);
        ViewFactory.setViewFrame(btnLeftIndex + modelDescWidth, nextY, modelTipWidth, processHeight, fullyModelLabel);
        nextY += processHeight;
        ViewFactory.setViewFrame(btnLeftIndex, nextY, modelDescWidth + modelTipWidth, descHeight, fullyTipText);
        nextY += descHeight;

        ViewFactory.setViewFrame(btnLeftIndex, nextY, modelDescWidth + modelTipWidth, tipHeight, mpaTipText);

        // The badges become pills, with a corner radius of half their height.
        radius = labelHeight * 0.5F;
        LxUtil.setRoundRectBackground(0xFF626262, 0, 0, radius, manualModelText);
        LxUtil.setRoundRectBackground(0xFF626262, 0, 0, radius, semiModelText);
        LxUtil.setRoundRectBackground(0xFF626262, 0, 0, radius, fullyModelText);
        manualModelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelHeight * 0.6F);
        manualModelLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, processHeight * 0.55F);
        manualTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, processHeight * 0.55F);
        semiModelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelHeight * 0.6F);
        semiModelLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, processHeight * 0.55F);
        semiTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, processHeight * 0.55F);
        fullyModelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelHeight * 0.6F);
        fullyModelLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, processHeight * 0.55F);
        fullyTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, processHeight * 0.55F);
        mpaTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSz * 0.4F);

        int inPaddingW = (int)(processHeight * 0.3F);
        manualModelLabel.setPadding(inPaddingW, 0, 0, 0);
        semiModelLabel.setPadding(inPaddingW, 0, 0, 0);
        fullyModelLabel.setPadding(inPaddingW, 0, 0, 0);

        // The bottom bar sets tbSize only in the last four radii, whereas the tab arrays used only
        // the first four.
        float tbSize = unitSize / 2;
        float[] roundRadii = {
                0, 0, 0, 0,
                tbSize, tbSize, tbSize, tbSize,
        };

        LxUtil.setRoundRectBackgroundCorners(0xFFA1A1A1, 0, 0, roundRadii, innerLayer);


        // The battery page uses a smaller padding, 0.2 × fSz, and splits the body less two
        // paddings 30/30/40 between the car text, the tip and the battery text. Example: 320 - 16
        // = 304 gives 91.2, 91.2 and 121.6 px, with side margins of 2.5 paddings (20 px).
        paddingWidth = (int)(0.2F * fSz);
        paddingHeight = paddingWidth;
        formRemain = (fH - fSz * 2) - paddingHeight * 2;

        float height = formRemain * 0.3F;

        // Read by setBatteryHelpText for its icon sizes: 80 px in the example.
        iconSize = fSz * 2F;

        batteryUseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSz * 0.4F);
        carUseText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSz * 0.4F);
        batteryTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSz * 0.4F);

        float w = fW - paddingHeight * 2.5F * 2;
        ViewFactory.setViewFrame(paddingHeight * 2.5F, paddingHeight, w, height, carUseText);
        ViewFactory.setViewFrame(paddingHeight * 2.5F, paddingHeight + height, w, height, batteryTipText);
        ViewFactory.setViewFrame(paddingHeight * 2.5F, paddingHeight + height * 2, w, formRemain * 0.4F, batteryUseText);

        // The third page divides the body into 7 units. The five rows sit at units 1 to 5, with
        // one free unit above and below and a side margin of 2 units. Example: 320 / 7 ≈ 45.7 px.
        btnSpanHeight = (fH - fSz * 2) / 7;

        avcTmText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSz * 0.5F);
        avcAvsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSz * 0.5F);
        avcMxsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSz * 0.5F);
        avcDstText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSz * 0.5F);
        avcOdoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fSz * 0.5F);

        w = fW - btnSpanHeight * 2 * 2;

        ViewFactory.setViewFrame(btnSpanHeight * 2, btnSpanHeight * 1, w, btnSpanHeight, avcTmText);
        // Each divider is framed on the boundary under its row but hidden.
        ViewFactory.setViewFrame(btnSpanHeight * 2, btnSpanHeight * 2, w, 1, avcTmDivider);
        avcTmDivider.setVisibility(GONE);
        ViewFactory.setViewFrame(btnSpanHeight * 2, btnSpanHeight * 2, w, btnSpanHeight, avcAvsText);
        ViewFactory.setViewFrame(btnSpanHeight * 2, btnSpanHeight * 3, w, 1, avcAvsDivider);
        avcAvsDivider.setVisibility(GONE);
        ViewFactory.setViewFrame(btnSpanHeight * 2, btnSpanHeight * 3, w, btnSpanHeight, avcMxsText);
        ViewFactory.setViewFrame(btnSpanHeight * 2, btnSpanHeight * 4, w, 1, avcMxsDivider);
        avcMxsDivider.setVisibility(GONE);
        ViewFactory.setViewFrame(btnSpanHeight * 2, btnSpanHeight * 4, w, btnSpanHeight, avcDstText);
        ViewFactory.setViewFrame(btnSpanHeight * 2, btnSpanHeight * 5, w, 1, avcDstDivider);
        avcDstDivider.setVisibility(GONE);
        ViewFactory.setViewFrame(btnSpanHeight * 2, btnSpanHeight * 5, w, btnSpanHeight, avcOdoText);

        // Every layout pass resets the selection to the first tab. This call must follow the
        // unitSize update, because the tab radii are computed from it.
        setHelpType(0);
    }
}
