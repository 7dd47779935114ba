/* Stand-in for material-calendarview 2.x's format.TitleFormatter: the title of a month page. */
package com.prolificinteractive.materialcalendarview.format;

import com.prolificinteractive.materialcalendarview.CalendarDay;

public interface TitleFormatter {
    CharSequence format(CalendarDay day);
}
