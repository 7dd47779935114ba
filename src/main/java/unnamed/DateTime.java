/*
 * A date of any calendar system paired with a LocalTime, held in two final fields that no method
 * changes; every change yields a result built by withDateTime or returned through ChronoEnsure.
 * Time arithmetic goes through plusWithOverflow, which folds hours, minutes, seconds and nanos
 * into whole days plus a nano-of-day carry before adding the days to the date. Field, range and
 * unit queries go to the time part for time-based ChronoField values and to the date part
 * otherwise; other fields and units handle themselves. Serialization swaps in a SerializedValue,
 * which writes the date then the time through writeExternal, and readDateTime reads them back in
 * that order.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.chrono.ChronoLocalDate;
import org.threeten.bp.chrono.ChronoLocalDateTime;
import org.threeten.bp.chrono.ChronoZonedDateTime;
import org.threeten.bp.jdk8.Jdk8Methods;
import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.ChronoUnit;
import org.threeten.bp.temporal.Temporal;
import org.threeten.bp.temporal.TemporalAdjuster;
import org.threeten.bp.temporal.TemporalField;
import org.threeten.bp.temporal.TemporalUnit;
import org.threeten.bp.temporal.ValueRange;

public final class DateTime<D extends ChronoLocalDate>
  extends ChronoLocalDateTime<D>
  implements Temporal, TemporalAdjuster, Serializable
{
  private static final int HOURS_PER_DAY = 24;
  private static final int MINUTES_PER_HOUR = 60;
  private static final int MINUTES_PER_DAY = 1440;
  private static final int SECONDS_PER_MINUTE = 60;
  private static final int SECONDS_PER_HOUR = 3600;
  private static final int SECONDS_PER_DAY = 86400;
  private static final long MILLIS_PER_DAY = 86400000L;
  private static final long MICROS_PER_DAY = 86400000000L;
  private static final long NANOS_PER_SECOND = 1000000000L;
  private static final long NANOS_PER_MINUTE = 60000000000L;
  private static final long NANOS_PER_HOUR = 3600000000000L;
  private static final long NANOS_PER_DAY = 86400000000000L;
  private static final long serialVersionUID = 4556003607393004514L;
  /**
   * Both parts are never null: the constructor rejects null for either before assigning.
   */
  private final D date;
  private final LocalTime time;

  private DateTime(D date, LocalTime time)
  {
    Jdk8Methods.requireNonNull(date, "date");
    Jdk8Methods.requireNonNull(time, "time");
    this.date = date;
    this.time = time;
  }

  /**
   * Public entry point; a null date or time fails in the constructor with the argument's name.
   */
  public static <R extends ChronoLocalDate> DateTime<R> of(R date, LocalTime time)
  {
    return new DateTime(date, time);
  }

  /**
   * Day arithmetic is left to the date's own calendar, and the time of day is kept unchanged.
   */
  private DateTime<D> plusDays(long days)
  {
    return withDateTime(this.date.plus(days, ChronoUnit.DAYS), this.time);
  }

  private DateTime<D> plusHours(long hours)
  {
    return plusWithOverflow(this.date, hours, 0L, 0L, 0L);
  }

  private DateTime<D> plusMinutes(long minutes)
  {
    return plusWithOverflow(this.date, 0L, minutes, 0L, 0L);
  }

  private DateTime<D> plusNanos(long nanos)
  {
    return plusWithOverflow(this.date, 0L, 0L, 0L, nanos);
  }

  /**
   * Shared by every time-unit addition; newDate lets a caller pass a date other than this one, and
   * all four amounts may be negative.
   */
  private DateTime<D> plusWithOverflow(D newDate, long hours, long minutes, long seconds, long nanos)
  {
    if ((minutes | hours | seconds | nanos) == 0L)
      return withDateTime(newDate, this.time);
    // Each amount is split by division and remainder so no multiplication overflows: whole days go
    // to totDays, and the rest, under one day per amount, becomes nanos. For 50 hours that is 2
    // days plus 2 hours of nanos.
    long totDays = nanos / NANOS_PER_DAY + seconds / SECONDS_PER_DAY + minutes / MINUTES_PER_DAY + hours / HOURS_PER_DAY;
    long totNanos = nanos % NANOS_PER_DAY + seconds % SECONDS_PER_DAY * NANOS_PER_SECOND + minutes % MINUTES_PER_DAY * NANOS_PER_MINUTE + hours % HOURS_PER_DAY * NANOS_PER_HOUR;
    long curNoD = this.time.toNanoOfDay();
    long allNanos = totNanos + curNoD;
    // floorDiv and floorMod carry past midnight in both directions: at 01:00 minus 2 hours,
    // allNanos is minus one hour, giving -1 day and 23:00.
    totDays += Jdk8Methods.floorDiv(allNanos, NANOS_PER_DAY);
    long newNoD = Jdk8Methods.floorMod(allNanos, NANOS_PER_DAY);
    // Reusing the same LocalTime when nothing moved lets withDateTime's identity check return
    // this.
    LocalTime newTime = newNoD == curNoD ? this.time : LocalTime.ofNanoOfDay(newNoD);
    return withDateTime(newDate.plus(totDays, ChronoUnit.DAYS), newTime);
  }

  public static ChronoLocalDateTime<?> readDateTime(ObjectInput in)
    throws IOException, ClassNotFoundException
  {
    // Reads date then time, the order writeExternal writes them; the result is whatever the date's
    // atTime returns.
    return ((ChronoLocalDate)in.readObject()).atTime((LocalTime)in.readObject());
  }

  /**
   * An unchanged date and time, compared by reference, return this; otherwise the new date goes
   * through ChronoEnsure.date with this date's chronology before a new instance is built.
   */
  private DateTime<D> withDateTime(Temporal newDate, LocalTime newTime)
  {
    if ((this.date == newDate) && (this.time == newTime))
      return this;
    ChronoLocalDate checkedDate = ChronoEnsure.date(this.date.getChronology(), newDate);
    return new DateTime(checkedDate, newTime);
  }

  private Object writeReplace()
  {
    // Java serialization writes this SerializedValue, tagged with the date-time type constant, in
    // place of this object.
    return new SerializedValue(SerializedValue.CHRONO_LOCALDATETIME_TYPE, this);
  }

  @Override
  public D toLocalDate()
  {
    return this.date;
  }

  @Override
  public LocalTime toLocalTime()
  {
    return this.time;
  }

  @Override
  public DateTime<D> plus(long amountToAdd, TemporalUnit unit)
  {
    // ChronoUnit values up to HALF_DAYS are handled as time; DAYS and larger leave the switch and
    // reach the date addition below. Other units add themselves.
    if ((unit instanceof ChronoUnit))
      switch ((ChronoUnit)unit)
      {
      case NANOS:
        return plusNanos(amountToAdd);
      case MICROS:
        // Splitting whole days off keeps the nano multiplication in range: 90,000,000,000 micros
        // is 1 day plus 3,600,000,000 micros, added as 3,600,000,000,000 nanos, one hour.
        return plusDays(amountToAdd / MICROS_PER_DAY).plusNanos(1000L * (amountToAdd % MICROS_PER_DAY));
      case MILLIS:
        return plusDays(amountToAdd / MILLIS_PER_DAY).plusNanos(1000000L * (amountToAdd % MILLIS_PER_DAY));
      case SECONDS:
        return plusSeconds(amountToAdd);
      case MINUTES:
        return plusMinutes(amountToAdd);
      case HOURS:
        return plusHours(amountToAdd);
      case HALF_DAYS:
        // 256 half-days are 128 days; 300 half-days give 128 days plus 44 times 12 hours, 528
        // hours, so 150 days in all.
        return plusDays(amountToAdd / 256L * 128L).plusHours(12L * (amountToAdd % 256L));
      }
    else
      return ChronoEnsure.dateTime(this.date.getChronology(), unit.addTo(this, amountToAdd));
    return withDateTime(this.date.plus(amountToAdd, unit), this.time);
  }

  public DateTime<D> plusSeconds(long seconds)
  {
    return plusWithOverflow(this.date, 0L, 0L, seconds, 0L);
  }

  @Override
  public DateTime<D> with(TemporalAdjuster adjuster)
  {
    // Plain dates and times replace one part; a whole DateTime replaces both; any other adjuster
    // adjusts this value itself.
    if ((adjuster instanceof ChronoLocalDate))
      return withDateTime((ChronoLocalDate)adjuster, this.time);
    if ((adjuster instanceof LocalTime))
      return withDateTime(this.date, (LocalTime)adjuster);
    if ((adjuster instanceof DateTime))
      return ChronoEnsure.dateTime(this.date.getChronology(), (DateTime)adjuster);
    return ChronoEnsure.dateTime(this.date.getChronology(), (DateTime)adjuster.adjustInto(this));
  }

  @Override
  public DateTime<D> with(TemporalField field, long newValue)
  {
    if ((field instanceof ChronoField))
    {
      // Time-based ChronoField values change only the time of day, others only the date, so no
      // carry into the date occurs here.
      if (field.isTimeBased())
        return withDateTime(this.date, this.time.with(field, newValue));
      return withDateTime(this.date.with(field, newValue), this.time);
    }
    return ChronoEnsure.dateTime(this.date.getChronology(), field.adjustInto(this, newValue));
  }

  @Override
  public ValueRange range(TemporalField field)
  {
    if ((field instanceof ChronoField))
    {
      if (field.isTimeBased())
        return this.time.range(field);
      return this.date.range(field);
    }
    return field.rangeRefinedBy(this);
  }

  @Override
  public boolean isSupported(TemporalField field)
  {
    // A null field is not a ChronoField and reaches the second check, which returns false.
    if ((field instanceof ChronoField))
      return (field.isDateBased()) || (field.isTimeBased());
    return (field != null) && (field.isSupportedBy(this));
  }

  @Override
  public boolean isSupported(TemporalUnit unit)
  {
    if ((unit instanceof ChronoUnit))
      return (unit.isDateBased()) || (unit.isTimeBased());
    return (unit != null) && (unit.isSupportedBy(this));
  }

  @Override
  public int get(TemporalField field)
  {
    if ((field instanceof ChronoField))
    {
      if (field.isTimeBased())
        return this.time.get(field);
      return this.date.get(field);
    }
    // Fields outside ChronoField must fit their range as an int, or the range check rejects them.
    return range(field).checkValidIntValue(getLong(field), field);
  }

  @Override
  public long getLong(TemporalField field)
  {
    if ((field instanceof ChronoField))
    {
      if (field.isTimeBased())
        return this.time.getLong(field);
      return this.date.getLong(field);
    }
    return field.getFrom(this);
  }

  @Override
  public long until(Temporal endExclusive, TemporalUnit unit)
  {
    // The end value is first turned into a date-time of this chronology, so both sides count days
    // the same way.
    ChronoLocalDateTime end = toLocalDate().getChronology().localDateTime(endExclusive);
    if ((unit instanceof ChronoUnit))
    {
      ChronoUnit chronoUnit = (ChronoUnit)unit;
      if (chronoUnit.isTimeBased())
      {
        // Time units count whole days first, then add the time-of-day difference: from 22:00 to
        // 01:00 the next day in HOURS is 24 plus -21, 3.
        long amount = end.getLong(ChronoField.EPOCH_DAY) - this.date.getLong(ChronoField.EPOCH_DAY);
        switch (chronoUnit)
        {
        case NANOS:
          amount = Jdk8Methods.safeMultiply(amount, NANOS_PER_DAY);
          break;
        case MICROS:
          amount = Jdk8Methods.safeMultiply(amount, MICROS_PER_DAY);
          break;
        case MILLIS:
          amount = Jdk8Methods.safeMultiply(amount, MILLIS_PER_DAY);
          break;
        case SECONDS:
          amount = Jdk8Methods.safeMultiply(amount, SECONDS_PER_DAY);
          break;
        case MINUTES:
          amount = Jdk8Methods.safeMultiply(amount, MINUTES_PER_DAY);
          break;
        case HOURS:
          amount = Jdk8Methods.safeMultiply(amount, HOURS_PER_DAY);
          break;
        case HALF_DAYS:
          amount = Jdk8Methods.safeMultiply(amount, 2);
        }
        return Jdk8Methods.safeAdd(amount, this.time.until(end.toLocalTime(), unit));
      }
      ChronoLocalDate endDate = end.toLocalDate();
      // A partial last day does not count: from the 1st at 10:00 to the 3rd at 09:00 the end date
      // becomes the 2nd, one day.
      if (end.toLocalTime().isBefore(this.time))
        endDate = endDate.minus(1L, ChronoUnit.DAYS);
      return this.date.until(endDate, unit);
    }
    return unit.between(this, end);
  }

  @Override
  public ChronoZonedDateTime<D> atZone(ZoneId zone)
  {
    // threetenbp's ChronoZonedDateTimeImpl.ofBest is package-private: the library's own date-time of
    // the same date and time reaches it.
    return (ChronoZonedDateTime<D>) this.date.atTime(this.time).atZone(zone);
  }

  public void writeExternal(ObjectOutput out)
    throws IOException
  {
    // The write order must match the read order in readDateTime.
    out.writeObject(this.date);
    out.writeObject(this.time);
  }
}
