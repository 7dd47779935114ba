/* Stand-in for material-calendarview 2.x's MaterialCalendarView (threetenbp flavour, months 1 to 12),
 * which no registry here serves (it has only 1.4.x, on the old support library). It shows one month:
 * its title between two arrows that move between the months within the minimum and maximum, the
 * weekday labels and six weeks of days, built from the app's copies of the library's parts
 * (unnamed.CalendarWeekPage rows, DayOfWeekTextView labels, DayView cells with CalendarDayFormatter).
 * Selected days are marked; a tap on a day of the month toggles it and tells the listener. */
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.WeekFields;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import unnamed.CalendarWeekPage;
import unnamed.DayOfWeekTextView;
import unnamed.DayView;

public class MaterialCalendarView extends LinearLayout {
    public static final int SELECTION_MODE_NONE = 0;
    public static final int SELECTION_MODE_SINGLE = 1;
    public static final int SELECTION_MODE_MULTIPLE = 2;
    public static final int SHOW_OTHER_MONTHS = 1;
    public static final int SHOW_OUT_OF_RANGE = 2;
    private static final int WEEKS = 6;

    private final ImageView buttonPast;
    private final ImageView buttonFuture;
    private final TextView title;
    private final LinearLayout weeks;
    private final Set<CalendarDay> selectedDates = new HashSet<>();
    private OnDateSelectedListener listener;
    private TitleFormatter titleFormatter = day -> day.getDate().format(DateTimeFormatter.ofPattern("LLLL yyyy", Locale.getDefault()));
    private WeekDayFormatter weekDayFormatter = WeekDayFormatter.DEFAULT;
    private int selectionMode = SELECTION_MODE_SINGLE;
    private int showOtherDates = 0;
    /**
     * Gray by default in this stub, whereas the library takes its default selection color from the
     * theme's accent color.
     */
    private int selectionColor = Color.GRAY;
    private int weekDayTextAppearance;
    private int dateTextAppearance;
    private State state = new State(new StateBuilder());
    private LocalDate month;

    /**
     * Only this constructor exists here, so the view cannot be inflated from layout XML as the
     * library's can.
     */
    public MaterialCalendarView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout topbar = new LinearLayout(context);
        // Both arrows stay blank until setLeftArrow and setRightArrow give them images, unlike the
        // library, which shows its own arrow icons by default.
        buttonPast = new ImageView(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        buttonFuture = new ImageView(context);
        topbar.addView(buttonPast, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        topbar.addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 5));
        topbar.addView(buttonFuture, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        addView(topbar, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        weeks = new LinearLayout(context);
        weeks.setOrientation(VERTICAL);
        addView(weeks, new LayoutParams(LayoutParams.MATCH_PARENT, 0, WEEKS + 1));
        // Months change only through these arrows in this stub; the library also moves between
        // months by swiping its pages.
        buttonPast.setOnClickListener(v -> showMonth(month.minusMonths(1)));
        buttonFuture.setOnClickListener(v -> showMonth(month.plusMonths(1)));
        Calendar today = Calendar.getInstance();
        showMonth(LocalDate.of(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, 1));
    }

    /** Shows the month of the given day, kept within the months of the minimum and maximum. */
    private void showMonth(LocalDate day) {
        LocalDate first = day.withDayOfMonth(1);
        if (state.maxDate != null && first.isAfter(state.maxDate.getDate())) first = state.maxDate.getDate().withDayOfMonth(1);
        if (state.minDate != null && first.isBefore(state.minDate.getDate().withDayOfMonth(1))) first = state.minDate.getDate().withDayOfMonth(1);
        month = first;
        title.setText(titleFormatter.format(CalendarDay.from(first)));
        setArrowEnabled(buttonPast, state.minDate == null || first.isAfter(state.minDate.getDate()));
        setArrowEnabled(buttonFuture, state.maxDate == null || !state.maxDate.getDate().isBefore(first.plusMonths(1)));
        weeks.removeAllViews();
        for (int i = 0; i < WEEKS; i++) {
            CalendarWeekPage week = new CalendarWeekPage(this, CalendarDay.from(first.plusWeeks(i)), state.firstDayOfWeek, i == 0);
            weeks.addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, 0, week.getRowCount()));
            for (int c = 0; c < week.getChildCount(); c++) {
                View cell = week.getChildAt(c);
                if (cell instanceof DayOfWeekTextView) {
                    ((DayOfWeekTextView) cell).setFormatter(weekDayFormatter);
                    setTextAppearance((TextView) cell, weekDayTextAppearance);
                } else if (cell instanceof DayView) {
                    ((DayView) cell).setSelectionColor(selectionColor);
                    setTextAppearance((TextView) cell, dateTextAppearance);
                    cell.setOnClickListener(v -> onDateClicked((DayView) v));
                }
            }
        }
        invalidateDays();
    }

    private static void setArrowEnabled(View arrow, boolean enabled) {
        arrow.setEnabled(enabled);
        arrow.setAlpha(enabled ? 1f : 0.3f);
    }

    @SuppressWarnings("deprecation")
    private static void setTextAppearance(TextView view, int resId) {
        if (resId != 0) view.setTextAppearance(view.getContext(), resId);
    }

    private void invalidateDays() {
        for (int w = 0; w < weeks.getChildCount(); w++) {
            CalendarWeekPage week = (CalendarWeekPage) weeks.getChildAt(w);
            for (int c = 0; c < week.getChildCount(); c++) {
                if (!(week.getChildAt(c) instanceof DayView)) continue;
                DayView cell = (DayView) week.getChildAt(c);
                CalendarDay day = cell.getDate();
                boolean inMonth = week.isDayEnabled(day) && day.getDate().withDayOfMonth(1).equals(month);
                cell.setupSelection(showOtherDates, day.isInRange(state.minDate, state.maxDate), inMonth);
                cell.setChecked(selectedDates.contains(day));
            }
        }
    }

    protected void onDateClicked(DayView dayView) {
        if (!dayView.isEnabled() || selectionMode == SELECTION_MODE_NONE) return;
        CalendarDay day = dayView.getDate();
        boolean selected = !selectedDates.contains(day);
        if (selectionMode == SELECTION_MODE_SINGLE) selectedDates.clear();
        setDateSelected(day, selected);
        if (listener != null) listener.onDateSelected(this, day, selected);
    }

    public void setDateSelected(CalendarDay day, boolean selected) {
        if (day == null) return;
        if (selected) selectedDates.add(day);
        else selectedDates.remove(day);
        invalidateDays();
    }

    public void clearSelection() {
        selectedDates.clear();
        invalidateDays();
    }

    public void setSelectionMode(int mode) {
        selectionMode = mode;
        if (mode == SELECTION_MODE_NONE) clearSelection();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setShowOtherDates(int showOtherDates) {
        this.showOtherDates = showOtherDates;
        invalidateDays();
    }

    public void setLeftArrow(int resId) {
        buttonPast.setImageResource(resId);
    }

    public void setRightArrow(int resId) {
        buttonFuture.setImageResource(resId);
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        showMonth(month);
    }

    public void setHeaderTextAppearance(int resId) {
        setTextAppearance(title, resId);
    }

    public void setWeekDayTextAppearance(int resId) {
        weekDayTextAppearance = resId;
        showMonth(month);
    }

    public void setDateTextAppearance(int resId) {
        dateTextAppearance = resId;
        showMonth(month);
    }

    public void setTitleFormatter(TitleFormatter titleFormatter) {
        this.titleFormatter = titleFormatter;
        showMonth(month);
    }

    public void setWeekDayFormatter(WeekDayFormatter formatter) {
        weekDayFormatter = formatter == null ? WeekDayFormatter.DEFAULT : formatter;
        showMonth(month);
    }

    public State state() {
        return state;
    }

    /** The first day of the week and the range of days; changed through edit()...commit(). */
    public class State {
        private final DayOfWeek firstDayOfWeek;
        private final CalendarDay minDate;
        private final CalendarDay maxDate;

        private State(StateBuilder builder) {
            firstDayOfWeek = builder.firstDayOfWeek;
            minDate = builder.minDate;
            maxDate = builder.maxDate;
        }

        public StateBuilder edit() {
            return new StateBuilder(this);
        }
    }

    public class StateBuilder {
        private DayOfWeek firstDayOfWeek = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
        private CalendarDay minDate;
        private CalendarDay maxDate;

        public StateBuilder() {
        }

        private StateBuilder(State state) {
            firstDayOfWeek = state.firstDayOfWeek;
            minDate = state.minDate;
            maxDate = state.maxDate;
        }

        public StateBuilder setFirstDayOfWeek(DayOfWeek day) {
            firstDayOfWeek = day;
            return this;
        }

        public StateBuilder setMinimumDate(CalendarDay day) {
            minDate = day;
            return this;
        }

        public StateBuilder setMaximumDate(CalendarDay day) {
            maxDate = day;
            return this;
        }

        public void commit() {
            state = new State(this);
            showMonth(month);
        }
    }
}
