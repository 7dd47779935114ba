/* Stand-in for material-calendarview 2.x's format.DayFormatter: the text of a day cell. Its
 * DEFAULT is the app's copy of the library's pattern formatter, unnamed.CalendarDayFormatter. */
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import unnamed.CalendarDayFormatter;

public interface DayFormatter {
    DayFormatter DEFAULT = new CalendarDayFormatter();

    String format(CalendarDay day);
}
