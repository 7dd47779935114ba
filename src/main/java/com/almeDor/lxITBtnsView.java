/*
 * Builds one row with a left icon, a title, a row of selectable buttons and a right image, each
 * placed by hand inside a FrameLayout. Placement comes from the pixel width and height taken in
 * setLayoutParams. create or addButton fills the button list, and layoutViews places every child
 * from the stored size and scale factors, so setters that don't relayout take effect on the next
 * layoutViews call. Clicks come back through onClick: the right image fires onRightClick, and a
 * button goes through setSelItem, which repaints the buttons and reports onSelChanged.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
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

public class lxITBtnsView extends FrameLayout implements View.OnClickListener{
    private static final String TAG = "lxITBtnsView";
    /**
     * The constructor used decides whether text or resId supplies the label; data becomes the
     * button's tag.
     */
    public static class ButtonData{
        public boolean isResId = false;
        public int resId = 0;
        public String text = null;
        public Object data = null;
        public ButtonData(String t,Object d){
            isResId = false;
            text = t;
            data = d;
        }
        public ButtonData(int rid,Object d){
            isResId = true;
            resId = rid;
            data = d;
        }
    }
    /**
     * onRightClick comes from onClick and onSelChanged from setSelItem(lxBtn); setSelItem(int)
     * calls neither.
     */
    public interface BtnsListener{
        void onSelChanged(lxITBtnsView itView,lxBtn btn);
        void onRightClick(lxITBtnsView itView);
    }
    private Context context = null;
    private ImageView icon = null;
    private TextView title = null;
    private lxImg rightImg = null;
    private ViewGroup divider = null;
    private final List<lxBtn> buttons = new ArrayList<>();
    public Object tag = null;
    public int selectedIndex = -1;
    public BtnsListener listener = null;
    /**
     * selectedColor paints the selected button's background while the others get a fixed gray;
     * create passes normalColor as both label colors of each button.
     */
    private int normalColor = 0xFFFFFFFF,selectedColor = 0xFF00ACEB;
    private float textScale = .3F;
    private float btnHeightScale = 1F;
    private @StringRes int titleResId = 0;
    private boolean rightToLeft = true;
    private float padTop = 0F,padBottom = 0F;
    private float imgSelScale = .6F;
    private float viewWidth = 0F,viewHeight = 0F;
    /**
     * Set by layoutViews to half the button height; it stays 0 until the first layout with a
     * positive size, and both setSelItem overloads pass whatever value it holds.
     */
    private float radius = 0F;
    /**
     * Lets setSelItem(lxBtn) skip a repeat selection of the same button; setSelItem(int) resets
     * it.
     */
    private lxBtn selItem = null;
    private boolean enabled = true;
    public lxITBtnsView(@NonNull Context context) {
        super(context);
        init(context);
    }
    public lxITBtnsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public lxITBtnsView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * Every constructor ends here, so the fixed children exist before any setter or layout runs;
     * the divider starts hidden and the title may wrap.
     */
    private void init(Context c){
        context = c;
        icon = ViewFactory.createFittedImageView(context,this,0,true);
        title = ViewFactory.createColorTextView(context,this,null,-1,-1,null);
        rightImg = ViewFactory.createImg(context,this,false,0,0,this);
        divider = ViewFactory.createFrameLayout(context,this,0x30FFFFFF);
        divider.setVisibility(View.GONE);
        title.setSingleLine(false);
    }
    /**
     * Each ButtonData becomes a button whose position is its index in bds, so setSelItem(int) with
     * 0, 1, 2 picks the first, second, third. Resource labels are resolved now with c.getString.
     * The .25 and .42 scales are stored before the view joins parent and apply at the first
     * setLayoutParams.
     */
    public static lxITBtnsView create(Context c, ViewGroup parent, int leftImgResId,int titleResId,int rightImg,int imgSel
            ,int normalColor,int selectedColor, ButtonData...bds){
        lxITBtnsView itView = new lxITBtnsView(c);
        itView.setTitleAndImages(leftImgResId,titleResId,rightImg,imgSel);
        itView.selectedColor = selectedColor;itView.normalColor = normalColor;
        if(bds!=null){
            int order = 0;
            for(ButtonData bd : bds){
                lxBtn btn = ViewFactory.createLxBtn(c,itView,false,bd.isResId ? c.getString(bd.resId):bd.text,normalColor,normalColor,itView);
                // label keeps the literal beside the resource id, so refreshText can rebuild the
                // text.
                btn.position = order++;btn.textIsRes = bd.isResId;
                btn.textResId = bd.resId;btn.label = bd.text;btn.tag = bd.data;
                itView.buttons.add(btn);
            }
        }
        itView.setLineVisible(true);
        itView.setTscl(.25F);itView.setBtnHScl(.42F);
        if(parent!=null)parent.addView(itView);
        return itView;
    }
    /**
     * Nothing happens until both sizes are positive. Example, w = 400 and h = 40 with the create
     * scales: btnHeight = 16.8, radius = 8.4, secW = 10, uSeW = 60, title text 10 px; btnArea =
     * 260, bw = 78, yPs = 11.6, bdHor = 91.
     */
    private void layoutViews(float w,float h){
        if(w<=0F||h<=0F)return;
        float btnHeight = h*btnHeightScale;
        int secW = (int)(h/4F);float uSeW = h*1.5F;radius = btnHeight/2;
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,h*textScale);
        LxUtil.setFrameLayoutParams(0F,0F,h,h,icon);
        LxUtil.setFrameLayoutParams(h,0F,uSeW,h,title);
        LxUtil.setFrameLayoutParams(w-h,0F,h,h,rightImg);
        LxUtil.setFrameLayoutParams(secW,h-1,w-secW*2,1,divider);
        title.setPadding(0,0,secW,0);
        final int BS = buttons.size();
        // button width and spacing are sized for three buttons
        float btnArea = w-h*3.5F, bw = btnArea/3F*.9F, yPs = (h-btnHeight)/2F, bdHor = (btnArea-3*bw)/2+bw;
        // Right-to-left puts the last button at w - h - bw, one width left of the right image's x,
        // and steps left; left-to-right starts at uSeW + h. With three buttons both give the
        // first, second and last buttons x = 100, 191 and 282; with fewer, right-to-left keeps
        // them against the right image.
        if(rightToLeft){
            float xPs = w-h-bw;
            for(int i=BS-1;i>=0;--i){
                lxBtn btn = buttons.get(i);
                LxUtil.setFrameLayoutParams(xPs,yPs,bw,btnHeight,btn);
                // Label text is 40 percent of button height, 6.72 px in the example.
                xPs-=bdHor;btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,btnHeight*.4F);
            }
        }else{
            float xPs = uSeW+h;
            for(int i=0;i<buttons.size();++i){
                lxBtn btn = buttons.get(i);
                LxUtil.setFrameLayoutParams(xPs,yPs,bw,btnHeight,btn);
                xPs+=bdHor;btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,btnHeight*.4F);
            }
        }
    }
    public String getTitleText(){return title==null?"":title.getText().toString();}
    public void setTitleColored(String s,int color){
        if(title==null)return;
        title.setTextColor(color);title.setText(s);
    }
    /**
     * code becomes the button's position, which setSelItem(int) matches and which need not equal
     * the list index; placement waits if no positive size has arrived.
     */
    public void addButton(String text,int code,Object obj,int norLabCol,int selLabCol){
        lxBtn btn = ViewFactory.createLxBtn(context,this,false,text,norLabCol,selLabCol,this);
        btn.position = code;btn.tag = obj;btn.label = text;
        buttons.add(btn);
        layoutViews(viewWidth,viewHeight);
    }
    public void setLineVisible(boolean visible){divider.setVisibility(visible?View.VISIBLE:View.GONE);}
    /**
     * The right image is hidden when both ids are 0; the title id is kept for refreshText.
     */
    public void setTitleAndImages(int imgResId,int titleResId,int rightImg,int imgSel){
        this.titleResId = titleResId;
        icon.setImageResource(imgResId);
        title.setText(titleResId);
        this.rightImg.setImages(rightImg,imgSel);
        this.rightImg.setVisibility(rightImg==0&&imgSel==0?View.GONE:View.VISIBLE);
    }
    public List<Object> getObjectList(){List<Object> objs = new ArrayList<>();
        for(lxBtn b : buttons)objs.add(b.tag);return objs;}
    /**
     * Reads the buttons' own selected flags, not selItem, and returns the first set, or null.
     */
    public lxBtn getSelItem(){for(lxBtn btn : buttons){if(btn.getSel())return btn;}return null;}
    public void setPadding(float padTop,float padBottom){
        this.padTop = padTop;this.padBottom = padBottom;
        layoutViews(viewWidth,viewHeight);
    }
    /**
     * Resource-backed title and labels are resolved again through the context; other labels come
     * from the stored literal.
     */
    public void refreshText(){
        title.setText(titleResId);
        for(lxBtn btn : buttons)btn.setText(btn.textIsRes?context.getString(btn.textResId):btn.label);
    }
    /**
     * rightImg clicks only reach onRightClick, any lxBtn click becomes a selection, and other
     * views are ignored.
     */
    @Override
    public void onClick(View view){
        if(view==rightImg){
            if(listener!=null)listener.onRightClick(this);
        }else if(view instanceof lxBtn){
            setSelItem((lxBtn)view);
        }
    }
    /**
     * Only stores the factor; it applies on the next layoutViews, such as from setLayoutParams or
     * addButton.
     */
    public void setBtnHScl(float btnHeightScale){this.btnHeightScale = btnHeightScale;}
    public void setBtnsGyR(boolean btnsGyR) {
        this.rightToLeft = btnsGyR;layoutViews(viewWidth,viewHeight);
    }

    public void setEnable(boolean enable){
        this.enabled = enable;
        for(lxBtn btn : buttons)btn.setEnable(enable);
    }
    public void setImgSel(float imgSel){
        this.imgSelScale = imgSel;
        layoutViews(viewWidth,viewHeight);
    }

    /**
     * MATCH_PARENT and WRAP_CONTENT are negative and carry no pixel size, so they leave the stored
     * size and layout untouched.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp){
        super.setLayoutParams(lp);
        if(lp.width<0||lp.height<0)return;
        layoutViews(viewWidth = lp.width,viewHeight = lp.height);
    }

    /**
     * Marks only btn selected, paints selectedColor or gray with the current radius, then
     * notifies. A repeat call with the same button returns early, so the listener fires once per
     * change; a btn not in the list clears all and is still reported.
     */
    public void setSelItem(lxBtn btn){
        if(selItem==btn)return;
        selItem = btn;
        for(lxBtn b : buttons){
            b.setSel(b==btn);
            LxUtil.setRoundRectBackground(b.getSel()?selectedColor:0xFF626262,0,0,radius,b);
        }
        if(listener!=null)listener.onSelChanged(this,btn);
    }

    public void setText(String text) {
        title.setText(text);
    }

    public void setTscl(float textScale){this.textScale = textScale;}
    /**
     * Matches position, not list index, and sends no callback. If several buttons share that
     * position all are selected and selItem ends on the last; if none match, all are cleared and
     * selItem is null.
     */
    public void setSelItem(int index){
        selItem = null;
        for(lxBtn b : buttons){
            b.setSel(b.position==index);if(b.getSel())selItem = b;
            LxUtil.setRoundRectBackground(b.getSel()?selectedColor:0xFF626262,0,0,radius,b);
        }
    }
}
