/*
 * Shows a message screen holding only a title bar, with a back button that closes the activity;
 * any open keyboard is hidden whenever the screen pauses.
 */
package com.activity.other;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activity.ActBasic;
import com.almeDor.lxImg;
import com.mjx.hyper4wd.R;

import unnamed.LxUtil;
import unnamed.ViewFactory;

public class ActMsg extends ActBasic implements View.OnClickListener
{
	private static final String TAG = "ActMsg";
	private ViewGroup contentRoot   = null;
	private lxImg     backButton        = null;
	private TextView  titleLabel   = null;

	@Override
	public void onAfterCreate()
	{
		contentRoot    = getViewGroup(0);
		if(contentRoot==null) return; contentRoot.setVisibility(View.VISIBLE);

		this.titleLabel = ViewFactory.createColorTextView(this, contentRoot,this.getString(R.string.actmsg_title),0xFF333333, 0,null);
		this.backButton  = ViewFactory.createImg(this, contentRoot,  false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);
	}

	@Override
	public void onSizeChanged(float w, float h)
	{
		// The title bar is 6% of the screen height, and the back button is a square of that size
		// at its left edge, so a height of 1000 gives a 60 by 60 button.
		float itemHeight = h*0.06f;
		ViewFactory.setViewFrame(0, 0, w, itemHeight, titleLabel);
		ViewFactory.setViewFrame(0, 0, itemHeight, itemHeight, backButton);
	}

	@Override
	public void onClick(View v) {
		if(v == backButton){
			this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


	}

	@Override
	public void onPause() {
		super.onPause();
		LxUtil.hideKeyboard(this);
	}
}
