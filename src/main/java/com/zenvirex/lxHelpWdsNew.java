/*
 * A help window with three tabs, for a stopwatch page, a battery page and an "ABC" page; each tab
 * shows its own panel inside the body layer from the base window. Every constructor calls
 * initViews, which creates all child views with no sizes and, for most texts, no content.
 * setLayoutParams then works out every frame and pixel text size from the given width and height,
 * and stores unitSize, imgSize and iconSize. populate fills the texts and inline icons and shows
 * the window. Icon bitmaps are scaled from those stored sizes, which stay 0 until setLayoutParams
 * gets an explicit size, so populate should run after that.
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

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ScaledImageSpan;
import unnamed.ViewFactory;

/**
 * 帮助窗口，包含秒表、电池和ABC三个页面。
 * */
public class lxHelpWdsNew extends lxBasicWds{
	private final static String TAG="lxHelpWds";
	private TextView 	watchTab;
	private TextView	batteryTab;
	private TextView	abcTab;
	private ViewGroup 	watchPanel;
	private ViewGroup 	batteryPanel;
	private ViewGroup 	avcPanel;
	private lxVTextBtn 	startBtn;
	private lxVTextBtn 	resetBtn;
	private lxVTextBtn 	pauseBtn;
	private lxVTextBtn 	countBtn;

	private TextView 	manualLabel;
	private TextView 	semiAutoLabel;
	private TextView 	fullAutoLabel;
	private TextView 	manualModelText;
	private TextView 	semiModelText;
	private TextView 	fullyModelText;
	private TextView 	manualTipText;
	private TextView 	semiTipText;
	private TextView 	fullyTipText;
	private TextView 	mpaTipText;
	
	private TextView 	batteryUseText=null;
	private TextView 	carUseText=null;
	private TextView 	batteryTipText=null;
	
	private TextView	avcTmText=null;
	private TextView	avcAvsText=null;
	private TextView	avcMxsText=null;
	private TextView	avcDstText=null;
	private TextView	avcOdoText=null;
	private ViewGroup 	avcLine1=null;
	private ViewGroup 	avcLine2=null;
	private ViewGroup 	avcLine3=null;
	private ViewGroup 	avcLine4=null;
	
	/**
	 * Pixel sizes stored by setLayoutParams: unitSize is the tab-bar height Q, and it sets the tab
	 * corner radius and the tab icon size. imgSize sizes the icons inside the stopwatch tip texts,
	 * and iconSize sizes the battery-page icons.
	 */
	private float		unitSize=0;
	private float		imgSize=0;
	private float		iconSize=0;

	/**
	 * Width and height of the area below the tab bar, so panelHeight leaves out both the tab bar
	 * and the bottom strip (HH-2Q).
	 */
	private float		panelWidth=0,panelHeight=0;
	/**
	 * ARGB colors with alpha 0x80, so the tabs are half transparent over the container background.
	 */
	private int 	selectedColor=0x8000a900;
	private int 	normalColor=0x80434343;

	/**
	 * Picks the page by comparing the clicked view with each tab; any other view is ignored.
	 */
	public View.OnClickListener tabClickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v==watchTab){
				setHelpType(0);
			}else if(v==batteryTab){
				setHelpType(1);
			}else if(v==abcTab){
				setHelpType(2);
			}
		}
	};

	public lxHelpWdsNew(@NonNull Context context) {
		super(context);
		initViews(context);
	}

	public lxHelpWdsNew(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public lxHelpWdsNew(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}
	
	/**
	 * Creates views only. Sizes, the text of the stopwatch buttons and most texts come later from
	 * setLayoutParams and populate, so these views are blank until then.
	 */
	private void initViews(@NonNull Context context) {
		this.watchTab		=ViewFactory.createColorTextView(this.context, this.container,this.context.getString(R.string.wds_SetWatchtxt), Color.WHITE, 0, tabClickListener);
		this.batteryTab		=ViewFactory.createColorTextView(this.context, this.container,this.context.getString(R.string.wds_SetUpBatteryHealth), Color.WHITE, 0,  tabClickListener);
		this.abcTab			=ViewFactory.createColorTextView(this.context, this.container,"ABC", Color.WHITE, 0,  tabClickListener);
		this.watchPanel		=ViewFactory.createFrameLayout(this.context, this.bodyLayer, 0);
		this.batteryPanel	=ViewFactory.createFrameLayout(this.context, this.bodyLayer, 0);
		this.avcPanel		=ViewFactory.createFrameLayout(this.context, this.bodyLayer, 0);
		
		this.startBtn=ViewFactory.createVTextBtn(context, this.watchPanel, R.mipmap.watch_start,R.mipmap.watch_start, null, 0xff939598, 0xff939598, null);
		this.resetBtn=ViewFactory.createVTextBtn(context, this.watchPanel, R.mipmap.watch_reset,R.mipmap.watch_reset, null, 0xff939598, 0xff939598, null);
		this.pauseBtn=ViewFactory.createVTextBtn(context, this.watchPanel, R.mipmap.watch_pause,R.mipmap.watch_pause, null, 0xff939598, 0xff939598, null);
		this.countBtn=ViewFactory.createVTextBtn(context, this.watchPanel, R.mipmap.watch_count,R.mipmap.watch_count, null, 0xff939598, 0xff939598, null);
		
		this.manualLabel	=ViewFactory.createColorTextView(this.context, this.watchPanel,this.context.getString(R.string.wds_SetWatchManual), Color.WHITE, 0,  null);
		this.semiAutoLabel	=ViewFactory.createColorTextView(this.context, this.watchPanel,this.context.getString(R.string.wds_SetWatchSemiAuto), Color.WHITE, 0,  null);
		this.fullAutoLabel	=ViewFactory.createColorTextView(this.context, this.watchPanel,this.context.getString(R.string.wds_SetWatchFullAuto), Color.WHITE, 0,  null);
		int colorText=0xff000000;
		this.manualModelText=ViewFactory.createColorTextView(this.context, this.watchPanel, null, colorText, -1, null);
		this.semiModelText	=ViewFactory.createColorTextView(this.context, this.watchPanel, null, colorText, -1, null);
		this.fullyModelText	=ViewFactory.createColorTextView(this.context, this.watchPanel, null, colorText, -1, null);
		this.manualTipText	=ViewFactory.createColorTextView(this.context, this.watchPanel, null, colorText, -1, null);
		this.semiTipText	=ViewFactory.createColorTextView(this.context, this.watchPanel, null, colorText, -1, null);
		this.fullyTipText	=ViewFactory.createColorTextView(this.context, this.watchPanel, null, colorText, -1, null);
		this.manualTipText.setGravity(Gravity.TOP|Gravity.START);
		this.semiTipText.setGravity(Gravity.TOP|Gravity.START);
		this.fullyTipText.setGravity(Gravity.TOP|Gravity.START);
		this.mpaTipText		=ViewFactory.createColorTextView(this.context, this.watchPanel, null, 0xffe60012, 0, null);
		
		this.batteryUseText=ViewFactory.createColorTextView(this.context, this.batteryPanel, null, colorText, -1, null);
		this.carUseText=ViewFactory.createColorTextView(this.context, this.batteryPanel, null, colorText, -1, null);
		this.batteryTipText=ViewFactory.createColorTextView(this.context, this.batteryPanel, null, colorText, -1, null);
		
		this.avcTmText =ViewFactory.createColorTextView(this.context, this.avcPanel,this.context.getString(R.string.help_avcTM_txt), 0xff000000,-1, null);
		this.avcAvsText=ViewFactory.createColorTextView(this.context, this.avcPanel,this.context.getString(R.string.help_avcAVS_txt), 0xff000000,-1, null);
		this.avcMxsText=ViewFactory.createColorTextView(this.context, this.avcPanel,this.context.getString(R.string.help_avcMXS_txt), 0xff000000,-1, null);
		this.avcDstText=ViewFactory.createColorTextView(this.context, this.avcPanel,this.context.getString(R.string.help_avcDST_txt), 0xff000000,-1, null);
		this.avcOdoText=ViewFactory.createColorTextView(this.context, this.avcPanel,this.context.getString(R.string.help_avcODO_txt), 0xff000000,-1, null);
		this.avcLine1=ViewFactory.createFrameLayout(this.context, this.avcPanel, 0xffa1a1a1);
		this.avcLine2=ViewFactory.createFrameLayout(this.context, this.avcPanel, 0xffa1a1a1);
		this.avcLine3=ViewFactory.createFrameLayout(this.context, this.avcPanel, 0xffa1a1a1);
		this.avcLine4=ViewFactory.createFrameLayout(this.context, this.avcPanel, 0xffa1a1a1);
	}

	/**
	 * Highlights the chosen tab and shows only its panel (GONE removes the others from layout). q1
	 * fills only its first two entries with qs and q2 only the next two, so the left and right
	 * tabs get different corner values, and the middle tab gets a plain color. qs is half of
	 * unitSize, so the corners are 0 until setLayoutParams has run. setLayoutParams ends by
	 * calling this with 0.
	 */
	private void setHelpType(int helpType){
		float qs=this.unitSize/2;
		float[] q1={qs,qs,0,0,0,0,0,0};
		float[] q2={0,0,qs,qs,0,0,0,0};
		LxUtil.setRoundRectBackgroundCorners(helpType==0?selectedColor:normalColor,0,0,q1,this.watchTab);
		this.batteryTab.setBackgroundColor(helpType==1?selectedColor:normalColor);
		LxUtil.setRoundRectBackgroundCorners(helpType==2?selectedColor:normalColor,0,0,q2,this.abcTab);

		this.watchPanel.setVisibility(helpType==0?View.VISIBLE:View.GONE);
		this.batteryPanel.setVisibility(helpType==1?View.VISIBLE:View.GONE);
		this.avcPanel.setVisibility(helpType==2?View.VISIBLE:View.GONE);
	}
	
	@Override
    public void hide() {
    	// Hides the view directly with GONE and does not call the base implementation.
    	this.setVisibility(View.GONE);
    }
	
	
	/**
	 * Puts the two-character marker "*1" before the text, so a1 is always 0. The image span then
	 * draws over those two characters. The icon is 2.5 units wide, e.g. 200 px when unitSize is
	 * 80.
	 */
	public void setLabelWithIcon(final TextView tv,int imgRid,String str){
		String source=String.format(Locale.ENGLISH,"*1%s",str);
		Spannable spannable=new SpannableStringBuilder(source);
		int a1=source.indexOf("*1");
		Bitmap unScale=BitmapFactory.decodeResource(this.getResources(), imgRid);
		Bitmap adapted=ScaledImageSpan.scaleBitmap(unScale,(int)(this.unitSize*2.5f));
		ScaledImageSpan imgSpan=new ScaledImageSpan(adapted);
		spannable.setSpan(imgSpan,a1,a1+2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tv.setText(spannable);
	}
	
	public void fillBatteryHelp(){
		String s=this.context.getString(R.string.wds_BatteryUseTms)+":";
		String s1=this.context.getString(R.string.wds_BatteryHelpBatTip);
		String s2=this.context.getString(R.string.wds_BatteryHelpBatTip2);
		// Builds "*1 heading:\ntip\n*2 warning", where each "*n" marker becomes an icon. The
		// heading is set at 45 px and everything after it at 32 px, since AbsoluteSizeSpan(int)
		// uses pixels. The warning line from s2 to the end is also yellow. The markers and the s2
		// start are each found at their first occurrence in the string.
		String format=String.format(Locale.ENGLISH,"*1 %s\n%s\n*2 %s",s,s1,s2);
		Spannable span=new SpannableStringBuilder(format);
		int a0=format.indexOf(s);
		int a1=a0+s.length();
		int a2=format.length();
		int a3=format.indexOf(s2);
		AbsoluteSizeSpan span1=new AbsoluteSizeSpan(45);
		AbsoluteSizeSpan span2=new AbsoluteSizeSpan(32);
		ForegroundColorSpan span3=new ForegroundColorSpan(0xffffde48);
		
		span.setSpan(span1,a0,a1,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		span.setSpan(span2,a1,a2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		span.setSpan(span3,a3,a2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		int b0=format.indexOf("*2");
		Bitmap unScale=BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_state_wrg_help);
		// With iconSize 160 (Q=80) the warning icon is 96 px and the lead icon 160 px.
		Bitmap adapted=ScaledImageSpan.scaleBitmap(unScale,(int)(this.iconSize*0.6f));
		ScaledImageSpan imgSpan=new ScaledImageSpan(adapted);
		span.setSpan(imgSpan,b0,b0+2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		int b2=format.indexOf("*1");
		Bitmap unScale2=BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_bat_use_help);
		Bitmap adapted2=ScaledImageSpan.scaleBitmap(unScale2,(int)(this.iconSize*1.0f));
		ScaledImageSpan imgSpan2=new ScaledImageSpan(adapted2);
		span.setSpan(imgSpan2,b2,b2+2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		this.batteryUseText.setText(span);

		// Same pattern for the car line, without a warning line, reusing the local variables.
		s=this.context.getString(R.string.wds_CarUseTms)+":";
		s1=this.context.getString(R.string.wds_BatteryHelpCarTip);
		format=String.format(Locale.ENGLISH,"*1 %s\n%s",s,s1);
		span=new SpannableStringBuilder(format);
		a0=format.indexOf(s);
		a1=a0+s.length();
		a2=format.length();
		span1=new AbsoluteSizeSpan(45);
		span2=new AbsoluteSizeSpan(32);
		
		span.setSpan(span1,a0,a1,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		span.setSpan(span2,a1,a2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		b2=format.indexOf("*1");
		unScale2=BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_bat_car_help);
		adapted2=ScaledImageSpan.scaleBitmap(unScale2,(int)(this.iconSize*1.0f));
		imgSpan2=new ScaledImageSpan(adapted2);
		span.setSpan(imgSpan2,b2,b2+2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		
		this.carUseText.setText(span);
	}
	
	/**
	 * Shows two icons joined by a literal "&": "*1" at index 0 gets img1 and "*2" at index 3 gets
	 * img2, each 2.5 units wide.
	 */
	public void setTwoIconText(final TextView tv,int img1,int img2){
		String source="*1&*2";
		Spannable spannable=new SpannableStringBuilder(source);
		int a1=source.indexOf("*1");
		int a2=source.indexOf("*2");
		Bitmap unScale=BitmapFactory.decodeResource(this.getResources(), img2);
		Bitmap adapted=ScaledImageSpan.scaleBitmap(unScale,(int)(this.unitSize*2.5f));
		ScaledImageSpan imgSpan=new ScaledImageSpan(adapted);
		spannable.setSpan(imgSpan,a2,a2+2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		unScale=BitmapFactory.decodeResource(this.getResources(), img1);
		adapted=ScaledImageSpan.scaleBitmap(unScale,(int)(this.unitSize*2.5f));
		imgSpan=new ScaledImageSpan(adapted);
		spannable.setSpan(imgSpan,a1,a1+2,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tv.setText(spannable);
	}

	// Replaces the markers "*1".."*N" in the text with the matching images.
	public void setTextWithIcons(final TextView tv,int txtRid,int...imgRid){
		String source=this.context.getString(txtRid);
		Spannable spannable=new SpannableStringBuilder(source);
		int index;
		// Runs from N down to 1. The post-decrement builds "*N" from the old i and then reads
		// imgRid[N-1], so with two images "*2" gets imgRid[1] and "*1" gets imgRid[0]. Each marker
		// must be in the string resource, because a missing one gives index -1, and
		// SpannableStringBuilder rejects that with an exception.
		for(int i=imgRid.length;i>0;){
			String pattern="*"+(i--);
			index=source.indexOf(pattern);
			Bitmap unScale=BitmapFactory.decodeResource(this.getResources(), imgRid[i]);
			Bitmap adapted=ScaledImageSpan.scaleBitmap(unScale,(int)(this.imgSize));
			ScaledImageSpan imgSpan=new ScaledImageSpan(adapted);
			spannable.setSpan(imgSpan,index,index+pattern.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		tv.setText(spannable);
	}
	
    /**
     * Stores the callback on the base class, clears the title and fills every page, then makes the
     * window visible. It does not change the selected tab.
     */
    public void populate(Callback cbk){
		super.callback=cbk;
		this.titleView.setText(null);

		this.setLabelWithIcon(this.watchTab, R.mipmap.it_time_icon,this.context.getString(R.string.wds_SetWatchtxt));
		this.setTwoIconText(this.batteryTab, R.mipmap.it_bat_icon,R.mipmap.it_car_icon);
		this.setLabelWithIcon(this.abcTab, R.mipmap.it_abc_icon,"ABC");
		
		this.startBtn.setText(this.context.getString(R.string.wds_WatchStartTxt));
		this.resetBtn.setText(this.context.getString(R.string.wds_WatchResetTxt));
		this.pauseBtn.setText(this.context.getString(R.string.wds_WatchPauseTxt));
		this.countBtn.setText(this.context.getString(R.string.wds_WatchRecordTxt));
		
		this.manualModelText.setText(R.string.wds_WatchHelpManualModel);
		this.semiModelText.setText(R.string.wds_WatchHelpSemiModel);
		this.fullyModelText.setText(R.string.wds_WatchHelpFullyModel);
		// The manual tip replaces "*1" and "*2" with the start and pause icons, and the semi-auto
		// tip replaces only "*1", so those string resources must contain these markers.
		this.setTextWithIcons(manualTipText, R.string.wds_WatchHelpManualTip,R.mipmap.watch_start,R.mipmap.watch_pause);
		this.setTextWithIcons(semiTipText, R.string.wds_WatchHelpSemiTip,R.mipmap.watch_pause);
		this.fullyTipText.setText(R.string.wds_WatchHelpFullyTip);
		this.mpaTipText.setText(R.string.wds_WatchHelpMpaTip);
		
		this.fillBatteryHelp();
		this.batteryTipText.setText(this.context.getString(R.string.wds_BatteryHelpTip));
		
		this.avcTmText.setText(this.context.getString(R.string.help_avcTM_txt));
		this.avcAvsText.setText(this.context.getString(R.string.help_avcAVS_txt));
		this.avcMxsText.setText(this.context.getString(R.string.help_avcMXS_txt));
		this.avcDstText.setText(this.context.getString(R.string.help_avcDST_txt));
		this.avcOdoText.setText(this.context.getString(R.string.help_avcODO_txt));

		this.setVisibility(View.VISIBLE);
	}
	
	@Override 
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// MATCH_PARENT and WRAP_CONTENT are negative, so the geometry is only computed for
		// explicit pixel sizes; in that case the base params are still applied.
		if(params.width<0||params.height<0) return;
			// Example with H=1000: the window is HH=800 tall and WW=1040 wide (ratio 1.3). The
			// unit is Q=80, the close button is h=112 wide, the tab width WWW is about 346.7 and
			// panelHeight is 640.
			int W=params.width,H=params.height;
			float twR=1.3f;
			float HH=H*0.8f,WW=HH*twR;
			float Q=HH*0.1f,h=Q*1.4f;
			float Q2=Q*2;
			float WWW=WW/3f;
			this.unitSize=Q;
			this.panelWidth=WW;
			this.panelHeight=HH-Q2;
			// Text sizes are in pixels, so they follow the layout. Tab text is 0.45*Q, 36 px
			// for Q=80.
			this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,Q*0.45f);
			this.watchTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,Q*0.45f);
			this.batteryTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,Q*0.45f);
			this.abcTab.setTextSize(TypedValue.COMPLEX_UNIT_PX,Q*0.45f);

			// Centers the container in the given area. The first two tabs are 2 px narrower than a
			// third of the width, which leaves thin gaps. The third tab is right-aligned with full
			// width.
			ViewFactory.setViewFrame((W-WW)/2f,(H-HH)/2, WW, HH,this.container);
			ViewFactory.setViewFrame(0,0, WWW-2f,Q, this.watchTab);
			ViewFactory.setViewFrame(WWW,0, WWW-2f,Q, this.batteryTab);
			ViewFactory.setViewFrame(WW-WWW,0, WWW,Q, this.abcTab);

			ViewFactory.setViewFrame(0,Q, WW,this.panelHeight,this.bodyLayer);
			ViewFactory.setViewFrame(0,0, WW,this.panelHeight, this.watchPanel);
			ViewFactory.setViewFrame(0,0, WW,this.panelHeight, this.batteryPanel);
			ViewFactory.setViewFrame(0,0, WW,this.panelHeight, this.avcPanel);

			// The bottom strip starts 1 px below the body's end (Q+panelHeight = HH-Q). The title
			// leaves one unit free on each side, and the close button is centered across the
			// window width.
			ViewFactory.setViewFrame(0,HH-Q+1, WW, Q, this.innerLayer);

			ViewFactory.setViewFrame(Q,0, WW-Q2, Q, this.titleView);
			ViewFactory.setViewFrame((WW-h)/2,0, h,Q,  this.closeButton);
			float qs=Q*0.5f;
			LxUtil.setRoundRectBackground(0xfff5f5f5, 0,0,qs,this.container);
			
			// Watch page layout
			int unitVGap=(int)(Q*0.25f);
			// The watch-page unit UW splits the panel height, after three gaps, into 15.5 parts.
			// With panelHeight 640 and gap 20, UW is about 37.4, a text row UH about 44.9, a tip
			// block Q1 about 93.5 and a label height Wx2 about 40.4.
			float UW=(this.panelHeight-unitVGap*3)/15.5f,UH=UW*1.2f,Q1=UW*2.5f,Wx2=UH*0.9f,Wx1;
			float UWh=1.4f*UW;
			float bW=UW*2.4f;
			float bW2=1.2f*bW,boundInset=UW*4.2f;
			float Wtxt=WW-unitVGap*4;
			float TxtW=Wtxt-boundInset;
			this.imgSize=UH*2.2f;
			
			// Centers the four buttons of width bW2 as one row. With WW 1040 and bW2 about 107.8,
			// the first starts at about 304.4, and each next one starts bW2 further right.
			float bX=(WW-bW2*4)/2;
			ViewFactory.setViewFrame(bX,unitVGap, bW2,bW, this.startBtn);
			bX+=bW2;
			ViewFactory.setViewFrame(bX,unitVGap, bW2,bW, this.resetBtn);
			bX+=bW2;
			ViewFactory.setViewFrame(bX,unitVGap, bW2,bW, this.pauseBtn);
			bX+=bW2;
			ViewFactory.setViewFrame(bX,unitVGap, bW2,bW, this.countBtn);
			
			// Each mode takes a label row of height UH and then a tip block of height Q1. With the
			// numbers above the first row starts near y=129.8, and the red note ends near y=597,
			// inside the 640 px panel.
			float belowH=bW+unitVGap;
			float d=unitVGap*2.0f,h1=unitVGap+belowH;
			float h2=h1+UH;
			// Centers the shorter label (height Wx2) vertically inside its row of height UH.
			float deltaHT=(UH-Wx2)/2f;
			ViewFactory.setViewFrame(d,h1+deltaHT, boundInset,Wx2, this.manualLabel);
			ViewFactory.setViewFrame(d+boundInset,h1, TxtW,UH, this.manualModelText);
			ViewFactory.setViewFrame(d,h2, Wtxt,Q1, this.manualTipText);
			h1=h2+Q1;
			ViewFactory.setViewFrame(d,h1+deltaHT, boundInset,Wx2, this.semiAutoLabel);
			ViewFactory.setViewFrame(d+boundInset,h1, TxtW,UH, this.semiModelText);
			h2=h1+UH;
			ViewFactory.setViewFrame(d,h2, Wtxt,Q1, this.semiTipText);
			h1=h2+Q1;
			ViewFactory.setViewFrame(d,h1+deltaHT, boundInset,Wx2, this.fullAutoLabel);
			ViewFactory.setViewFrame(d+boundInset,h1, TxtW,UH, this.fullyModelText);
			h2=h1+UH;
			ViewFactory.setViewFrame(d,h2, Wtxt,Q1, this.fullyTipText);
			ViewFactory.setViewFrame(d,h2+Q1, Wtxt,UWh, this.mpaTipText);

			// A radius of half the label height, applied to every label.
			qs=Wx2*0.5f;
			LxUtil.setRoundRectBackground(0xff626262, 0,0,qs,this.manualLabel);
			LxUtil.setRoundRectBackground(0xff626262, 0,0,qs,this.semiAutoLabel);
			LxUtil.setRoundRectBackground(0xff626262, 0,0,qs,this.fullAutoLabel);
			this.manualLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,Wx2*0.6f);
			this.manualModelText.setTextSize(TypedValue.COMPLEX_UNIT_PX,UH*0.55f);
			this.manualTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,UH*0.55f);
			this.semiAutoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,Wx2*0.6f);
			this.semiModelText.setTextSize(TypedValue.COMPLEX_UNIT_PX,UH*0.55f);
			this.semiTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,UH*0.55f);
			this.fullAutoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,Wx2*0.6f);
			this.fullyModelText.setTextSize(TypedValue.COMPLEX_UNIT_PX,UH*0.55f);
			this.fullyTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,UH*0.55f);
			this.mpaTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,Q*0.40f);
			int mtP=(int)(0.3f*UH);
			this.manualModelText.setPadding(mtP, 0,0,0);
			this.semiModelText.setPadding(mtP, 0,0,0);
			this.fullyModelText.setPadding(mtP, 0,0,0);
			
			qs= unitSize/2;
			int colorBg=0x80000000;
			// p1 fills only the last four entries, so the bottom strip gets corner values on one
			// edge, unlike the tabs.
			float[] p1={0,0,0,0,qs,qs,qs,qs};
			LxUtil.setRoundRectBackgroundCorners(colorBg, 0,0,p1, this.innerLayer);

			// Battery page layout
			unitVGap=(int)(Q*0.3f);
			// The battery page stacks three texts at 40%, 35% and 25% of the body height. With gap
			// 24 the body is 592 px, so the heights are about 236.8, 207.2 and 148. iconSize
			// becomes two units, 160 px for Q=80.
			float bodyH=this.panelHeight-unitVGap*2;
			float H3=0.40f*bodyH, H4=0.35f*bodyH;
			this.iconSize=Q2;
			this.batteryUseText.setTextSize(TypedValue.COMPLEX_UNIT_PX,Q*0.40f);
			this.carUseText.setTextSize(TypedValue.COMPLEX_UNIT_PX,Q*0.40f);
			this.batteryTipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,Q*0.40f);
			// Wx2 is reused here as the side margin (2.5 gaps, 60 px for Q=80) and Wx1 as the text
			// width between the margins.
			Wx2=unitVGap*2.5f;Wx1=WW-Wx2*2;
			ViewFactory.setViewFrame(Wx2,unitVGap, Wx1,H3, this.batteryUseText);
			h1=unitVGap+H3;
			ViewFactory.setViewFrame(Wx2,h1, Wx1,H4, this.carUseText);
			h1=h1+H4;
			ViewFactory.setViewFrame(Wx2,h1, Wx1,bodyH*0.25f, this.batteryTipText);
			
			// ABC page layout
			float deltaT=this.panelHeight/7f;
			this.avcTmText.setTextSize(TypedValue.COMPLEX_UNIT_PX,Q*0.5f);
			this.avcAvsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,Q*0.5f);
			this.avcMxsText.setTextSize(TypedValue.COMPLEX_UNIT_PX,Q*0.5f);
			this.avcDstText.setTextSize(TypedValue.COMPLEX_UNIT_PX,Q*0.5f);
			this.avcOdoText.setTextSize(TypedValue.COMPLEX_UNIT_PX,Q*0.5f);
			Wx2=deltaT*2.0f;Wx1=WW-Wx2*2;h1=deltaT;
			ViewFactory.setViewFrame(Wx2,h1, Wx1,deltaT, this.avcTmText);
			h1=h1+deltaT;
			// Each divider is 1 px high and placed at the top of the row below it; all four
			// dividers are hidden afterwards.
			ViewFactory.setViewFrame(Wx2,h1, Wx1,1, this.avcLine1);
			ViewFactory.setViewFrame(Wx2,h1, Wx1,deltaT, this.avcAvsText);
			h1=h1+deltaT;
			ViewFactory.setViewFrame(Wx2,h1, Wx1,1, this.avcLine2);
			ViewFactory.setViewFrame(Wx2,h1, Wx1,deltaT, this.avcMxsText);
			h1=h1+deltaT;
			ViewFactory.setViewFrame(Wx2,h1, Wx1,1, this.avcLine3);
			ViewFactory.setViewFrame(Wx2,h1, Wx1,deltaT, this.avcDstText);
			h1=h1+deltaT;
			ViewFactory.setViewFrame(Wx2,h1, Wx1,1, this.avcLine4);
			ViewFactory.setViewFrame(Wx2,h1, Wx1,deltaT, this.avcOdoText);
			this.avcLine1.setVisibility(View.GONE);
			this.avcLine2.setVisibility(View.GONE);
			this.avcLine3.setVisibility(View.GONE);
			this.avcLine4.setVisibility(View.GONE);

			this.setHelpType(0);
	}


}
