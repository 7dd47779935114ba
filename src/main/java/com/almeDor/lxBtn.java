/*
 * Button that keeps a selected flag and restyles itself from it, using either a fixed background
 * for the current state or a selector built from two drawable ids, plus a text colour per state.
 * Every setter that changes selection or mode ends in setSel, which stamps selectTime and
 * reapplies the style. Enabling and disabling attach or detach the stored click listener and dim
 * the button.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.LxUtil;
import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxBtn extends Button {
	@SuppressWarnings("unused")
	private static final String TAG = "lxBtn";
	private Context context = null;
	private boolean selected = false;
	private boolean normalMode = false;
	private boolean enabled = true;
	private int normalResId = 0;
	private int selectedResId = 0;
	public long selectTime = 0;
	public boolean textIsRes = false;
	public Object tag = null;
	public int position = -1;
	public int textResId = 0;
	public String label = null;
	private int normalTextColor = 0;
	private int selectedTextColor = 0;
	private OnClickListener clickListener = null;
	public lxBtn(@NonNull Context cntx) {
		super(cntx);
		context = cntx;
	}
	
	public lxBtn(@NonNull Context cntx, @Nullable AttributeSet attrs) {
		super(cntx, attrs);
		context = cntx;
	}
	public lxBtn(@NonNull Context cntx, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
		super(cntx, attrs, defStyleAttr);
		context = cntx;
	}
	/**
	 * Restyles only when the flag or one of the ids differs from the stored ones, so repeating a
	 * call with the same values does nothing.
	 */
	public void setResIds(boolean onoff, int norid, int selid) {
		if(selected != onoff || normalResId != norid || selectedResId != selid) {
			selected = onoff;
			normalResId = norid;
			selectedResId = selid;
			setSel(selected);
		}
	}
	/**
	 * With no ids set the background is left alone, but the text colour is still applied. In
	 * non-normal mode the resource for the current state is passed first to the selector helper.
	 */
	private void applyStyle(boolean isNor) {
		if(selectedResId != 0 || normalResId != 0) {
			if(isNor) {
				if(selected) {
					setBackgroundResource(selectedResId);
				} else {
					setBackgroundResource(normalResId);
				}
			} else {
				if(selected) LxUtil.setSelectorBackground(context, this, selectedResId, normalResId);
				else LxUtil.setSelectorBackground(context, this, normalResId, selectedResId);
			}
		}
		setTextColor(selected ? selectedTextColor : normalTextColor);
	}
	public void setStyleMode(boolean onoff, boolean isNorMode, int norid, int selid) {
		if(selected != onoff || normalResId != norid || selectedResId != selid) {
			selected = onoff;
			normalResId = norid;
			selectedResId = selid;
			// The mode is stored only inside this branch, so a call that changes isNorMode and
			// nothing else leaves the mode as it was.
			normalMode = isNorMode;
			setSel(selected);
		}
	}
	public void setTextStyle(boolean onoff, boolean isNorMode, int norcl, int selcl) {
		setAllCaps(false);
		normalMode = isNorMode;
		normalTextColor = norcl;
		selectedTextColor = selcl;
		setSel(onoff);
	}
	public void setLabel(boolean onoff, boolean isNorMode, String txt, int norcl, int selcl) {
		setText(txt);
		setTextStyle(onoff, isNorMode, norcl, selcl);
	}
	public boolean toggle() {
		setSel(!selected);
		return selected;
	}
	public boolean getIsEnable() {
		return enabled;
	}
	public boolean getSel() {
		return selected;
	}
	public void setEnable(boolean enable) {
		enabled = enable;
		// Disabling removes the listener from the Button itself, while clickListener keeps it so
		// that enabling can restore it.
		super.setOnClickListener(enable ? clickListener : null);
		setAlpha(enable ? 1f : 0.3f);
		applyStyle(normalMode);
	}
	public void setMode(boolean isNor) {
		normalMode = isNor;
		applyStyle(normalMode);
	}
	@Override
	public void setOnClickListener(OnClickListener l) {
		super.setOnClickListener(l);
		// Kept so that setEnable can detach and reattach the same listener.
		clickListener = l;
	}
	public void setSel(boolean onoff) {
		selected = onoff;
		// Milliseconds of the latest selection, or 0 while deselected.
		selectTime = selected ? System.currentTimeMillis() : 0;
		if(context != null) setMode(normalMode);
	}
}
