/*
 * Builds a clickable row with a left icon, a title, a subtitle text, optional buttons and a right
 * image, placed by hand inside a FrameLayout. setLayoutParams records the pixel size and
 * layoutViews derives every child's slot from it, using the column math of lxITBtnsView plus a
 * subtitle column between title and right image. Every click ends in the one onItemClick callback
 * with a code telling row, right image and buttons apart; no selection state is kept.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.AttrRes;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import unnamed.ViewFactory;

public class lxITTView extends FrameLayout implements View.OnClickListener{
    private static final String TAG = "lxITTView";
    /**
     * code is 0 for a tap on the row, 1 for a tap on the right image, and a button's own code for
     * a tap on a button added with addButton.
     */
    public interface TTViewListener{void onItemClick(lxITTView itView,int code);}
    private Context context = null;
    private ImageView icon = null;
    private TextView title = null,subtitle = null;
    private lxImg rightImg = null;
    private ViewGroup divider = null;
    private final List<lxBtn> buttons = new ArrayList<>();
    public Object tag = null;
    public int selectedIndex = -1;
    public TTViewListener listener = null;
    private int normalColor = 0xFFFFFFFF,selectedColor = 0xFF00ACEB;
    private float textScale = .3F;
    private float btnHeightScale = 1F;
    private @StringRes int titleResId = 0;
    private float padTop = 0F,padBottom = 0F;
    private float imgSelScale = .6F;
    private float viewWidth = 0F,viewHeight = 0F;
    private float subtitlePadScale = .25F;
    private float radius = 0F;
    public lxITTView(@NonNull Context context) {
        super(context);
        init(context);
    }
    public lxITTView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public lxITTView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * Registering itself as its own click listener makes a tap on the row reach onClick with view
     * == this.
     */
    private void init(Context c){
        context = c;
        icon = ViewFactory.createFittedImageView(context,this,0,true);
        title = ViewFactory.createColorTextView(context,this,null,-1,-1,null);
        subtitle = ViewFactory.createColorTextView(context,this,null,-1,1,null);
        rightImg = ViewFactory.createImg(context,this,false,0,0,this);
        divider = ViewFactory.createFrameLayout(context,this,0x30FFFFFF);
        divider.setVisibility(View.GONE);
        title.setSingleLine(false);
        setOnClickListener(this);
    }
    /**
     * Like lxITBtnsView.create but with no buttons; subtitle fills the subtitle view, and the .25
     * and .42 scales apply at the first setLayoutParams.
     */
    public static lxITTView create(Context c, ViewGroup parent, int leftImgResId,int titleResId,int rightImg,int imgSel
            ,int normalColor,int selectedColor,String subtitle){
        lxITTView itView = new lxITTView(c);
        itView.setTitleAndImages(leftImgResId,titleResId,rightImg,imgSel);
        itView.selectedColor = selectedColor;itView.normalColor = normalColor;
        itView.setRText(subtitle);
        itView.setLineVisible(true);
        itView.setTscl(.25F);itView.setBtnHScl(.42F);
        if(parent!=null)parent.addView(itView);
        return itView;
    }
    /**
     * With w = 400 and h = 40 the title gets x 40 and width 60, and the subtitle starts at 100
     * with width 400 - 80 - 60 = 260, ending at 360 where the right image begins. Its right
     * padding is 40 × .25 = 10 px, and both texts share the size h × textScale.
     */
    private void layoutViews(float w,float h){
        if(w<=0F||h<=0F)return;
        float btnHeight = h*btnHeightScale;
        int secW = (int)(h/4F);float uSeW = h*1.5F;radius = btnHeight/2;
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,h*textScale);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,h*textScale);
        LxUtil.setFrameLayoutParams(0F,0F,h,h,icon);
        LxUtil.setFrameLayoutParams(h,0F,uSeW,h,title);
        LxUtil.setFrameLayoutParams(h+uSeW,0F,w-h*2-uSeW,h,subtitle);
        LxUtil.setFrameLayoutParams(w-h,0F,h,h,rightImg);
        LxUtil.setFrameLayoutParams(secW,h-1,w-secW*2,1,divider);
        title.setPadding(0,0,secW,0);
        subtitle.setPadding(0,0,(int)(h*subtitlePadScale),0);
        // Buttons are placed as in lxITBtnsView: the last one next to the right image, the rest
        // stepping leftwards.
        float btnArea = w-h*3.5F, bw = btnArea/3F*.9F, yPs = (h-btnHeight)/2F, xPs = w-h-bw;
        for(int i=buttons.size()-1;i>=0;--i){
            lxBtn btn = buttons.get(i);
            LxUtil.setFrameLayoutParams(xPs,yPs,bw,btnHeight,btn);
            xPs-=(btnArea-3*bw)/2+bw;btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,btnHeight*.4F);
        }
    }
    public String getTitleText(){return title==null?"":title.getText().toString();}
    public void setTitleColored(String s,int color){
        if(title==null)return;
        title.setTextColor(color);title.setText(s);
    }
    /**
     * code is what onClick later reports for this button; it is laid out at once if a size is
     * known.
     */
    public void addButton(String text,int code,Object obj,int norLabCol,int selLabCol){
        lxBtn btn = ViewFactory.createLxBtn(context,this,false,text,norLabCol,selLabCol,this);
        btn.position = code;btn.tag = obj;
        buttons.add(btn);
        layoutViews(viewWidth,viewHeight);
    }
    public void setLineVisible(boolean visible){divider.setVisibility(visible?View.VISIBLE:View.GONE);}
    public void setTitleAndImages(int imgResId,int titleResId,int rightImg,int imgSel){
        this.titleResId = titleResId;
        icon.setImageResource(imgResId);
        title.setText(titleResId);
        this.rightImg.setImages(rightImg,imgSel);
        this.rightImg.setVisibility(rightImg==0&&imgSel==0?View.GONE:View.VISIBLE);
    }
    public void setPadding(float padTop,float padBottom){
        this.padTop = padTop;this.padBottom = padBottom;
        layoutViews(viewWidth,viewHeight);
    }
    /**
     * Only the title is re-read from its resource id; subtitle and buttons keep their current
     * text.
     */
    public void refreshText(){
        title.setText(titleResId);
    }
    @Override
    public void onClick(View view){
        if(view==this){
            if(listener!=null)listener.onItemClick(this,0);
        }else if(view==rightImg){
            if(listener!=null)listener.onItemClick(this,1);
        }else if(view instanceof lxBtn){
            // position holds the code given to addButton.
            if(listener!=null)listener.onItemClick(this,((lxBtn)view).position);
        }
    }
    public void setBtnHScl(float btnHeightScale){this.btnHeightScale = btnHeightScale;}
    public void setImgSel(float imgSel){
        this.imgSelScale = imgSel;
        layoutViews(viewWidth,viewHeight);
    }

    /**
     * Negative MATCH_PARENT or WRAP_CONTENT sizes are skipped; only explicit pixel sizes trigger
     * layout.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp){
        super.setLayoutParams(lp);
        if(lp.width<0||lp.height<0)return;
        layoutViews(viewWidth = lp.width,viewHeight = lp.height);
    }

    public void setRText(String rText) {
        subtitle.setText(rText);
    }

    public void setText(String text) {
        title.setText(text);
    }

    public void setTscl(float textScale){this.textScale = textScale;}
    /**
     * Negative tvGy aligns the subtitle to the start, positive to the end, both vertically
     * centered; zero centers it both ways.
     */
    public void setTvGy(int tvGy) {
        subtitle.setGravity(tvGy<0?(Gravity.START|Gravity.CENTER_VERTICAL):(tvGy>0?(Gravity.END|Gravity.CENTER_VERTICAL):Gravity.CENTER));
    }

    /**
     * The subtitle's right padding becomes this fraction of row height; layout runs again at once.
     */
    public void setTvRPdScl(float rPadScl){
        this.subtitlePadScale = rPadScl;
        layoutViews(viewWidth,viewHeight);
    }
}
