package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckedTextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.format.DayFormatter;

/**
 * One day cell of a calendar page (the library's DayView): the day's number, checked when the day
 * is selected, a disc in the selection colour behind a checked day.
 */
@SuppressLint("ViewConstructor")
public class DayView extends CheckedTextView {
    private final CalendarDay date;

    public DayView(Context context, CalendarDay day) {
        super(context);
        this.date = day;
        setGravity(Gravity.CENTER);
        setText(DayFormatter.DEFAULT.format(day));
    }

    public CalendarDay getDate() {
        return date;
    }

    public void setSelectionColor(int color) {
        ShapeDrawable disc = new ShapeDrawable(new OvalShape());
        disc.getPaint().setColor(color);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_checked}, disc);
        setBackground(background);
    }

    /**
     * A day of the month within the range can be tapped. Days of other months show only with
     * SHOW_OTHER_MONTHS, days out of the range (dimmed) only with SHOW_OUT_OF_RANGE.
     */
    public void setupSelection(int showOtherDates, boolean inRange, boolean inMonth) {
        setEnabled(inMonth && inRange);
        boolean show = inMonth ? inRange || (showOtherDates & MaterialCalendarView.SHOW_OUT_OF_RANGE) != 0
                : (showOtherDates & MaterialCalendarView.SHOW_OTHER_MONTHS) != 0;
        setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        setAlpha(isEnabled() ? 1f : 0.3f);
    }
}
