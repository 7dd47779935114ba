/*
 * Shows two tappable text rows stacked in equal halves, with a one-pixel divider at their border,
 * inset by a horizontal padding on both sides. A click on the first row reports index 0 to the
 * listener and a click on the second reports index 1. Layout happens only in setLayoutParams, so
 * setIdn must come before it to take effect.
 */
package com.almeDor;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import unnamed.ViewFactory;

public class lxHelpItView extends FrameLayout implements View.OnClickListener{
    private static final String tag="lxVTextBtn";
    public interface HelpItListener{
        void onItemClick(lxHelpItView v, int ind);
    };
    private Context context=null;
    private TextView labelA =null;
    private TextView labelB =null;

    private FrameLayout divider=null;
    public HelpItListener listener=null;
    private   float     padding=0f;


    public lxHelpItView(@NonNull Context context) {
        super(context);
        this.init(context);
    }

    public lxHelpItView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public lxHelpItView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    private void init(Context context){
        this.context = context;
        final int tc=0xff343434;
        labelA =ViewFactory.createColorTextView(context,this,null,tc,0xffffffff,this);
        labelB =ViewFactory.createColorTextView(this.context,this,null,tc,0xffffffff,this);
        divider=ViewFactory.createFrameLayout(this.context,this,0x30333333);
        this.setBackgroundColor(0xfff7f7f7);
    }

    public void setLabels(String a, String b){
        labelA.setText(a);
        labelB.setText(b);
    }

    @Override
    public void onClick(View v){
        // Views other than the two labels keep -1 and are ignored.
        int itemId=-1;
        if(v==labelA)
            itemId=0;
        else if(v==labelB)
            itemId=1;
        if(itemId!=-1 && listener!=null){
            listener.onItemClick(this, itemId);
        }
    }

    public void setIdn(float idn){
        // Read only by setLayoutParams; setting it later does not move the rows until new layout
        // params arrive.
        padding=idn;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp){
        super.setLayoutParams(lp);
        float w=lp.width;
        float h=lp.height;
        // Zero sizes, MATCH_PARENT and WRAP_CONTENT all skip the layout.
        if( w<=0f || h<=0f)
            return;

        // With w=300, h=80 and padding 16, each row is 268x40, the divider is 268x1 at y=40, and
        // both fonts are 12 px.
        float half=h/2;
        ViewFactory.setViewFrame(padding, 0, w-padding*2, half, labelA);
        ViewFactory.setViewFrame(padding, half, w-padding*2,half, labelB);
        ViewFactory.setViewFrame(padding, half, w-padding*2,1,divider);

        float ts=half*0.30f;
        labelA.setTextSize(TypedValue.COMPLEX_UNIT_PX,ts);
        labelB.setTextSize(TypedValue.COMPLEX_UNIT_PX,ts);
    }


}
