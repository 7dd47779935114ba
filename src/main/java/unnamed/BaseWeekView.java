/*
 * The constructor adds the seven weekday labels first, then walks back to the week's first day and
 * lets the subclass add day cells through addDayView, so child order is grid order. fillDayViews
 * runs inside this constructor, before a subclass's own field initialisers. onMeasure splits the
 * space into 7 columns and getRowCount rows; onLayout places child i at column i % 7, row i / 7,
 * which puts the labels in row 0.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A page of the calendar (the library's CalendarPagerView): a grid of 7 columns, the weekday
 * labels as its first row when showWeekDays, then the days that fillDayViews adds from the first
 * day of the week on or before firstViewDay.
 */
public abstract class BaseWeekView extends ViewGroup {
    protected boolean showWeekDays;

    public BaseWeekView(MaterialCalendarView view, CalendarDay firstViewDay, DayOfWeek firstDayOfWeek, boolean showWeekDays) {
        super(view.getContext());
        this.showWeekDays = showWeekDays;
        if (showWeekDays) {
            for (int i = 0; i < 7; i++) addView(new DayOfWeekTextView(getContext(), firstDayOfWeek.plus(i)));
        }
        // With firstViewDay a Wednesday and firstDayOfWeek Monday, the loop steps back two days to
        // that Monday.
        LocalDate start = firstViewDay.getDate();
        while (start.getDayOfWeek() != firstDayOfWeek) start = start.minusDays(1);
        fillDayViews(new ArrayList<DayView>(), start);
    }

    protected void addDayView(Collection<DayView> dayViews, LocalDate date) {
        DayView dayView = new DayView(getContext(), CalendarDay.from(date));
        dayViews.add(dayView);
        addView(dayView);
    }

    public abstract void fillDayViews(Collection<DayView> dayViews, LocalDate calendar);

    public abstract int getRowCount();

    public abstract boolean isDayEnabled(CalendarDay day);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // With no height limit, cells are square: width 700 and 6 rows give 100 × 6 = 600.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) height = width / 7 * getRowCount();
        setMeasuredDimension(width, height);
        int cellW = MeasureSpec.makeMeasureSpec(width / 7, MeasureSpec.EXACTLY);
        // Integer division drops remainders: a width of 705 gives 100-pixel columns and leaves 5
        // pixels unused.
        int cellH = MeasureSpec.makeMeasureSpec(height / getRowCount(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).measure(cellW, cellH);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child has the same measured size, so a column index times the width is its
            // left edge.
            int left = i % 7 * child.getMeasuredWidth();
            int top = i / 7 * child.getMeasuredHeight();
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
