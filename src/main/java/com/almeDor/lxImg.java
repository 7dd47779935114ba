/*
 * An ImageView that keeps a selected flag and two drawable resource ids, one for the normal and
 * one for the selected look, and redraws from them when the flag changes. With clickToggles set,
 * setSel installs a StateListDrawable whose pressed image is the opposite state's image, so a
 * press shows the other state; otherwise it shows the plain resource. setEnable dims the view and
 * picks between those two styles.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class lxImg extends ImageView{
    private static final String TAG = "lxBtn";
    private Context context = null;
    private boolean sel = false,clickToggles = true;
    private int norRes=0,selRes=0;
    public long selTime = 0L;
    public int key = 0;
    public Object data = 0;
    public int group = 0;
    public lxImg(@NonNull Context context) {
        super(context);
        this.context = context;
    }
    public lxImg(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public lxImg(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
    /**
     * Same as applyState with clickToggles true.
     */
    public void setState(boolean sel, int norRes, int selRes){
        applyState(sel,norRes,selRes,true);
    }
    public void applyState(boolean sel, int norRes, int selRes,boolean clickToggles){
        // An unchanged call returns before anything, including the clickToggles argument, is
        // applied.
        if(this.sel==sel&&this.norRes==norRes&&this.selRes==selRes)return;
        this.clickToggles = clickToggles;
        this.norRes = norRes;this.selRes = selRes;
        setFocusable(true);setClickable(true);
        setSel(sel);
    }
    public void setImages(int normalResid, int selResId){
        norRes = normalResid;this.selRes = selResId;
        setSel(sel);
    }

    /**
     * Does nothing unless c is non-null and both ids are non-zero; a negative id yields a null
     * drawable. Pressed-and-enabled is added first because a StateListDrawable uses the first
     * matching entry, and the empty set is the fallback.
     */
    public void applyImages(Context c,int normalResid, int selResId){
        if(c==null||normalResid==0||selResId==0)return;
        StateListDrawable statelistDrawable = new StateListDrawable();
        Drawable normalDrawable = normalResid<0?null:c.getResources().getDrawable(normalResid);
        Drawable pressedDrawable = selResId<0?null:c.getResources().getDrawable(selResId);
        statelistDrawable.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled},pressedDrawable);
        statelistDrawable.addState(new int[] {android.R.attr.state_enabled}, normalDrawable);
        statelistDrawable.addState(new int[] {},normalDrawable);
        setImageDrawable(statelistDrawable);
    }
    public boolean toggleSel(){
        setSel(!sel);
        return sel;
    }
    public boolean getSel(){return sel;}
    public void setEnable(boolean enable) {
        // Disabled means not clickable, 30 percent alpha, and a plain image with no pressed
        // variant.
        setClickable(enable);setAlpha(enable?1.0F:.3F);
        if(enable){
            if(sel)applyImages(context,selRes,norRes);
            else applyImages(context,norRes,selRes);
        }else{
            if(sel)setImageResource(selRes);
            else setImageResource(norRes);
        }
    }
    public void setSel(boolean sel) {
        this.sel = sel;
        // Selection moment in milliseconds, or 0 while unselected.
        selTime = sel?System.currentTimeMillis():0L;
        // Images change only once both ids are non-zero; the current state's image is passed as
        // the normal one.
        if(context!=null&&norRes!=0&&selRes!=0){
            if(clickToggles){
                if(sel)applyImages(context,selRes,norRes);
                else applyImages(context,norRes,selRes);
            }else{
                if(sel)setImageResource(selRes);
                else setImageResource(norRes);
            }
        }
    }
}
