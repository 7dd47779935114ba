/*
 * Shows a dialog for choosing one of three dashboard styles, with that style's picture and name
 * between previous and next buttons. The selected flags on the entries in types are the only
 * selection state. selectType and setSel rewrite the flags and call applyType for the new choice.
 * The type id is saved in preferences under PREF_KEY and read back during construction without
 * saving again.
 */
package com.zenvirex;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.almeDor.lxImg;
import com.mjx.hyper4wd.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.PrefsUtil;
import unnamed.ViewFactory;

public class lxDashboardWds extends lxBasicWds implements View.OnClickListener {
    private static final String TAG = "lxDashboardWds";
    /**
     * Holds the selected type's id.
     */
    private static final String PREF_KEY = "eDashboardTypeKey";

    private static final int TYPE_STANDARD = 0;
    private static final int TYPE_CLASSIC = 1;
    private static final int TYPE_TECHNOLOGY = 2;

    private ImageView icon = null;
    private lxImg prevButton = null, nextButton = null;
    private TextView typeText = null;

    /**
     * Built by an instance initializer, and the order of adds sets the order that previous and
     * next step through.
     */
    private final List<DashboardType> types = new ArrayList<DashboardType>() {
        {
            add(new DashboardType(TYPE_STANDARD, R.string.Dashboard_standard, R.mipmap.dashboard_standard));
            add(new DashboardType(TYPE_CLASSIC, R.string.Dashboard_classic, R.mipmap.bgimg));
            add(new DashboardType(TYPE_TECHNOLOGY, R.string.Dashboard_technology, R.mipmap.gps_scaning));
        }
    };
    /**
     * One listener serves both arrows and tells them apart by identity.
     */
    private final OnClickListener buttonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == prevButton) {
                setSel(false);
            }
            else if(v == nextButton) {
                setSel(true);
            }
        }
    };

    public lxDashboardWds(@NonNull Context context) {
        super(context);
        initViews(context);
    }
    public lxDashboardWds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    public lxDashboardWds(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        this.titleView.setText(this.context.getString(R.string.Dashboard_title));

        prevButton = ViewFactory.createImg(this.context, this.bodyLayer, false, R.mipmap.perbtn_nor, R.mipmap.perbtn_sel, buttonListener);
        nextButton = ViewFactory.createImg(this.context, this.bodyLayer, false, R.mipmap.nxtbtn_nor, R.mipmap.nxtbtn_sel, buttonListener);
        icon = ViewFactory.createFittedImageView(this.context, this.bodyLayer, 0, true);
        typeText = ViewFactory.createColorTextView(this.context, this.bodyLayer, null, 0xff000000, 0, null);

        // A stored value that is not an Integer falls back to TYPE_STANDARD. An id that matches no
        // type leaves every flag false and applyType uncalled, so no picture or name is set.
        Object object = PrefsUtil.get(this.context, PREF_KEY, TYPE_STANDARD);
        selectType(object instanceof Integer ? (Integer)object : TYPE_STANDARD, false);
    }

    /**
     * save is false when restoring at start-up, so only later changes write the preference.
     */
    private void applyType(DashboardType type, boolean save) {
        this.icon.setImageResource(type.iconResId);
        this.typeText.setText(this.context.getString(type.titleResId));

        if(save) PrefsUtil.put(this.context, PREF_KEY, type.id);
    }

    @Override
    public void hide() {
        this.setVisibility(GONE);
    }

    /**
     * Returns the selected entry, or the first entry when none is selected. With the three entries
     * added above, it never returns null.
     */
    public DashboardType getSel() {
        DashboardType selType = null;
        synchronized (this.types) {
            for(DashboardType type : this.types) {
                if(selType == null) selType = type;
                if(type.selected) {
                    selType = type;
                    break;
                }
            }
        }
        return selType;
    }

    /**
     * Every flag is rewritten, so an unknown id leaves nothing selected.
     */
    public void selectType(int typeId, boolean save) {
        synchronized (this.types) {
            for(DashboardType type : this.types) {
                type.selected = (type.id == typeId);
                if(type.selected) applyType(type, save);
            }
        }
    }

    public void show(Callback callback) {
        this.callback = callback;
        this.titleView.setText(this.context.getString(R.string.Dashboard_title));
        this.setVisibility(VISIBLE);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        int width = layoutParams.width, height = layoutParams.height;
        if(width < 0 || height < 0) return ;

        // Keeps a 2:1 box and caps the width at 80% of the view. For 1500×1000, cw 1400 > 1200, so
        // cw = 1200, ch = 600 and bh = 60.
        float ch = height * 0.7F, cw = ch * 2, bh = ch * 0.1F;

        if(cw > width * 0.8F) {
            cw = width * 0.8F;
            ch = cw / 2;
            bh = ch * 0.1F;
        }
        float closeSize = bh * 1.2F;

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bh * 0.45F);
        ViewFactory.setViewFrame((width - cw) / 2, (height - ch) / 2, cw, ch, container);
        ViewFactory.setViewFrame(0, 0, cw, bh, innerLayer);
        ViewFactory.setViewFrame(bh, 0, cw - bh * 2, bh, titleView);
        ViewFactory.setViewFrame(cw - closeSize, 0, closeSize, bh, closeButton);
        ViewFactory.setViewFrame(0, bh, cw, ch - bh, bodyLayer);
        LxUtil.setRoundRectBackgroundCorners(0x80000000, 0, 0, new float[]{bh * 0.5F, bh * 0.5F, bh * 0.5F, bh * 0.5F, 0, 0, 0, 0}, innerLayer);
        LxUtil.setRoundRectBackground(0xfff5f5f5, 0, 0, bh * 0.5F, container);

        float padding = (int)(bh * 0.5F);
        // For ch 700: btnHeight ≈ 470.1, btnWidth ≈ 893.3 and btnSidSize ≈ 219.4. insetTop = (700
        // - 140 - 470.1)/2 ≈ 44.9 centres the picture and its name line inside the body.
        float btnHeight = ch * 0.67164177F, btnWidth = btnHeight * 1.9F;
        float btnSidSize = ch * 0.31343284F;
        float insetTop = (ch - bh - bh - btnHeight) / 2;

        typeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bh * 0.45F);
        // The arrows sit directly left and right of the picture, centred on it vertically.
        ViewFactory.setViewFrame((cw - btnWidth) / 2 - btnSidSize, (btnHeight - btnSidSize) / 2 + insetTop, btnSidSize, btnSidSize, this.prevButton);
        ViewFactory.setViewFrame((cw - btnWidth) / 2 + btnWidth, (btnHeight - btnSidSize) / 2 + insetTop, btnSidSize, btnSidSize, this.nextButton);
        ViewFactory.setViewFrame((cw - btnWidth) / 2, insetTop, btnWidth, btnHeight, this.icon);
        ViewFactory.setViewFrame(padding, insetTop + btnHeight, cw - padding * 2, bh, this.typeText);
    }

    /**
     * Steps one entry forward or back and clamps rather than wrapping, so previous on the first
     * entry keeps it. With no selection, index stays 0 and the first entry is chosen. The choice
     * is saved.
     */
    public void setSel(boolean bNxt) {
        synchronized (this.types) {
            int index = 0;
            for(int i = 0; i < types.size(); i++) {
                if(types.get(i).selected) {
                    int j = (bNxt) ? (i + 1) : (i - 1);
                    index = Math.min(Math.max(j, 0), types.size() - 1);
                    break;
                }
            }

            for(int i = 0; i < types.size(); i++) {
                DashboardType type = types.get(i);
                type.selected = (index == i);
                if(type.selected) applyType(type, true);
            }
        }
    }

    /**
     * A non-static inner class with public fields. setSel, selectType and getSel read and change
     * selected while holding the lock on types.
     */
    public class DashboardType {
        public int id = 0, titleResId = 0, iconResId = 0;
        public boolean selected = false;

        public DashboardType(int id, int titleResId, int iconResId) {
            this.id = id; this.titleResId = titleResId; this.iconResId = iconResId;
        }
    }
}
