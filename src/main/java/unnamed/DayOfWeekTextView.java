package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Simple TextView showing day of week.
 */
@SuppressLint("ViewConstructor")
public class DayOfWeekTextView extends AppCompatTextView {

    private Weekday day;

    private DayOfWeekFormatter formatter = DayOfWeekFormatter.DEFAULT;

    public DayOfWeekTextView(final Context context, final Weekday dayOfWeek) {
        super(context);
        setGravity(Gravity.CENTER);
        // Gravity centers the text on all versions; text alignment is applied only on API 17 and
        // above, where it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setTextAlignment(TEXT_ALIGNMENT_CENTER);
        }
        setDay(dayOfWeek);
    }

    public void setDay(final Weekday dayOfWeek) {
        this.day = dayOfWeek;
        setText(formatter.format(dayOfWeek));
    }

    /**
     * Null restores DEFAULT. The text is redrawn at once for the current day.
     */
    public void setFormatter(@Nullable final DayOfWeekFormatter formatter) {
        this.formatter = formatter == null ? DayOfWeekFormatter.DEFAULT : formatter;
        setDay(day); // Update text
    }
}
