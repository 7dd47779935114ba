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
  private final D date;
  private final LocalTime time;

  private DateTime(D paramD, LocalTime paramTimeValue)
  {
    Jdk8Methods.requireNonNull(paramD, "date");
    Jdk8Methods.requireNonNull(paramTimeValue, "time");
    this.date = paramD;
    this.time = paramTimeValue;
  }

  public static <R extends ChronoLocalDate> DateTime<R> of(R paramR, LocalTime paramTimeValue)
  {
    return new DateTime(paramR, paramTimeValue);
  }

  private DateTime<D> plusDays(long paramLong)
  {
    return withDateTime(this.date.plus(paramLong, ChronoUnit.DAYS), this.time);
  }

  private DateTime<D> plusHours(long paramLong)
  {
    return plusWithOverflow(this.date, paramLong, 0L, 0L, 0L);
  }

  private DateTime<D> plusMinutes(long paramLong)
  {
    return plusWithOverflow(this.date, 0L, paramLong, 0L, 0L);
  }

  private DateTime<D> plusNanos(long paramLong)
  {
    return plusWithOverflow(this.date, 0L, 0L, 0L, paramLong);
  }

  /**
   * Each amount is split into whole days plus a nanosecond remainder under one day before adding.
   * The carry then goes into days and the time stays within one day.
   */
  private DateTime<D> plusWithOverflow(D paramD, long paramLong1, long paramLong2, long paramLong3, long paramLong4)
  {
    // With all amounts zero, this returns an equal value without recomputing the time.
    if ((paramLong2 | paramLong1 | paramLong3 | paramLong4) == 0L)
      return withDateTime(paramD, this.time);
    long l1 = paramLong4 / NANOS_PER_DAY + paramLong3 / SECONDS_PER_DAY + paramLong2 / MINUTES_PER_DAY + paramLong1 / HOURS_PER_DAY;
    long l2 = paramLong4 % NANOS_PER_DAY + paramLong3 % SECONDS_PER_DAY * NANOS_PER_SECOND + paramLong2 % MINUTES_PER_DAY * NANOS_PER_MINUTE + paramLong1 % HOURS_PER_DAY * NANOS_PER_HOUR;
    long l3 = this.time.toNanoOfDay();
    long l4 = l2 + l3;
    // floorDiv and floorMod keep the time non-negative for negative amounts. For example, 23:00
    // plus 2 hours gives 90,000e9 nanos, which is 1 day carried with 01:00 left.
    l1 += Jdk8Methods.floorDiv(l4, NANOS_PER_DAY);
    long l5 = Jdk8Methods.floorMod(l4, NANOS_PER_DAY);
    // Reusing the same time instance lets withDateTime return this when the date is also
    // unchanged.
    LocalTime localTimeValue = l5 == l3 ? this.time : LocalTime.ofNanoOfDay(l5);
    return withDateTime(paramD.plus(l1, ChronoUnit.DAYS), localTimeValue);
  }

  public static ChronoLocalDateTime<?> readDateTime(ObjectInput paramObjectInput)
    throws IOException, ClassNotFoundException
  {
    // Reads date then time, matching the order written by writeExternal.
    return ((ChronoLocalDate)paramObjectInput.readObject()).atTime((LocalTime)paramObjectInput.readObject());
  }

  private DateTime<D> withDateTime(Temporal paramTemporalValue, LocalTime paramTimeValue)
  {
    // Returns this only when both parts are the same instances.
    if ((this.date == paramTemporalValue) && (this.time == paramTimeValue))
      return this;
    // Converts the new date into this date's chronology.
    ChronoLocalDate localDateValue = ChronoEnsure.date(this.date.getChronology(), paramTemporalValue);
    return new DateTime(localDateValue, paramTimeValue);
  }

  private Object writeReplace()
  {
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
  public DateTime<D> plus(long paramLong, TemporalUnit paramUnitType)
  {
    if ((paramUnitType instanceof ChronoUnit))
      switch ((ChronoUnit)paramUnitType)
      {
      case NANOS:
        return plusNanos(paramLong);
      case MICROS:
        // Splitting by days first keeps the multiply by 1000 well inside long range for large
        // counts.
        return plusDays(paramLong / MICROS_PER_DAY).plusNanos(1000L * (paramLong % MICROS_PER_DAY));
      case MILLIS:
        return plusDays(paramLong / MILLIS_PER_DAY).plusNanos(1000000L * (paramLong % MILLIS_PER_DAY));
      case SECONDS:
        return plusSeconds(paramLong);
      case MINUTES:
        return plusMinutes(paramLong);
      case HOURS:
        return plusHours(paramLong);
      case HALF_DAYS:
        return plusDays(paramLong / 256L * 128L).plusHours(12L * (paramLong % 256L));
      }
    else
      return ChronoEnsure.dateTime(this.date.getChronology(), paramUnitType.addTo(this, paramLong));
    // Date-based DateUnits fall through to here and leave the time of day unchanged.
    return withDateTime(this.date.plus(paramLong, paramUnitType), this.time);
  }

  public DateTime<D> plusSeconds(long paramLong)
  {
    return plusWithOverflow(this.date, 0L, 0L, paramLong, 0L);
  }

  @Override
  public DateTime<D> with(TemporalAdjuster paramAdjustable)
  {
    if ((paramAdjustable instanceof ChronoLocalDate))
      return withDateTime((ChronoLocalDate)paramAdjustable, this.time);
    if ((paramAdjustable instanceof LocalTime))
      return withDateTime(this.date, (LocalTime)paramAdjustable);
    if ((paramAdjustable instanceof DateTime))
      return ChronoEnsure.dateTime(this.date.getChronology(), (DateTime)paramAdjustable);
    return ChronoEnsure.dateTime(this.date.getChronology(), (DateTime)paramAdjustable.adjustInto(this));
  }

  @Override
  public DateTime<D> with(TemporalField paramFieldType, long paramLong)
  {
    if ((paramFieldType instanceof ChronoField))
    {
      if (paramFieldType.isTimeBased())
        return withDateTime(this.date, this.time.with(paramFieldType, paramLong));
      return withDateTime(this.date.with(paramFieldType, paramLong), this.time);
    }
    return ChronoEnsure.dateTime(this.date.getChronology(), paramFieldType.adjustInto(this, paramLong));
  }

  @Override
  public ValueRange range(TemporalField paramFieldType)
  {
    if ((paramFieldType instanceof ChronoField))
    {
      if (paramFieldType.isTimeBased())
        return this.time.range(paramFieldType);
      return this.date.range(paramFieldType);
    }
    return paramFieldType.rangeRefinedBy(this);
  }

  @Override
  public boolean isSupported(TemporalField paramFieldType)
  {
    if ((paramFieldType instanceof ChronoField))
      return (paramFieldType.isDateBased()) || (paramFieldType.isTimeBased());
    // A null field always returns false here.
    return (paramFieldType != null) && (paramFieldType.isSupportedBy(this));
  }

  @Override
  public boolean isSupported(TemporalUnit paramUnitType)
  {
    if ((paramUnitType instanceof ChronoUnit))
      return (paramUnitType.isDateBased()) || (paramUnitType.isTimeBased());
    return (paramUnitType != null) && (paramUnitType.isSupportedBy(this));
  }

  @Override
  public int get(TemporalField paramFieldType)
  {
    if ((paramFieldType instanceof ChronoField))
    {
      if (paramFieldType.isTimeBased())
        return this.time.get(paramFieldType);
      return this.date.get(paramFieldType);
    }
    // Fields outside ChronoField must fit their range as an int, or the range check rejects them.
    return range(paramFieldType).checkValidIntValue(getLong(paramFieldType), paramFieldType);
  }

  @Override
  public long getLong(TemporalField paramFieldType)
  {
    if ((paramFieldType instanceof ChronoField))
    {
      if (paramFieldType.isTimeBased())
        return this.time.getLong(paramFieldType);
      return this.date.getLong(paramFieldType);
    }
    return paramFieldType.getFrom(this);
  }

  @Override
  public long until(Temporal paramTemporalValue, TemporalUnit paramUnitType)
  {
    ChronoLocalDateTime localDateTimeBase = toLocalDate().getChronology().localDateTime(paramTemporalValue);
    if ((paramUnitType instanceof ChronoUnit))
    {
      ChronoUnit localDateUnit = (ChronoUnit)paramUnitType;
      if (localDateUnit.isTimeBased())
      {
        // Time-based units are the whole-day difference scaled to the unit plus the time-of-day
        // difference, which may be negative.
        long l1 = localDateTimeBase.getLong(ChronoField.EPOCH_DAY) - this.date.getLong(ChronoField.EPOCH_DAY);
        switch (localDateUnit)
        {
        case NANOS:
          l1 = Jdk8Methods.safeMultiply(l1, NANOS_PER_DAY);
          break;
        case MICROS:
          l1 = Jdk8Methods.safeMultiply(l1, MICROS_PER_DAY);
          break;
        case MILLIS:
          l1 = Jdk8Methods.safeMultiply(l1, MILLIS_PER_DAY);
          break;
        case SECONDS:
          l1 = Jdk8Methods.safeMultiply(l1, SECONDS_PER_DAY);
          break;
        case MINUTES:
          l1 = Jdk8Methods.safeMultiply(l1, MINUTES_PER_DAY);
          break;
        case HOURS:
          l1 = Jdk8Methods.safeMultiply(l1, HOURS_PER_DAY);
          break;
        case HALF_DAYS:
          l1 = Jdk8Methods.safeMultiply(l1, 2);
        }
        return Jdk8Methods.safeAdd(l1, this.time.until(localDateTimeBase.toLocalTime(), paramUnitType));
      }
      ChronoLocalDate localDateValue = localDateTimeBase.toLocalDate();
      // An end time earlier in the day than this one means the last day is incomplete, so the end
      // date is moved back one day. For example, 10:00 on day 1 to 09:00 on day 3 counts as 1 day.
      if (localDateTimeBase.toLocalTime().isBefore(this.time))
        localDateValue = localDateValue.minus(1L, ChronoUnit.DAYS);
      return this.date.until(localDateValue, paramUnitType);
    }
    return paramUnitType.between(this, localDateTimeBase);
  }

  @Override
  public ChronoZonedDateTime<D> atZone(ZoneId paramZoneValue)
  {
    // threetenbp's ChronoZonedDateTimeImpl.ofBest is package-private: the library's own date-time of
    // the same date and time reaches it.
    return (ChronoZonedDateTime<D>) this.date.atTime(this.time).atZone(paramZoneValue);
  }

  public void writeExternal(ObjectOutput paramObjectOutput)
    throws IOException
  {
    // Date is written before time, and readDateTime depends on this order.
    paramObjectOutput.writeObject(this.date);
    paramObjectOutput.writeObject(this.time);
  }
}
