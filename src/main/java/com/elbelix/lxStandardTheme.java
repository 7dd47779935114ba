/*
 * Builds and drives a dashboard screen in code: a speed readout made of digit images, a throttle
 * needle with a clip dial, a turn dial, a max-speed row, a timing view, a map panel with a
 * map-type popup, and two rows of function buttons. initView creates the view tree once, and
 * setLayoutParams then places the children in absolute frames scaled from the given height.
 * pushInfo, setSpeed and setThro feed in live values, and several of these read
 * lxTheme.sharedInfo. Clicks reach one of three listeners, which toggle panels locally or forward
 * a ThemeEvent through listener.onEvent or dispatchEvent. A NeedleThread started by resumeAnim
 * moves the needle angle toward the throttle field step by step and posts each rotation to the
 * needle view.
 */
package com.elbelix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbeRel.lxMjxCarPro;
import com.almeDor.lxClipImgView;
import com.almeDor.lxImg;
import com.almeDor.lxTSwitchView;
import com.mjx.hyper4wd.R;
import com.velneRia.lxTextImg;
import com.velneRia.lxTimeView;
import com.velneRia.lxTurnView;
import com.zenvirex.lxSetUpWds;

import java.util.Locale;

import unnamed.LxUtil;
import unnamed.Logger;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.PrefsUtil;
import unnamed.ScaledImageSpan;
import unnamed.ViewFactory;

/**
 * Besides the lxTheme contract, it receives switch-view clicks (ignored), timer events from its
 * lxTimeView, and selections from its two lxTextImg buttons.
 */
public class		lxStandardTheme	extends lxTheme implements	com.almeDor.lxTSwitchView.ClickListener,
																com.velneRia.lxTimeView.TimeViewListener,
																com.velneRia.lxTextImg.OnSelectListener
{
	private final static String TAG			= "lxStandardTheme";
	private final static String MAP_TYPE_KEY= "eMapTypeKey";
	/**
	 * Preference key read in initView to pick the first map data event, with 0 as the default.
	 */
	private final static String MAP_DATA_KEY= "eMapDataKey";
	/**
	 * The needle rotation is MIN_ANGLE + angle * (ZERO_ANGLE - MIN_ANGLE), so angle 0 gives -210
	 * degrees, 0.5 gives -105, and 1 gives 0.
	 */
	private final static float MIN_ANGLE	= -210f;
	private final static float ZERO_ANGLE	= 0f;

	private ViewGroup		rootLayout	= null;
	private ImageView		bgImage		= null;
	private ViewGroup		dialLayout	= null;
	private ImageView		dialBg		= null;
		/**
		 * Receives the same 0..1 angle as the needle through setAgPercent, called from
		 * NeedleThread.
		 */
		private lxClipImgView clipDial	= null;
	private ImageView		dialBg2		= null;
	private ImageView		needle		= null;
	private ImageView		batteryIcon	= null;//battery level icon
	/**
	 * setSpeed picks these digit images from mipmaps named nb_0 to nb_9, or nb_n when there is no
	 * GPS.
	 */
	private ImageView		spOnes		= null;//speed number
	private ImageView		spTens		= null;
	private TextView		speedText	= null;

	private ViewGroup		maxSpLayout	= null;
	private ImageView		maxSpIcon	= null;
	private TextView		maxSpText	= null;
	private lxImg			rstBtn		= null;
	private ImageView		maxSpOnes	= null;//speed number
	private ImageView		maxSpTens	= null;
	private lxTurnView		turnDial	= null;

	private ViewGroup		menuPanel	= null;
	private ViewGroup		mapView		= null;
	private ViewGroup		panelBg		= null;
	private ImageView		topLine		= null;
	private lxImg			mapTypeBtn	= null;
	private lxImg			pathBtn		= null;//hidden
	private lxImg			centerBtn	= null;
	private lxImg			recBtn		= null;
	private lxTimeView		timeView	= null;

	private lxImg			mapSwitchBtn= null;
	private lxImg			bleBtn		= null;
	private lxTextImg		gpsBtn		= null;
	private lxImg			lightBtn	= null;
	private lxImg			timingBtn	= null;
	private lxTextImg		battaryBtn	= null;
	private	lxImg			rcBtn		= null;
	private lxImg			setupBtn	= null;
	private	lxImg			myctBtn		= null;

	private lxImg			errorBtn	= null;

	private ViewGroup		mtypePanel	= null;	//map type panel
	private ViewGroup		mpopView	= null;
	private ViewGroup		mtypeView	= null;
	private TextView		mtypeText	= null;
	private TextView		mapType1	= null;
	private TextView		mapType2	= null;
	private ViewGroup		separator	= null;

	/**
	 * Status chip under the top button row, shown by onButtonEvent and sized by updateStatusText.
	 */
	private TextView		statusText	= null;

	/**
	 * The context passed to initView; updateStatusText reads label strings through it.
	 */
	private Context			context2	= null;

	/**
	 * setThro writes it, clamped to 0..1, and NeedleThread reads it as the target angle.
	 */
	private float			throttle	= 0f;//0-1

	private final Handler	 handler	= new Handler();
	/**
	 * Holds only the thread from the last startAnim; stopAnim sets it back to null.
	 */
	private NeedleThread	 needleThread	= null;
	/**
	 * A layout length (tpH / 2) set in setLayoutParams and used as the corner radius in
	 * setMapType. It stays 0 until the first layout with non-negative width and height.
	 */
	private float			 cornerRadius	= 0f;
	/**
	 * Eases the needle toward throttle at most once per 10 ms, by angleStep (0.02) per tick, so a
	 * full sweep from 0 to 1 takes at least 50 ticks, about half a second.
	 */
	public class NeedleThread extends Thread
	{
		/**
		 * Set by stopAnim; the loop checks it once per pass.
		 */
		public  boolean stopRequested	= false;
		private long	lastTickMs		= 0;
		private	float	angle			= 0f;
		private	float	angleStep		= 0.02f;

		private NeedleThread() {}

		@Override
		public void run()
		{
			while (!stopRequested)
			{
				try
				{
					// The short sleep keeps the loop from spinning, and the interrupt from
					// stopAnim throws here, so the catch ends the loop.
					Thread.sleep(2);	// minimal yield
				}
				catch (Exception ex)
				{
					break;
				}

				long currentMs = System.currentTimeMillis();
				// Ticks are spaced by wall-clock time, so the step rate does not depend on how
				// often the sleep returns.
				if (currentMs - lastTickMs < 10) continue;
				lastTickMs = currentMs;

				// needUpd is taken before the step, so the final snap to throttle still gets
				// posted; the tick after that posts nothing.
				boolean needUpd = Math.abs(angle - throttle) > 0.001f;

				// Example: angle 0.50 and throttle 0.53 differ by 0.03 > 0.02, so angle becomes
				// 0.52; on the next tick they differ by 0.01, so angle snaps to 0.53.
				if (Math.abs(angle - throttle) > angleStep)
				{
					if		(angle < throttle)	angle += angleStep;
					else if	(angle > throttle)	angle -= angleStep;
				}
				else angle = throttle;

				if (needUpd)
				{
					// setRotation runs on the UI thread through the view's post, and the Runnable
					// reads angle when it runs, not when it is posted.
					needle.post(new Runnable()
					{
						@Override public void run()
						{ needle.setRotation(MIN_ANGLE + angle*(ZERO_ANGLE- MIN_ANGLE)); }
					});
					clipDial.setAgPercent(angle);
				}
			}
		}
	}

	/**
	 * Shared by the map buttons, the popup parts, the max-speed row and both background layouts.
	 * Branches that do nothing (pathBtn, mpopView, maxSpLayout) still take the click, so a tap on
	 * the popup body does not reach mtypePanel and close it.
	 */
	private final View.OnClickListener	mapClickListener
							= new View.OnClickListener()
	{
		@Override
		public void		onClick(View v)
		{
			if	(v == mapSwitchBtn)
			{
				// Selection flips here: if the switch was off, the map panel opens, the switch
				// becomes selected, and the listener is asked to redefine the map and told the
				// state changed.
				setMapPanelShown(!mapSwitchBtn.getSel());
				if (mapSwitchBtn.getSel())
				{
					if (listener != null)
					{
						listener.onEvent(lxStandardTheme.this, false, ThemeEvent.eMapReDef);
						listener.onStateChanged(lxStandardTheme.this);
					}
				}
			}
			else if	(v == mapTypeBtn)
			{
				setMapTypePanelShown(!mapTypeBtn.getSel());
			}
			else if	(v == pathBtn);
			else if (v == centerBtn)
			{
				if (listener != null)	listener.onEvent(lxStandardTheme.this, false, ThemeEvent.eMapReDef);
			}
			else if (v == recBtn)
			{
				boolean	rec = recBtn.getSel();
				// rec is the button state before the click. The listener returns the state
				// recording should be in, and with no listener this counts as false.
				boolean	end = listener != null ? listener.onEvent(lxStandardTheme.this, rec, ThemeEvent.eMapRecod) : false;

				// The UI changes only when the result differs from the old state. While recording,
				// the timing button is disabled, forced on, and its panel is shown.
				if (rec != end)
				{
					recBtn.setSel(end);
					timingBtn.setEnable(!end);
					timeView.setRecState(end);
					if (end)
					{
						timingBtn.setSel(true);
						timeView.setPanelVisible(true);
					}
				}
			}
			else if (v == mpopView);
			else if (v == mtypePanel)	setMapTypePanelShown(false);
			else if (v == maxSpLayout);
			else if (v == rstBtn)		resetMaxSpeed();
			else if	(v == mapType1)		setMapType(0);
			else if	(v == mapType2)		setMapType(1);
		}
	};

	/**
	 * Forwards a tap on the status chip, with the event last given to onButtonEvent.
	 */
	private final View.OnClickListener	statusClicklistener
											= new View.OnClickListener()
	{
		@Override public void onClick(View v)
		{
			if (v == statusText)	dispatchEvent(true, btnEvent);
		}
	};

	/**
	 * Serves the function buttons whose data holds a ThemeEvent; any other view is ignored.
	 */
	private final View.OnClickListener	funcClickListener
											= new View.OnClickListener()
	{
		@Override public void onClick(View v)
		{
			if (!(v instanceof lxImg))	return;
			lxImg img = (lxImg) v;

			if (!(img.data instanceof ThemeEvent))	return;

			// The timing button has three outcomes. When off, it turns on and shows the panel.
			// When on with zero duration, it turns off and hides the panel. When on with a nonzero
			// duration, it stops the timer and reports eTimColse while staying selected.
			if (v == timingBtn)
			{
				if (timingBtn.getSel())
				{
					if (timeView.getTimeDurTms() == 0)
					{
						timingBtn.setSel(false);
						timeView.setPanelVisible(false);
					}
					else
					{
						timeView.setRunning(false);
						if (listener != null)
						listener.onEvent(lxStandardTheme.this, false, ThemeEvent.eTimColse);
					}
				}
				else
				{
					timingBtn.setSel(true);
					timeView.setPanelVisible(true);
				}
				return;
			}

			// Every other function button passes its current selection to dispatchEvent and takes
			// the state it returns.
			img.setSel(dispatchEvent(img.getSel(), (ThemeEvent)img.data));
		}
	};

	/**
	 * Builds an lxTextImg that reports selections to onSelected. The gps button gets two images
	 * and later states 0 and 1; the battery button gets three images and states 0 to 2.
	 */
	private lxTextImg	createTextImg(Context context, ViewGroup parent, String tex, int nrmCol, int selCol, int...img)
	{
		lxTextImg btn = new lxTextImg(context);
		btn.setContent(tex, nrmCol, selCol, img);
		btn.clickEnabled= true;
		btn.listener	= this;

		if (parent != null)	parent.addView(btn);
		return btn;
	}

	/**
	 * Status chip state, written by onButtonEvent and setLayoutParams. btnSize stays 0 until the
	 * first layout, and until then updateStatusText does nothing.
	 */
	private	ThemeEvent		btnEvent	= ThemeEvent.eBtnEvNil;
	private	int				stsImagRes	= 0;
	private	int				sttsTexRes	= 0;
	private	float			btnSize		= 0f;

	/**
	 * The gps and battery selections go through dispatchEvent with false, and the result is not
	 * stored on the button.
	 */
	@Override public void			onSelected(lxTextImg v)
	{
		if (v == gpsBtn)		dispatchEvent(false, ThemeEvent.eBtnEvGps);
		else
		if (v == battaryBtn)	dispatchEvent(false, ThemeEvent.eBtnEvBat);
	}

	/**
	 * Every constructor ends in initView, so all child views exist before any setter or layout
	 * call.
	 */
	public lxStandardTheme(@NonNull Context context)
	{
		super(context);
		initView(context);
	}
	public lxStandardTheme(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}
	public lxStandardTheme(@NonNull Context context, @Nullable AttributeSet attrs
									, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	@Override public void		onAction(lxTSwitchView tb, int action) {}

	/**
	 * Only Reset and AvgSpErr from the timing view are forwarded; other events are dropped.
	 */
	@Override
	public void		onStateChanged(lxTimeView v, lxTimeView.TimeEvent ev)
	{
		switch (ev)
		{
		case Reset:
			if (listener != null)
			listener.onEvent(this, false, ThemeEvent.eTimReset);
			break;
		case AvgSpErr:
			if (listener != null)
			listener.onEvent(this, false, ThemeEvent.eAvgSpErr);
			break;
		default:break;
		}
	}

	@Override public boolean	isTimingVisible()			{ return timeView.isTimingVisible(); }
	/**
	 * Redraws the speed, max speed and timer data from the shared TripState, then asks the timer
	 * to refresh itself.
	 */
	@Override public void		refreshView()
	{
		pushInfo(lxTheme.sharedInfo);
		timeView.requestRefresh();
	}
	/**
	 * Resets the timer, deselects the timing button and hides its panel. resetView only resets the
	 * timer.
	 */
	@Override public void		stopTimer()
	{
		resetView();
		timingBtn.setSel(false);
		timeView.setPanelVisible(false);
	}

	@Override public ViewGroup	getMapView()				{ return mapView; }
	@Override public boolean	getRecState()				{ return recBtn.getSel(); }

	@Override public double		getTimeAvgSp()				{ return timeView.getAvgSp(); }
	@Override public double		getTimeMaxDist()			{ return timeView.getMaxDst(); }
	@Override public double		getTimeMaxSp()				{ return timeView.getMaxSp( ); }
	@Override public boolean	getTimeOnOff()				{ return timeView.getTimeOnOff(); }
	@Override public long		getTimePtsTms()				{ return timeView.getPtsTms( ); }
	@Override public double		getTimeTolDist()			{ return timeView.getTolDst( ); }

	@Override
	public void		resetTimeInfo(boolean bcnet)
	{
		// After the base reset, the bluetooth button key follows bcnet.
		super.resetTimeInfo(bcnet);
		setBleState(bcnet);
	}

	/**
	 * The needle animation stops while the screen is paused. resumeAnim restarts it.
	 */
	@Override public void		pauseAnim()
	{
		stopAnim();
	}

	@Override public void		resumeAnim()
	{
		startAnim();
	}

	/**
	 * Restores the default look: gps state 1 at full opacity, light and remote buttons selected,
	 * battery state 2.
	 */
	@Override public void		resetStatusButtons()
	{
		gpsBtn.setState(1);
		gpsBtn.setAlpha(1f);
		lightBtn.setSel(true);
		battaryBtn.setState(2);
		rcBtn.setSel(true);
	}
	/**
	 * Clears the max speed in the shared TripState and redraws every field from it, so the change
	 * shows at once.
	 */
	@Override public void		resetMaxSpeed()
	{
		TripState info = lxTheme.sharedInfo;
		info.resetMaxSpeed();
		pushInfo(info);
	}
	@Override public void		resetView()
	{
		timeView.resetTimer();
	}

	/**
	 * Stores the event and resources for the status chip; eBtnEvNil hides the chip.
	 */
	@Override
	public void		onButtonEvent(int imgRes, int sttsRes, ThemeEvent btnev)
	{
		btnEvent	= btnev;
		stsImagRes	= imgRes;
		sttsTexRes	= sttsRes;
		updateStatusText();
		statusText.setVisibility(btnev == ThemeEvent.eBtnEvNil ? View.GONE : View.VISIBLE);
	}

	/**
	 * Draws the two halves of the type toggle as one pill. v1 puts the radius in its first two and
	 * last two slots and v2 in its middle four, so the halves round opposite sides. The selected
	 * half gets the lighter 0xff646464 fill.
	 */
	public void		setMapType(int type)
	{
		float	minRadius = cornerRadius;
		float[] v1	= {minRadius,minRadius,0,0,0,0,minRadius,minRadius};
		float[] v2	= {0,0,minRadius,minRadius,minRadius,minRadius,0,0};
		LxUtil.setRoundRectBackgroundCorners(
				type == 0 ? 0xff646464 : 0xff282828, 0,
				0, v1, mapType1);
		LxUtil.setRoundRectBackgroundCorners(
				type == 1 ? 0xff646464 : 0xff282828, 0,
				0, v2, mapType2);

		// Any value other than 1 or 2 maps to eMapType0.
		ThemeEvent k = ThemeEvent.eMapType0;
		     if (type == 1)	k = ThemeEvent.eMapType1;
		else if (type == 2)	k = ThemeEvent.eMapType2;

		if (listener != null)	listener.onEvent(this, true, k);
	}
	/**
	 * Each call sets one blink phase: true gives alpha 1, false gives 0.2.
	 */
	@Override public void		setRcBlink(boolean btwink)
	{
		rcBtn.setAlpha(btwink ? 1f : 0.2f);
	}
	@Override public void		setBleBlink(boolean btwink)
	{
		bleBtn.setAlpha(btwink ? 1f : 0.2f);
	}
	@Override public void		setGpsState(boolean hasgps,int gpsNber,boolean btwink)
	{
		// The image state is 1 with gps and 0 without; the alpha follows btwink.
		gpsBtn.setState(hasgps ? 1 : 0);
		gpsBtn.setAlpha(btwink ? 1f : 0.2f);
	}
	/**
	 * The value is used as a level. The dial icon is battery0_<lvl> clamped to 0..8, with
	 * battery0_0 when no such mipmap is found. The button state is 0 for values up to 2, 1 for 3
	 * to 4, and 2 above. For example, 5 gives battery0_5 and state 2, 12 gives battery0_8 and
	 * state 2, and -1 gives battery0_0 and state 2.
	 */
	@Override public void		setBattery(int percent)
	{
		int lvl	= percent < 0 ? 0 : (percent > 8 ? 8 : percent);
		int	res	= ViewFactory.getMipmapId(context, "battery0_" + lvl);
		batteryIcon.setImageResource(res == 0 ? R.mipmap.battery0_0 : res) ;

		if (percent == -1)			battaryBtn.setState(2);
		else
		{
			int	level = percent <= 2 ? 0 : (percent <= 4 ? 1 : 2);
			battaryBtn.setState(level);
		}
	}
	public void		setBleState(boolean sel)
	{
		bleBtn.key = sel ? 1 : 0;
	}
	@Override public void		setLamOnOff(boolean onoff)
	{
		lightBtn.setSel(onoff);
	}

	/**
	 * Places the children in absolute frames. Sizes scale from h, and widths mostly derive from
	 * heights, while w only centers or right-aligns items. Negative sizes (match_parent or
	 * wrap_content) skip the layout.
	 */
	@Override
	public void		setLayoutParams(ViewGroup.LayoutParams ps)
	{
		super.setLayoutParams(ps);

		float	w = ps.width, h = ps.height;
		if (w < 0 || h < 0)	return;

		// For h = 1080: btH = 105, btW = 136.5 and idn = 31.5, so the left buttons sit at x 31.5,
		// 168, 304.5 and 441.
		float	btH = h * 0.097222224f;
		float	btW = btH * 1.3f;
		// dlH is about 3.15 h (3400 for h = 1080), and the dial images are centered at (w - dlH) /
		// 2, which is negative whenever w is below dlH.
		float	dlH = h * 3.148148f;
		float	prH = h * 0.029213483f;	//needle
		float	prW = prH * 23.076923f;
		float	bvH = h * 0.13703704f;	//battery v
		float	bvW = bvH * 3.2785714f;
		float	bvT	= h * 0.75555557f;	//battery y
		float	snw = h * 0.25f;		//speed number height
		float	snt = h * 0.3962963f + h * 0.011235955f;	//speed number y
		float	idn = btH * 0.3f;		//button spacing
		float	unH = snw * 0.3037037f;	//speed unit height
		float	tdH = h * 0.074074075f;	//turn dial
		float	tdT = h * 0.90092593f;
		float	bpH	= h * 0.07685185f;	//max speed row
		float	bsW	= tdH * 7.9375f;
		float	npW	= bpH * 1.0843374f;	//max speed icon width
		float	nbW = snw * 0.6880734f;	//speed number width
		float	nnS	= bpH * 0.57831323f;
		// The max-speed row is centered. The digits sit left of its midpoint, and the icon, unit
		// text and reset button sit right of it.
		float	msW = (npW + bpH) * 2f;
		float	msT = h * 0.20185184f;
		float	nnH	= bpH * 0.24096386f;
		float	gpW	= bpH * 0.5f;		//max speed unit height

		Logger.logf(TAG,
			"setLayoutParams: %.1f %.1f  btnH:%.1f-%.1f dialH:%.1f-%.1f idn:%.1f",
			w, h, btH, btW, h, dlH, idn);

		ViewFactory.setViewFrame(0,     0, w, h, rootLayout);
		ViewFactory.setViewFrame(0,     0, w, h, dialLayout);
		ViewFactory.setViewFrame(0,     0, w, h, menuPanel);
		ViewFactory.setViewFrame(0,     0, w, h, bgImage);
		ViewFactory.setViewFrame(0,     0, w, h, timeView);

		ViewFactory.setViewFrame((w - dlH) / 2, 0, dlH, h, dialBg);
		ViewFactory.setViewFrame((w - dlH) / 2, 0, dlH, h, clipDial);
		ViewFactory.setViewFrame((w - dlH) / 2, 0, dlH, h, dialBg2);

		ViewFactory.setViewFrame((w - bvW) / 2, bvT,	    bvW, bvH, batteryIcon);
		ViewFactory.setViewFrame((w - prW) / 2, (h - prH)/2,prW, prH, needle);

		// The tens digit ends and the ones digit starts at the horizontal center. The unit text
		// follows the ones digit, with its top unH*0.8 above the digits' bottom.
		ViewFactory.setViewFrame(w / 2,		      snt,          nbW, snw, spOnes);
		ViewFactory.setViewFrame(w / 2 - nbW    , snt,          nbW, snw, spTens);
		ViewFactory.setViewFrame(w / 2 + nbW    ,(snt + snw - unH*0.8f),
																  nbW, unH, speedText);
		ViewFactory.setViewFrame((w - msW) / 2, msT, msW, bpH, maxSpLayout);
		ViewFactory.setViewFrame(msW / 2, 0,           npW,  bpH, maxSpIcon);
		ViewFactory.setViewFrame(msW / 2, bpH - gpW,   npW,  gpW,  maxSpText);
		ViewFactory.setViewFrame(msW / 2 + npW, 0,     bpH, bpH, rstBtn);
		ViewFactory.setViewFrame(msW / 2 - nnS,	       0,    nnS, bpH, maxSpOnes);
		ViewFactory.setViewFrame(msW / 2 - nnS*2,      0,    nnS, bpH, maxSpTens);

		rstBtn.setPadding((int)nnH, (int)nnH, (int)nnH, (int)nnH);
		maxSpText.setTextSize(TypedValue.COMPLEX_UNIT_PX, gpW*0.77f);

		ViewFactory.setViewFrame((w - bsW) / 2, tdT, bsW, tdH, turnDial);

		// The popup geometry comes from mpH. For h = 1080: mpH ≈ 457.2, tpW ≈ 685.8, tpH ≈ 91.4,
		// so cornerRadius ≈ 45.7.
		float	mpT = h * 0.10185185f;
		float	mpH = h * 0.4233302f;
		float	tpW = mpH * 1.5f;
		float	tpH = mpH / 5f;
		float	tpI = tpH * 0.20f;
		float	ttH = tpH * 0.75f;
		float	txW = tpW - tpI*2f;
		float	txW2= (tpW - tpI*2f) / 2f;
		float	tvH = tpH * 2.5f;

		// Must be set before the setMapType call below, which reads it.
		cornerRadius		= tpH / 2f;

		ViewFactory.setViewFrame(0, mpT,             w, h - mpT, mapView);
		ViewFactory.setViewFrame(0, 0,               w, mpT, panelBg);
		ViewFactory.setViewFrame(0, mpT,             w, btH*0.06f, topLine);
		ViewFactory.setViewFrame(btW, mpT + idn,
												 btW, btH, mapTypeBtn);
		ViewFactory.setViewFrame(btW*2 + idn, mpT + idn,
														btW, btH, pathBtn);
		ViewFactory.setViewFrame(btW + idn*2f, h - btH - idn,
												 btW, btH, recBtn);
		ViewFactory.setViewFrame(btW*2 + idn*3f, h - btH - idn,
												 btW, btH, centerBtn);

		ViewFactory.setViewFrame(0, 0,               w, h,  mtypePanel);
		ViewFactory.setViewFrame(btW/2, mpT + btH + idn*2f,
												 tpW, tvH, mpopView);
		ViewFactory.setViewFrame(0, 0,               tpW, tvH, mtypeView);
		ViewFactory.setViewFrame(tpI,   0,           txW, ttH, mtypeText);
		// The two type choices each take half the inner width (txW2), and the 1 px separator sits
		// at mapType2's left edge.
		ViewFactory.setViewFrame(tpI,   ttH*1.5f,    txW2,tpH , mapType1);
		ViewFactory.setViewFrame(tpI+txW2, ttH*1.5f, 1,   tpH,  separator);
		ViewFactory.setViewFrame(tpI+txW2, ttH*1.5f, txW2,tpH , mapType2);

		LxUtil.setRoundRectBackground(0xff000000, 0, 0, ttH*0.5f, mtypeView);
		speedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, unH*0.55f);
		mtypeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ttH*0.45f);
		mapType1 .setTextSize(TypedValue.COMPLEX_UNIT_PX, tpH*0.40f);
		mapType2 .setTextSize(TypedValue.COMPLEX_UNIT_PX, tpH*0.40f);

		// Reapplies the corner radii for the new size. It also sends eMapType0 to the listener, so
		// every layout resets the map type to 0.
		setMapType(0);

		ViewFactory.setViewFrame(idn,          0, btW, btH, bleBtn);
		ViewFactory.setViewFrame(idn + btW,    0, btW, btH, gpsBtn);
		ViewFactory.setViewFrame(idn + btW*2f, 0, btW, btH, lightBtn);
		ViewFactory.setViewFrame(idn + btW*3f, 0, btW, btH, timingBtn);

		// The right group is four buttons anchored to the right edge. For w = 1920 and h = 1080,
		// rgX = 1920 - 31.5 - 546 = 1342.5.
		float	rgX = w - idn - btW*4f;
		ViewFactory.setViewFrame(rgX,          0, btW, btH, battaryBtn);
		ViewFactory.setViewFrame(rgX + btW,    0, btW, btH, rcBtn);
		ViewFactory.setViewFrame(rgX + btW*2f, 0, btW, btH, setupBtn);
		ViewFactory.setViewFrame(rgX + btW*3f, 0, btW, btH, myctBtn);

		ViewFactory.setViewFrame(idn, h - btH - idn, btW, btH, mapSwitchBtn);
		ViewFactory.setViewFrame(w - btW - idn, h - btH, btW, btH, errorBtn);

		// Setting btnSize marks that a layout has happened, so updateStatusText can size the chip.
		btnSize	= btH;
		updateStatusText();
	}

	/**
	 * Sizes and fills the status chip from the last onButtonEvent values. Its height is 0.6 of a
	 * button and its width is the label width plus 1.6 heights. For btnSize 105, the height is 63
	 * and the text size is 25.2.
	 */
	private void	updateStatusText()
	{
		if (btnSize <= 0)	return;

		float	height = btnSize * 0.6f;
		float	txtSiz = height * 0.4f;
		// The label gets a leading space, or nothing when sttsTexRes is 0.
		String	scale = sttsTexRes == 0
						? ""
						: String.format(Locale.ENGLISH, " %s", context2.getString(sttsTexRes));
		statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSiz);
		float	width = LxUtil.measureTextWidthOf(statusText, scale)
						+ height * 1.6f;

		ViewFactory.setViewFrame(height, btnSize + height, width, height, statusText);
		LxUtil.setRoundRectBackground(0xcc000000, 2, 0x66ffffff, height*0.17f, statusText);

		// "*1" is the placeholder that the status icon replaces
		String	f = "*1" + scale;
		Spannable span = new SpannableStringBuilder(f);
		int		pos = f.indexOf("*1");
		// With an icon, the two placeholder characters become the scaled bitmap and the label
		// after them is underlined. Without one, the chip shows plain text or is cleared.
		if (stsImagRes != 0)
		{
			Bitmap	img = BitmapFactory.decodeResource(getResources(), stsImagRes);
			img = ScaledImageSpan.scaleBitmap(img, (int)btnSize);
			span.setSpan(new ScaledImageSpan(img),
						  pos, pos+2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			span.setSpan(new UnderlineSpan(), pos+2, f.length(), 0);
			statusText.setText(span);
		}
		else statusText.setText(
				sttsTexRes == 0 ? null : context2.getString(sttsTexRes));
	}

 	/**
 	 * Creates the view tree in z order: background, then the hidden map panel, then the dial
 	 * layer, all inside rootLayout. The timer, buttons and map-type popup are then added to this
 	 * view, so they draw above both layers. The last steps set the start state and announce the
 	 * saved map data.
 	 */
 	private void	initView(@NonNull Context ctx)
	{
		context2		= ctx;
		rootLayout		= ViewFactory.createFrameLayout		(context, this, 0x00000000);
		bgImage			= ViewFactory.createFittedImageView	(context, rootLayout, R.mipmap.bgimg, false);
		menuPanel		= ViewFactory.createFrameLayout		(context, rootLayout, 0x00000000);
		menuPanel.setOnClickListener(mapClickListener);

		dialLayout		= ViewFactory.createFrameLayout		(context, rootLayout, 0x00000000);
		dialLayout.setOnClickListener(mapClickListener);
		// The dial shows first; the map panel stays hidden until the map switch is selected.
		menuPanel.setVisibility(View.GONE);

		mapView			= ViewFactory.createFrameLayout		(context, menuPanel, 0xffff6666);
		panelBg			= ViewFactory.createFrameLayout		(context, menuPanel, 0x00000000);
		topLine			= ViewFactory.createFittedImageView	(context, menuPanel, R.mipmap.topline, false);
		topLine.setBackgroundColor(0xffffffff);
		mapTypeBtn		= ViewFactory.createImg(context, menuPanel, false, R.mipmap.btn_mapty_nor, R.mipmap.btn_mapty_sel, mapClickListener);
		pathBtn			= ViewFactory.createImg(context, menuPanel, false, R.mipmap.btn_path_nor, R.mipmap.btn_path_sel, mapClickListener);
		pathBtn.setVisibility(View.GONE);
		centerBtn		= ViewFactory.createImg(context, menuPanel, false, R.mipmap.map_center_nor, R.mipmap.map_center_sel, mapClickListener);
		recBtn			= ViewFactory.createImg(context, menuPanel, false, R.mipmap.rec_start, R.mipmap.rec_stop, mapClickListener);

		centerBtn.setOnLongClickListener(
			new View.OnLongClickListener()
			{
				@Override public boolean onLongClick(View v)
				{
					if (listener != null)	listener.onEvent(lxStandardTheme.this, false, ThemeEvent.eMapReCar);
					return true;
				}
			});

		dialBg			= ViewFactory.createFittedImageView	(context, dialLayout, R.mipmap.dial_bg_0, true);
		clipDial		= new lxClipImgView					(context); dialLayout.addView(clipDial);
		clipDial.loadImage(R.mipmap.dial_bg_1, 90.0f, 60.5f, 370f);
		dialBg2			= ViewFactory.createFittedImageView	(context, dialLayout, R.mipmap.dial_bg_2, true);
		needle			= ViewFactory.createFittedImageView	(context, dialLayout, R.mipmap.dial_point, false);
		needle.setVisibility(View.GONE);
		batteryIcon		= ViewFactory.createFittedImageView	(context, dialLayout, R.mipmap.battery0_0, false);
		spOnes			= ViewFactory.createFittedImageView	(context, dialLayout, R.mipmap.nb_0, false);
		spTens			= ViewFactory.createFittedImageView	(context, dialLayout, R.mipmap.nb_0, false);
		speedText		= ViewFactory.createColorTextView	(context, dialLayout, "km/h", 0xffffffff, 0xffffffff, null);

		maxSpLayout		= ViewFactory.createFrameLayout		(context, dialLayout, 0x00000000);
		maxSpLayout.setOnClickListener(mapClickListener);
		maxSpIcon		= ViewFactory.createFittedImageView	(context, maxSpLayout, R.mipmap.maxspeed_icon, false);
		maxSpText		= ViewFactory.createColorTextView	(context, maxSpLayout, "km/h", 0xffffffff, 1, null);

		rstBtn		= ViewFactory.createImg	(context, maxSpLayout, false, R.mipmap.maxspeedreset_nor, R.mipmap.maxspeedreset_sel, mapClickListener);
		maxSpOnes		= ViewFactory.createFittedImageView	(context, maxSpLayout, R.mipmap.nb_0, false);
		maxSpTens		= ViewFactory.createFittedImageView	(context, maxSpLayout, R.mipmap.nb_0, false);

		turnDial		= new lxTurnView					(context);
		dialLayout.addView(turnDial);

		// timeView is a direct child of this view above rootLayout, and its events come back to
		// onStateChanged.
		timeView		= new lxTimeView(context);
		addView(timeView);
		timeView.listener = this;

		mapSwitchBtn	= ViewFactory.createImg(context, this, false, R.mipmap.swbtn_map_icon, R.mipmap.swbtn_ds_icon, mapClickListener);
		bleBtn			= ViewFactory.createImg(context, this, false, R.mipmap.btn_ble_nor, R.mipmap.btn_ble_nor1, funcClickListener);
		bleBtn.data = ThemeEvent.eBtnEvBle;

		// gpsBtn and battaryBtn are lxTextImg rather than lxImg, so they report through
		// onSelected, not funcClickListener.
		gpsBtn			= createTextImg(context, this, null, 0xffffffff, 0xffffffff, R.mipmap.btn_gps_nor, R.mipmap.btn_gps_per);
		lightBtn		= ViewFactory.createClickableImg(context, this, false, R.mipmap.btn_light_nor, R.mipmap.btn_light_sel, false, funcClickListener);
		lightBtn.data = ThemeEvent.eBtnEvLam;
		timingBtn		= ViewFactory.createImg(context, this, false, R.mipmap.btn_timming_nor, R.mipmap.btn_timming_sel, funcClickListener);
		timingBtn.data = ThemeEvent.eBtnEvTim;
		battaryBtn		= createTextImg(context, this, null, 0xffffffff, 0xffffffff, R.mipmap.btn_battery_0, R.mipmap.btn_battery_1, R.mipmap.btn_battery_2);
		rcBtn			= ViewFactory.createClickableImg(context, this, false, R.mipmap.btn_rcctrl_per, R.mipmap.btn_rcctrl_nor, false, funcClickListener);
		rcBtn.data= ThemeEvent.eBtnEvRcl;
		setupBtn		= ViewFactory.createImg(context, this, false, R.mipmap.btn_setup_nor, R.mipmap.btn_setup_sel, funcClickListener);
		setupBtn.data= ThemeEvent.eBtnEvSet;

		myctBtn			= ViewFactory.createImg(context, this, false, R.mipmap.btn_mycenter_nor, R.mipmap.btn_mycenter_sel, funcClickListener);
		myctBtn.data	= ThemeEvent.eBtnEvMct;
		errorBtn		= ViewFactory.createImg(context, this, false, R.mipmap.btn_error_nor, R.mipmap.btn_error_sel, funcClickListener);
		errorBtn.data= ThemeEvent.eBtnEvErr;
		errorBtn.setVisibility(View.GONE);

		// statusText lives in dialLayout, so it disappears with the dial when the map panel opens.
		statusText		= ViewFactory.createColorTextView(context, dialLayout, null, 0xffffffff, 0, statusClicklistener);
		statusText.setVisibility(View.GONE);

		mapSwitchBtn.setOnLongClickListener(
			new View.OnLongClickListener()
			{
				@Override public boolean onLongClick(View v)
				{
					// A long press acts only while the map panel is open. Returning false
					// otherwise leaves the long press unconsumed, so the normal click still runs.
					if (!mapSwitchBtn.getSel())	return false;
					dispatchEvent(false, ThemeEvent.eBtnEvSwMap);
					return true;
				}

			});
		setupBtn.setOnLongClickListener(
			new View.OnLongClickListener()
			{
				@Override public boolean onLongClick(View v)
				{
					dispatchEvent(false, ThemeEvent.eBtnEvSetLclick);
					return true;
				}
			});

		//----------------------------map panel------------------------
		mtypePanel					= ViewFactory.createFrameLayout(context, this, 0x00000000); mtypePanel.setVisibility(View.GONE);
		// The full-size mtypePanel holds mpopView, which holds the title and the two type choices.
		mpopView					= ViewFactory.createFrameLayout(context, mtypePanel, 0x00000000);
		mtypeView					= ViewFactory.createFrameLayout(context, mpopView, 0xff000000);
		mtypeText					= ViewFactory.createColorTextView(context, mtypeView, context.getString(R.string.mapTypeV_title1), 0xffffffff, 0x00000000, null);
		mapType1					= ViewFactory.createColorTextView(context, mtypeView, context.getString(R.string.mapTypeV_type1), 0xffffffff, 0x00000000, mapClickListener);
		mapType2					= ViewFactory.createColorTextView(context, mtypeView, context.getString(R.string.mapTypeV_type2), 0xffffffff, 0x00000000, mapClickListener);
		separator					= ViewFactory.createFrameLayout(context, mpopView, 0x30ffffff);

		// Both layers get mapClickListener. A tap outside the popup hits mtypePanel and closes it,
		// while a tap on the popup body hits mpopView's empty branch.
		mtypePanel.setOnClickListener(mapClickListener);
		mpopView.setOnClickListener(mapClickListener);

		// Sets the start angle before any animation thread runs; with throttle at 0 this is -210
		// degrees.
		needle.setRotation(MIN_ANGLE + throttle*(ZERO_ANGLE-MIN_ANGLE));
		// -1 shows the unknown battery state.
		setBattery(-1);
		// Announces the saved map data setting at once, with 0 as the default.
		setMapData((Integer)PrefsUtil.get(context, MAP_DATA_KEY, 0));
		pushInfo(lxTheme.sharedInfo);
	}

	private void	setMaxSpeed(double cmsec)
	{
		TripState info = lxTheme.sharedInfo;
		// TripState converts the speed into the display unit, which is then made positive and
		// truncated, so 57.9 becomes 57.
		int	speed = (int)(Math.abs(info.toSpeedUnit(cmsec)));
		// For example 57 gives ones 7 and tens 5, and 123 gives 3 and 2, because hundreds are
		// dropped.
		int	ones = (speed % 10);
		int	tens = ((speed / 10) % 10);

		// A resource id of 0 falls back to nb_0. Without GPS, both digits show nb_n whatever the
		// speed.
		int	res1 = ViewFactory.getMipmapId(context, "nb_" + ones);
		int	res2 = ViewFactory.getMipmapId(context, "nb_" + tens);

		maxSpOnes.setImageResource(info.hasGps ? (res1 == 0 ? R.mipmap.nb_0 : res1)
												: R.mipmap.nb_n) ;
		maxSpTens.setImageResource(info.hasGps ? (res2 == 0 ? R.mipmap.nb_0 : res2)
												: R.mipmap.nb_n) ;
	}

	//---------------------------------------theme call------------------------------------------
	public void		setMapData(int type)
	{
		// Only 1 selects eMapData1; every other value sends eMapData0.
		ThemeEvent	k = ThemeEvent.eMapData0;
		if	(type == 1)	k = ThemeEvent.eMapData1;
		if (listener != null)	listener.onEvent(this, true, k);
	}
	@Override public void		setRcBate(boolean bate)
	{
		rcBtn.setSel(bate);
	}
	/**
	 * The digits come from the shared TripState's unit conversion. The unit labels are refreshed
	 * on every call, so a unit change shows with the next speed.
	 */
	@Override public void		setSpeed(double cmsec)
	{
		TripState info = lxTheme.sharedInfo;
		int	speed = (int)(Math.abs(info.toSpeedUnit(cmsec)));
		int	ones = (speed % 10);
		int	tens = ((speed / 10) % 10);

		int	res1 = ViewFactory.getMipmapId(context, "nb_" + ones);
		int	res2 = ViewFactory.getMipmapId(context, "nb_" + tens);

		spOnes.setImageResource(info.hasGps ? (res1 == 0 ? R.mipmap.nb_0 : res1)
											: R.mipmap.nb_n) ;
		spTens.setImageResource(info.hasGps ? (res2 == 0 ? R.mipmap.nb_0 : res2)
											: R.mipmap.nb_n) ;
		speedText.setText(lxSetUpWds.getSpeedUnit());
		maxSpText.setText(lxSetUpWds.getSpeedUnit());
	}
	/**
	 * Only stores the clamped target. The needle moves when NeedleThread next ticks, so nothing
	 * moves while the animation is paused.
	 */
	@Override public void		setThro(float percent)
	{
		if		(percent < 0)	percent = 0;
		else if (percent > 1)	percent = 1;
		throttle = percent;
	}
	/**
	 * Clamped to -1..1 (1.4 becomes 1) and handed straight to the turn dial.
	 */
	@Override public void		setTurn(float percent)
	{
		if		(percent < -1)	percent = -1;
		else if (percent > 1)	percent = 1;
		turnDial.setValue(percent);
	}
	@Override public void		setTimeMode(int mode)	{ timeView.setTimeMode(mode); }
	@Override public void		setTimeOnOff(boolean onoff) { timeView.setTimeOnOff(onoff); }
	/**
	 * The speed digits, max-speed digits and timer all read from the same TripState here.
	 */
	@Override public void		pushInfo(TripState info)
	{
		setSpeed(info.speed);
		setMaxSpeed(info.maxSpeed);
		timeView.setThemeInfo(info);
	}
	@Override public void		updateFromPro(boolean cnted, lxMjxCarPro mPro)
	{
		super.updateFromPro(cnted, mPro);
	}
	/**
	 * Reloads the popup strings from resources, resets the timer labels and rebuilds the status
	 * chip.
	 */
	@Override public void		clearStatus()
	{
		mtypeText.setText(R.string.mapTypeV_title1);
		mapType1 .setText(R.string.mapTypeV_type1);
		mapType2 .setText(R.string.mapTypeV_type2);
		timeView .resetLabels();
		updateStatusText();
	}

	/**
	 * Swaps the map panel and the dial layer and closes the type popup in both cases. The error
	 * button keeps its selection but gets btn_error_per as its normal image on the map and
	 * btn_error_nor on the dial.
	 */
	private	void	setMapPanelShown(boolean show)
	{
		mapSwitchBtn.setSel(show);
		setMapTypePanelShown(false);
		if (show)
		{
			menuPanel.setVisibility(View.VISIBLE);
			dialLayout.setVisibility(View.GONE);
			errorBtn.setState(errorBtn.getSel(),
							  R.mipmap.btn_error_per, R.mipmap.btn_error_sel);
		}
		else
		{
			menuPanel.setVisibility(View.GONE);
			dialLayout.setVisibility(View.VISIBLE);
			errorBtn.setState(errorBtn.getSel(),
							  R.mipmap.btn_error_nor, R.mipmap.btn_error_sel);
		}
	}
	private	void	setMapTypePanelShown(boolean show)
	{
		mapTypeBtn.setSel(show);
		mtypePanel.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	private void	startAnim()
	{
		// Because stopAnim runs first, needleThread is always null here. Every call replaces the
		// running thread with a fresh one, so at most one is referenced.
		stopAnim();
		if (needleThread == null)
		{
			needleThread = new NeedleThread();
			needleThread.start();
		}
	}
	/**
	 * Sets the flag and interrupts, so the thread leaves its sleep at once. The reference is
	 * dropped without waiting for the thread to end.
	 */
	private void	stopAnim()
	{
		if (needleThread != null)
		{
			needleThread.stopRequested = true;
			needleThread.interrupt();
			needleThread = null;
		}
	}
}
