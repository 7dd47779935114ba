package unnamed;

import androidx.annotation.NonNull;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.format.DayFormatter;

import org.threeten.bp.format.DateTimeFormatter;

import java.util.Locale;

/**
 * Formats a day of the month with the pattern "d", i.e. without leading zeros
 */
public class CalendarDayFormatter implements DayFormatter {

    private final DateTimeFormatter formatter;

    /**
     * The default locale is read once, when this constructor runs.
     */
    public CalendarDayFormatter() {
        this(DateTimeFormatter.ofPattern("d", Locale.getDefault()));
    }

    /**
     * @param format formatter used to format the day of the month.
     */
    public CalendarDayFormatter(@NonNull final DateTimeFormatter format) {
        this.formatter = format;
    }

    @Override
    @NonNull
    public String format(@NonNull final CalendarDay day) {
        return formatter.format(day.getDate());
    }
}
