/*
 * Builds a MaterialCalendarView and checks the month page through its live view tree:
 * DayOfWeekTextView labels and DayView cells. calendar limits the range to 5 March through 20
 * April 2024, starts weeks on Sunday and records each date change in taps. find collects views of
 * one class, and day looks a single date up among them, so the tests act on the cells a user would
 * touch.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mjx.hyper4wd.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.format.ArrayWeekDayFormatter;
import com.prolificinteractive.materialcalendarview.format.MonthArrayTitleFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.threeten.bp.DayOfWeek;

import java.util.ArrayList;
import java.util.List;

/** The calendar of ActMyCenter, set up as ActMyCenter does, with pages of CalendarWeekPage. */
@RunWith(RobolectricTestRunner.class)
public class CalendarWeekPageTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final List<String> taps = new ArrayList<>();

    private MaterialCalendarView calendar() {
        MaterialCalendarView view = new MaterialCalendarView(ctx);
        view.setSelectionMode(2);
        // Each change is stored as "month/day selected", for example "4/11 true", so a test can
        // compare the whole sequence at once.
        view.setOnDateChangedListener((widget, date, selected) -> taps.add(date.getMonth() + "/" + date.getDay() + " " + selected));
        view.setShowOtherDates(6);
        view.setTitleFormatter(new MonthArrayTitleFormatter(ctx.getResources().getTextArray(R.array.custom_months)));
        view.setWeekDayFormatter(new ArrayWeekDayFormatter(ctx.getResources().getTextArray(R.array.custom_weekdays)));
        view.state().edit().setFirstDayOfWeek(DayOfWeek.SUNDAY)
                .setMinimumDate(CalendarDay.from(2024, 3, 5)).setMaximumDate(CalendarDay.from(2024, 4, 20)).commit();
        return view;
    }

    /**
     * Depth-first, and v itself is included; the same out list is filled and returned, so the
     * result can be used directly.
     */
    private static <T extends View> List<T> find(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), type, out);
        return out;
    }

    /**
     * Only 2024 dates are matched; a date with no cell on the current page throws AssertionError
     * instead of returning null.
     */
    private static DayView day(MaterialCalendarView view, int month, int day) {
        for (DayView d : find(view, DayView.class, new ArrayList<>())) {
            if (d.getDate().equals(CalendarDay.from(2024, month, day))) return d;
        }
        throw new AssertionError("no day " + month + "/" + day);
    }

    @Test
    public void monthShowsTitleWeekdayLabelsSundayFirstAndSixWeeksOfDays() {
        MaterialCalendarView view = calendar();
        List<TextView> texts = find(view, TextView.class, new ArrayList<>());
        // The page that opens is April 2024, the month of the maximum date.
        assertTrue(texts.stream().anyMatch(t -> "April 2024".contentEquals(t.getText())));
        List<DayOfWeekTextView> labels = find(view, DayOfWeekTextView.class, new ArrayList<>());
        assertEquals(7, labels.size());
        assertEquals("Sun", labels.get(0).getText().toString());
        assertEquals("Sat", labels.get(6).getText().toString());
        List<DayView> days = find(view, DayView.class, new ArrayList<>());
        // Six rows of seven give 42 cells. They start on Sunday 31 March, since 1 April 2024 is a
        // Monday, and end on 11 May.
        assertEquals(42, days.size());
        assertEquals(CalendarDay.from(2024, 3, 31), days.get(0).getDate());
        assertEquals(CalendarDay.from(2024, 5, 11), days.get(41).getDate());
        assertEquals("1", day(view, 4, 1).getText().toString());
        // The other month's cell keeps its place but is invisible. 21 April is in the month but
        // past the maximum, so it shows and is disabled.
        assertEquals(View.INVISIBLE, days.get(0).getVisibility());
        assertFalse(day(view, 4, 21).isEnabled());
        assertEquals(View.VISIBLE, day(view, 4, 21).getVisibility());
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 700, 800);
        // 700 px over seven columns gives cells of 100 px, and neighbouring cells touch with no
        // gap.
        assertEquals(100, day(view, 4, 1).getWidth());
        assertEquals(day(view, 4, 1).getRight(), day(view, 4, 2).getLeft());
    }

    @Test
    public void markedDaysShowAndTapsWithinTheRangeReachTheListener() {
        MaterialCalendarView view = calendar();
        view.setDateSelected(CalendarDay.from(2024, 4, 10), true);
        assertTrue(day(view, 4, 10).isChecked());
        // Clicking the selected day deselects it and reports false. 21 April is disabled, so its
        // click adds no entry.
        day(view, 4, 10).performClick();
        day(view, 4, 11).performClick();
        day(view, 4, 21).performClick();
        assertEquals(List.of("4/10 false", "4/11 true"), taps);
        assertFalse(day(view, 4, 10).isChecked());
        assertTrue(day(view, 4, 11).isChecked());
        view.clearSelection();
        assertFalse(day(view, 4, 11).isChecked());

        // The first and third children of the top bar serve as the back and forward arrows;
        // forward is disabled on the last month of the range.
        View past = ((ViewGroup) view.getChildAt(0)).getChildAt(0);
        View future = ((ViewGroup) view.getChildAt(0)).getChildAt(2);
        assertFalse(future.isEnabled());
        past.performClick();
        // After moving back to March, 4 March lies before the minimum and is disabled, while 5
        // March is the first day that can be tapped. Back is then disabled, since March is the
        // first month.
        assertFalse(day(view, 3, 4).isEnabled());
        day(view, 3, 5).performClick();
        assertEquals("3/5 true", taps.get(2));
        assertFalse(past.isEnabled());
    }
}
