/* Stand-in for material-calendarview 2.x's OnDateSelectedListener: told of a tap on a day, with
 * the day's new selected state. */
package com.prolificinteractive.materialcalendarview;

public interface OnDateSelectedListener {
    void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected);
}
