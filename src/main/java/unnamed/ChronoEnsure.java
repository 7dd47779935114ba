/*
 * Casts a temporal to a date, or a DateTime, of an expected chronology, throwing a
 * ClassCastException that names both chronology ids when they differ.
 */
package unnamed;

import org.threeten.bp.chrono.ChronoLocalDate;
import org.threeten.bp.chrono.Chronology;
import org.threeten.bp.temporal.Temporal;

/**
 * The chronology checks of threetenbp's Chronology (ensureChronoLocalDate and
 * ensureChronoLocalDateTime, package-private there) that DateTime calls.
 */
final class ChronoEnsure {

    private ChronoEnsure() {
    }

    @SuppressWarnings("unchecked")
    static <D extends ChronoLocalDate> D date(Chronology chrono, Temporal temporal) {
        // D erases to ChronoLocalDate, so a temporal that is no date fails here, before the
        // chronology check.
        D other = (D) temporal;
        if (!chrono.equals(other.getChronology())) {
            throw new ClassCastException("Chrono mismatch, expected: " + chrono.getId() + ", actual: " + other.getChronology().getId());
        }
        return other;
    }

    @SuppressWarnings("unchecked")
    static <D extends ChronoLocalDate> DateTime<D> dateTime(Chronology chrono, Temporal temporal) {
        // A temporal that is not a DateTime fails at this cast.
        DateTime<D> other = (DateTime<D>) temporal;
        if (!chrono.equals(other.toLocalDate().getChronology())) {
            throw new ClassCastException("Chrono mismatch, required: " + chrono.getId() + ", supplied: " + other.toLocalDate().getChronology().getId());
        }
        return other;
    }
}
