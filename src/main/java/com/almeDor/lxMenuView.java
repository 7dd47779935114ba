/*
 * Drop-down language picker with a rounded header that shows an icon and the current language's
 * text, and a ListView of LanguageItem rows under it that opens and closes when the header is
 * tapped. setData refills the items list in place, marks the first item matching the given Locale
 * and refreshes the adapter, which reads that same list. Picking a row clears every selection
 * flag, marks that row, shows its text in the header, closes the list and then calls listener.
 * setLayoutParams treats the given height as one row and grows the view's height to hold the
 * header plus up to four list rows.
 */
package com.almeDor;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

/* 带图标的下拉语言选择菜单。*/
public class lxMenuView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "lxBtnTextView";
    
    /* 语言的项。*/
    public static class LanguageItem {
        public LanguageItem(String text, Locale locale) {
            this.locale = locale;
            this.text = text;
        }
        
        public Locale locale = null;
        public String text = null;
        public boolean selected = false;
    }
    
    /* 语言选择列表适配器。*/
    public static class LanguageAdapter extends BaseAdapter {
        private static final String TAG = "LanguageApt";
        private Context context = null;
        private LayoutInflater inflater = null;
        /**
         * This is the same list object the menu fills in setData. The adapter keeps the reference
         * rather than a copy, so calling notifyDataSetChanged after changing the list is enough.
         */
        private List<LanguageItem> languages = null;
        
        /* 还没有选择项。*/
        private LanguageItem selectedItem = null;
        /**
         * Row height in pixels. It stays 60 until the menu's layout calls setRowHeight.
         */
        private int rowHeight = 60;
        
        /* ViewHolder用于重用列表项的界面控件。*/
        public static class ViewHolder {
            private TextView label = null;
            private View divider = null;
        }
        
        /* 清除所有的项被选定状态。*/
        public void clearSelection() {
            // Only the flags are reset; the list keeps all its items.
            if(languages == null) { return; }
            for(LanguageItem item : languages) {
                item.selected = false;
            }
        }
        
        /* 构造这个语言选择列表项适配器。*/
        public LanguageAdapter(Context ctx, List<LanguageItem> list) {
            this.context = ctx;
            this.inflater = LayoutInflater.from(ctx);
            this.languages = list;
            String msg = "LanguageApt: " + languages.size();
        }
        
        /* 设置每行的高度。*/
        public void setRowHeight(float height) { rowHeight = (int)height; notifyDataSetChanged(); }
        
        @Override public int getCount() { return languages == null ? 0 : languages.size(); }
        
        @Override public Object getItem(int index) {
            if(languages != null && index >= 0 && index < languages.size()) {
                return languages.get(index);
            }
            return null;
        }
        
        @Override public long getItemId(int index) { return 0; }
        
        @Override public View getView(int row, View back, ViewGroup parent) {
            ViewHolder tag;
            // A new row is built only when ListView offers no recycled view. Its size and font are
            // fixed here from rowHeight and the parent's current width, so recycled rows keep the
            // size they were built with.
            if(back == null) {
                FrameLayout layout = new FrameLayout(context);
                back = layout;
                tag = new ViewHolder();
                tag.label = ViewFactory.
                    createColorTextView(this.context, layout, null,
                        Color.WHITE, Color.TRANSPARENT, null);
                tag.divider = ViewFactory.createFrameLayout(
                    this.context, layout, 0xFF_99_99_99);
                // The divider inset is rowHeight/3 using integer division, so a row height of 80
                // gives an inset of 26 on each side.
                float w = parent.getWidth(), padding = rowHeight / 3;
                ViewFactory.setViewSize(w, this.rowHeight, back);
                ViewFactory.setViewFrame(0, 0, w, this.rowHeight, tag.label);
                // The divider is one pixel high, at the top of the row.
                ViewFactory.setViewFrame(padding, 0, w - 2 * padding, 1, tag.divider);
                tag.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.rowHeight / 2.5f);
                back.setTag(tag);
            } else {
                tag = (ViewHolder)back.getTag();
            }
            Object obj = getItem(row);
            if(obj instanceof LanguageItem) {
                LanguageItem st = (LanguageItem)obj;
                tag.label.setText(st.text);
                // The selected language is shown in red and all others in white.
                tag.label.setTextColor(st.selected ? Color.RED : Color.WHITE);
            }
            // Hidden on the first row, so dividers only appear between rows.
            tag.divider.setVisibility(row == 0 ? View.GONE : View.VISIBLE);
            return back;
        }
    }
    
    /* 选定后回调。*/
    public interface OnItemSelectedListener {
        /* 返回被选中的语言项。*/
        void onItemSelected(lxMenuView view, LanguageItem item);
    }
    
    private Context context = null;
    private ImageView icon = null;
    private TextView selectedView = null;
    private LanguageAdapter adapter = null;
    private ListView listView = null;
    /**
     * Backing list shared with the adapter. setData changes it in place and never replaces the
     * object.
     */
    private final List<LanguageItem> items = new ArrayList<>();
    public OnItemSelectedListener listener = null;
    /**
     * Height of one row, set by setLayoutParams. It is 0 before that, which gives setListVisible a
     * zero corner radius.
     */
    private float itemHeight = 0;
    private int padding = 0;
    
    /* 初始化子控件。 */
    private void init(@NonNull Context ctx) {
        this.context = ctx;
        this.icon = ViewFactory.createFittedImageView(context, this, 0, true);
        this.selectedView = ViewFactory.createColorTextView(this.context, this, null,
            Color.WHITE, Color.TRANSPARENT, this);
        
        this.addView(listView = new ListView(this.context));
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LanguageItem item = (LanguageItem)parent.getAdapter().getItem(position);
                // All flags are cleared before the tapped item is marked, so only that row is
                // shown as selected.
                adapter.clearSelection();
                item.selected = true;
                adapter.notifyDataSetChanged();
                selectedView.setText(item.text);
                // The list closes before the listener runs.
                setListVisible(false);
                
                if(listener != null) { listener.onItemSelected(lxMenuView.this, item); }
            }
        });
        
        this.adapter = new LanguageAdapter(this.context, items);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        setListVisible(false);
    }
    
    private void setListVisible(boolean visble) {
        this.listView.setVisibility(visble ? VISIBLE : GONE);
        // While the list is open, the whole view gets a rounded background with a radius of half a
        // row. When closed it is painted with color value 0.
        LxUtil.setRoundRectBackground(visble ? 0x40_00_00_00 : 0, 0, 0, this.itemHeight / 2.0f, this);
    }
    
    /* 设置图标、语言列表和当前语言。 */
    public void setData(int picRid, Locale cur, LanguageItem... datas) {
        icon.setImageResource(picRid);
        items.clear();
        // The header is cleared first, so it stays empty when cur is null or no item matches.
        selectedView.setText(null);
        if(datas != null && datas.length > 0) { items.addAll(Arrays.asList(datas)); }
        if(cur != null) {
            for(LanguageItem item : items) {
                // Only language codes are compared, either equal or with the item's code as a
                // prefix of cur's. This means Locale.US and Locale.UK both match an English item.
                // The first match in list order wins, and break stops the search.
                if(cur.getLanguage().equals(item.locale.getLanguage()) ||
                    cur.getLanguage().startsWith(item.locale.getLanguage())) {
                    selectedView.setText(item.text);
                    item.selected = true;
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
    
    /* 点击当前项时展开或收起列表。*/
    @Override public void onClick(View view) {
        if(view == selectedView) {
            // Tapping the header while the list is open closes it, and tapping it while closed
            // opens it.
            setListVisible(listView.getVisibility() != VISIBLE);
        }
    }
    
    /* 为列表预留足够的空间。*/
    @Override public void setLayoutParams(ViewGroup.LayoutParams params) {
        // For MATCH_PARENT or WRAP_CONTENT the params are stored but nothing is sized.
        if(params.width >= 0 && params.height >= 0) {
            final float w = params.width, h = params.height;
            this.itemHeight = h;
            this.padding = (int)(h * 0.15f);
            // One header row plus at most four list rows. With h=80 and six items, rows is 5 and
            // the height becomes 1+80*5=401, and the list gets 320 pixels and scrolls. The count
            // is read now, so data set later does not resize the view until layout params are set
            // again.
            int rows = Math.min(adapter.getCount(), 4) + 1;
            // The new height is written into the caller's own params object before it is stored.
            params.height = 1 + (int)(h * rows);
            super.setLayoutParams(params);
            // The header and the icon share the top row, with the icon as an h-by-h square at the
            // left.
            ViewFactory.setViewFrame(0, 0, w, h, selectedView);
            ViewFactory.setViewFrame(0, 0, h, h, icon);
            ViewFactory.setViewFrame(0, h, w, (rows - 1) * h, listView);
            // Rows built after this use the new height, and setRowHeight also refreshes the list.
            this.adapter.setRowHeight(this.itemHeight);
            selectedView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.4f);
            // A left padding of h keeps the header text clear of the icon square.
            selectedView.setPadding((int)h, 0, this.padding, 0);
            icon.setPadding(this.padding, this.padding, this.padding, this.padding);
            LxUtil.setRoundRectBackground(0, 1, 0x80_FF_FF_FF, h / 2.0f, selectedView);
        } else {
            super.setLayoutParams(params);
        }
    }
    
    /* 构造函数。 */
    public lxMenuView(@NonNull Context ctx) { super(ctx); init(ctx); }
    
    public lxMenuView(@NonNull Context ctx, @Nullable AttributeSet attrs) {
        super(ctx, attrs); init(ctx);
    }
    
    public lxMenuView(@NonNull Context ctx, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr); init(ctx);
    }
}
