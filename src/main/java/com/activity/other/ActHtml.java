/*
 * Shows one of two bundled HTML documents, a privacy policy or terms, in a WebView below a title
 * bar and a two-tab row. onCreate picks the first document from an intent flag and relies on the
 * views that onAfterCreate builds. onSizeChanged lays those views out from the screen size, and
 * the tabs call showDocument to switch documents. Back presses step through the WebView history
 * before leaving. Page change callbacks briefly show a page counter, which a delayed handler
 * message hides again, and onDestroy tears the WebView down.
 */
package com.activity.other;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.activity.ActBasic;
import com.almeDor.lxBtn;
import com.almeDor.lxImg;
import com.mjx.hyper4wd.R;

import java.lang.ref.WeakReference;

import unnamed.LxUtil;
import unnamed.OnPageChangeListener;
import unnamed.OnPageCountListener;
import unnamed.OnPageDrawListener;
import unnamed.ViewFactory;

public class ActHtml extends ActBasic implements OnPageChangeListener, OnPageDrawListener, OnPageCountListener, View.OnClickListener
{
	private static final String TAG = "ActHtml";
	private ViewGroup rootGroup   = null;

	private boolean   isTerms     = false;

	/**
	 * Boolean intent extra read in onCreate: true opens the terms tab, while false or absent opens
	 * the privacy policy.
	 */
	public final static String IS_TEMS_KEY = "IsTemsKey";

	private TextView  titleView   = null;
	private lxImg     backButton  = null;
	private lxBtn     privacyButton     = null;
	private lxBtn     termsButton = null;
	private View      dividerView  = null;
	private TextView  pageIndicator = null;
	private WebView   webView      = null;


	/**
	 * Static accessor for the activity's WebView; it returns null until onAfterCreate has created
	 * it.
	 */
	public static WebView  getWebView(ActHtml obj){return obj.webView;}
	/**
	 * Hides the page counter when a WHAT_HIDE_TIP message arrives. It holds the activity only
	 * through a weak reference, so a queued delayed message does not keep a finished activity
	 * reachable, and once the activity is collected the message is ignored.
	 */
	public static class HideTipHandler extends Handler {
		private static final int WHAT_HIDE_TIP=1;

		private WeakReference<ActHtml> activityRef = null;

		private HideTipHandler(ActHtml act){
			this.activityRef = new WeakReference<>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ActHtml act = activityRef.get();
			if(act == null) return;
			if(msg == null) return;
			if(msg.what != WHAT_HIDE_TIP) return;
			act.pageIndicator.setVisibility(View.GONE);
		}
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity.
	 */
	private HideTipHandler hideHandler = new HideTipHandler(this);

	private void   showDocument(int docType){
		int    langPos = docType==0?0:1;
		String assetsFilePrefix = (langPos==0)?"PrivacyPolicy_":"Terms_";
		String assetsFileSuffix = this.getString(R.string.app_language);
		String docFileName=assetsFilePrefix+assetsFileSuffix;

		privacyButton.setSel(docType==0);
		termsButton.setSel(docType!=0);

		// A load failure is only printed, and the tab selection set above stays as it is.
		try {
			String htmUrl = "file:///android_asset/"+docFileName+".htm";

			LxUtil.loadWebPage(this.webView, htmUrl, new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Clears the WebView's child views, cache, history, form data and SSL choices before calling
	 * destroy, because a destroyed WebView must not be used again; null is ignored.
	 */
	private void   destroyWebView(WebView webView){
		if(webView != null) {
			webView.removeAllViews();
			webView.clearCache(true);
			webView.clearHistory();
			webView.clearFormData();
			webView.clearSslPreferences();
			webView.destroy();
		}
	}

	/**
	 * On API 21 and above, adds FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, without which setStatusBarColor
	 * has no visible effect, and then sets the color. Older versions are left unchanged, and
	 * errors are only printed.
	 */
	public static void setStatusBarColor(Activity activity, int color){
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = activity.getWindow();
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(color);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAfterCreate()
	{
		 // If the layout has no first view group, the method returns and none of the views below
		 // are created.
		 rootGroup    = getViewGroup(0);
		if(rootGroup==null) return; rootGroup.setVisibility(View.VISIBLE);
		rootGroup.setBackgroundColor(0xffffffff);

		titleView   = ViewFactory.createColorTextView(this, rootGroup,this.getString(R.string.ActPtf_title),0xFFffffff, 0,null); titleView.setBackgroundColor(0xFF000000);
		backButton  = ViewFactory.createImg(this, rootGroup,  false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);
		privacyButton     = ViewFactory.createLxBtn(this, rootGroup, false, this.getString(R.string.ActPtf_privacy) ,0xff999999, 0xFF63c8e6, this);
		termsButton = ViewFactory.createLxBtn(this, rootGroup, false, this.getString(R.string.ActPtf_condit) ,0xff999999, 0xFF63c8e6, this);
		dividerView  = ViewFactory.createFrameLayout(this, rootGroup, 0xFFaaaaaa);
		webView = new WebView(this);
		rootGroup.addView(webView);
		// Stops the parent from intercepting the gesture from press to release so the WebView
		// keeps its scrolling; returning false still lets the WebView handle every event.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
					v.getParent().requestDisallowInterceptTouchEvent(true);
				if(event.getAction() == MotionEvent.ACTION_MOVE)
					v.getParent().requestDisallowInterceptTouchEvent(true);
				if(event.getAction() == MotionEvent.ACTION_UP)
					v.getParent().requestDisallowInterceptTouchEvent(false);
				return false;
			}
		});

		applyLocale();
		// Created after the WebView, so it is drawn above it; it starts hidden and appears only
		// through onPageChanged.
		pageIndicator = ViewFactory.createColorTextView(this, rootGroup, "0 / 0", 0xFFffffff, 0,null);
		pageIndicator.setBackgroundColor(0x55000000);
		pageIndicator.setVisibility(View.GONE);
	}
	@Override
	public void onSizeChanged(float w, float h)
	{
		floatPageDelta=0;floatActive=false;
		// All sizes scale with the screen. With w and h of 1000, the title is 70 tall, the tab row
		// sits at 70, the WebView fills 140 to 1000, and the counter sits at 20,160 with a height
		// of 35.
		float titleHeight=h*0.07f;
		float horizontalSpaceWidth=w*0.02f;
		float pageIndicatorHeight=titleHeight*0.5f;
		ViewFactory.setViewFrame(0, 0, w, titleHeight, titleView);
		ViewFactory.setViewFrame(0, 0, titleHeight, titleHeight, backButton);

		float topEdge = 0;
		topEdge += titleHeight;
		// A one-pixel divider on the last row of the title bar, just above the tabs.
		ViewFactory.setViewFrame(0, topEdge-1, w, 1, dividerView);
		ViewFactory.setViewFrame(0, topEdge, w/2, titleHeight, privacyButton);
		ViewFactory.setViewFrame(w/2, topEdge, w/2, titleHeight, termsButton);
		topEdge += titleHeight;
		ViewFactory.setViewFrame(horizontalSpaceWidth, topEdge+horizontalSpaceWidth, pageIndicatorWidth, pageIndicatorHeight, pageIndicator);
		ViewFactory.setViewFrame(0, topEdge, w, h-topEdge, webView);

		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleHeight*0.4f);
		privacyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleHeight*0.33f);
		termsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,titleHeight*0.33f);
		pageIndicator.setTextSize(TypedValue.COMPLEX_UNIT_PX,pageIndicatorHeight*0.4f);
		pageIndicator.setPadding(15,0,15,0);
		titleView.setPadding((int)horizontalSpaceWidth,0, (int)horizontalSpaceWidth,0);
		// A corner radius of half the counter height fully rounds its ends.
		LxUtil.setRoundRectBackground(0x55000000, 0, 0, pageIndicatorHeight/2, pageIndicator);
	}

	private boolean floatActive = false;
	private float  floatDownX=0;
	private float  floatDownY =0;
	private float  floatPageDelta = 0;
	private float  lastY=0;
	private float  lastX=0;
	private float  floatMoveY=0;
	@Override
	public void onBackPressed() {
		// Back first walks the page history inside the WebView, so links followed within a
		// document are undone before the activity closes.
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			super.onBackPressed();
		}
	}
	private float   pageIndicatorWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

	@Override
	public void onClick(View v) {
		// The on-screen back button mirrors onBackPressed: it goes back in history first, then
		// finishes.
		if(v == backButton){
			if(webView.canGoBack()){
				webView.goBack();
				return;
			}else{
				this.finish();
			}
		}
		if(v == privacyButton){
			showDocument(0);
		}
		if(v == termsButton){
			showDocument(1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		isTerms = intent.getBooleanExtra(IS_TEMS_KEY, false);
		// Runs after super.onCreate, so the tab buttons and WebView must already exist by then for
		// showDocument to work.
		showDocument(isTerms?1:0);
	}



	@Override
	public void onDestroy() {
		// The WebView is torn down before the base class runs its own destruction.
		destroyWebView(this.webView);
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPageChanged(int curPage, int nbPages) {
		// Dropping the pending hide before showing restarts the two-second timer, so rapid page
		// changes keep the counter visible until 2000 ms after the last one. For page 3 of 10 it
		// reads 3 / 10.
		hideHandler.removeMessages(HideTipHandler.WHAT_HIDE_TIP);
		pageIndicator.setText(curPage+" / "+nbPages);
		pageIndicator.setVisibility(View.VISIBLE);
		hideHandler.sendEmptyMessageDelayed(HideTipHandler.WHAT_HIDE_TIP, 2000);
	}

	@Override
	public void onPageDraw(Canvas cas, float pageW, float pageH, int page) {

	}

	@Override
	public void onPageCount(int pageCount) {

	}
}
