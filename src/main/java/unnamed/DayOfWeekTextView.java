/*
 * Shows one day of the week as centered text rendered by a swappable formatter, and rewrites the
 * text whenever the day or the formatter changes.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.prolificinteractive.materialcalendarview.format.WeekDayFormatter;

import org.threeten.bp.DayOfWeek;

/**
 * Simple TextView showing day of week.
 */
@SuppressLint("ViewConstructor")
public class DayOfWeekTextView extends AppCompatTextView {

    private DayOfWeek day;

    /**
     * The initializer runs before the constructor body, so the setDay call in the constructor
     * already has a formatter to use.
     */
    private WeekDayFormatter formatter = WeekDayFormatter.DEFAULT;

    public DayOfWeekTextView(final Context context, final DayOfWeek dayOfWeek) {
        super(context);
        setGravity(Gravity.CENTER);
        // setTextAlignment exists only from API 17, so older devices rely on the gravity set above
        // for centering.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        setDay(dayOfWeek);
    }

    public void setDay(final DayOfWeek dayOfWeek) {
        this.day = dayOfWeek;
        setText(formatter.format(dayOfWeek));
    }

    public void setFormatter(@Nullable final WeekDayFormatter formatter) {
        // A null argument falls back to the default formatter, so setDay never calls format on
        // null.
        this.formatter = formatter == null ? WeekDayFormatter.DEFAULT : formatter;
        setDay(day); // Update text
    }
}
