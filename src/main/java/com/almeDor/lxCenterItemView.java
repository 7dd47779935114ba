/*
 * List row with an icon, a title, and on the right either an arrow or a text in a box, drawn over
 * a background image and above a thin bottom line. setLayoutParams with a pixel size places every
 * child from the row height, then layoutRightText sizes the right box from its text and setSel
 * reapplies the colours. Selection recolours the title and either rotates the arrow or swaps its
 * image; the right box is recoloured only when that is enabled. A touch that ends after few move
 * events counts as a tap and is passed to the listener.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mjx.hyper4wd.R;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.Logger;

public class lxCenterItemView extends FrameLayout {
	private static final String TAG = "lxStoreView";
	private Context context = null;
	private ImageView backgroundView = null;
	private ImageView iconView = null;
	private TextView titleView = null;
	private TextView rightTextView = null;
	private ImageView arrowView = null;
	private FrameLayout bottomLine = null;

	public interface OnItemTapListener {
		void onItemTap(lxCenterItemView view);
	}

	public int position = -1;
	public OnItemTapListener listener = null;
	private float textScale = 0.35f;
	/**
	 * Stays 0 until a pixel size is set, which keeps layoutRightText from running.
	 */
	private float rightTextHeight = 0;
	private float width = 0, height = 0;
	/**
	 * Left inset of the bottom line, a quarter of the row height, returned by getIdn.
	 */
	private float lineOffset = 0;
	private int normalTextColor = 0xff666666;
	private int selectedTextColor = 0xff4b8aea;
	/**
	 * When true, setSel puts normalIcon or selectedIcon into the arrow view; otherwise it turns
	 * the arrow 90 degrees while selected.
	 */
	private boolean changeImageEnabled = false;
	private int normalIcon = 0;
	private int selectedIcon = 0;
	private boolean selected = false;
	private int rightTextNormalColor = 0xffffffff;
	private int rightTextSelectedColor = 0xff666666;
	private int normalBgColor = 0xff666666;
	private int selectedBgColor = 0xff4b8aea;
	private boolean rightTextSelectable = false;
	private boolean enabled = true;
	/**
	 * Count of move events since the last down, capped at 200, used to tell taps from drags.
	 */
	private int moveCount = 0;

	public lxCenterItemView(@NonNull Context context) {
		super(context);
		init(context);
	}

	public lxCenterItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public lxCenterItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * Children are added back to front, so the background draws under everything and the bottom
	 * line over everything. The right text starts hidden, so a new row is in arrow mode.
	 */
	private void init(@NonNull Context context) {
		this.context = context;
		backgroundView = new ImageView(this.context);
		addView(backgroundView);

		iconView = new ImageView(this.context);
		addView(iconView);

		titleView = new TextView(this.context);
		addView(titleView);

		arrowView = new ImageView(this.context);
		arrowView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		addView(arrowView);

		rightTextView = new TextView(this.context);
		addView(rightTextView);

		bottomLine = new FrameLayout(this.context);
		addView(bottomLine);
		bottomLine.setBackgroundColor(0x30ffffff);

		arrowView.setImageResource(R.mipmap.center_nexticon);
		titleView.setTextColor(normalTextColor);
		rightTextView.setTextColor(0xff000000);
		titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		rightTextView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		titleView.setSingleLine(false);
		rightTextView.setSingleLine(false);
		rightTextView.setVisibility(GONE);
	}

	/**
	 * Does nothing until setLayoutParams has given a size. The box is the text width plus 1.2 *
	 * rightTextHeight, at least 1.5h, right-aligned and vertically centred. Example h 100, box
	 * height 70, text 50: d = 50 + 84 = 134, raised to 150, placed at x w - 150, y 15.
	 */
	private void layoutRightText() {
		if(width <= 0 || height <= 0 || rightTextHeight <= 0) return;
		float m = 0.3f;
		float d = LxUtil.measureTextWidth(rightTextView) + rightTextHeight * m * 4f;
		float minWidth = 1.5f * height; // 最小宽度
		d = Math.max(d, minWidth);
		float x = width - d;
		float y = (height - rightTextHeight) / 2;
		LxUtil.setFrameLayoutParams(x,y,d,rightTextHeight,rightTextView);
		// The title ends where the arrow slot starts, at w - h, so it is padded by the part of the
		// box that reaches past that slot. With d 150 and h 100 the padding is 50.
		if(d > height) titleView.setPadding(0,0,(int)(d - height),0);
	}

	public void setItem(int imgRid, CharSequence text, CharSequence rtxt, int tnor, int tsel) {
		// The colours are only stored here; they show at the next setSel or touch.
		normalTextColor = tnor;
		selectedTextColor = tsel;
		iconView.setImageResource(imgRid);
		titleView.setText(text);
		rightTextView.setText(rtxt);
		arrowView.setVisibility(GONE);
		// Switches to right-text mode. The bottom line width reads this visibility only in
		// setLayoutParams, so call this or setItemWithArrow before sizing the row.
		rightTextView.setVisibility(VISIBLE);
	}

	public void setItemWithArrow(int imgRid, String text, int tnor, int tsel) {
		normalTextColor = tnor;
		selectedTextColor = tsel;
		iconView.setImageResource(imgRid);
		titleView.setText(text);
		arrowView.setVisibility(VISIBLE);
		rightTextView.setVisibility(GONE);
	}

	/**
	 * These ids go into the arrow view, not the icon, and only when the image-change flag is set.
	 */
	public void setIconResIds(int nor, int sel) {
		normalIcon = nor;
		selectedIcon = sel;
	}

	public void setRightStyle(int nor, int sel, int bgnor, int bgsel) {
		rightTextNormalColor = nor;
		rightTextSelectedColor = sel;
		normalBgColor = bgnor;
		selectedBgColor = bgsel;
	}

	public boolean toggle() {
		setSel(!selected);
		return selected;
	}

	public float getIdn() {
		return lineOffset;
	}

	public boolean getSel() {
		return selected;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while disabled lets the parent receive the events.
		if(!enabled) return false;
		super.onTouchEvent(event);
		switch(event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if(moveCount < 200) ++moveCount;
			break;
		case MotionEvent.ACTION_DOWN:
			moveCount = 0;
			// Shows the other state's colour while the finger is down, as press feedback.
			titleView.setTextColor(selected ? normalTextColor : selectedTextColor);
			break;
		case MotionEvent.ACTION_UP:
			// Fewer than 18 moves counts as a tap. There is no break, so an up also restores the
			// title colour in the next case.
			if(moveCount < 18 && listener != null) listener.onItemTap(this);
		case MotionEvent.ACTION_CANCEL:
			titleView.setTextColor(selected ? selectedTextColor : normalTextColor);
			break;
		}
		return true;
	}

	public void setBtmLineShow(boolean show) {
		bottomLine.setVisibility(show ? VISIBLE : GONE);
	}

	public void setChNimgFlag(boolean chge) {
		changeImageEnabled = chge;
	}

	public void setEnable(boolean enable) {
		enabled = enable;
		setAlpha(enable ? 1f : 0.3f);
	}

	public void setEnableRtxtSel(boolean en) {
		rightTextSelectable = en;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		// Negative sizes are MATCH_PARENT or WRAP_CONTENT, so only explicit pixel sizes lay out
		// the children.
		if(params.width < 0 || params.height < 0) return;
		float w = params.width, h = params.height;
		boolean r = rightTextView.getVisibility() == VISIBLE;
		// Example with w 400 and h 100: ld is 25, the title is 200 wide at x 100, the arrow square
		// is at x 300 and the text is 35 px. The 1 px bottom line at y 99 is 375 wide with right
		// text or 350 without.
		float h2 = h * 2, tw = w - h2;
		float ld = h * 0.25f; // 左边距
		width = w;
		height = h;
		lineOffset = ld;
		rightTextHeight = h * 0.7f;
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h*textScale);
		rightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h*textScale);
		LxUtil.setFrameLayoutParams(0,0,w,h,backgroundView);
		LxUtil.setFrameLayoutParams(0,0,h,h,iconView);
		LxUtil.setFrameLayoutParams(h,0,tw,h,titleView);
		LxUtil.setFrameLayoutParams(w - h,0,h,h,arrowView);
		LxUtil.setFrameLayoutParams(ld, h-1, r ? w - ld : w - ld * 2, 1, bottomLine);
		layoutRightText();
		// Runs after rightTextHeight is known, so the right box gets a corner radius of half its
		// height.
		setSel(selected);
	}

	public void setRText(CharSequence text) {
		rightTextView.setText(text);
		// The box width depends on the text, so the right box is laid out again.
		layoutRightText();
	}

	/**
	 * A negative value gives start, a positive one end and zero centre, each vertically centred.
	 * setRTextGy maps the same way.
	 */
	public void setRTextGGravity(int gy) {
		rightTextView.setGravity(gy < 0 ? Gravity.START | Gravity.CENTER_VERTICAL :
								gy > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
	}

	public void setRTextGy(int gy) {
		rightTextView.setGravity(gy < 0 ? Gravity.START | Gravity.CENTER_VERTICAL :
								gy > 0 ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
	}
	
	public void setRtextColor(int color) {
		rightTextView.setTextColor(color);
	}

	public void setSel(boolean sel) {
		selected = sel;
		if(changeImageEnabled) arrowView.setImageResource(sel ? selectedIcon : normalIcon);
		else arrowView.setRotation(sel?90:0);
		Logger.log(TAG, "setSel: %s  %b %b 0x%08x, 0x%08x", titleView.getText(), changeImageEnabled, selected, normalIcon, selectedIcon);
		titleView.setTextColor(selected ? selectedTextColor : normalTextColor);
		// A corner radius of half the box height rounds the ends fully.
		if(rightTextSelectable) LxUtil.setRoundRectBackground(selected ? selectedBgColor : normalBgColor, 0,0, rightTextHeight / 2, rightTextView);
		if(rightTextSelectable) rightTextView.setTextColor(selected ? rightTextSelectedColor : rightTextNormalColor);
	}

	public void setText(CharSequence text) {
		titleView.setText(text);
	}

	public void setTextScl(float scl) {
		textScale = scl;
	}
}
