/*
 * Shows a dialog listing Bluetooth LE devices, with a search button above the list and a tip below
 * it. Tapping search does not scan by itself: it reports ACTION_SEARCH through callback.onClose.
 * Tapping a row passes the device to the public listener and then redraws the rows. DeviceAdapter
 * keeps its own copy of the device list, which show, updateDevices and hide replace.
 * setLayoutParams works out the sizes and also fixes the row height the adapter uses for new rows.
 */
package com.zenvirex;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mjx.hyper4wd.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BleUtil;
import unnamed.BleUtil.BleDevice;
import unnamed.LxUtil;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

public class lxBleListWds extends lxBasicWds implements View.OnClickListener {
    private static final String TAG = "lxBleListWds";

    /**
     * The action code passed to callback.onClose when search is tapped, so the caller can tell it
     * apart from other closes.
     */
    public static final int ACTION_SEARCH = 1;

    private Button searchButton = null;
    private TextView tipText = null;
    private DeviceAdapter adapter = null;

    private ListView deviceList = null;
    /**
     * Set by the owner. While it is null, a row tap only redraws the list.
     */
    public OnDeviceClickListener listener = null;

    /**
     * setLayoutParams sets these. Until then they are 0, so updateTitle and updateSearchButton
     * pass an icon size of 0.
     */
    private float titleHeight = 0, searchButtonHeight = 0, listItemHeight = 0;
    private int margin = 0;

    public lxBleListWds(@NonNull Context context) {
        super(context);
        initViews(context);
    }
    public lxBleListWds(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    public lxBleListWds(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(@NonNull Context context) {
        // Does nothing when no callback has been given through show.
        searchButton = ViewFactory.createButton(this.context, this.bodyLayer, this.context.getString(R.string.bleListSearchBtn), 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback != null) callback.onClose(lxBleListWds.this, ACTION_SEARCH);
            }
        });
        searchButton.setBackgroundColor(Color.TRANSPARENT);
        // Gives the button text two colour states, black and red.
        LxUtil.setTextColorState(this.context, searchButton, 0xff000000, 0xffff0000);

        tipText = ViewFactory.createColorTextView(this.context, this.bodyLayer, this.context.getString(R.string.bleListTip), 0xff000000, 0, this);
        tipText.setSingleLine(false);

        this.deviceList = new ListView(this.context);
        this.bodyLayer.addView(this.deviceList);
        this.deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns null for an out-of-range position, and the cast lets null
                // through, so the listener may receive null.
                BleUtil.BleDevice device = (BleUtil.BleDevice)parent.getAdapter().getItem(position);

                if(listener != null) listener.onDeviceClick(lxBleListWds.this, device);
                // Redraws the rows so that name colour and connection status reflect whatever the
                // listener changed.
                adapter.notifyDataSetChanged();
            }
        });
        // Passing null makes setList clear the adapter, so the list starts empty.
        this.adapter = new DeviceAdapter(this.context, null);
        this.deviceList.setAdapter(this.adapter);
        // Each row draws its own divider view, so the ListView's divider is turned off.
        this.deviceList.setDividerHeight(0);
        this.deviceList.setBackgroundColor(0xffffffff);
    }

    private void updateTitle() {
        // titleHeight, which is twice the title bar height after layout, is passed as the icon
        // size.
        setIconText(this.titleView, R.mipmap.ble_icon, context.getString(R.string.bleListTitle), (int)titleHeight, false);
    }

    @Override
    public void hide() {
        // Clears the rows so a reopened dialog shows no stale devices until show supplies new
        // ones.
        this.adapter.setList(null);
        this.setVisibility(GONE);
    }

    /**
     * Replaces any earlier callback. The devices are copied into the adapter, not kept by
     * reference.
     */
    public void show(List<BleDevice> devices, Callback callback) {
        this.callback = callback;
        this.titleView.setText(this.context.getString(R.string.bleListTitle));
        this.tipText.setText(R.string.bleListTip);
        this.adapter.setList(devices);
        this.setVisibility(VISIBLE);
    }

    /**
     * Replaces the rows without touching visibility or the callback.
     */
    public void updateDevices(List<BleDevice> devices) {
        this.adapter.setList(devices);
    }

    public void updateSearchButton(boolean searching) {
        // The searching flag only picks which label is shown.
        setIconText(this.searchButton, R.mipmap.search_icon, context.getString(searching ? R.string.bleListSearchBtning : R.string.bleListSearchBtn), (int)searchButtonHeight, true);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        final int width = layoutParams.width, height = layoutParams.height;
        if(width < 0 || height < 0) return ;

        // For height 1000: ch = 700, cw = 840, bh = 70, titleHeight = 140 and closeSize = 84. The
        // title then spans x 70 to 770.
        float ch = height * 0.7F, cw = ch * 1.2F, bh = ch * 0.1F, insetTop = 0;
        float closeSize = bh * 1.2F;

        titleHeight = bh * 2;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bh * 0.45F);
        ViewFactory.setViewFrame((width - cw) / 2, (height - ch) / 2, cw, ch, container);
        ViewFactory.setViewFrame(0, 0, cw, bh, innerLayer);
        ViewFactory.setViewFrame(bh, 0, cw - titleHeight, bh, titleView);
        ViewFactory.setViewFrame(cw - closeSize, 0, closeSize, bh, closeButton);
        ViewFactory.setViewFrame(0, bh, cw, ch - bh, bodyLayer);
        LxUtil.setRoundRectBackgroundCorners(0x80000000, 0, 0, new float[]{bh * 0.5F, bh * 0.5F, bh * 0.5F, bh * 0.5F, 0, 0, 0, 0}, innerLayer);
        LxUtil.setRoundRectBackground(0xfff5f5f5, 0, 0, bh * 0.5F, container);

        // Must come after titleHeight is assigned above, or the icon size would be the old value.
        updateTitle();

        float btnHeight = bh * 1.3F;
        // With bh 70: btnHeight = 91 and the body is 630 tall, so the list is 630 - 182 = 448 tall
        // and 588 wide, with margin 14.
        float listHeight = (ch - bh) - btnHeight * 2;
        float listWidth = cw * 0.7F;
        searchButtonHeight = btnHeight; listItemHeight = btnHeight;
        margin = (int) (bh * 0.2F);

        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnHeight * 0.3F);
        searchButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnHeight * 0.4F);

        // Sets the idle label before measuring, so btnWidth is that text width plus 2 × 91 = 182.
        updateSearchButton(false);
        float btnWidth = LxUtil.measureTextWidth(searchButton) + btnHeight * 2;

        ViewFactory.setViewFrame((cw - btnWidth) / 2, insetTop, btnWidth, btnHeight, searchButton);

        insetTop += btnHeight;
        // Button, list and tip stack to 91 + 448 + 91 = 630, which fills the body exactly.
        ViewFactory.setViewFrame((cw - listWidth) / 2, insetTop, listWidth, listHeight, deviceList);
        ViewFactory.setViewFrame(margin, insetTop + listHeight, cw - margin * 2, btnHeight, tipText);
        // getView sizes a row only when it first builds it, so rows built before this call keep
        // their old height.
        this.adapter.setItemHeight(listItemHeight);
    }

    public interface OnDeviceClickListener {
        void onDeviceClick(lxBasicWds wds, BleDevice device);
    }

    /**
     * Rows are built in code, not inflated, and each keeps its child views in a ViewHolder tag.
     */
    public static class DeviceAdapter extends BaseAdapter {
        private static final String TAG = "LanguageApt";

        private Context context = null;
        private LayoutInflater inflater = null;
        private final List<BleDevice> devices = new ArrayList<>();
        /**
         * Used in pixels for rows built before setItemHeight is called.
         */
        private int itemHeight = 60;

        public DeviceAdapter(Context context, List<BleDevice> devices) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            this.setList(devices);
        }

        public void setItemHeight(float itemHeight) {
            // Truncates, so 91.7 becomes 91.
            this.itemHeight = (int)itemHeight;
            notifyDataSetChanged();
        }

        /**
         * Copies the elements under a lock on the list. Null or empty input just clears it, and
         * later changes to the caller's list are not seen without another call.
         */
        public void setList(List<BleDevice> devices) {
            synchronized (this.devices) {
                this.devices.clear();
                if(devices != null && devices.size() > 0) this.devices.addAll(devices);
            }
            notifyDataSetChanged();
        }

        /**
         * Only devices that isSameDevice matches become filtered, and all others are reset. The
         * list is not notified, so the colours change on the next redraw.
         */
        public void refreshConnected(BleDevice device) {
            synchronized (this.devices) {
                for(BleDevice dev : this.devices) {
                    dev.filtered = dev.isSameDevice(device);
                }
            }
        }

        @Override
        public int getCount() {
            return (devices == null) ? 0 : devices.size();
        }

        @Override
        public Object getItem(int position) {
            return (devices != null && position >= 0 && position < devices.size()) ? devices.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null) {
                FrameLayout layout = new FrameLayout(this.context);
                convertView = layout; holder = new ViewHolder();

                holder.nameText = ViewFactory.createColorTextView(this.context, layout, null, 0xff000000, -1, null);
                holder.statusText = ViewFactory.createColorTextView(this.context, layout, null, 0xff999999, 1, null);
                holder.divider = ViewFactory.createFrameLayout(this.context, layout, 0xff999999);

                float width = parent.getWidth();
                // Integer division happens before the result is widened: itemHeight 91 gives 30.
                float margin = this.itemHeight / 3;

                ViewFactory.setViewSize(width, this.itemHeight, convertView);
                ViewFactory.setViewFrame(0, 0, width, this.itemHeight, holder.nameText);
                // Both text views cover the whole row and differ only in the int passed to
                // createColorTextView. The side padding keeps their text clear of the edges.
                ViewFactory.setViewFrame(0, 0, width, this.itemHeight, holder.statusText);
                // A 1-pixel line on the row's bottom edge, inset by margin on both sides.
                ViewFactory.setViewFrame(margin, this.itemHeight - 1, width - 2 * margin, 1, holder.divider);

                holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.itemHeight * 0.33F);
                holder.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.itemHeight * 0.33F);

                holder.nameText.setPadding((int) margin, 0, (int) margin, 0);
                holder.statusText.setPadding((int) margin, 0, (int) margin, 0);

                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            Object object = this.getItem(position);
            // Also skips the null that getItem returns for an out-of-range position.
            if(object instanceof  BleDevice) {
                BleDevice device = (BleDevice) object;

                holder.nameText.setText(device.getDisplayName());
                // Filtered devices are drawn in red, all others in black.
                holder.nameText.setTextColor(device.filtered ? 0xffff0000 : 0xff000000);
                // Asks the BleUtil singleton for the connection state each time a row is bound.
                holder.statusText.setText(this.context.getString(BleUtil.getInstance().isConnectedTo(device) ? R.string.bleConnected : R.string.bleDisConnect));
            }

            return convertView;
        }

        public static class ViewHolder {
            private TextView nameText = null;
            private TextView statusText = null;
            private View divider = null;
        }
    }
}
