/*
 * Provides a stopwatch panel with lap recording: a start/stop image toggles a background thread
 * that adds wall-clock time to elapsedMs and posts label updates, while the second image records a
 * lap during timing and otherwise asks the listener to reset. Laps go into one shared list, kept
 * newest-first, which two adapters render in side panels, one as numbered times and one as
 * distance and top speed taken from the trip state handed in by setMaxInfo. All sizes derive from
 * the exact size given to setLayoutParams. The time mode decides how the external setTimeOnOff
 * signal may start or stop timing.
 */
package com.velneRia;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.almeDor.lxImg;
import com.mjx.hyper4wd.R;
import com.elbelix.lxTheme;
import com.zenvirex.lxSetUpWds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.LxUtil;
import unnamed.Logger;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import unnamed.ViewFactory;

//计时器显示与控制
public class lxTimeViewOld extends FrameLayout implements View.OnClickListener
{
    private static final String TAG = "lxBleListWds";
    public Context context = null;
    private TextView timeLabel = null;
    private TextView modeLabel = null;
    private lxImg resetButton = null;
    private lxImg startButton = null;
    private TextView maxLabel = null;
    private TextView distanceTitle = null;
    private TextView maxSpeedTitle = null;

    /**
     * Shared by both adapters; addLap and clearLaps change it while holding its lock.
     */
    private final List<Lap> laps = new ArrayList<>();
    private ViewGroup distancePanel = null;
    private TimeAdapter distanceAdapter = null;
    private ListView distanceList = null;
    private ViewGroup speedPanel = null;
    private TimeAdapter speedAdapter = null;
    private ListView speedList = null;
    public enum Action {Reset}
    public interface OnTimeListener
    { void onTimeAction(lxTimeViewOld btnView, Action action); }

    /**
     * Receives Action.Reset when the lap/reset image is tapped while timing is stopped; the view
     * does not reset itself in that case.
     */
    public OnTimeListener listener = null;
    /**
     * unitSize is a fixed fraction of the view height and scales every child.
     */
    private float unitSize = 0, titleOffset = 0;
    /**
     * Holds 0, 1 or 2 for the known modes; see setTimeMode and setTimeOnOff.
     */
    private int timeMode = 0;
    /**
     * Trip values used for new laps and the MAX label; until setMaxInfo is called every value
     * reads as 0 and the speed shows "--".
     */
    private com.elbelix.lxTheme.TripState  maxInfo = null;

    private long elapsedMs = 0;     //已计时长(毫秒)


    public lxTimeViewOld(@NonNull Context cntx)
    {
        super(cntx);
        init(cntx);
    }

    public lxTimeViewOld(@NonNull Context cntx, @Nullable AttributeSet attrs)
    {
        super(cntx, attrs);
        init(cntx);
    }

    public lxTimeViewOld(@NonNull Context cntx, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(cntx, attrs, defStyleAttr);
        init(cntx);
    }

    /**
     * The list is added to the panel before its adapter is set; dividers are hidden because time
     * rows draw their own.
     */
    private ListView createList(ViewGroup parent, TimeAdapter apt)
    {
        ListView lview = new ListView(context);
        parent.addView(lview);
        lview.setAdapter(apt);
        lview.setDividerHeight(0);
        lview.setBackgroundColor(Color.TRANSPARENT);
        return lview;
    }

    private void init(@NonNull Context cntx)
    {
        this.context = cntx;

        // The lap list starts empty so both adapters show no rows.
        laps.clear();
        timeLabel = ViewFactory.createColorTextView(this.context, this, "00:00.00", Color.WHITE, 0, null);
        modeLabel = ViewFactory.createColorTextView(this.context, this, this.context.getString(R.string.wds_SetWatchSemiAuto), Color.WHITE, 0, null);
        //重置按钮
        resetButton = ViewFactory.createClickableImg(this.context, this, false, R.mipmap.watch_reset, R.mipmap.watch_reset_pre, true, this);
        //启停按钮
        startButton = ViewFactory.createClickableImg(this.context, this, false, R.mipmap.watch_start, R.mipmap.watch_pause, true, this);
        // Left panel: the MAX label on top and the list of lap numbers and times (adapter type 0)
        // below it.
        FrameLayout fbl1 = (FrameLayout) (distancePanel = ViewFactory.createFrameLayout(this.context, this, Integer.MIN_VALUE));
        //最大速度
        maxLabel = ViewFactory.createColorTextView(this.context, fbl1, "MAX 0km/h", Color.GREEN, 0, null);
        distanceAdapter = new TimeAdapter(this.context, laps, 0);
        distanceList = createList(distancePanel, distanceAdapter);

        // Right panel: distance and top-speed titles over the distance/speed list (adapter type
        // 1), which reads the same laps.
        FrameLayout fbl2 = (FrameLayout) (speedPanel = ViewFactory.createFrameLayout(this.context, this, Integer.MIN_VALUE));
        //距离
        distanceTitle = ViewFactory.createColorTextView(this.context, fbl2, this.context.getString(R.string.timeView_distance), Color.WHITE, 0, null);
        //速度
        maxSpeedTitle = ViewFactory.createColorTextView(this.context, speedPanel, this.context.getString(R.string.timeView_maxspeed), Color.WHITE, 0, null);
        //速度列表
        speedAdapter = new TimeAdapter(this.context, laps, 1);
        speedList = createList(speedPanel, speedAdapter);

        // setTimeMode already calls reset, so the view starts stopped at 00:00.00 with no laps,
        // and it stays hidden until setPanelVisible(true).
        setTimeMode(timeMode);
        updateMaxText();
        setVisibility(View.GONE);
        reset();
    }

    //按下重置按钮
    private void onTimeButton()
    {
        // While running, this image records a lap from the current elapsed time and trip values;
        // while stopped it only notifies the listener.
        if (startButton.getSel())
        {
            Logger.log(TAG, "onTimeBtn: 计次  distn:%.2f", maxInfo != null ? maxInfo.maxDistn : 0);
            addLap(elapsedMs, maxInfo != null ? maxInfo.maxDistn : 0, maxInfo != null ? maxInfo.maxSpeed : 0, maxInfo != null && maxInfo.hasGps);
        } else
        {
            if (listener != null)
            { listener.onTimeAction(this, Action.Reset); }
        }
    }

    private TimerThread timerThread = null;
    private long lastTickMs = 0;

    private void startTimer()
    {
        // At most one thread runs; a second start is ignored.
        if (timerThread != null) { return; }
        timerThread = new TimerThread();
        timerThread.start();
    }

    private void stopTimer()
    {
        if (timerThread == null) { return; }
        // The loop runs while this flag is false, so setting it ends the loop, and the interrupt
        // breaks a pending sleep; the join waits for a tick in progress, so a reset or restart
        // cannot meet the old thread's writes. Clearing the reference lets the next start create
        // a fresh thread.
        timerThread.stopRequested = true;
        timerThread.interrupt();
        try { timerThread.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        timerThread = null;
    }

    private void updateTimeText(long dts)
    {
        // E.g. 83456 ms gives 1 min, 23 s and 45 hundredths, shown as 01:23.45; minutes are not
        // wrapped, so 100 minutes or more print three digits.
        long min = dts / 60000;
        long sec = (dts / 1000) % 60;
        long cnt = (dts / 10) % 100;
        timeLabel.setText(String.format(Locale.ENGLISH, "%02d:%02d.%02d", min, sec, cnt));
    }

    public class TimerThread extends Thread
    {
        public boolean stopRequested = false;

        @Override
        public void run()
        {
            // lastTickMs is reset at each thread start, so paused time is never added and
            // elapsedMs carries on from its previous total.
            lastTickMs = System.currentTimeMillis();
            // Starting at 0 makes the first tick post a label update at once.
            long lastuptCnt = 0;
            while (!stopRequested)
            {
                // Sleeping 2 ms keeps each increment small; an interrupt from stopTimer ends the
                // thread without adding the partial interval.
                try
                { Thread.sleep(2); }
                catch (InterruptedException ex)
                { return; }
                long newCnt = System.currentTimeMillis();
                elapsedMs += newCnt - lastTickMs;
                lastTickMs = newCnt;
                // Label updates are posted to the UI thread at most about every 50 ms, while
                // elapsedMs keeps exact millisecond sums.
                if (newCnt - lastuptCnt > 50)
                {
                    lastuptCnt = newCnt;
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        { updateTimeText(elapsedMs); }
                    });
                }
            }
        }
    }

    /**
     * The lap/reset image shows the count icons while timing and the reset icons while stopped.
     */
    private void setTimingActive(boolean bNew)
    {
        startButton.setSel(bNew);
        if (bNew)
        { resetButton.setImages(R.mipmap.watch_count, R.mipmap.watch_count_pre); }
        else
        { resetButton.setImages(R.mipmap.watch_reset, R.mipmap.watch_reset_pre); }
        if (bNew)
        {  startTimer(); }
        else
        {
            // After the thread has joined, the label is redrawn so it shows the exact stopped
            // value rather than the last 50 ms update.
            stopTimer();
            updateTimeText(elapsedMs);
        }

    }

    public void addLap(long dts, double distn, double speed, boolean gps)
    {
       synchronized (laps)
        {
            laps.add(new Lap(dts, distn, speed, gps));
            // Lap.compareTo orders by descending time, so the newest lap comes first; e.g. laps at
            // 10 s, 20 s and 30 s are held as 30, 20, 10.
            Collections.sort(laps);
        }
        notifyAdapters();
    }

    public boolean isDisplayed()
    { return getVisibility() == VISIBLE; }

    public double getMaxDst()
    { return maxInfo != null ? maxInfo.maxDistn : 0; }

    public double getMaxSp()
    { return maxInfo != null ? maxInfo.maxSpeed : 0; }

    public long getPtsTms()
    { return elapsedMs; }

    public boolean getTimeOnOff()
    { return startButton.getSel(); }

    public double getTolDst()
    { return maxInfo != null ? maxInfo.totalDist : 0; }

    public void refreshList()
    { notifyAdapters(); }

    public void clearLaps()
    {
        synchronized (laps)
        {
            laps.clear();
        }
        notifyAdapters();
    }

    public void reset()
    {
        // Timing stops first, joining the thread, so nothing is added to elapsedMs after it is
        // zeroed.
        setTimingActive(false);
        clearLaps();
        elapsedMs = 0;
        updateTimeText(elapsedMs);

    }

    public void setPanelVisible(boolean bNew)
    { setVisibility(bNew ? VISIBLE : GONE); }

    @Override
    public void onClick(View view)
    {
        if (view == resetButton)
        {
            onTimeButton();
        } else if (view == startButton)
        { setTimingActive(!startButton.getSel()); }
    }

    public void setMaxInfo(com.elbelix.lxTheme.TripState info)
    {
        // Null is ignored, keeping the previous trip state and label.
        if (info == null) { return; }
        maxInfo = info;
        updateMaxText();
    }

    public void notifyAdapters()
    {
        distanceAdapter.notifyDataSetChanged();
        speedAdapter.notifyDataSetChanged();
    }

    /**
     * Rows that already exist keep their size when recycled, because getView sizes a row only when
     * it first builds it.
     */
    public void setItemH(float h)
    {
        distanceAdapter.setRowHeight(h);
        speedAdapter.setRowHeight(h);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams prms)
    {
        super.setLayoutParams(prms);
        if (prms.width < 0 || prms.height < 0) { return; }
        float wid = prms.width, hit = prms.height;

        // Sizes follow the height: e.g. height 500 gives unitSize about 47.0, title height about
        // 58.8 and body height 500 - 94.1 = 405.9; the width sets the time label and panel widths
        // and all horizontal positions.
        unitSize = hit * 0.09407338f;
        float titleh = 1.25f * unitSize;
        float timeWid = wid - 9 * unitSize;
        //去掉上下各一个单位后的高度
        float bodyHit = hit - unitSize * 2;
        float btnOffset = bodyHit * 0.30786517f;
        float margin = unitSize / 5;
        float smallTextPx = unitSize * 0.4f;
        titleOffset = titleh * 0.45f;

        timeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleh * 0.8f);
        modeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextPx * 0.6f);
        ViewFactory.setViewFrame((wid - timeWid) / 2, 0, timeWid, titleh, timeLabel);
        ViewFactory.setViewFrame((wid - 4 * smallTextPx) / 2f, titleh, 4 * smallTextPx, smallTextPx, modeLabel);
        float btnTop = bodyHit * 0.07865169f + unitSize;
        // The two images sit symmetrically around the centre, each btnOffset away from it, with
        // the lap/reset image on the left.
        ViewFactory.setViewFrame((wid / 2) - btnOffset - (unitSize), btnTop, unitSize, unitSize, resetButton);
        ViewFactory.setViewFrame((wid / 2) + btnOffset, btnTop, unitSize, unitSize, startButton);
        LxUtil.setRoundRectBackground(0xFF626262, 0, 0, smallTextPx * 0.5f, modeLabel);
        float pnlWid = wid * 0.2010582f, pnlHit = bodyHit * 0.60674155f;
        float labelHit = unitSize * 0.7f;
        // Panels start below the title, one unit of button row and two margins.
        float pnlTop = titleh + unitSize + margin * 2
                + unitSize * 0.06f;

        maxLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelHit * 0.7f);
        distanceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelHit * 0.5f);
        maxSpeedTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelHit * 0.5f);
        setItemH(unitSize * 0.8f);
        ViewFactory.setViewFrame(margin, pnlTop,
                pnlWid, labelHit + pnlHit, distancePanel);
        ViewFactory.setViewFrame(wid - pnlWid - margin, pnlTop,
                pnlWid, labelHit + pnlHit, speedPanel);
        LxUtil.setRoundRectBackground(0x40000000,
                0, 0,
                labelHit * 0.25f, distancePanel);
        LxUtil.setRoundRectBackground(0x40000000,
                0, 0,
                labelHit * 0.25f, speedPanel);
        // Panel children are placed relative to their panel: the label strip at the top, the list
        // directly below it.
        ViewFactory.setViewFrame(0,
                0,
                pnlWid, labelHit, maxLabel);
        ViewFactory.setViewFrame(0,
                0,
                pnlWid / 2, labelHit, distanceTitle);
        //最大速度
        ViewFactory.setViewFrame(pnlWid / 2,
                0,
                pnlWid / 2, labelHit, maxSpeedTitle);

        ViewFactory.setViewFrame(0,
                labelHit,
                pnlWid, pnlHit, distanceList);
        ViewFactory.setViewFrame(0,
                labelHit,
                pnlWid, pnlHit, speedList);
        // Reapplies the current running state: icons are refreshed, a running timer keeps its
        // thread because startTimer ignores repeats, and a stopped one redraws the time.
        setTimingActive(startButton.getSel());
    }

    /**
     * Points both adapters at the given list; the laps list itself is not replaced.
     */
    public void setList(List<Lap> timeItemList)
    {
        distanceAdapter.setItems(timeItemList);
        speedAdapter.setItems(timeItemList);
    }

    /**
     * Any mode change resets the timer and laps; an unknown value hides the mode label.
     */
    public void setTimeMode(int type)
    {
        timeMode = type;
        String timeTypeStr = null;
        switch (type)
        {
            case 0:
                timeTypeStr = context.getString(R.string.wds_SetWatchManual);

                break;
            case 1:
                timeTypeStr = context.getString(R.string.wds_SetWatchSemiAuto);
                break;
            case 2:
                timeTypeStr = context.getString(R.string.wds_SetWatchFullAuto);
                break;
            default:
                timeTypeStr = null;
        }
        modeLabel.setText(timeTypeStr);
        modeLabel.setVisibility(TextUtils.isEmpty(timeTypeStr) ? GONE : VISIBLE);
        reset();
    }

    public void setTimeOnOff(boolean isTrue)
    {
        // Mode 1 lets the signal only start timing, mode 2 lets it start and stop, and any other
        // mode ignores it apart from the log line.
        switch (timeMode)
        {
            case 1:
                if (isTrue)
                { setTimingActive(true); }
                break;
            case 2:
                setTimingActive(isTrue);
                break;
        }
        Logger.log(TAG, "setTimeOnOff mTimeMode: %d  sel:%d", timeMode, isTrue ? 1 : 0);
    }

    public void relabel()
    {
        distanceTitle.setText(R.string.timeView_distance);
        maxSpeedTitle.setText(R.string.timeView_maxspeed);
    }

    public void updateMaxText()
    {
        // The speed shows "--" unless the trip state reports GPS; the unit text comes from
        // lxSetUpWds.
        String maxText = String.format(Locale.ENGLISH, "%.1f",
                maxInfo != null ? maxInfo.toSpeedUnit(maxInfo.maxSpeed) : 0);
        maxLabel.setText(String.format(Locale.ENGLISH, "MAX %s %s",
                maxInfo != null && maxInfo.hasGps ? maxText : "--", lxSetUpWds.getSpeedUnit()));
    }

    /**
     * One recorded lap: elapsed time plus the trip distance, top speed and GPS flag at the moment
     * it was taken.
     */
    public static class Lap implements Comparable<Lap>//圈记录
    {
        public long timeMs = 0;
        public double distance = 0;
        public double maxSpeed = 0;
        public boolean hasGps = false;

        public Lap(long timeMs, double distance, double maxSpeed, boolean hasGps)
        {
            this.timeMs = timeMs;
            this.distance = distance;
            this.maxSpeed = maxSpeed;
            this.hasGps = hasGps;
        }

        @Override
        public int compareTo(Lap timeItem)
        { return (int) (timeItem.timeMs - timeMs); }

        @Override
        public String toString()
        { return "TmeIt{" + "dts=" + timeMs + ", distance=" + distance + ", maxSpeed=" + maxSpeed + '}'; }

        public double getDistance(@NonNull Context cntx)
        { return lxSetUpWds.isMetric() ? LxUtil.mToKm(distance) : LxUtil.mToMile(distance); }

        public double getMaxSpeed(@NonNull Context cntx)
        { return lxSetUpWds.isMetric() ? LxUtil.cmsToKmh(maxSpeed) : LxUtil.cmsToMph(maxSpeed); }

        /**
         * Without GPS only "--" and the unit are shown; with GPS the converted distance gets two
         * decimals here and the speed one in formatMaxSpeed.
         */
        public String formatDistance(@NonNull Context cntx)
        {
            if (hasGps)
            {
                return String.format(Locale.ENGLISH, "%.2f%s",
                        getDistance(cntx), lxSetUpWds.getDistanceUnit());
            }
            else
            {
                return "--" + lxSetUpWds.getDistanceUnit();
            }
        }

        public String formatMaxSpeed(@NonNull Context cntx)
        {
            if (hasGps)
            {
                return String.format(Locale.ENGLISH, "%.1f%s",
                        getMaxSpeed(cntx), lxSetUpWds.getSpeedUnit());
            } else
            {
                return "--" + lxSetUpWds.getSpeedUnit();
            }
        }

        /**
         * Same split as updateTimeText; e.g. 61230 ms gives 01:01.23.
         */
        public String formatTime()
        {
            long min = timeMs / 60000;
            long sec = (timeMs / 1000) % 60;
            long cnt = (timeMs / 10) % 100;
            return String.format(Locale.ENGLISH, "%02d:%02d.%02d", min, sec, cnt);
        }

    }

    /**
     * Renders laps as rows; textType 0 shows lap number and time with a divider, any other value
     * shows distance and top speed in two half-width columns.
     */
    public static class TimeAdapter extends BaseAdapter
    {
        private static final String TAG = "TmeApt";
        private Context context = null;
        private LayoutInflater inflater = null;
        private List<Lap> items = null;
        private int rowHeight = 60;
        private int textType = 0;

        /**
         * stm is the lap number: lap 1 is green, even laps white, other odd laps red; e.g. laps 1,
         * 2, 3 get green, white, red.
         */
        public int getRowColor(int stm)
        {
            if (stm == 1)
            { return 0xFF009944; }
            return stm % 2 == 0 ? 0xFFFFFFFF : 0xFFE60012;
        }

        public TimeAdapter(Context context, List<Lap> items, int ttp)
        {
            this.context = context;
            textType = ttp;
            this.inflater = LayoutInflater.from(context);
            setItems(items);
        }

        public void setRowHeight(float rowH)
        {
            // Truncated to whole pixels; e.g. 37.6 becomes 37.
            this.rowHeight = (int) rowH;
            notifyDataSetChanged();
        }

        public void setItems(List<Lap> items)
        {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount()
        { return items == null ? 0 : items.size(); }

        @Override
        public Object getItem(int position)
        { return items == null || position < 0 || position >= items.size() ? null : items.get(position); }

        @Override
        public long getItemId(int position)
        { return 0; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            boolean isTimeList = textType == 0;
            ViewHolder VH = null;
            // A row is built once and reused through its tag; its size and text size come from the
            // parent width and rowHeight at build time.
            if (convertView == null)
            {
                FrameLayout fbl = new FrameLayout(context);
                convertView = fbl;
                VH = new ViewHolder();
                VH.firstText = ViewFactory.createColorTextView(context,
                        fbl, null, Color.BLACK,
                        isTimeList ? -1 : 0, null);
                VH.secondText = ViewFactory.createColorTextView(context,
                        fbl, null, 0xFF999999,
                        isTimeList ? 1 : 0, null);
                VH.divider = ViewFactory.createFrameLayout(context, fbl, 0xFF999999);

                float layWid = parent.getWidth();
                int pad = rowHeight / 3;
                ViewFactory.setViewSize(layWid, rowHeight, fbl);
                ViewFactory.setViewFrame(0, 0, textType == 0 ? layWid : layWid / 2, rowHeight, VH.firstText);
                ViewFactory.setViewFrame(textType == 0 ? 0 : layWid / 2, 0, textType == 0 ? layWid : layWid / 2, rowHeight, VH.secondText);
                ViewFactory.setViewFrame(pad, rowHeight - 1, layWid - 2 * pad, 1, VH.divider);
                VH.firstText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.4f);
                VH.secondText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowHeight * 0.4f);
                VH.firstText.setPadding(pad, 0, pad, 0);
                VH.secondText.setPadding(pad, 0, pad, 0);
                convertView.setTag(VH);
            } else
            { VH = (ViewHolder) convertView.getTag(); }
            // Rows count down: with three laps, positions 0, 1, 2 are labelled 3, 2, 1, matching
            // the newest-first order.
            int pos = getCount() - position;
            Object obj = getItem(position);
            if (obj instanceof Lap)
            {
                Lap it = (Lap) obj;
                if (isTimeList)
                {
                    VH.firstText.setText(pos + "");
                    VH.secondText.setText(it.formatTime());
                } else
                {
                    VH.firstText.setText(it.formatDistance(context));
                    VH.secondText.setText(it.formatMaxSpeed(context));
                }
            }
            // The color follows the lap number, not the list position.
            int clr = getRowColor(pos);
            VH.firstText.setTextColor(clr);
            VH.secondText.setTextColor(clr);
            // Only the time list shows the divider line under each row.
            VH.divider.setVisibility(isTimeList ? VISIBLE : GONE);
            return convertView;
        }

        public static class ViewHolder
        {
            private TextView firstText = null;
            private TextView secondText = null;
            private View divider = null;
        }
    }
}
