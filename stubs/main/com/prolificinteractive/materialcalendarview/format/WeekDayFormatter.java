/* Stand-in for material-calendarview 2.x's format.WeekDayFormatter: the label of a weekday. DEFAULT
 * is the short name in the default locale. */
package com.prolificinteractive.materialcalendarview.format;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.format.TextStyle;

import java.util.Locale;

public interface WeekDayFormatter {
    WeekDayFormatter DEFAULT = dayOfWeek -> dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.getDefault());

    CharSequence format(DayOfWeek dayOfWeek);
}
