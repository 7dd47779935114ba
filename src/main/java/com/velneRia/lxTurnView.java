/*
 * Draws a steering gauge: a square steering icon in the centre with L and R labels, and eight
 * slanted bars on each side that light up to match a value from -1 to 1. setLayoutParams must get
 * explicit sizes, because it derives all geometry from them. dispatchDraw paints the bars under
 * the child views. setValue clamps the value, tilts the icon and asks for a redraw.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mjx.hyper4wd.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

public class lxTurnView extends FrameLayout {

	private static final String TAG = "lxTurnView";

	private Context context = null;
	private TextView leftLabel = null;
	private TextView rightLabel = null;
	private ImageView steerIcon = null;
	private float width = 0.0f;
	private float height = 0.0f;
	private float iconSize = 0.0f;
	private float stepHeight = 0.0f;
	private float stepWidth = 0.0f;
	private float labelHeight = 0.0f;
	private float value = 0.0f;

	private final Paint paint = new Paint();
	private final Path path = new Path();
	private float cursorX = 0.0f;
	private float cursorY = 0.0f;
	/**
	 * 1 for right-side bars and -1 for left-side ones, so the same offsets mirror around the
	 * centre.
	 */
	private float direction = 1.0f;

	/**
	 * One colour per bar index, going from yellow to dark red in pairs.
	 */
	private final int[] colors = new int[]{
			0xffdded00, 0xffdded00,
			0xfffdce00, 0xfffdce00,
			0xfff84b2c, 0xfff84b2c,
			0xffb60005, 0xffb60005
	};

	public lxTurnView(@NonNull Context context) {
		super(context);
		initViews(context);
	}

	public lxTurnView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public lxTurnView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(@NonNull Context context) {
		this.context = context;
		this.leftLabel = ViewFactory.createColorTextView(this.context, this, "L", Color.WHITE, -1, null);
		this.rightLabel = ViewFactory.createColorTextView(this.context, this, "R", Color.WHITE, 1, null);
		this.steerIcon = ViewFactory.createFittedImageView(this.context, this, R.mipmap.steering_icon, true);
	}

	public void drawArrow(Canvas canvas, boolean bRight, int count, float vl) {
		this.direction = bRight ? 1.0f : -1.0f;
		// Bar count starts half an icon plus count bar widths from the centre, to the right or
		// left by direction.
		this.cursorX = this.width / 2.0f + (this.iconSize / 2.0f + stepWidth * count) * this.direction;
		this.cursorY = this.height * 0.6375f;
		this.path.reset();
		this.path.moveTo(this.cursorX, this.cursorY);
		// Top edge 0.9 of a step wide, then a diagonal down by stepHeight, then the bottom edge
		// back, which forms a slanted parallelogram.
		this.path.lineTo(this.cursorX += stepWidth * 0.9f * this.direction, this.cursorY);
		this.path.lineTo(this.cursorX += stepHeight * this.direction, this.cursorY += stepHeight);
		this.path.lineTo(this.cursorX -= stepWidth * 0.9f * this.direction, this.cursorY);
		this.path.close();
		// A bar is lit when vl*8 exceeds its index, so vl 0.5 gives 4 and lights bars 0 to 3,
		// while the rest are grey.
		this.paint.setColor((vl * colors.length) > count ? colors[(count) % 8] : 0xff898989);
		this.paint.setShader(null);
		this.paint.setAntiAlias(true);
		this.paint.setStrokeWidth(0);
		this.paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
	}

	@Override
	public void dispatchDraw(Canvas canvas) {
		for (int i = 0; i < 8; ++i) {
			// A positive value lights the left bars, and a negative one lights the right bars by
			// its magnitude.
			drawArrow(canvas, false, i, value > 0.0f ? value : 0.0f);
			drawArrow(canvas, true, i, value < 0.0f ? -value : 0.0f);
		}
		// Children are drawn after the bars, so labels and icon sit on top.
		super.dispatchDraw(canvas);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		float widthVl = params.width;
		float heightVl = params.height;
		// MATCH_PARENT and WRAP_CONTENT are negative, so such params are ignored and no geometry
		// is computed.
		if (widthVl < 0.0f || heightVl < 0.0f)
			return;
		super.setLayoutParams(params);
		this.width = widthVl;
		// The icon is a square as tall as the view.
		this.height = this.iconSize = heightVl;
		this.stepHeight = this.iconSize * 0.2125f;
		// Width 500 and height 100 give iconSize 100, stepHeight 21.25 and stepWidth (200 - 21.25)
		// / 8 ≈ 22.34.
		this.stepWidth = (this.width - this.iconSize) / 2.0f - this.stepHeight;
		this.stepWidth /= 8.0f;
		this.labelHeight = this.iconSize * 0.42727272727272727272727272727273f;
		float left = this.stepHeight * 1.5f;
		float bottom = this.height * 0.6375f;
		float width = this.width - left * 2.0f;
		// Both labels get the same frame across the view, level with the bars.
		ViewFactory.setViewFrame(left, bottom - this.labelHeight, width, this.labelHeight, this.leftLabel);
		ViewFactory.setViewFrame(left, bottom - this.labelHeight, width, this.labelHeight, this.rightLabel);
		ViewFactory.setViewFrame((this.width - this.iconSize) / 2.0f, 0.0f, this.iconSize, this.iconSize, this.steerIcon);
		this.leftLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.labelHeight * 0.6f);
		this.rightLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.labelHeight * 0.6f);
	}

	public void setValue(float vl) {
		if (vl > 1.0f) {
			vl = 1.0f;
		} else if (vl < -1.0f) {
			vl = -1.0f;
		}
		this.value = vl;
		// Positive values tilt the icon -45 degrees, negative ones 45, and zero keeps it upright.
		this.steerIcon.setRotation(vl > 0.0f ? -45.0f : vl < 0.0f ? 45.0f : 0.0f);
		// postInvalidate lets the value be set from a thread other than the UI thread.
		postInvalidate();
	}
}
