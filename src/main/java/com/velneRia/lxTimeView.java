/*
 * Runs a stopwatch panel that times a ride, records split rows and shows speed and distance
 * figures for each split. A background TimerThread adds wall-clock deltas to elapsedMs and posts
 * the digit-image display to the UI thread about every 50 ms. setThemeInfo supplies the latest
 * trip state, whose distance and speed the timer and the splits read. Pressing reset adds a split,
 * from the last split point to now, to a list shared by two RecyclerView adapters: one shows
 * index, time and segment distance, the other average and maximum speed. Children are placed only
 * when explicit pixel layout params arrive, and the start button, recording and auto-mode inputs
 * all reach the timer through setRunning.
 */
package com.velneRia;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

/**
 * Children are sized and placed only in setLayoutParams, and every distance and speed value comes
 * from the state last passed to setThemeInfo; with no state yet, those values read as 0.
 */
public class lxTimeView extends FrameLayout implements View.OnClickListener {
    /**
     * Called synchronously from the method that raised the event, on that method's thread.
     */
    public interface TimeViewListener {
        void onStateChanged(lxTimeView timeView, TimeEvent event);
    }

    /**
     * Reset is raised when the reset button is pressed while stopped, or when recording ends;
     * AvgSpErr is raised when a newly added split's average speed is above its recorded maximum.
     */
    public enum TimeEvent {
        Reset,
        AvgSpErr
    }


    private static final String TAG = "lxBleListWds";

    public Context context = null;


    private TextView modeText = null;
    private lxImg          resetButton = null;
    private lxImg          startButton = null;
    private ViewGroup      digitsLayout = null;
    private TextView       timeText = null;
    private ImageView minOnes = null;
    private ImageView minTens = null;
    private ImageView secOnes = null;
    private ImageView secTens = null;
    private ImageView centiOnes = null;
    private ImageView centiTens = null;
    private ImageView dotSeparator = null;
    private ImageView colonSeparator = null;
    private TextView       ptsLabel = null;
    private TextView       avgLabel = null;
    private TextView       distLabel = null;
    private TextView       maxLabel = null;

    /**
     * Single split list that both adapters share; addItem and clearItems lock on it, and addItem
     * keeps it sorted newest first.
     */
    private final List<TimeItem>    itemList = new ArrayList<>();

    private ViewGroup      leftColumn = null;
    private TimeAdapter    leftAdapter = null;
    private RecyclerView   leftList = null;
    private ViewGroup      rightColumn = null;
    private TimeAdapter    rightAdapter = null;
    private RecyclerView   rightList = null;

    public TimeViewListener listener = null;

    private float      unitSize = 0.0f;
    private float      innerOffset = 0.0f;



    /**
     * True while an external recording is active; meanwhile the start button is disabled and
     * setTimeOnOff is ignored.
     */
    private boolean      recording   = false;

    private int        timeMode    = 0;
    private com.elbelix.lxTheme.TripState   themeInfo = null;
    /**
     * Running total of timed milliseconds, added to by the timer thread and zeroed only by
     * resetTimer, so it survives pause and resume.
     */
    private long       elapsedMs    = 0;
    /**
     * Trip-distance snapshot taken at reset; getTolDst measures from it.
     */
    private double       startDistance    = 0.0;
    /**
     * Latest trip distance, refreshed by the timer thread on every tick while running.
     */
    private double       endDistance      = 0.0;
    /**
     * Elapsed time and trip distance at the previous split, which is where the next split row
     * starts.
     */
    private long       lastPtsTms = 0;
    private double       lastDistance = 0;
    /**
     * Wall-clock time of the previous timer tick; the delta from it is what advances elapsedMs.
     */
    private long       lastTickMs   = 0;
    /**
     * Highest speed seen since the previous split, restarted from the current speed at each split;
     * it becomes that split's maximum.
     */
    private double       prevSpeed  = 0.0;
    /**
     * Highest speed seen since the last resetTimer; returned by getMaxSp.
     */
    private double       maxSpeed     = 0.0;

    /**
     * Non-null exactly while a timer thread should be running; startTimer and stopTimer use it as
     * the on/off marker.
     */
    private TimerThread timer = null;

    public void onDataChanged() {
    }

    public lxTimeView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public lxTimeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public lxTimeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Builds the child tree in a fixed order: the digit strip and its image cells, then the mode
     * label and buttons, then the two columns. resetTimer must come last because it calls
     * setRunning and showElapsed, which touch startButton, resetButton and every digit image.
     */
    private void initViews(@NonNull Context context) {
        this.context = context;
        itemList.clear();

        // The text clock is built but hidden; time is shown by the digit images, and showElapsed
        // keeps the text in step with them.
        digitsLayout = ViewFactory.createFrameLayout(this.context, this, 0x66000000);
        timeText = ViewFactory.createColorTextView(this.context, digitsLayout, "00:00.00", 0xFFFFFFFF, 0, null);
        timeText.setVisibility(GONE);
        
        minOnes = ViewFactory.createFittedImageView(this.context, digitsLayout, R.mipmap.nbb_0, true);
        minTens = ViewFactory.createFittedImageView(this.context, digitsLayout, R.mipmap.nbb_0, true);
        secOnes = ViewFactory.createFittedImageView(this.context, digitsLayout, R.mipmap.nbb_0, true);
        secTens = ViewFactory.createFittedImageView(this.context, digitsLayout, R.mipmap.nbb_0, true);
        centiOnes = ViewFactory.createFittedImageView(this.context, digitsLayout, R.mipmap.nbb_0, true);
        centiTens = ViewFactory.createFittedImageView(this.context, digitsLayout, R.mipmap.nbb_0, true);
        dotSeparator = ViewFactory.createFittedImageView(this.context, digitsLayout, R.mipmap.nbb_p1, true);
        colonSeparator = ViewFactory.createFittedImageView(this.context, digitsLayout, R.mipmap.nbb_p2, true);
        
        modeText = ViewFactory.createColorTextView(this.context, this, this.context.getString(R.string.wds_SetWatchSemiAuto), 0xFFFFFFFF, 0, null);
        resetButton = ViewFactory.createClickableImg(this.context, this, false, R.mipmap.watch_reset, R.mipmap.watch_reset_pre, true, this);
        startButton = ViewFactory.createClickableImg(this.context, this, false, R.mipmap.watch_start, R.mipmap.watch_pause, true, this);
        leftColumn = ViewFactory.createFrameLayout(this.context, this, 0x80000000);
        ptsLabel = ViewFactory.createColorTextView(this.context, leftColumn, this.context.getString(R.string.timeView_timepts), 0xFFFFFFFF, 0, null);
        distLabel = ViewFactory.createColorTextView(this.context, leftColumn, this.context.getString(R.string.timeView_distance), 0xFFFFFFFF, 1, null);
        // Both adapters get the same itemList instance, so a split added once appears in both
        // columns; the last argument picks which fields each row shows.
        leftAdapter = new TimeAdapter(this.context, itemList, 0);
        leftList = new RecyclerView(this.context);
        leftColumn.addView(leftList);
        leftList.setLayoutManager(new LinearLayoutManager(this.context));
        leftList.setAdapter(leftAdapter);

        rightColumn = ViewFactory.createFrameLayout(this.context, this, 0x80000000);
        avgLabel = ViewFactory.createColorTextView(this.context, rightColumn, this.context.getString(R.string.timeView_avgspeed), 0xFFFFFFFF, 0, null);
        maxLabel = ViewFactory.createColorTextView(this.context, rightColumn, this.context.getString(R.string.timeView_maxspeed), 0xFFFFFFFF, 0, null);
        rightAdapter = new TimeAdapter(this.context, itemList, 1);
        rightList = new RecyclerView(this.context);
        rightColumn.addView(rightList);
        rightList.setLayoutManager(new LinearLayoutManager(this.context));
        rightList.setAdapter(rightAdapter);

        // Applies the starting mode 0, which replaces the semi-auto label set above with the
        // manual one and also resets the timer.
        setTimeMode(timeMode);
        onDataChanged();
        // The panel starts hidden until setPanelVisible shows it.
        setVisibility(GONE);

        resetTimer();
    }


    /**
     * The same button works as a lap key while running and as a reset key while stopped. A split
     * is recorded either way, but the Reset event goes out only when the start button is not
     * selected. This method does not itself clear the list or the time.
     */
    private void onResetPressed() {
        addSplit();
        if (!startButton.getSel()) {
            if (listener != null) {
                listener.onStateChanged(this, TimeEvent.Reset);
            }
        }

    }

    /**
     * Records a row from lastPtsTms to elapsedMs and from lastDistance to the current trip
     * distance, then moves both markers to now. With markers at 10000 ms and 120, a press at 30000
     * ms with the trip at 300 gives a row of 20000 ms and 180, and the markers become 30000 and
     * 300.
     */
    private void addSplit() {
        // Nothing is recorded before any time has run, so a press at 00:00.00 adds no empty row.
        if (elapsedMs > 0) {
            double distance = themeInfo != null ? themeInfo.totalDist : 0.0;
            Logger.log(TAG, "onTimeBtn: 计次  distn:%.2f  totleTms:%dms",
                    distance, elapsedMs);
            addItem(lastPtsTms, elapsedMs, lastDistance, distance,
                    themeInfo != null ? themeInfo.maxDistn : 0.0, prevSpeed,
                    themeInfo != null && themeInfo.hasGps);
            lastPtsTms = elapsedMs;
            lastDistance = distance;
            // Restarting the per-split peak from the current speed makes the next row's maximum
            // cover only its own segment.
            prevSpeed = themeInfo != null ? themeInfo.speed : 0.0;
        }
    }

    /**
     * 开始计时器
     */
    private void startTimer() {
        // Guard against a second thread: if one is already running, this call does nothing.
        if (timer == null) {
            timer = new TimerThread();
            timer.start();
        }
    }

    private void stopTimer() {
        if (timer != null) {
            // The flag and the interrupt both end the loop, and the join waits for a tick in
            // progress, so a reset or a new thread cannot meet the old one's writes. Clearing the
            // field lets the next startTimer create a fresh thread, since a finished Thread cannot
            // be started again.
            timer.stopRequested = true;
            timer.interrupt();
            try { timer.join(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            timer = null;
        }
    }

    /**
     * Splits milliseconds into minutes, seconds and hundredths. For 754321 ms: centi = 75432 % 100
     * = 32, sec = 754 % 60 = 34, min = 12, giving 12:34.32. It touches views, so it must run on
     * the UI thread, which is why the timer posts it.
     */
    private void showElapsed(long dts) {
        long centi = (dts / 10) % 100;       // /10 - 转为厘秒
        long sec = (dts / 1000) % 60;        // /1000 - 秒
        long min = dts / (1000 * 60);        // /(1000*60) - 分钟
        timeText.setText(String.format(Locale.ENGLISH,"%02d:%02d.%02d", min, sec, centi));
        // Only the last two minute digits are drawn: 123 minutes shows as 23 in the images, while
        // the hidden text keeps 123.
        long minuteTens = (min / 10) % 10;   // 分钟十位
        long minuteOnes = min % 10;          // 分钟个位
        long secondTens = (sec / 10) % 10;   // 秒十位
        long secondOnes = sec % 10;          // 秒个位
        long centiOnesValue = centi % 10;    // 厘秒个位
        long centiTensValue = (centi / 10) % 10; // 厘秒十位
        // Digit images are looked up by a name built from the digit value; a zero id from the
        // lookup falls back to the nbb_0 image.
        int minOnesResId = ViewFactory.getMipmapId(context, "nbb_" + minuteOnes);
        int minTensResId = ViewFactory.getMipmapId(context, "nbb_" + minuteTens);
        minOnes.setImageResource(minOnesResId != 0 ? minOnesResId : R.mipmap.nbb_0);
        minTens.setImageResource(minTensResId != 0 ? minTensResId : R.mipmap.nbb_0);

        int secOnesResId = ViewFactory.getMipmapId(context, "nbb_" + secondOnes);
        int secTensResId = ViewFactory.getMipmapId(context, "nbb_" + secondTens);
        secOnes.setImageResource(secOnesResId != 0 ? secOnesResId : R.mipmap.nbb_0);
        secTens.setImageResource(secTensResId != 0 ? secTensResId : R.mipmap.nbb_0);

        int centiOnesResId = ViewFactory.getMipmapId(context, "nbb_" + centiOnesValue);
        int centiTensResId = ViewFactory.getMipmapId(context, "nbb_" + centiTensValue);
        centiOnes.setImageResource(centiOnesResId != 0 ? centiOnesResId : R.mipmap.nbb_0);
        centiTens.setImageResource(centiTensResId != 0 ? centiTensResId : R.mipmap.nbb_0);
    }
    /**
     * Whole-run average: distance since reset times 100, divided by elapsed seconds, the same
     * formula TimeItem passes to cmsToKmh. For 250 over 50000 ms that is 25000 / 50 = 500. Zero
     * elapsed time returns 0 instead of dividing by zero.
     */
    public double getAvgSp() {
        Logger.log(TAG, "getAvgSp: st:%5.2fm  en:%5.2fm  差:%5.2fm  时间:%5d",
            startDistance, endDistance, getTolDst(), elapsedMs);

        return elapsedMs == 0 ? 0.0 : getTolDst() * 100 / (((double) elapsedMs) / 1000);
    }

    public double getMaxDst() {
        return themeInfo != null ? themeInfo.maxDistn : 0.0;
    }

    public double getMaxSp() {
        return maxSpeed;
    }

    /**
     * Both this and getTimeDurTms return the accumulated elapsed time.
     */
    public long getPtsTms() {
        return elapsedMs;
    }

    public long getTimeDurTms() {
        return elapsedMs;
    }

    /**
     * Running state is read from the start button's selection, not from the timer field.
     */
    public boolean getTimeOnOff() {
        return startButton.getSel();
    }

    /**
     * Absolute difference, so the result is never negative even if the trip distance goes down.
     */
    public double getTolDst() {
        return Math.abs(endDistance - startDistance);
    }

    /**
     * Builds a row, inserts it and re-sorts the list newest first under the list lock. An item
     * whose average speed is above its maximum raises AvgSpErr but is still kept, and its average
     * shows as dashes. The listener is called while the lock is held; the adapters are refreshed
     * after it is released.
     */
    public void addItem(long stpts, long enpts, double stdistn, double endistn, double dist, double speed, boolean hasgps) {
        TimeItem tmeIt;
        synchronized (itemList) {
            tmeIt = new TimeItem(stpts, enpts, stdistn, endistn, dist, speed, hasgps);
            itemList.add(tmeIt);
            Collections.sort(itemList);

            if (!tmeIt.isValid()) {
                if (listener != null) {
                    listener.onStateChanged(this, TimeEvent.AvgSpErr);
                }
            }
        }
        refreshLists();
    }

    public boolean isVisibleState() {
        return getVisibility() == VISIBLE;
    }

    /**
     * True when the panel is shown and no recording is in progress.
     */
    public boolean isTimingVisible() {
        return isVisibleState() && !recording;
    }

    public void requestRefresh() {
        refreshLists();
    }

    public void clearItems() {
        synchronized (itemList) {
            itemList.clear();
        }
        refreshLists();
    }

    /**
     * Stops the timer first, so the thread cannot add to elapsedMs after it is zeroed. It then
     * clears the splits, sets every distance and speed baseline from the current trip state (or 0
     * without one) and redraws 00:00.00.
     */
    public void resetTimer() {
        setRunning(false);
        clearItems();
        elapsedMs = 0;
        double distance = themeInfo != null ? themeInfo.totalDist : 0.0;
        startDistance = distance;
        endDistance = distance;
        lastDistance = distance;
        lastPtsTms = 0;
        prevSpeed = themeInfo != null ? themeInfo.speed : 0.0;
        maxSpeed = themeInfo != null ? themeInfo.speed : 0.0;
        showElapsed(0);
    }

    /**
     * The start button toggles: its current selection is inverted and passed to setRunning.
     */
    @Override
    public void onClick(View v) {
        if (v == resetButton) {
            onResetPressed();
        } 
        else if (v == startButton) {
            setRunning(!startButton.getSel());
        } 
    }

    /**
     * 设置运行状态
     */
    public void setRunning(boolean sel) {
        // Only place that starts or stops the timer. Selected swaps the reset button to the count
        // images and starts the thread; unselected restores the reset images, joins the thread and
        // redraws the final time from the calling thread, since the last posted update can trail
        // by up to 50 ms.
        startButton.setSel(sel);
        if (sel) {
            resetButton.setImages(R.mipmap.watch_count, R.mipmap.watch_count_pre);
        }
        else {
            resetButton.setImages(R.mipmap.watch_reset, R.mipmap.watch_reset_pre);
        }

        if (sel) {
            startTimer();
        }
        else {
            stopTimer();
            showElapsed(elapsedMs);
        }
    }

    public void setPanelVisible(boolean vib) {
        setVisibility(vib ? VISIBLE : GONE);
    }

    /**
     * Row height for both columns; the adapter truncates it to whole pixels.
     */
    public void setItemH(float height) {
        
        leftAdapter.setItemHeight(height);
        rightAdapter.setItemHeight(height);
    }

    /**
     * Lays out every child from the given width and height. Negative values, such as the
     * MATCH_PARENT and WRAP_CONTENT constants, skip the layout entirely, so only explicit pixel
     * sizes place anything.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams parms) {
        super.setLayoutParams(parms);

        float   w = parms.width;
        float   h = parms.height;
        if ((w < 0) || (h < 0))
            return;

        // um is a base unit taken from the shorter side; most sizes below are fixed fractions of
        // um, w or h, so the panel scales with its frame.
        float   um = Math.min(w, h) * 0.09407338f;
        float   um1 = um * 1.25f;
        float   totalH = h - um * 2;
        float   ytt = h * 0.7777778f;
        float   titH = h * 0.02962963f;
        float   btnX = w / 2;
        float   digitH = h * 0.06851852f;
        float   digitW = digitH * 4.1216216f;
        float   digitX = (w - digitW) / 2.0f;
        float   digitY = h * 0.8212963f;
        float   digitPadding = digitH * 0.1f;
        float   digitCellH = digitH - 2 * digitPadding;
        // Seven cell widths fill the strip: six digits plus two separators at half a cell each (6
        // + 2 × 0.5 = 7).
        float   digitCellW = (digitW - 2 * digitPadding) / 7.0f;
        float   column = um / 5;
        float   btnR = h * 0.07777778f;
        float   btnX0 = h * 0.18240741f;
        float   btnY = h * 0.7361111f;
        float   btnW = btnR * 1.7142857f;
        unitSize = um;
        
        innerOffset = um1 * 0.45f;

        timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, digitH * 0.7f);
        modeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titH * 0.6f);

        ViewFactory.setViewFrame(digitX, digitY, digitW, digitH, digitsLayout);
        ViewFactory.setViewFrame(0, 0, digitW, digitH, timeText);
        
        // Cells are placed left to right in mm:ss.cc order, each moving currentX on by its own
        // width.
        float currentX = digitPadding;
        ViewFactory.setViewFrame(currentX, digitPadding, digitCellW, digitCellH, minTens);
        currentX += digitCellW;
        ViewFactory.setViewFrame(currentX, digitPadding, digitCellW, digitCellH, minOnes);
        currentX += digitCellW;
        ViewFactory.setViewFrame(currentX, digitPadding, digitCellW / 2, digitCellH, colonSeparator);
        currentX += digitCellW / 2;
        ViewFactory.setViewFrame(currentX, digitPadding, digitCellW, digitCellH, secTens);
        currentX += digitCellW;
        ViewFactory.setViewFrame(currentX, digitPadding, digitCellW, digitCellH, secOnes);
        currentX += digitCellW;
        ViewFactory.setViewFrame(currentX, digitPadding, digitCellW / 2, digitCellH, dotSeparator);
        currentX += digitCellW / 2;
        ViewFactory.setViewFrame(currentX, digitPadding, digitCellW, digitCellH, centiTens);
        currentX += digitCellW;
        ViewFactory.setViewFrame(currentX, digitPadding, digitCellW, digitCellH, centiOnes);
        
        float   modeW = 4.0f * titH;
        float   modeX = (w - modeW) / 2.0f;
        float   modeY = ytt;
        ViewFactory.setViewFrame(modeX, modeY, modeW, titH, modeText);
        // The reset and start buttons sit on either side of the horizontal centre, each btnX0 away
        // from it.
        ViewFactory.setViewFrame(btnX - btnX0 - btnW, btnY, btnW, btnR, resetButton);
        ViewFactory.setViewFrame(btnX + btnX0, btnY, btnW, btnR, startButton);
        LxUtil.setRoundRectBackground(0x66000000, 0, 0, digitH * 0.15f, digitsLayout);
        LxUtil.setRoundRectBackground(0x66000000, 0, 0, titH * 0.5f, modeText);
        float   colW = w * 0.2010582f;
        float   listH = totalH * 0.60674155f;
        float   rowH = um * 0.7f;
        float   colsY = um1 + um + column * 2 + um * 0.06f;
        ptsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowH * 0.6f);
        avgLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowH * 0.6f); 
        distLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowH * 0.6f); 
        maxLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, rowH * 0.6f);

        setItemH(um * 0.75f);
        
        float   listRegionH = rowH + listH;
        ViewFactory.setViewFrame(column, colsY, colW, listRegionH, leftColumn);
        ViewFactory.setViewFrame(w - colW - column, colsY, colW, listRegionH, rightColumn);
        LxUtil.setRoundRectBackground(0x40000000, 0, 0, rowH * 0.25f, leftColumn);
        LxUtil.setRoundRectBackground(0x40000000, 0, 0, rowH * 0.25f, rightColumn);
        // Each column has a header row of height rowH with its list below. The right header splits
        // its width between the average and maximum labels; both left labels span the full width
        // and differ only in right padding.
        ViewFactory.setViewFrame(0, 0, colW, rowH, ptsLabel);
        ViewFactory.setViewFrame(0, 0, colW, rowH, distLabel); 
        ViewFactory.setViewFrame(0, 0, colW / 2, rowH, avgLabel);
        ViewFactory.setViewFrame(colW /2, 0, colW / 2, rowH, maxLabel);
        distLabel.setPadding(0, 0, (int)(um * 0.8f * 0.25f), 0);
        ptsLabel.setPadding(0, 0, (int)(um * 0.8f * 0.5f), 0);
        ViewFactory.setViewFrame(0, rowH, colW, listH, leftList);
        ViewFactory.setViewFrame(0, rowH, colW, listH, rightList);
        
        // Reapplies the current running state after layout: while running the existing thread is
        // kept, and while stopped the elapsed time is redrawn.
        setRunning(startButton.getSel());
    }

    /**
     * Points both adapters at another list; addItem and clearItems still act on itemList, so later
     * rows appear only if the given list is itemList.
     */
    public void setList(List<TimeItem> list) {
        leftAdapter.setItems(list);
        rightAdapter.setItems(list);
    }

    /**
     * Starting a recording disables manual start, clears everything and starts timing; ending one
     * stops timing and raises Reset, leaving the time and splits in place.
     */
    public void setRecState(boolean sel) {
        recording = sel;
        startButton.setEnable(!sel);
        if (recording) {
            resetTimer();
            setRunning(true);
        }
        else {
            setRunning(false);
            if (listener != null) {
                listener.onStateChanged(this, TimeEvent.Reset);
            }
        }
    }

    /**
     * 设置计时器模式
     * @param model 0: 手动  1: 半自动  2: 全自动
     */
    public void setTimeMode(int model) {
        // Any value other than 0, 1 or 2 leaves the label text null and hides it. Every mode
        // change resets the timer and clears the splits.
        timeMode = model;
        String  str = null;
        switch (model) {
            case 0:
                str = context.getString(R.string.wds_SetWatchManual);
                break;
            case 1:
                str = context.getString(R.string.wds_SetWatchSemiAuto);
                break;
            case 2:
                str = context.getString(R.string.wds_SetWatchFullAuto);
                break;
            default:
                break;
        }
        modeText.setText(str);
        modeText.setVisibility(str == null || TextUtils.isEmpty(str) ? GONE : VISIBLE);
        resetTimer();
    }

    /**
     * External start/stop signal, ignored during recording. Semi-auto (1) can only start the
     * timer, full-auto (2) follows the signal both ways, and manual (0) and any other value ignore
     * it.
     */
    public void setTimeOnOff(boolean sel) {
        if (recording) {
            return;
        }

        switch (timeMode) {
            case 1: {
                if (sel) {
                    setRunning(true);
                }
            } break;
            case 2: {
                setRunning(sel);
            } break;
            default:
                break;
        }
        Logger.log(TAG, "setTimeOnOff mTimeMode: %d  sel:%d", timeMode, sel ? 1 : 0);
    }

    /**
     * A null state is ignored and the previous one kept. Peaks are tracked only once elapsedMs is
     * above 0, which stays true through a pause until resetTimer, so speeds seen while paused can
     * still raise both maxima.
     */
    public void setThemeInfo(com.elbelix.lxTheme.TripState state) {
        if (state == null) {
            return;
        }
        
        themeInfo = state;

        if (elapsedMs > 0) {
            if (state.speed > prevSpeed)
                prevSpeed = state.speed;
            if (state.speed > maxSpeed)
                maxSpeed = state.speed;
        }

        onDataChanged();
    }

    /**
     * notifyDataSetChanged is a RecyclerView call made on the UI thread, so callers of addItem,
     * clearItems and this method need to be on that thread.
     */
    public void refreshLists() {
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
    }

    public void resetLabels() {
        distLabel.setText(R.string.timeView_distance);
        maxLabel.setText(R.string.timeView_maxspeed);
    }

    /**
     * Adapter over a list it stores by reference, not a copy. textType 0 gives the left column
     * (index, duration, segment distance); any other value gives the right column (average and
     * maximum speed).
     */
    public static class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.ItemHolder> {
        private static final String TAG = "TmeApt";

        private Context context             = null;
        private List<TimeItem>       items               = null;
        private int                  itemHeight          = 60;
        private int                  textType          = 0;
        private int mIndent = 0;
        private  int mColumns = 1;

        public TimeAdapter(Context contx, List<TimeItem> list, int txtType) {
            context = contx;
            textType = txtType;
            setItems(list);
        }

        public int getColumns() {
            return mColumns;
        }

        public int getItemIndent() {
            return mIndent;
        }

        public TimeItem getItem(int position) {
            // Returns null for a null list or an index outside it instead of throwing.
            return (items == null || (position < 0) || (position >= items.size())) ? null : items.get(position);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            if ((position >=0) && (position < items.size())) {
                TimeItem timeItem = getItem(position);
                // isLeft is derived from textType, so both adapters share ItemHolder but fill
                // different fields.
                holder.bindItem(timeItem, position, items.size(), textType == 0, false);
            }
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Row width is the parent's width, less one indent per column, divided among mColumns
            // (at least 1); with the defaults of one column and indent 0, a row spans the whole
            // parent.
            float pw = parent.getWidth();
            int column = Math.max(1, mColumns);
            float vw = (pw - mIndent * column) / column;

            FrameLayout frame = ViewFactory.createFrameLayout(context, null, 0);
            return new ItemHolder(context, frame, vw, itemHeight, textType == 0);
        }

        public void setItemIndent(int idn) {
            mIndent = idn;
        }

        /**
         * Stored as int pixels; the notify rebinds rows, but a holder's size is set only in its
         * constructor.
         */
        public void setItemHeight(float ih) {
            itemHeight = (int)ih;
            notifyDataSetChanged();
        }

        public void setItems(List<TimeItem> list) {
            items = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public static class ItemHolder extends RecyclerView.ViewHolder {
            private Context context = null;
            private TextView    indexText   = null;
            private TextView    durationText    = null;
            private TextView    distText    = null;
            private View        divider = null;
            private ViewGroup   container       = null;

            public ItemHolder(@NonNull View itemView) {
                super(itemView);
            }

            /**
             * Sizes the frame to w × h and lays the text views over it: left rows use full-width
             * views, while right rows split them into halves and hide the duration. A 1-pixel
             * divider runs along the bottom, inset by a third of the row height at each end, and
             * all text is 40% of the height.
             */
            public ItemHolder(Context contxt, FrameLayout frame, float w, float h, boolean isLeft) {
                super(frame);
                context = contxt;
                
                indexText = ViewFactory.createColorTextView(contxt, frame, null, 0xFF000000, isLeft ? -1 : 0, null);
                durationText = ViewFactory.createColorTextView(contxt, frame, null, 0xFF000000, 0, null);
                distText = ViewFactory.createColorTextView(contxt, frame, null, 0xFF999999, isLeft ? 1 : 0, null);
                divider = ViewFactory.createFrameLayout(contxt, frame, 0xFF999999);

                float   padding = h / 3.0f;
                ViewFactory.setViewSize(w, h, frame);
                if (isLeft) {
                    ViewFactory.setViewFrame(0.0f, 0.0f, isLeft ? w : w / 2, h, indexText);
                    ViewFactory.setViewFrame(0.0f, 0.0f, isLeft ? w : w / 2, h, durationText);
                    ViewFactory.setViewFrame(isLeft ? 0 : w / 2, 0, isLeft ? w : w / 2, h, distText);
                } else {
                    ViewFactory.setViewFrame(0.0f, 0.0f, isLeft ? w : w / 2, h, indexText);
                    ViewFactory.setViewFrame(0.0f, 0.0f, isLeft ? w : w / 2, h, durationText);
                    ViewFactory.setViewFrame(isLeft ? 0 : w / 2, 0, isLeft ? w : w / 2, h, distText);
                }
                durationText.setVisibility(isLeft ? VISIBLE : GONE);
                durationText.setPadding(0, 0, (int) (h * 0.5f), 0);

                ViewFactory.setViewFrame(padding, h - 1, w - padding * 2, 1, divider);
                indexText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.4f); 
                durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.4f); 
                distText.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * 0.4f); 
                indexText.setPadding((int) padding, 0, 0, 0);
                distText.setPadding(0, 0, (int) padding, 0);
                container = frame;
                // The holder is stored as the frame's tag, so code that has only the view can
                // reach it.
                frame.setTag(this);
            }


            /**
             * 行颜色
             */
            public int rowColor(int idx) {
                // Row 1, the oldest split, gets 0xFF009944; other even rows get 0xFFFFFFFF and
                // other odd rows 0xFFE60012. Rows 1 to 4 therefore get 0xFF009944, 0xFFFFFFFF,
                // 0xFFE60012 and 0xFFFFFFFF.
                if (idx == 1)
                    return 0xFF009944;
                else 
                    return idx % 2 == 0 ? 0xFFFFFFFF : 0xFFE60012;
            }

            public void bindItem(TimeItem it, int position, int count, boolean isLeft, boolean isEdit) {
                // Numbers rows from the bottom: with 4 items sorted newest first, position 0 is
                // row 4 and the last position is row 1, so each split keeps its number as newer
                // ones are added above it.
                int rowIndex = count - position;

                if (isLeft) {
                    indexText.setText("" + rowIndex); 
                    durationText.setText(it.formatDuration()); 
                    distText.setText(it.formatSegmentDist(context)); 
                } 
                else {
                    // Right-column rows reuse indexText for the average speed and distText for the
                    // maximum.
                    indexText.setText(it.formatAvgSpeed(context)); 
                    distText.setText(it.formatMaxSpeed(context)); 
                }

                int rowColor = rowColor(rowIndex);
                indexText.setTextColor(rowColor);
                durationText.setTextColor(rowColor);
                distText.setTextColor(rowColor);
            }
        }
    }

    /**
     * One split, sorted newest first by start time. Times are milliseconds on the elapsed clock;
     * distance fields go to mToKm or mToMile and speed fields to cmsToKmh or cmsToMph for display.
     */
    public static class TimeItem implements Comparable<TimeItem> {
        public long startTms = 0;      // 骑行起始时间点
        public long durationMs = 0;      // 骑行时间长度 毫秒
        public double totalDist = 0.0;   // 骑行总距离
        public double maxSpeed = 0.0;   //  骑行最大速度
        public boolean hasGps = false;   // 是否有GPS数据
        public double startDist = 0;
        public double segmentDist = 0.0;   // 骑行段落距离

        public TimeItem(long stpts, long endpts, double stdistn, double endistn, double dist, double speed, boolean hasgps) {
            startTms = stpts;
            // Absolute differences keep duration and segment distance non-negative whatever order
            // the two ends arrive in.
            durationMs = Math.abs(endpts - stpts);
            // totalDist holds the dist argument, which addSplit fills from the trip's maxDistn
            // rather than its running total.
            totalDist = dist;
            maxSpeed = speed;
            hasGps = hasgps;
            startDist = stdistn;
            segmentDist = Math.abs(endistn - stdistn);
        }

        @Override
        public String toString() {
            return "TmeIt{" +
                    "durTms=" + durationMs +
                    ", durDisten=" + segmentDist +
                    ", maxSpeed=" + maxSpeed +
                    '}';
        }

        public double getAvgSpeedValue(@NonNull Context ctx) {
            if (durationMs == 0) {
                return 0.0;
            }

            // Segment distance times 100 over seconds, the value given to the cm/s converters; for
            // 50 over 10000 ms that is 5000 / 10 = 500. Metric or imperial output follows the
            // global setting, not the context argument.
            double avgSpeed = segmentDist * 100 / (((double) durationMs) / 1000);
            return lxSetUpWds.isMetric() ?
                    LxUtil.cmsToKmh(avgSpeed) :
                    LxUtil.cmsToMph(avgSpeed);
        }

        public double getSegmentDistValue(@NonNull Context ctx) {
            return lxSetUpWds.isMetric() ?
                    LxUtil.mToKm(segmentDist) :
                    LxUtil.mToMile(segmentDist);
        }

        public double getTotalDistValue(@NonNull Context ctx) {
            return lxSetUpWds.isMetric() ?
                    LxUtil.mToKm(totalDist) :
                    LxUtil.mToMile(totalDist);
        }

        public double getMaxSpeedValue(@NonNull Context ctx) {
            return lxSetUpWds.isMetric() ?
                    LxUtil.cmsToKmh(maxSpeed) :
                    LxUtil.cmsToMph(maxSpeed);
        }

        /**
         * Valid when the segment's average speed, in the same units, is not above the recorded
         * maximum; a zero-duration item has average 0, so it is valid for any non-negative
         * maximum.
         */
        public boolean isValid() {
            double avgSpeed = durationMs == 0 ?
                    0.0 :
                    segmentDist * 100 / (((double) durationMs) / 1000);
            return avgSpeed <= maxSpeed;

        }

        @Override
        public int compareTo(TimeItem other) {
            // Descending by start time, which puts the newest split at position 0.
            return (int) (other.startTms - startTms); // 降序排列
        }

        public String formatSegmentDist(@NonNull Context ctx) {
            // Without GPS the value is replaced by dashes followed by the unit.
            return hasGps ?
                    String.format(Locale.ENGLISH, "%.2f%s", getSegmentDistValue(ctx), lxSetUpWds.getDistanceUnit()) :
                    "--" + lxSetUpWds.getDistanceUnit();
        }

        public String formatMaxSpeed(@NonNull Context ctx) {
            return hasGps ?
                    String.format(Locale.ENGLISH,"%.0f%s", getMaxSpeedValue(ctx), lxSetUpWds.getSpeedUnit()) :
                    "--" + lxSetUpWds.getSpeedUnit();
        }

        /**
         * For 83456 ms: min = 1, tSec = 83 so sec = 23, tms = 8345 so centi = 45, giving 01:23.45.
         */
        public String formatDuration() {
            long min = durationMs / (1000 * 60);    // /(1000*60) 毫秒转分钟
            long tSec = durationMs  / 1000;         // /1000 毫秒转秒
            long tms = durationMs / (1000 / 100); // 毫秒转厘秒
            long sec = tSec % 60;
            long centi = tms % 100;

            return String.format(Locale.ENGLISH,"%02d:%02d.%02d", min, sec, centi);
        }

        public String formatTotalDist(@NonNull Context ctx) {
            return hasGps ?
                    String.format(Locale.ENGLISH, "%.2f%s", getTotalDistValue(ctx), lxSetUpWds.getDistanceUnit()) :
                    "--" + lxSetUpWds.getDistanceUnit();

        }

        public String formatAvgSpeed(@NonNull Context ctx) {

            // Dashes are shown when there is no GPS or when isValid fails, so an average above the
            // maximum is never displayed.
            return hasGps && isValid() ?
                    String.format(Locale.ENGLISH,"%.0f%s", getAvgSpeedValue(ctx), lxSetUpWds.getSpeedUnit()) :
                    "--" + lxSetUpWds.getSpeedUnit();
        }
    }

    /**
     * Inner, non-static thread that writes the outer view's elapsedMs, lastTickMs and endDistance
     * directly and sends display updates back through the view's post.
     */
    public class TimerThread extends Thread {
        /**
         * Set by stopTimer and checked once per loop, alongside the interrupt that breaks the
         * sleep.
         */
        public boolean stopRequested = false;

        @Override
        public void run() {
            // Reading the clock at thread start means the time spent paused between threads is not
            // added to elapsedMs.
            lastTickMs   = System.currentTimeMillis();
            long lastDisplayTms = 0;
            while (!stopRequested) {
                try {
                    // The 1 ms sleep only paces the loop; elapsedMs grows by the measured
                    // wall-clock delta, so a longer real sleep still adds the right amount.
                    Thread.sleep(1);
                } catch (InterruptedException ex) {
                    break;
                }

                long tickMs = System.currentTimeMillis();
                // For example, a tick 3 ms after the previous one adds 3 to elapsedMs, whatever
                // the sleep actually took.
                elapsedMs += (tickMs - lastTickMs);
                lastTickMs = tickMs;

                // 更新距离
                endDistance = themeInfo != null ? themeInfo.totalDist : 0.0;
                
                // 每50ms更新一次显示
                if ((tickMs - lastDisplayTms) > 50) {
                    // lastDisplayTms starts at 0, so the first tick always posts; the Runnable
                    // reads elapsedMs when it runs on the UI thread, not when it is posted.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            showElapsed(elapsedMs);
                        }
                    });

                    lastDisplayTms = tickMs;
                }
            }
        }
    }
}
