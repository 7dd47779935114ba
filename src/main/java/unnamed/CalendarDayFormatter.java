package unnamed;

import androidx.annotation.NonNull;

import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.Locale;

/**
 * Formats a day of the month with the pattern "d", i.e. without leading zeros
 */
public class CalendarDayFormatter implements DayFormatter {

    private final DatePatternFormatter formatter;

    /**
     * The default locale is read once, when this constructor runs.
     */
    public CalendarDayFormatter() {
        this(DatePatternFormatter.forPattern("d", Locale.getDefault()));
    }

    /**
     * @param format formatter used to format the day of the month.
     */
    public CalendarDayFormatter(@NonNull final DatePatternFormatter format) {
        this.formatter = format;
    }

    @Override
    @NonNull
    public String format(@NonNull final CalendarDay day) {
        return formatter.format(day.c());
    }
}
