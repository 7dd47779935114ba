/*
 * Shows an image and a text side by side, centered as a pair in the view, with the text before or
 * after the image. A chosen flag picks between the normal and selected image and text color, and
 * also the background resource once setBackgrounds has been used. While a finger is down the
 * selected look is shown. On release or cancel the look returns to the chosen flag, so a press
 * alone never changes that flag. A release after fewer than 18 move events calls the listener, and
 * sizes come from setLayoutParams scaled by heightScale, widthScale and textScale.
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
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.LxUtil;

public class lxHTextBtn extends FrameLayout{
    private static final String tag="lxVTextBtn";

    public interface HTextBtnListener{
        void onClick2(lxHTextBtn v);
    };
    private Context  context=null;
    private ImageView  imageView=null;
    private TextView textView=null;
    public Object data=null;
    public int index=-1;

    /**
     * Persistent chosen state; touch handling only changes the displayed look, never this value.
     */
    private boolean selected=false;
    /**
     * -1 means no image; applyState maps any value of 0 or below to resource 0.
     */
    private int     norImg=-1;
    private int     selImg=-1;
    private int     norTextColor=0;
    private int     selTextColor=0;
    private int     norBgRes=0;
    private int     selBgRes=0;
    /**
     * True only after setBackgrounds; while false, applyState leaves the view background
     * untouched.
     */
    private boolean hasBg=false;
    public  HTextBtnListener listener=null;

    private boolean textLeft=false;
    private float   topPad=0f;
    private float   bottomPad=0f;
    public  float   heightScale=0.4f;
    public  float   widthScale=0.55f;
    public  float   textScale=1f;
    private float   width=0f, height=0f;
    private boolean enabled=true;
    private int     moveCount=0;


    public lxHTextBtn(@NonNull Context context) {
        super(context);
        this.init(context);
    }

    public lxHTextBtn(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public lxHTextBtn(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context){
        this.context = context;
        this.addView(imageView=new ImageView(this.context));
        this.addView(textView =new TextView(this.context));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        textView.setGravity(Gravity.CENTER);
    }

    private void applyState(boolean ischosen){
        int img=ischosen?this.selImg:this.norImg;
        int tclor=ischosen?this.selTextColor:this.norTextColor;
        int bgres=ischosen?this.selBgRes:this.norBgRes;
        imageView.setImageResource(img<=0?0:img);
        textView.setTextColor(tclor);
        if(this.hasBg) {
            this.setBackgroundResource(bgres);
        }
    }

    /**
     * Example with w=300, h=100 and the default scales: the image is 55x40 at y 30 and the text
     * box is 100 high with 35 px text. If the measured text is 100 px then tW=102 and the pair
     * starts at x=(300-157)/2=71.5. The image then sits at 71.5 and the text at 126.5, or the text
     * at 71.5 and the image at 173.5 when textLeft is set.
     */
    private void layoutChildren(float w, float h){
        if(w<=0 || h<=0)
            return;
        
        float   imgH=h*heightScale;
        float   imgW=h*widthScale;
        float   tH=h*textScale;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,tH*0.35f);
        float   tW=LxUtil.measureTextWidth(textView)+2;     //2昰四捨五入的誤差

        float x=(w-(tW+imgW))/2;

        if(textLeft) {
            LxUtil.setFrameLayoutParams(x, 0, tW, tH, textView);
            LxUtil.setFrameLayoutParams(x+=tW, (h-imgH)/2, imgW, imgH, imageView);
        }else{
            LxUtil.setFrameLayoutParams(x, (h-imgH)/2, imgW, imgH, imageView);
            LxUtil.setFrameLayoutParams(x+imgW, 0, tW, tH, textView);
        }

    }

    public String getText(){
        return textView==null?"":textView.getText().toString();
    }

    public void setChosen(boolean yes){
        selected=yes;
        this.applyState(yes);
    }

    /**
     * Turns on background switching and stores all state resources. It then reapplies the current
     * chosen state and lays out again so the new text is measured.
     */
    public void setBackgrounds(int norImgRes,int selImgRes, int norBgRes,int selBgRes,
            String text, int norTclor, int selTclor){
        if(imageView==null || textView ==null)
            return;
        hasBg=true;
        this.norBgRes    =norBgRes;
        this.selBgRes    =selBgRes;
        this.norImg      =norImgRes;
        this.selImg      =selImgRes;
        this.norTextColor=norTclor;
        this.selTextColor=selTclor;

        textView.setText(text);
        // Reapplies whichever state is current so the new resources show at once.
        setChosen(this.selected);
        this.layoutChildren(this.width,this.height);
    }

    /**
     * Works like setBackgrounds but clears hasBg, so the background last set stays as it is;
     * tOnLeft puts the text before the image.
     */
    public void setTexts(int norImgRes,int selImgRes,
            String text, int norTclor, int selTclor, boolean tOnLeft){
        if(imageView==null || textView ==null)
            return;
        hasBg=false;
        this.textLeft    =tOnLeft;
        this.norImg      =norImgRes;
        this.selImg      =selImgRes;
        this.norTextColor=norTclor;
        this.selTextColor=selTclor;

        textView.setText(text);
        setChosen(this.selected);
        this.layoutChildren(this.width,this.height);
    }

    public boolean isChosen(){
        return this.selected;
    }

    /**
     * The width factor comes first and the height factor second; both multiply the view height.
     */
    public void setImageScale(float wvl,float hvl){
        this.heightScale=hvl;
        this.widthScale=wvl;
        this.layoutChildren(this.width,this.height);
    }

    public void setPaddings(float toppd, float bottompd){
        this.topPad=toppd;
        this.bottomPad=bottompd;
        this.layoutChildren(this.width,this.height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // super runs first even when disabled, and every event is consumed.
        super.onTouchEvent(ev);
        if(!enabled)
            return true;
        switch ( ev.getAction() ) {
            case MotionEvent.ACTION_DOWN:
                moveCount=0;
                // Shows the selected look only for the duration of the press.
                applyState(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if(moveCount<200)
                    moveCount++;
                break;
            case MotionEvent.ACTION_CANCEL:
                applyState(this.selected);
                break;
            case MotionEvent.ACTION_UP:
                // Restored before the listener runs, so the listener sees the view in its chosen
                // look and may call setChosen itself.
                applyState(this.selected);
                if(moveCount<18 && listener!=null)
                    listener.onClick2(this);
                break;

        }
        return true;
    }

    /**
     * Disabled buttons are drawn at 30% opacity and ignore touches in onTouchEvent.
     */
    public void setEnable(boolean en){
        enabled=en;
        setClickable(en);
        this.setAlpha(en?1f:0.3f);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp){
        super.setLayoutParams(lp);
        float w=lp.width;
        float h=lp.height;
        if(w<0 || h<0)
            return;
        layoutChildren(this.width=w, this.height=h);
    }

    /**
     * The text box height becomes h*fv and the font 35% of that; the relayout measures the text
     * again.
     */
    public void setTScl(float fv){
        textScale=fv;
        layoutChildren(width, height);
    }

    public void setText(String text){
        // Only replaces the text; the frames from the last layout stay until layoutChildren runs
        // again.
        textView.setText(text);
    }


}
