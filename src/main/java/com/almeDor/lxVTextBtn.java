/*
 * A button that stacks an image above a line of text inside a FrameLayout, and swaps the image and
 * text colour between a normal and a selected look. layoutChildren computes child geometry once
 * setLayoutParams supplies explicit pixel sizes, and again when the padding or image ratio change.
 * While a finger is down the button shows the selected look; on release or cancel it returns to
 * the stored selection state. It calls the OnTapListener only if the finger barely moved.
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

import androidx.annotation.AttrRes;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxVTextBtn extends FrameLayout
{

	private static final String TAG = "lxVTextBtn";
	private Context context = null;
	private ImageView imageView = null;
	private TextView  textView = null;

	//自定义一些变量，方便统一管理
	public Object tag = null;
	public int index = -1;

	//存储选中状态
	private boolean selected = false;
	//保存正常、选中两种状态下的图片
	private int normalImg = -1, selectedImg = -1;
	//保存正常、选中两种状态下的文字颜色
	private int normalTextColor = 0, selectedTextColor = 0;
	//按钮事件监听
	public OnTapListener listener = null;

	private float topPad = 0, bottomPad = 0;//view边缘的padding

	private float imageRatio = 0.6f;//图形高度占总可用高度的比例

	/**
	 * Last explicit size taken from setLayoutParams. Both stay 0 until then, so the padding and
	 * ratio setters change nothing on screen before the first sizing.
	 */
	private float width = 0, height = 0;

	private int pressCount = 0;//按下后移动事件的计数，用于区分点击和拖动

	/**
	 * 代码中创建视图的构造方法
	 */
	public lxVTextBtn(@NonNull Context cntx)
	{
		super(cntx);
		init(cntx);
	}

	/**
	 * 在xml中布局中，此方法一定会执行
	 */
	public lxVTextBtn(@NonNull Context cntx, @Nullable AttributeSet attrs)
	{
		super(cntx, attrs);
		init(cntx);
	}

	/**
	 * 在xml中布局中，此方法不一定执行
	 */
	public lxVTextBtn(@NonNull Context cntx, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr)
	{
		super(cntx, attrs, defStyleAttr);
		init(cntx);
	}

	/**
	 * 创建一个view实例后，初始化添加必要的子view
	 */
	private void init(Context ctx){
		this.context = ctx;

		//添加子view
		addView(imageView = new ImageView(context));
		addView(textView = new TextView(context));

		//对子view的显示属性做初始化
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		textView.setGravity(Gravity.CENTER);
	}

	/**
	 * 变更按钮所处的状态
	 */
	private void refreshState(boolean selected)
	{
		// Picks the image and colour pair for the requested state. A resource id of 0 or below,
		// including the -1 default, clears the image instead of loading one.
		int img = normalImg, color = normalTextColor;
		if(selected){
			img = selectedImg;color = selectedTextColor;
		}

		if(img > 0)
			imageView.setImageResource(img);
		else imageView.setImageResource(0);

		textView.setTextColor(color);
	}

	/**
	 * 按照已定好的按钮宽和高重新布局子view，会在一些影响布局的属性发生变化时执行
	 */
	private void layoutChildren(float width, float height)
	{
		if(width <= 0 || height <= 0)
			return;

		// The content band uses the shorter side minus padding. For example, 100×80 with pads
		// 10+10 gives cht 60, so the image is 36 px at y 10 and the text is 24 px at y 46.
		float cht = Math.min(width, height) - (topPad+bottomPad);
		float imgh = cht * imageRatio, texth = cht - imgh;

		//始终保持图片和文字在垂直方向居中
		float ty = (height - cht)/2;
		LxUtil.setFrameLayoutParams(0, ty, width, imgh, imageView);
		LxUtil.setFrameLayoutParams(0, ty+imgh, width, texth, textView);

		// The font size in pixels is two thirds of the text band height, e.g. 16 px for a 24 px
		// band.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, texth/1.5f);
	}

	public String getText(){
		return textView==null ? "" : textView.getText().toString();
	}

	/**
	 * 设置当前按钮是否为选定状态，用于选项卡等场景中，具体逻辑取决于你
	 * @param selected true 选中， false 未选中
	 */
	public void applySelection(boolean selected)
	{
		this.selected = selected;
		refreshState(this.selected);
	}

	/**
	 * 批量设置按钮的内容数据
	 * @param normalImg 正常情况下的图标id，传0也可以，表示不设置，下同
	 * @param selectedImg 选中情况下的图标id
	 * @param text 显示的文本内容
	 * @param normalTextColor 正常情况下文本的颜色值
	 * @param selectedTextColor 选中情况下文本的颜色值
	 */
	public void setData(int normalImg, int selectedImg,
						String text,
						int normalTextColor, int selectedTextColor)
	{
		if(imageView == null || textView == null)
			return;

		this.normalImg = normalImg;
		this.selectedImg = selectedImg;
		this.normalTextColor = normalTextColor;
		this.selectedTextColor = selectedTextColor;

		this.textView.setText(text);

		// Re-applies the current selection so the new images and colours appear at once.
		applySelection(this.selected);
	}

	public boolean isPicked()
	{
		return selected;
	}

	public void setVerticalPadding(float top, float bottom){
		topPad = top;bottomPad = bottom;
		layoutChildren(width, height);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The base handling runs first but its result is discarded. Returning true below keeps
		// this view receiving the rest of the gesture.
		super.onTouchEvent(event);

		int action = event.getAction();

		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
				pressCount = 0;
				// While pressed, the button shows its selected look whatever the stored state is.
				refreshState(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Counts move events, capped at 200 so a long drag cannot grow the counter without
				// limit.
				if(pressCount < 200)
					++pressCount;
				break;
			case MotionEvent.ACTION_CANCEL:
				refreshState(selected);
				break;
			case MotionEvent.ACTION_UP:
				refreshState(selected);
				// A gesture is a tap only with fewer than 18 move events. With 25 moves it is
				// treated as a drag and no callback fires.
				if(pressCount < 18)
					if(listener != null)listener.onTap(this);
				break;
		}
		return true;
	}

	public void setImgSel(float vl){imageRatio = vl;layoutChildren(width, height);}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		super.setLayoutParams(params);
		int _width = params.width, _height = params.height;
		// Negative values are the MATCH_PARENT and WRAP_CONTENT markers. Only concrete pixel sizes
		// trigger a layout; otherwise the previous size is kept.
		if(_width >= 0 && _height >= 0)
		{
			width = _width;
			height = _height;
			layoutChildren(width, height);
		}
	}

	public void setText(CharSequence text){
		textView.setText(text);
	}

	/**
	 * 按钮单击事件监听接口
	 */
	public interface OnTapListener
	{
		void onTap(lxVTextBtn btn);
	}


}
