/*
 * A record panel for one day: a back button and region title on top, a row of daily totals, and a
 * list of recorded sessions below. setDate stores the day, reloads the totals from
 * lxMjxCarPro.lxStatistics for that day's date key, and hands the day's records to RecordAdapter,
 * which builds each row in code. Row taps and delete-button taps pass from the adapter through the
 * itemListener callback to the external RecViewListener, and ListView item clicks also reach
 * onItemSelected. Geometry and text sizes follow the panel height once setLayoutParams receives
 * explicit pixel sizes.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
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

import com.velbeRel.lxMjxCarPro;
import com.almeDor.lxImg;
import com.mjx.hyper4wd.R;
import com.zenvirex.lxSetUpWds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.LxUtil;
import unnamed.Logger;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ScaledImageSpan;
import unnamed.ViewFactory;

public class lxRecView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = "lxRecView";
    public Context context = null;

    public lxImg backButton = null;
    public TextView regionText = null, odoText = null, timeText = null, maxSpeedText = null;

    private RecordAdapter adapter = null;
    private ListView listView = null;

    public RecViewListener listener = null;

    /**
     * Pixel height for the region icon. It is 40 until setLayoutParams sets it to 1.4 row heights.
     */
    private float textSize = 40;
    /**
     * Date of the statistics shown; all three stay 0 until setDate is called.
     */
    private int year=0, month=0, day=0;

    public lxRecView(@NonNull Context ctx) {
        super(ctx);
        init(ctx);
    }

    public lxRecView(@NonNull Context ctx, @Nullable AttributeSet attrs) {
        super(ctx, attrs);
        init(ctx);
    }

    public lxRecView(@NonNull Context ctx, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        init(ctx);
    }

    private void init(@NonNull Context ctx)
    {
        this.context = ctx;

        backButton = ViewFactory.createImg(context, this, false, R.mipmap.returnbtn_nor, R.mipmap.returnbtn_sel, this);
        regionText = ViewFactory.createColorTextView(context, this, null, -1, 1, null);
        odoText = ViewFactory.createColorTextView(context, this, null, -1, -1, null);
        timeText = ViewFactory.createColorTextView(context, this, null, -1, 0, null);
        maxSpeedText = ViewFactory.createColorTextView(context, this, null, -1, 1, null);

        this.addView(listView = new ListView(context));
        // Only items that are lxMjxCarPro.Record reach the listener. getItem returns null for an
        // out-of-range index, and this check skips it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                Logger.debug(TAG, "onItemClick i: %d", i);
                Object obj = parent.getAdapter().getItem(i);
                if(obj instanceof lxMjxCarPro.Record)
                {
                    lxMjxCarPro.Record rec = (lxMjxCarPro.Record) obj;
                    Logger.debug(TAG, "onItemClick: %s", rec.toString());
                    if(listener != null)listener.onItemSelected(lxRecView.this, rec);
                }
            }
        });

        // itemListener is a field initialiser, so it is already set when the constructor calls
        // init. The adapter starts with an empty list.
        adapter = new RecordAdapter(context, null, itemListener);

        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setBackgroundColor(Color.TRANSPARENT);

        // Loads totals for the initial 0/0/0 date so the labels are filled before setDate is
        // called.
        refreshStats();

    }

    /**
     * Reads the day's total time, top speed and distance and converts them to the units chosen in
     * lxSetUpWds. It writes them as bold labels, with two decimals for distance and none for
     * speed.
     */
    private void refreshStats(){
        lxMjxCarPro.lxStatistics st = new lxMjxCarPro.lxStatistics();
        st.onCreate(context, lxMjxCarPro.lxStatistics.dateInt(year, month, day));
        long tms = st.getTotalDayTms();
        double ms = st.getMaxDaySpeed();
        double dist = st.getTotalDayDist();

        setSpannedText(odoText, String.format(Locale.ENGLISH, "ODO:%.2f%s", lxSetUpWds.convertDistance(context, dist), lxSetUpWds.getDistanceUnit()));
        setSpannedText(timeText, String.format(Locale.ENGLISH, "TM:%s", LxUtil.formatDuration(tms)));
        setSpannedText(maxSpeedText, String.format(Locale.ENGLISH, "MXS:%.0f%s", lxSetUpWds.convertSpeed(context, ms), lxSetUpWds.getSpeedUnit()));

        String text = st.getRegion();
        // An empty region leaves the title blank. Otherwise a two-character marker is put in front
        // so that an icon can replace it.
        if(TextUtils.isEmpty(text))text = "";
        else text = String.format(Locale.ENGLISH, "*1 %s", text);

        int simbolIndex = text.indexOf("*1");
        Spannable spannableText = new SpannableStringBuilder(text);
        // The image span covers only the two marker characters, so a region X shows as icon,
        // space, X. The bitmap is scaled to textSize, which is still 40 if this runs before
        // layout.
        if(simbolIndex >= 0){
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.rec_it_lcimg);
            bitmap = ScaledImageSpan.scaleBitmap(bitmap, (int) textSize);
            ScaledImageSpan imageSpan = new ScaledImageSpan(bitmap);
            spannableText.setSpan(imageSpan, simbolIndex, simbolIndex+2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        regionText.setText(spannableText);
    }

    private void setSpannedText(TextView v, String text){
        if(v == null)return;

        // Empty text clears the view rather than setting an empty span.
        if(TextUtils.isEmpty(text))
        {
            v.setText(null);
            return;
        }

        Spannable sp = new SpannableStringBuilder(text);
        sp.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        v.setText(sp);

    }

    /**
     * Only drops the row from the list; it neither changes any RecDate nor calls del on the
     * record.
     */
    public void removeRecord(lxMjxCarPro.Record rec){
        adapter.removeRecord(rec);
    }

    @Override
    public void onClick(View v) {

        if(v == backButton)
            if(listener != null)listener.onBackClick(this);

    }

    /**
     * The adapter copies date.records into its own list, so later changes to that RecDate appear
     * only after another setDate.
     */
    public void setDate(RecDate date){
        this.year = date.getYear();
        this.month = date.getMonth();
        this.day = date.getDay();
        refreshStats();
        adapter.setRecords(date.records);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);

        float _width = params.width, _height = params.height;
        if(_width < 0 || _height < 0)
            return;

        // For an 800×500 panel: rh is 60, the back button is 72 wide, the side margin is 18, list
        // rows are 84 high and the inner width is 764.
        float rh = _height*0.12f;
        float bw = rh*1.2f;
        float sd = rh*0.3f;

        float lh = 1.4f*rh;

        float irw = _width - 2*sd;

        textSize = lh;

        LxUtil.setRoundRectBackground(0, 4, -1, _height*0.04f, this);

        ViewFactory.setViewFrame(0, sd, bw, rh, backButton);
        ViewFactory.setViewFrame(bw, sd, _width-bw-sd, rh, regionText);

        // The three stats labels share one frame in the row under the title, so they are drawn
        // over each other.
        ViewFactory.setViewFrame(sd, sd + rh, irw, rh, odoText);
        ViewFactory.setViewFrame(sd, sd + rh, irw, rh, timeText);
        ViewFactory.setViewFrame(sd, sd + rh, irw, rh, maxSpeedText);

        // The list fills the remainder and leaves an sd margin at the bottom; in the 800×500 case
        // it starts at y 138 with height 344.
        ViewFactory.setViewFrame(sd, sd+rh+rh, irw, _height-rh-2*sd-rh, listView);

        // The new row height applies to rows built after this; rows already built keep their size.
        adapter.setItemHeight(lh);

        // Labels use 45% of the row height, which is 27 px in the 800×500 case.
        regionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rh*0.45f);
        odoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rh*0.45f);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rh*0.45f);
        maxSpeedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rh*0.45f);

    }


    public static class RecordAdapter extends BaseAdapter implements View.OnClickListener
    {
        private static final String TAG = "LanguageApt";
        private Context context = null;
        private LayoutInflater inflater = null;

        /**
         * The adapter's own copy of the rows; setRecords refills it under its monitor.
         */
        private final List<lxMjxCarPro.Record> records = new ArrayList<>();
        private RecordCallback callback = null;

        /**
         * Row height in pixels. The float passed to setItemHeight is truncated.
         */
        private int itemHeight = 60;

        public RecordAdapter(Context ctx, List<lxMjxCarPro.Record> list, RecordCallback cbk){
            this.context = ctx;this.inflater = LayoutInflater.from(this.context);
            callback = cbk;
            setRecords(list);
        }

        public void removeRecord(lxMjxCarPro.Record rec){
            this.records.remove(rec);
            notifyDataSetChanged();
        }

        public void setItemHeight(float ih){
            itemHeight = (int) ih;
            notifyDataSetChanged();
        }

        /**
         * A null or empty list simply clears the rows.
         */
        public void setRecords(List<lxMjxCarPro.Record> recs) {

            synchronized (this.records){
                this.records.clear();
                if(recs != null && recs.size() > 0)
                    this.records.addAll(recs);
            }

            notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return records==null ? 0 : records.size();
        }

        @Override
        public Object getItem(int i) {
            return (records == null || i < 0 || i >= records.size()) ? null : records.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            ViewHolder holder = null;

            // Geometry is computed only when a row is first built. Reused rows keep the sizes they
            // were built with and only receive new text.
            if(view == null)
            {
                FrameLayout layout = new FrameLayout(context);
                view = layout;
                holder = new ViewHolder();

                holder.root = ViewFactory.createFrameLayout(context, layout, Color.TRANSPARENT);
                holder.icon = ViewFactory.createFittedImageView(context, holder.root, R.mipmap.rec_item_ic, true);
                holder.titleText = ViewFactory.createColorTextView(context, holder.root, null, 0xff71c7d5, -1, null);
                holder.subText = ViewFactory.createColorTextView(context, holder.root, null, 0xff71c7d5, -1, null);
                holder.delButton = ViewFactory.createImg(context, holder.root, false, R.mipmap.rec_it_del_nor, R.mipmap.rec_it_del_sel, this);
                holder.divider = ViewFactory.createFrameLayout(context, holder.root, 0xff646464);

                // Both the delete button and the row root carry the holder, so onClick can find
                // the record from either one.
                holder.delButton.setTag(holder);
                holder.root.setTag(holder);
                holder.root.setOnClickListener(this);

                // Sizes follow the list width and itemHeight. With width 800 and height 100, ih is
                // 90, delw 54, tw 346 and tdd 20. The title then sits at x 74 with width 326, the
                // sub text at x 420 with width 326, and the delete button at x 746.
                float vw = viewGroup.getWidth(), vh = itemHeight;

                float ih = 0.9f * itemHeight, rig = ih * 0.5f;

                float delw = ih * 0.6f;
                float tw = (vw - 2 * delw) / 2;
                float tdd = itemHeight * 0.2f;

                ViewFactory.setViewSize(vw, vh, view);

                ViewFactory.setViewFrame(0, 0, delw, itemHeight, holder.icon);
                ViewFactory.setViewFrame(delw+tdd, (vh-ih)/2, tw-tdd, ih, holder.titleText);
                ViewFactory.setViewFrame(delw + tw+tdd, (vh-ih)/2, tw-tdd, ih, holder.subText);
                ViewFactory.setViewFrame(vw-delw, 0, delw, itemHeight, holder.delButton);
                ViewFactory.setViewFrame(0, itemHeight-1, vw, 1, holder.divider);

                // Text size is 0.3 of ih, which is 27 px for a 100 px row.
                holder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rig*0.6f);
                holder.subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rig*0.6f);

                view.setTag(holder);
            }
            else holder = (ViewHolder) view.getTag();

            Object obj = getItem(i);
            if(obj instanceof lxMjxCarPro.Record)
            {
                lxMjxCarPro.Record rec = (lxMjxCarPro.Record) obj;
                // Set on every call, so a reused row always points at the record it currently
                // shows.
                holder.record = rec;

                holder.titleText.setText(String.format(Locale.ENGLISH, "TM: %s\nMXS: %.0f %s", LxUtil.formatDuration(rec.getTotalTms()), lxSetUpWds.convertSpeed(context, rec.getMaxSpeed()), lxSetUpWds.getSpeedUnit()));
                String avgSpeed = String.format(Locale.ENGLISH, "%.0f", lxSetUpWds.convertSpeed(context, rec.getAvgSpeed()));
                // An average above the maximum is shown as -- instead of a number.
                if(rec.getAvgSpeed() > rec.getMaxSpeed())avgSpeed = "--";
                holder.subText.setText(String.format(Locale.ENGLISH, "DST: %.2f %s\nAVS: %s %s", lxSetUpWds.convertDistance(context, rec.getTotalDist()), lxSetUpWds.getDistanceUnit(), avgSpeed, lxSetUpWds.getSpeedUnit()));

            }

            return view;
        }

        @Override
        public void onClick(View v) {

            Object tag = v.getTag();
            if(tag instanceof ViewHolder)
            {
                ViewHolder holder = (ViewHolder) tag;
                // Acts only while the row's record is still in the list, so a row whose record was
                // removed sends nothing.
                if(records.contains(holder.record))
                {
                    if(v == holder.delButton)
                    {
                        // Removal is left to the callback owner; the adapter itself does not drop
                        // the record here.
                        if(callback != null)callback.onDelete(holder.record);
                    }
                    else if(v == holder.root){
                        if(callback != null)callback.onItemClick(holder.record);
                    }
                }
            }

        }

        public static class ViewHolder
        {
            private ViewGroup root;
            private ImageView icon;
            private TextView titleText, subText;
            private lxImg delButton;
            private View divider;

            private lxMjxCarPro.Record record = null;
        }

    }

    public interface RecordCallback{
        void onDelete(lxMjxCarPro.Record rec);
        void onItemClick(lxMjxCarPro.Record rec);
    }

    public interface RecViewListener{
        void onBackClick(lxRecView v);
        void onItemDelete(lxRecView v, lxMjxCarPro.Record rec);
        void onItemSelected(lxRecView v, lxMjxCarPro.Record rec);
    }

    /**
     * Forwards adapter callbacks to the external listener, passing this view along.
     */
    private RecordCallback itemListener = new RecordCallback() {
        @Override
        public void onDelete(lxMjxCarPro.Record rec) {
            if(listener != null)listener.onItemDelete(lxRecView.this, rec);
        }

        @Override
        public void onItemClick(lxMjxCarPro.Record rec) {
            Logger.debug(TAG, "onItemClick: %s", rec.toString());
            if(listener != null)listener.onItemSelected(lxRecView.this, rec);
        }
    };


    /**
     * A day bucket that holds its records; instances are ordered by toKey.
     */
    public static class RecDate implements
            Comparable<RecDate>
    {

        private int year = 0, month = 0, day = 0;

        public final List<lxMjxCarPro.Record> records = new ArrayList<>();

        public RecDate(int year, int month, int day){
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public int toKey(){
            // Packs the date into one int, e.g. year 1, month 2, day 3 gives 10203. The ordering
            // holds while month and day stay below 100.
            return ((year * 100) + month) * 100 + day;
        }

        public int getDay() {
            return day;
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }

        @Override
        public int compareTo(@NonNull RecDate o) {

            // Only the sign of the key difference is returned.
            long delta = this.toKey() - o.toKey();
            if(delta < 0)return -1;
            else if(delta > 0)return 1;
            return 0;

        }

        public boolean matches(int year, int month, int day){
            return this.year==year && this.month == month && this.day == day;
        }

        public void removeRecord(lxMjxCarPro.Record rec)
        {
            synchronized (records){

                // Under the list's lock, a record that is present is removed and has del called on
                // it. A record not in the list is ignored and del is not called.
                if(records.contains(rec))
                {
                    records.remove(rec);
                    rec.del();
                }

            }
        }

    }

}
