/*
 * Shows a one-panel help dialog with an image and a tip text. showTip picks the title, image and
 * message from status and puts a button icon in place of a *1 marker, using the sizes that
 * setLayoutParams derives. The visible flag follows showTip and hide, and isShowing reports it.
 * tipTextSize and iconSize start at 0, so showTip needs an earlier layout with a fixed size.
 */
package com.zenvirex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mjx.hyper4wd.R;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ScaledImageSpan;
import unnamed.ViewFactory;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

/**
 * Help window showing an image and a tip text for the RC connection.
 */
public class lxRcHelpWds extends lxBasicWds implements View.OnClickListener
{
	private static final String logTag = "lxRcHelpWds";
	private ImageView iconView  = null;
	private TextView tipText    = null;
	/**
	 * Pixel sizes from the last layout; showTip scales tipTextSize differently for each status.
	 */
	private float	 iconSize     = 0
			,tipTextSize    = 0
			,contentWidth   = 0
			,contentHeight  = 0;
	private boolean visible     = false;

	public lxRcHelpWds(@NonNull Context context)
	{
		super(context);
		initViews(context);
	}

	public lxRcHelpWds(@NonNull Context context, @Nullable AttributeSet attrs)
	{
		super(context, attrs);
		initViews(context);
	}

	public lxRcHelpWds(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	/**
	 * Both views are children of the inherited bodyLayer; setLayoutParams puts the text above the
	 * image.
	 */
	private void initViews(@NonNull Context context)
	{
		iconView = ViewFactory.createFittedImageView(this.context, bodyLayer, 0, true);
		tipText = ViewFactory.createColorTextView(this.context, bodyLayer, null, 0xFF000000, 0, null);
	}

	@Override
	public boolean isShowing()
	{
		return visible;
	}

	@Override
	public void hide()
	{
		visible = false;
		setVisibility(GONE);
	}

	/**
	 * Status 0 and 1 show the connection help: 0 with the BLE image and tip, 1 with the car ones,
	 * centered at 0.6 × tipTextSize. Any other status shows the rc2car help, left-aligned.
	 */
	public void showTip(int status, Callback callback)
	{
		this.callback = callback;
		final int WAIT_RC = 0
				, WAIT_CAR = 1;
		if (status == WAIT_RC || status == WAIT_CAR)
		{
			tipText.setGravity(Gravity.CENTER);
			tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTextSize * 0.6f);
			titleView.setText(context.getString(R.string.wds_RcHelpTitle));
			iconView.setImageResource(status == WAIT_RC ? R.mipmap.wds_rchelp_ble : R.mipmap.wds_rchelp_car);
			String msg = context.getString( status == WAIT_RC ? R.string.wds_RcHelpBleTip : R.string.wds_RcHelpCarTip);
			// Only the first *1 becomes the button icon; a message without the marker is shown as
			// plain text.
			int index = msg.indexOf("*1");
			if (index >= 0)
			{
				Spannable spannable = new SpannableStringBuilder(msg);
				Bitmap image = BitmapFactory.decodeResource(getResources(), R.mipmap.wds_rchelp_blebtn);
				image		= ScaledImageSpan.scaleBitmap(image, (int) (iconSize));
				spannable.setSpan(new ScaledImageSpan(image),
						index,
						index + 2,
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				tipText.setText(spannable);
			}
			else
			{
				tipText.setText(msg);
			}
		}
		else
		{
			// The text-size factor comes from a string resource, so it can differ per locale. If
			// Float.parseFloat throws, the default 0.46 is kept.
			String sclTxt =  context.getString(R.string.help_rc2car_txt1scl);
			float scale = 0.46f;
			try
			{
				scale = Float.parseFloat(sclTxt);
			}
			catch (Exception ignored)
			{
				// keep the default scale
			}
			tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTextSize * scale);
			titleView.setText(context.getString(R.string.help_rc2car_title));
			iconView.setImageResource(R.mipmap.rc2car_fn_icon);
			tipText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			tipText.setText(context.getString(R.string.help_rc2car_txt1));
		}
		visible = true;
		setVisibility(VISIBLE);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		super.setLayoutParams(params);
		// A negative size such as MATCH_PARENT skips the layout and keeps the previous sizes,
		// which are 0 before the first fixed layout.
		if (params.width >= 0 && params.height >= 0)
		{
			float sheight	= params.height;
			// For a height of 1000 the dialog is 700 tall and 980 wide. unitH is 70, the body is
			// 630, and the close button is 84 wide at the right end of the header.
			float height	= 0.7f * sheight;
			float width		= 1.4f * height;
			float unitH		= 0.1f * height;
			float bodyHeight	= height - unitH;
			float closeWidth	= 1.2f * unitH;
			contentWidth    = width;
			contentHeight   = bodyHeight;
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,  0.45f * unitH);
			ViewFactory.setViewFrame(((float) params.width - width) / 2,  (sheight - height) / 2, width, height, container);
			ViewFactory.setViewFrame(0, 0, width, unitH, innerLayer);
			ViewFactory.setViewFrame(unitH, 0, width - 2 * unitH, unitH, titleView);
			ViewFactory.setViewFrame(width - closeWidth, 0, closeWidth, unitH, closeButton);
			ViewFactory.setViewFrame( 0, unitH, width, bodyHeight, bodyLayer);
			LxUtil.setRoundRectBackgroundCorners(Integer.MIN_VALUE,0,0,
			                                   new float[]{unitH/2, unitH/2,
			                                               unitH/2, unitH/2,
			                                               0,0,0,0},
			                                   innerLayer);
			LxUtil.setRoundRectBackground(0xFFD1D1D1, 0,0,unitH / 2, container);

			int padding 		= (int) (unitH * 0.2f);
			// Example: iconSize ≈ 104.5 and tipTextSize ≈ 52.2, so the tip block is 4 × 52.2 ≈ 209
			// and starts one tipTextSize below the header. The image fills what is left, 630 -
			// 104.5 - 209 ≈ 316.5.
			float iconSize		= 0.14925373f * height ;
			float tipHeight		= iconSize / 2;
			this.tipTextSize 	= tipHeight;
			tipHeight 			*= 4;
			// Applies the status 0/1 text size at once; every showTip call sets it again.
			tipText.setTextSize(COMPLEX_UNIT_PX, tipTextSize * 0.6f);
			this.iconSize       = iconSize;

			ViewFactory.setViewFrame(padding, tipTextSize, width - 2 * padding, tipHeight, tipText);
			ViewFactory.setViewFrame(0, tipTextSize + tipHeight, width, bodyHeight - 2 * tipTextSize - tipHeight, iconView);
		}
	}
}
