/*
 * Builds a three-tab help dialog on top of lxBasicWds. Each constructor creates all tab buttons,
 * panels and text views once, setLayoutParams sizes and places them from the given pixel size, and
 * showHelp fills in the localized texts and inline icons and then shows the view. Tab taps go
 * through clickListener to setHelpType, which recolors the three tab buttons and shows one of
 * watchPanel, batteryPanel and avcPanel. setLayoutParams writes unitSize and iconSize, and the
 * icon methods read them, so a layout with a fixed size should come before showHelp or the icons
 * are scaled from zero.
 */
package com.zenvirex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almeDor.lxVTextBtn;
import com.mjx.hyper4wd.R;

import java.util.Locale;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ScaledImageSpan;
import unnamed.ViewFactory;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

/**
 * Uses the inherited context, container, bodyLayer, innerLayer, titleView, closeButton and
 * callback members, and initViews reads them from every constructor.
 */
public class lxHelpWdsOld extends lxBasicWds
{
	private static final String TAG = "lxHelpWds";

	public lxHelpWdsOld(@NonNull Context context)
	{
		super(context);
		// initViews runs after super so that the inherited container and bodyLayer already exist
		// as parents for the new views.
		initViews(context);
	}

	public lxHelpWdsOld(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	public lxHelpWdsOld(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	/**
	 * Children of batteryPanel: two headings with icons, the tip under each, and a closing note.
	 */
	private TextView batUseTitle = null, batTipText = null;
	private TextView carUseTitle = null, carTipText = null, batteryTipText = null;
	/**
	 * Children of avcPanel; setLayoutParams places the four dividers between the five text rows
	 * but keeps them GONE.
	 */
	private TextView avcTmText = null, avcAvsText = null, avcMxsText = null, avcDstText = null, avcOdoText = null;
	private ViewGroup avcDivider1 = null, avcDivider2 = null, avcDivider3 = null, avcDivider4 = null;

	/**
	 * Written by setLayoutParams in pixels: unitSize is the header row height and iconSize the
	 * side of inline icons. Both stay 0 until the first layout with a non-negative size.
	 */
	private float	unitSize	= 0, iconSize	= 0;
	/**
	 * Dialog width and body height from the last layout; the battery and ABC sections reuse them
	 * after the local width variable has been shrunk.
	 */
	private float	contentWidth	= 0
			,contentHeight	= 0;

	/**
	 * All three panels share one frame inside bodyLayer, and setHelpType picks the one that is
	 * visible.
	 */
	private ViewGroup	watchPanel   	= null
			, batteryPanel	= null
			, avcPanel		= null;
	/**
	 * Tab buttons across the header row; they are created with clickListener, so a tap switches
	 * tabs.
	 */
	private TextView	watchTimeButton = null
			,batteryButton  = null
			,abcButton      = null;
	/**
	 * Four icon buttons in the top row of the watch panel; no click handler is given here.
	 */
	private lxVTextBtn	startBtn = null
			,resetBtn = null
			,pauseBtn = null
			,countBtn = null;
	private TextView	manualLabel = null
			,semiLabel  = null
			,fullAutoLabel = null
			,manualModelText = null
			,semiModelText   = null
			,fullyModelText  = null
			,manualTipText   = null
			,semiTipText     = null
			,fullyTipText    = null
			,mpaTipText      = null;

	/**
	 * Compares the view by identity with the three tab buttons; a tap on any other view changes
	 * nothing.
	 */
	public OnClickListener clickListener	  = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == watchTimeButton)
			{
				setHelpType(0);
			}
			else if(v  == batteryButton)
			{
				setHelpType(1);
			}
			else if(v == abcButton)
			{
				setHelpType(2);
			}
		}
	};

	/**
	 * ARGB colors at half alpha (0x80): grey for idle tabs, green for the selected one.
	 */
	private int normalColor =  0x80434343
			, selectedColor =  0x8000A900;

	/**
	 * Tab 0 is the watch help, 1 the battery help and 2 the ABC help. The matching button gets
	 * selectedColor and its panel becomes VISIBLE while the others go GONE. Any other value hides
	 * every panel and leaves every button in normalColor.
	 */
	private void setHelpType(int iType)
	{
		// The left tab gets only its first radius pair and the right tab only its second, each
		// unitSize/2, so they follow the container's rounded corners; the middle tab stays a plain
		// rectangle. With unitSize 80 the radius is 40.
		final float[] f8corner = new float[] {unitSize / 2, unitSize / 2, 0, 0, 0, 0, 0, 0};
		final float[] l8corner = new float[] {0, 0, unitSize / 2, unitSize / 2, 0, 0, 0, 0};
		LxUtil.setRoundRectBackgroundCorners(iType == 0 ? selectedColor : normalColor,  0,0,
				f8corner,
				watchTimeButton);
		batteryButton.setBackgroundColor(iType == 1 ? selectedColor : normalColor);
		LxUtil.setRoundRectBackgroundCorners(iType == 2 ? selectedColor : normalColor,0,0,
				l8corner,
				abcButton);
		watchPanel.setVisibility(iType == 0 ? VISIBLE : GONE);
		batteryPanel.setVisibility(iType == 1 ? VISIBLE : GONE);
		avcPanel.setVisibility(iType == 2 ? VISIBLE : GONE);
	}

	/**
	 * Only creates the views. showHelp later sets the texts that carry icons, and setLayoutParams
	 * sets every size and position.
	 */
	private void initViews(@NonNull Context context)
	{
		watchTimeButton=  ViewFactory.createColorTextView(this.context, container,  this.context.getString(R.string.wds_SetWatchtxt), Color.WHITE, 0,  clickListener);
		batteryButton=  ViewFactory.createColorTextView(this.context, container,  this.context.getString(R.string.wds_SetUpBatteryHealth), Color.WHITE, 0,  clickListener);
		abcButton    =  ViewFactory.createColorTextView(this.context, container,  "ABC", Color.WHITE, 0,  clickListener);

		watchPanel 		= ViewFactory.createFrameLayout(this.context, bodyLayer, Color.TRANSPARENT);
		batteryPanel 	= ViewFactory.createFrameLayout(this.context, bodyLayer, Color.TRANSPARENT);
		avcPanel 		= ViewFactory.createFrameLayout(this.context, bodyLayer, Color.TRANSPARENT);

		// Each button gets the same mipmap for both image arguments; showHelp sets the button
		// labels.
		startBtn  	= ViewFactory.createVTextBtn(context, watchPanel, R.mipmap.watch_start, R.mipmap.watch_start, null, 0xFF939598, 0xFF939598, null);
		resetBtn  	= ViewFactory.createVTextBtn(context, watchPanel, R.mipmap.watch_reset, R.mipmap.watch_reset, null, 0xFF939598, 0xFF939598, null);
		pauseBtn  	= ViewFactory.createVTextBtn(context, watchPanel, R.mipmap.watch_pause, R.mipmap.watch_pause, null, 0xFF939598, 0xFF939598, null);
		countBtn  	= ViewFactory.createVTextBtn(context, watchPanel, R.mipmap.watch_count, R.mipmap.watch_count, null, 0xFF939598, 0xFF939598, null);

		manualLabel   =  ViewFactory.createColorTextView(this.context, watchPanel,  this.context.getString(R.string.wds_SetWatchManual), Color.WHITE, 0,  null);
		semiLabel   =  ViewFactory.createColorTextView(this.context, watchPanel,  this.context.getString(R.string.wds_SetWatchSemiAuto), Color.WHITE, 0,  null);
		fullAutoLabel   =  ViewFactory.createColorTextView(this.context, watchPanel,  this.context.getString(R.string.wds_SetWatchFullAuto), Color.WHITE, 0,  null);
		// Created with null text; showHelp fills these in.
		manualModelText =  ViewFactory.createColorTextView(this.context, watchPanel,  null, 0xFF000000, -1,  null);
		semiModelText   =  ViewFactory.createColorTextView(this.context, watchPanel,  null, 0xFF000000, -1,  null);
		fullyModelText  =  ViewFactory.createColorTextView(this.context, watchPanel,  null, 0xFF000000, -1,  null);
		manualTipText   =  ViewFactory.createColorTextView(this.context, watchPanel,  null, 0xFF000000, -1,  null);
		semiTipText     =  ViewFactory.createColorTextView(this.context, watchPanel,  null, 0xFF000000, -1,  null);
		fullyTipText    =  ViewFactory.createColorTextView(this.context, watchPanel,  null, 0xFF000000, -1,  null);
		// The tip texts sit in tall frames, so their text is anchored at the top-left.
		manualTipText.setGravity(Gravity.START | Gravity.TOP);
		semiTipText.setGravity(Gravity.START | Gravity.TOP);
		fullyTipText.setGravity(Gravity.START | Gravity.TOP);
		// Red note placed below the fully-auto tip.
		mpaTipText      =  ViewFactory.createColorTextView(this.context, watchPanel,  null, 0xFFE60012, 0,  null);

		batUseTitle =  ViewFactory.createColorTextView(this.context, batteryPanel,  null, 0xFF000000, 0,  null);
		batTipText =  ViewFactory.createColorTextView(this.context, batteryPanel,  null, 0xFF000000, 0,  null);
		carUseTitle =  ViewFactory.createColorTextView(this.context, batteryPanel,  null, 0xFF000000, 0,  null);
		carTipText =  ViewFactory.createColorTextView(this.context, batteryPanel,  null, 0xFF000000, 0,  null);
		batteryTipText =  ViewFactory.createColorTextView(this.context, batteryPanel,  null, 0xFF000000, -1,  null);

		// showHelp sets these strings again, so each time the dialog opens it reads the current
		// resources.
		avcTmText =  ViewFactory.createColorTextView(this.context, avcPanel,  this.context.getString(R.string.help_avcTM_txt), 0xFF000000, -1,  null);
		avcAvsText =  ViewFactory.createColorTextView(this.context, avcPanel,  this.context.getString(R.string.help_avcAVS_txt), 0xFF000000, -1,  null);
		avcMxsText =  ViewFactory.createColorTextView(this.context, avcPanel,  this.context.getString(R.string.help_avcMXS_txt), 0xFF000000, -1,  null);
		avcDstText =  ViewFactory.createColorTextView(this.context, avcPanel,  this.context.getString(R.string.help_avcDST_txt), 0xFF000000, -1,  null);
		avcOdoText =  ViewFactory.createColorTextView(this.context, avcPanel,  this.context.getString(R.string.help_avcODO_txt), 0xFF000000, -1,  null);
		// Grey lines one pixel high that setLayoutParams places at the row boundaries.
		avcDivider1 = ViewFactory.createFrameLayout(this.context, avcPanel, 0xFFA1A1A1);
		avcDivider2 = ViewFactory.createFrameLayout(this.context, avcPanel, 0xFFA1A1A1);
		avcDivider3 = ViewFactory.createFrameLayout(this.context, avcPanel, 0xFFA1A1A1);
		avcDivider4 = ViewFactory.createFrameLayout(this.context, avcPanel, 0xFFA1A1A1);
	}

	/**
	 * Only hides the view; the stored callback stays as it is.
	 */
	@Override
	public void hide()
	{
		setVisibility(GONE);
	}

	/**
	 * Puts the marker *1 before msgStr, so the marker is always at index 0, and covers those two
	 * characters with the icon, which then shows before the text. The icon is scaled to 2.5 ×
	 * unitSize, e.g. 200 px when unitSize is 80. A null msgStr becomes the text "null" through
	 * String.format.
	 */
	public void setTextWithIcon(TextView textView,  int iconRid,  String msgStr)
	{
		msgStr	= String.format(Locale.ENGLISH, "*1%s", msgStr);
		Spannable spannable	= new SpannableStringBuilder(msgStr);
		int index			= msgStr.indexOf("*1");
		Bitmap icon = BitmapFactory.decodeResource(getResources(),  iconRid);
		icon = ScaledImageSpan.scaleBitmap(icon, (int) (unitSize * 2.5f));
		spannable.setSpan(new ScaledImageSpan(icon),
		                  index,
		                  index + 2,
		                  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		textView.setText(spannable);
	}

	/**
	 * Builds both battery headings as icon, space, label and colon. Each icon replaces the leading
	 * *1 and is scaled to the current iconSize.
	 */
	public void setBatteryTips()
	{
		String tips = String.format(Locale.ENGLISH, "*1 %s:", context.getString(R.string.wds_BatteryUseTms));
		Spannable spannable = new SpannableStringBuilder(tips);
		int index			= tips.indexOf("*1");
		Bitmap icon = BitmapFactory.decodeResource(getResources(),  R.mipmap.ic_bat_use_help);
		icon = ScaledImageSpan.scaleBitmap(icon, (int)  iconSize);
		spannable.setSpan(new ScaledImageSpan(icon),
		                  index,
		                  index + 2,
		                  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		batUseTitle.setText(spannable);

		tips = String.format(Locale.ENGLISH, "*1 %s:", context.getString(R.string.wds_CarUseTms));
		spannable = new SpannableStringBuilder(tips);
		index			= tips.indexOf("*1");
		icon = BitmapFactory.decodeResource(getResources(),  R.mipmap.ic_bat_car_help);
		icon = ScaledImageSpan.scaleBitmap(icon, (int)  iconSize);
		spannable.setSpan(new ScaledImageSpan(icon),
		                  index,
		                  index + 2,
		                  Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		carUseTitle.setText(spannable);
	}

	/**
	 * Image imgs[i-1] goes to marker *i, working from the last image down. For the manual tip with
	 * start and pause, *2 gets the pause icon and *1 the start icon.
	 */
	public void setTipWithImages(TextView target, int msgId, int... imgs)
	{
		// markers *1, *2, ... in the message are replaced by the matching images
		final String tag = "*";
		String msg = context.getString(msgId);
		Spannable spannable = new SpannableStringBuilder(msg);
		for (int i = imgs.length; i > 0; i-- )
		{
			String label = tag + i;
			// Only the first occurrence of each marker is covered. If a marker is not in the
			// string, index is -1 and setSpan throws IndexOutOfBoundsException.
			int index = msg.indexOf( label );
			Bitmap icon = BitmapFactory.decodeResource(getResources(), imgs[i - 1]);
			icon = ScaledImageSpan.scaleBitmap(icon, (int) iconSize);
			spannable.setSpan(new ScaledImageSpan(icon),
			                                index,
			                                index + label.length(),
			                                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		target.setText(spannable);
	}

	/**
	 * Stores the callback in the inherited field, clears the title, rebuilds every text from
	 * resources and shows the view. It keeps the current tab; setLayoutParams is what resets the
	 * tab to the watch tab.
	 */
	public void showHelp(Callback callback)
	{
		this.callback = callback;
		titleView.setText(null);
		// Tab labels become icon spans sized from unitSize, so they are only sized right after
		// setLayoutParams has run.
		setTextWithIcon(watchTimeButton, R.mipmap.it_time_icon, context.getString(R.string.wds_SetWatchtxt));
		setTextWithIcon(batteryButton, R.mipmap.it_state_icon, context.getString(R.string.wds_SetUpBatteryHealth));
		setTextWithIcon(abcButton, R.mipmap.it_abc_icon, "ABC");
		startBtn.setText(context.getString(R.string.wds_WatchStartTxt));
		resetBtn.setText(context.getString(R.string.wds_WatchResetTxt));
		pauseBtn.setText(context.getString(R.string.wds_WatchPauseTxt));
		countBtn.setText(context.getString(R.string.wds_WatchRecordTxt));
		manualModelText.setText(R.string.wds_WatchHelpManualModel);
		semiModelText.setText(R.string.wds_WatchHelpSemiModel);
		fullyModelText.setText(R.string.wds_WatchHelpFullyModel);
		setTipWithImages(manualTipText, R.string.wds_WatchHelpManualTip,
		                                R.mipmap.watch_start,
		                                R.mipmap.watch_pause);
		setTipWithImages(semiTipText, R.string.wds_WatchHelpSemiTip, R.mipmap.watch_pause);
		fullyTipText.setText(R.string.wds_WatchHelpFullyTip);
		mpaTipText.setText(R.string.wds_WatchHelpMpaTip);

		batTipText.setText(context.getString(R.string.wds_BatteryHelpBatTip));
		carTipText.setText(context.getString(R.string.wds_BatteryHelpCarTip));
		batteryTipText.setText(context.getString(R.string.wds_BatteryHelpTip));
		// Uses the battery-section iconSize left by the last layout.
		setBatteryTips();

		avcTmText.setText(context.getString(R.string.help_avcTM_txt));
		avcAvsText.setText(context.getString(R.string.help_avcAVS_txt));
		avcMxsText.setText(context.getString(R.string.help_avcMXS_txt));
		avcDstText.setText(context.getString(R.string.help_avcDST_txt));
		avcOdoText.setText(context.getString(R.string.help_avcODO_txt));

		this.setVisibility(VISIBLE);
	}

	/**
	 * Recomputes the whole layout from the pixel size. A negative width or height, such as
	 * MATCH_PARENT or WRAP_CONTENT, skips every step, so nothing is placed until a fixed size
	 * arrives.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		super.setLayoutParams(params);
		if (params.width >= 0 && params.height >= 0)
		{
			int swidth = params.width, sheight = params.height;

			// For a height of 1000 px the dialog is 800 tall and 1040 wide. unitH is 80, the body
			// is 640 (one header and one footer row removed), the close button is 112 wide and
			// each tab column is about 346.7.
			float height	= (float) sheight * 0.8f;
			float width		= 1.3f * height;
			float unitH		= height * 0.1f;
			float bodyHeight	= height - unitH * 2;
			float closeWidth	= 1.4f * unitH;
			unitSize		= unitH;
			float columnWidth = width / 3;
			contentWidth    = width;
			contentHeight   = bodyHeight;

			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  0.45f * unitH);
			watchTimeButton.setTextSize(COMPLEX_UNIT_PX,  0.45f * unitH);
			batteryButton.setTextSize(COMPLEX_UNIT_PX,  0.45f * unitH);
			abcButton.setTextSize(COMPLEX_UNIT_PX,  0.45f * unitH);
			// Centers the container in the given size. The two left tabs are 2 px narrower than a
			// column, which leaves thin gaps, and the right tab ends at the right edge.
			ViewFactory.setViewFrame(((float) swidth - width) / 2,  ((float) sheight - height) / 2, width, height, container);
			ViewFactory.setViewFrame(0, 0, columnWidth - 2, unitH, watchTimeButton);
			ViewFactory.setViewFrame(columnWidth, 0, columnWidth - 2, unitH, batteryButton);
			ViewFactory.setViewFrame(width - columnWidth, 0, columnWidth, unitH, abcButton);

			// The body starts below the header row, and every panel fills it.
			ViewFactory.setViewFrame( 0, unitH, width, bodyHeight, bodyLayer);
			ViewFactory.setViewFrame(0,0, width, bodyHeight, watchPanel);
			ViewFactory.setViewFrame(0,0, width, bodyHeight, batteryPanel);
			ViewFactory.setViewFrame(0,0, width, bodyHeight, avcPanel);

			// The footer row holds the title and a centered close button; it starts one pixel
			// below the end of the body.
			ViewFactory.setViewFrame(0, height - unitH + 1, width, unitH, innerLayer);
			ViewFactory.setViewFrame(unitH, 0, width - 2 * unitH, unitH, titleView);
			ViewFactory.setViewFrame((width - closeWidth) / 2, 0, closeWidth, unitH, closeButton);
			LxUtil.setRoundRectBackground(0xFFF5F5F5, 0, 0, unitH / 2, container);

			// watch tips
			float padding = (int) (unitH * 0.25f), innerH = (bodyHeight - 3 * padding) / 15.5f;
			// With a body of 640: padding is 20 (cut to an int) and innerH is (640-60)/15.5 ≈
			// 37.4. So each header row height0 ≈ 44.9, each tip block height1 ≈ 93.5, the label
			// width widthA ≈ 157.2, the pill height ≈ 40.4 and each button ≈ 89.8 tall and 107.8
			// wide.
			float height0 = 1.2f * innerH, height1 = 2.5f * innerH;
			float widthA =  4.2f * innerH, innerHeight = 0.9f * height0;
			float btnHeight = 2.4f * innerH, btnWidth = 1.2f * btnHeight;
			float devideWidth = 4 * padding;
			iconSize = 2.2f * height0;

			// the four watch buttons in one centered row
			float btnLeft = (width - 4 * btnWidth) / 2;
			// In the example btnLeft is (1040 - 4 × 107.8)/2 ≈ 304.4. Each following button starts
			// one width further right, with no gap.
			ViewFactory.setViewFrame(btnLeft, padding, btnWidth, btnHeight, startBtn);
			btnLeft += btnWidth;
			ViewFactory.setViewFrame(btnLeft, padding, btnWidth, btnHeight, resetBtn);
			btnLeft += btnWidth;
			ViewFactory.setViewFrame(btnLeft, padding, btnWidth, btnHeight, pauseBtn);
			btnLeft += btnWidth;
			ViewFactory.setViewFrame(btnLeft, padding, btnWidth, btnHeight, countBtn);

			manualLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,  0.6f * innerHeight);
			manualModelText.setTextSize(TypedValue.COMPLEX_UNIT_PX,  0.55f * height0);
			manualTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.55f * height0);
			semiLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.6f * innerHeight);
			semiModelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.55f * height0);
			semiTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.55f * height0);
			fullAutoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.6f * innerHeight);
			fullyModelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.55f * height0);
			fullyTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.55f * height0);
			mpaTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.40f * unitH);

			// Pill-shaped label backgrounds: the corner radius is half the label height.
			LxUtil.setRoundRectBackground(0xFF626262, 0, 0, innerHeight / 2, manualLabel);
			LxUtil.setRoundRectBackground(0xFF626262, 0, 0, innerHeight / 2, semiLabel);
			LxUtil.setRoundRectBackground(0xFF626262, 0, 0, innerHeight / 2, fullAutoLabel);

			manualModelText.setPadding( (int)(0.3f * height0), 0, 0, 0);
			semiModelText.setPadding(  (int)(0.3f * height0), 0, 0, 0);
			fullyModelText.setPadding( (int)(0.3f * height0), 0, 0, 0);

			// dist centers each label's shorter pill vertically inside its height0 row.
			float dist = (height0 - innerHeight) / 2;
			// Rows start below the button row, at padding + btnHeight + padding ≈ 129.8 in the
			// example. Each mode adds a header row and a tip block (≈ 138.4 together), and the red
			// note follows the last tip, ending near 597 of the 640 body.
			float top = padding + (btnHeight + padding);
			ViewFactory.setViewFrame(2 * padding, top + dist, widthA, innerHeight, manualLabel);
			// The model text sits right of its label. Its width subtracts devideWidth (4 ×
			// padding) to leave a 2 × padding margin on each side.
			ViewFactory.setViewFrame(2 * padding + widthA, top, width - devideWidth - widthA, height0, manualModelText);
			top += height0;

			ViewFactory.setViewFrame(2 * padding, top, width - devideWidth,
						height1,
						manualTipText);
			top += height1;
			ViewFactory.setViewFrame(2 * padding, top + dist, widthA, innerHeight, semiLabel);
			ViewFactory.setViewFrame(2 * padding + widthA, top, width - devideWidth - widthA, height0, semiModelText);
			top += height0;

			ViewFactory.setViewFrame(2 * padding, top, width - devideWidth,
			                         height1,
			                         semiTipText);
			top += height1;

			ViewFactory.setViewFrame(2 * padding, top + dist, widthA, innerHeight, fullAutoLabel);
			ViewFactory.setViewFrame(2 * padding + widthA, top, width - devideWidth - widthA, height0, fullyModelText);
			top += height0;

			ViewFactory.setViewFrame(2 * padding, top, width - devideWidth,
			                         height1,
			                         fullyTipText);

			ViewFactory.setViewFrame(2 * padding, top + height1,
			                         width - devideWidth,
			                         1.4f * innerH,
			                         mpaTipText);

			// Integer.MIN_VALUE as an ARGB color is 0x80000000, half-transparent black. Only the
			// footer's last two radius pairs are rounded, to meet the container's rounded corners.
			LxUtil.setRoundRectBackgroundCorners(Integer.MIN_VALUE, 0, 0,
			                                   new float[]{0, 0, 0, 0,
			                                               unitSize / 2, unitSize / 2,
			                                               unitSize / 2, unitSize / 2},
			                                   innerLayer);

			// battery use tips
			padding = (int) (unitH * 0.3f);
			// Battery panel: padding is (int)(80 × 0.3) = 24 and innerH is (640-48)/3 ≈ 197.3.
			// Each of two heading sections splits into a 30% title row (≈ 59.2) and a tip block (≈
			// 138.1); the last third goes to batteryTipText.
			innerH = (bodyHeight - 2 * padding) / 3;
			height0 = 0.3f * innerH;
			height1 = innerH - height0;
			// Replaces the watch-section iconSize; this is the value setBatteryTips and
			// setTipWithImages read in showHelp (≈ 136.2 in the example).
			iconSize = 2.3f * height0;
			batUseTitle.setTextSize(COMPLEX_UNIT_PX, 0.66f * height0);
			batTipText.setTextSize(COMPLEX_UNIT_PX, unitH * 0.36f);
			carUseTitle.setTextSize(COMPLEX_UNIT_PX, 0.66f * height0);
			carTipText.setTextSize(COMPLEX_UNIT_PX, unitH * 0.36f);
			batteryTipText.setTextSize(COMPLEX_UNIT_PX, 0.40f * unitH);
			// From here width is the padded inner width (992 in the example), so contentWidth is
			// used wherever the full width is needed.
			width = width - padding * 2;
			ViewFactory.setViewFrame(padding, padding, width, height0, batUseTitle);
			ViewFactory.setViewFrame(padding, padding + height0, width, height1, batTipText);
			ViewFactory.setViewFrame(padding, padding + height0 + height1, width, height0, carUseTitle);
			ViewFactory.setViewFrame(padding, padding + height0 + height1 + height0, width, height1, carTipText);
			// Indented by 3 × padding on each side of the full content width.
			ViewFactory.setViewFrame(3 * padding, padding + height0 + height1 + height0 + height1, this.contentWidth - 6 * padding, innerH, batteryTipText);

			// avc tips;
			innerH = this.contentHeight / 7;
			// ABC panel: the body is cut into seven rows (≈ 91.4 each for a body of 640). The five
			// texts fill rows 1 to 5 with a two-row inset on each side, so their width is ≈ 674.3.
			avcTmText.setTextSize(COMPLEX_UNIT_PX, unitH / 2);
			avcAvsText.setTextSize(COMPLEX_UNIT_PX, unitH / 2);
			avcMxsText.setTextSize(COMPLEX_UNIT_PX, unitH / 2);
			avcDstText.setTextSize(COMPLEX_UNIT_PX, unitH / 2);
			avcOdoText.setTextSize(COMPLEX_UNIT_PX, unitH / 2);
			width = contentWidth - 4 * innerH;
			ViewFactory.setViewFrame(2 * innerH, innerH, width, innerH, avcTmText);
			ViewFactory.setViewFrame(2 * innerH, 2 * innerH, width, innerH, avcAvsText);
			ViewFactory.setViewFrame(2 * innerH, 3 * innerH, width, innerH, avcMxsText);
			ViewFactory.setViewFrame(2 * innerH, 4 * innerH, width, innerH, avcDstText);
			ViewFactory.setViewFrame(2 * innerH, 5 * innerH, width, innerH, avcOdoText);

			// Each divider is one pixel tall at the top of rows 2 to 5, between two texts.
			ViewFactory.setViewFrame(2 * innerH, 2 * innerH, width, 1, avcDivider1);
			ViewFactory.setViewFrame(2 * innerH, 3 * innerH, width, 1, avcDivider2);
			ViewFactory.setViewFrame(2 * innerH, 4 * innerH, width, 1, avcDivider3);
			ViewFactory.setViewFrame(2 * innerH, 5 * innerH, width, 1, avcDivider4);
			avcDivider1.setVisibility(GONE);
			avcDivider2.setVisibility(GONE);
			avcDivider3.setVisibility(GONE);
			avcDivider4.setVisibility(GONE);

			// Every layout pass goes back to the watch tab.
			setHelpType(0);
		}
	}
}
