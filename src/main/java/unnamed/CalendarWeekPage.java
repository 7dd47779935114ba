/*
 * A calendar page that shows exactly one week. It fills seven consecutive days from a given date,
 * reports one or two rows depending on showWeekDays, and treats every day as enabled.
 */
package unnamed;

import androidx.annotation.NonNull;

import android.annotation.SuppressLint;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;

import java.util.Collection;

@SuppressLint("ViewConstructor")
public class CalendarWeekPage extends BaseWeekView {

    public CalendarWeekPage(@NonNull final MaterialCalendarView view, final CalendarDay firstViewDay, final DayOfWeek firstDayOfWeek, final boolean showWeekDays) {
        super(view, firstViewDay, firstDayOfWeek, showWeekDays);
    }

    @Override
    public void fillDayViews(final Collection<DayView> dayViews, final LocalDate calendar) {
        // LocalDate is immutable, so plusDays returns a new value that is reassigned each step.
        // Starting on a Monday adds Monday through Sunday.
        LocalDate calendar_ = calendar;
        for (int i = 0; i < 7; i++) {
            addDayView(dayViews, calendar_);
            calendar_ = calendar_.plusDays(1L);
        }
    }

    @Override
    public int getRowCount() {
        // The extra row is counted only when showWeekDays is set.
        return showWeekDays ? 2 : 1;
    }

    @Override
    public boolean isDayEnabled(CalendarDay day) {
        return true;
    }
}
