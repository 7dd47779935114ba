/*
 * Lays out a row with an icon, a title, a group of selectable image items and an action image at
 * the right end, plus an optional one-pixel divider along the bottom. Items are lxImg children
 * kept in items, each with its group set to an id. Clicking one goes through setSelItem, which
 * marks only that item selected, paints it with selColor and every other item grey, and tells
 * onItemSelected. Clicking the action image calls onAction instead. The static create builds a row
 * from ItemSpec values, and sizes come from setLayoutParams through layoutChildren.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

import unnamed.LxUtil;
import unnamed.ViewFactory;

public class lxIIBtnsView extends FrameLayout implements View.OnClickListener{
    private static final String tag="lxIIBtnsView";
    public interface ActionListener{
        void onAction(lxIIBtnsView v);
        void onItemSelected(lxIIBtnsView sbuv, lxImg item);
    }

    /**
     * Image resource and payload for one item built by create; the one resource serves as both the
     * normal and the selected image.
     */
    public static class ItemSpec{
        public int    resId=0;
        public Object data =null;
        public ItemSpec(int rid, Object obj){
            resId=rid;
            data=obj;
        }
    }

    private Context  context=null;
    private ImageView icon         =null;
    private TextView title        =null;
    private lxImg    actionImage=null;
    private ViewGroup divider      =null;
    /**
     * This order is used by the layout and by getObjectList; group ids come from the caller and
     * are not checked for uniqueness.
     */
    final private List<lxImg> items=new ArrayList<>();

    public Object data=null;
    public int    index=-1;
    public ActionListener listener=null;
    private int    defColor =Color.WHITE;
    private int    selColor =0xff00aceb;           //被選按鈕的背景
    private float  textScale=0.3f;                 //標籤字型大小
    private float  btnScale =1f;                   //按鈕大小的比例
    private @StringRes int titleRes=0;             //標籤文字字串res
    private boolean alignRight=true;               //按鈕集合對準右邊而非左邊
    private float   topPad=0f;
    private float   bottomPad=0f;
    private float   selImgScale=0.6f;
    private float   width=0f, height=0f;           //view的寬高
    /**
     * Corner radius of the item highlight, half the item height; it stays 0 until the first
     * layout, so highlights painted before that are square.
     */
    private float   radius=0f;
    private lxImg selItem=null;

    public lxIIBtnsView(@NonNull Context context) {
        super(context);
        this.init(context);
    }

    public lxIIBtnsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public lxIIBtnsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context){
        this.context = context;
        icon       =ViewFactory.createFittedImageView(context,this,0,true);
        title     =ViewFactory.createColorTextView(this.context,this,null,0xffffffff,0xffffffff,null);
        actionImage=ViewFactory.createImg(this.context,this,false,0,0,this);
        divider   =ViewFactory.createFrameLayout(this.context,this,0x30ffffff);
        divider.setVisibility(GONE);
        title.setSingleLine(false);
    }

    /**
     * The icon takes the first h, the title the next 1.5h and the action image the last h, leaving
     * w-3.5h for items. With w=700, h=100 and btnScale 0.42 that space is 350 px. Each item is
     * then 105 wide and 42 high at y 29 with 17.5 px gaps. Three items land at x 495, 372.5 and
     * 250 when aligned right, or 250, 372.5 and 495 when aligned left.
     */
    private void layoutChildren(float w, float h){
        if( w<=0f || h<=0f)
            return;
        
        float  imgH=h*btnScale;
        int   margin=(int)(0.25f*h);
        radius=imgH/2f;
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,h*textScale);
        LxUtil.setFrameLayoutParams(0,0,h,h, icon);
        LxUtil.setFrameLayoutParams(h,0,1.5f*h,h,title);
        LxUtil.setFrameLayoutParams(w-h, 0, h, h, actionImage);
        LxUtil.setFrameLayoutParams(margin,h-1,w-2*margin,1, divider);

        title.setPadding(0,0,margin,0);

        // A cell is a third of the free space less 10%, so exactly three items fill it with two
        // equal gaps.
        float  cmW=(w-3.5f*h)/3f*0.9f;      //圖示控件大小
        float  pmW=(w-3.5f*h-3f*cmW)/2;      //控件間距
        float  nextX=(w-h)-cmW;
        float  direct=-1f;
        // The step is negative: right alignment walks leftwards from the action image, and left
        // alignment subtracts it to walk rightwards.
        pmW=(pmW+cmW)*direct;
        if(alignRight){
            for(int ii=items.size()-1; ii>=0; ii--) {
                LxUtil.setFrameLayoutParams(nextX, ((h-imgH)/2), cmW, imgH, items.get(ii));
                nextX+=pmW;
            }
        }else{
            // Starts at the title's right edge.
            nextX=h+1.5f*h;
            for(int ii=0; ii<items.size(); ii++) {
                LxUtil.setFrameLayoutParams(nextX, ((h-imgH)/2), cmW, imgH, items.get(ii));
                nextX-=pmW;
            }
        }

    }

    public String getText(){
        return title ==null?"": title.getText().toString();
    }


    public void setTitle(String text, int tTclor){
        if(title ==null)
            return;
        title.setTextColor(tTclor);
        title.setText(text);
    }

    public void addItem(int uid, int imgRes, int selImgRes){
        // uid becomes the item's group, which setSelItem(int) matches against.
        lxImg it =ViewFactory.createClickableImg(context,this,false, imgRes, selImgRes,true,this);
        it.group=uid;
        items.add(it);
        layoutChildren(width, height);
    }

    /**
     * Items get group ids 0, 1, 2 and so on in spec order and are added to the list without a
     * layout pass; the row is laid out once layout params are set. The text scale 0.25 and button
     * scale 0.42 are stored before any layout, so they apply at that point.
     */
    public static lxIIBtnsView create(Context context, ViewGroup parent, int icon, int title,
            int nor, int sel, int selClor,
            ItemSpec... itemSpecs){
        lxIIBtnsView sbuv=new lxIIBtnsView(context);
        sbuv.setup(icon, title, nor, sel);
        sbuv.selColor=selClor;
        if(itemSpecs!=null) {
            int idn=0;
            for(ItemSpec spec:itemSpecs) {
                lxImg it=ViewFactory.createClickableImg(context, sbuv, false, spec.resId, spec.resId, true,
                    sbuv);
                it.group=idn;
                it.data=spec.data;
                sbuv.items.add(it);
                idn++;
            }
        }
        sbuv.setLineVisible(true);
        sbuv.setTscl(0.25f);
        sbuv.setBtnHScl(0.42f);
        // A null parent returns a detached view.
        if(parent!=null)
            parent.addView(sbuv);
        return sbuv;
    }

    public void setLineVisible(boolean isv){
        divider.setVisibility(isv?VISIBLE:GONE);
    }

    public void setup(int icon, int title,
            int rNor, int rSel){
        //icon equals 0 is not check.
        this.titleRes=title;
        this.icon.setImageResource(icon);
        // title is a string resource id, also kept in titleRes for refreshTitle.
        this.title.setText(title);
        actionImage.setImages(rNor,rSel);
        // Hides the action image only when both of its resources are 0.
        actionImage.setVisibility((rNor==0 && rSel==0)?GONE:VISIBLE);
    }

    /**
     * Returns a new list of each item's data in items order, nulls included.
     */
    public List<Object> getObjectList(){
        List<Object> objs=new ArrayList<>();
        for(lxImg item:items){
            objs.add(item.data);
        }
        return objs;
    }

    /**
     * Scans the items' own flags rather than selItem, returning the first selected item.
     */
    public lxImg getSelItem(){
        for(lxImg item:items){
            if(item.getSel())
                return item;
        }
        return null;
    }

    public void setVerticalPad(float toppd, float bottompd){
        this.topPad=toppd;
        this.bottomPad=bottompd;
        layoutChildren(width, height);
    }

    public void refreshTitle(){
        title.setText(this.titleRes);
    }

    @Override
    public void onClick(View v){
        // actionImage is itself an lxImg, so it must be tested first or its clicks would be
        // treated as item selection.
        if(v == actionImage) {
            if (listener != null)
                listener.onAction(this);
        }else if(v instanceof lxImg){
            setSelItem((lxImg)v);
        }

    }

    /**
     * Stored only; it takes effect at the next layoutChildren call.
     */
    public void setBtnHScl(float bwvl){
        this.btnScale=bwvl;
    }

    //設定按鈕集合要對準右邊或是左邊
    public void setBtnsGyR(boolean isRight){
        alignRight=isRight;
        layoutChildren(width, height);
    }

    public void setImgSel(float scalevl){
        selImgScale=scalevl;
        layoutChildren(width, height);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp){
        super.setLayoutParams(lp);
        float w=lp.width;
        float h=lp.height;
        if(w<0 || h<0)
            return;
        layoutChildren(width=w, height=h);
    }

    public void setSelItem(lxImg item){
        // Selecting the current item again neither repaints nor notifies.
        if(selItem==item)
            return;
        selItem=item;
        for(lxImg it:items){
            it.setSel(it==item);
            // Uses the radius from the last layout.
            LxUtil.setRoundRectBackground(it.getSel()?selColor:0xff626262, 0,0, radius, it);
        }
        if(listener!=null)
            listener.onItemSelected(this, item);
    }

    public void setText(String text){
        title.setText(text);
    }

    public void setTscl(float scale){
        // Stored only; there is no relayout here.
        textScale=scale;
    }

    public void setSelItem(int groupid) {
        // Does not notify the listener. With duplicate group ids every match is selected and
        // selItem ends at the last one, or null when none matches.
        selItem=null;
        for(lxImg it:items) {
            it.setSel(it.group==groupid);
            if(it.getSel())
                selItem=it;
            LxUtil.setRoundRectBackground(it.getSel()?selColor:0xff626262, 0,0, radius, it);
        }
    }
}
