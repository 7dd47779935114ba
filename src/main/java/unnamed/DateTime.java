package unnamed;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;

public final class DateTime<D extends DateValue>
  extends DateTimeBase<D>
  implements TemporalValue, Adjustable, Serializable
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
  private final TimeValue time;

  private DateTime(D paramD, TimeValue paramTimeValue)
  {
    Calc.requireNonNull(paramD, "date");
    Calc.requireNonNull(paramTimeValue, "time");
    this.date = paramD;
    this.time = paramTimeValue;
  }

  public static <R extends DateValue> DateTime<R> of(R paramR, TimeValue paramTimeValue)
  {
    return new DateTime(paramR, paramTimeValue);
  }

  private DateTime<D> plusDays(long paramLong)
  {
    return withDateTime(this.date.plus(paramLong, DateUnit.DAYS), this.time);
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
    long l1 = paramLong4 / 86400000000000L + paramLong3 / 86400L + paramLong2 / 1440L + paramLong1 / 24L;
    long l2 = paramLong4 % 86400000000000L + paramLong3 % 86400L * 1000000000L + paramLong2 % 1440L * 60000000000L + paramLong1 % 24L * 3600000000000L;
    long l3 = this.time.toNanoOfDay();
    long l4 = l2 + l3;
    // floorDiv and floorMod keep the time non-negative for negative amounts. For example, 23:00
    // plus 2 hours gives 90,000e9 nanos, which is 1 day carried with 01:00 left.
    l1 += Calc.floorDiv(l4, 86400000000000L);
    long l5 = Calc.floorMod(l4, 86400000000000L);
    // Reusing the same time instance lets withDateTime return this when the date is also
    // unchanged.
    TimeValue localTimeValue = l5 == l3 ? this.time : TimeValue.ofNanoOfDay(l5);
    return withDateTime(paramD.plus(l1, DateUnit.DAYS), localTimeValue);
  }

  public static DateTimeBase<?> readDateTime(ObjectInput paramObjectInput)
    throws IOException, ClassNotFoundException
  {
    // Reads date then time, matching the order written by writeExternal.
    return ((DateValue)paramObjectInput.readObject()).atTime((TimeValue)paramObjectInput.readObject());
  }

  private DateTime<D> withDateTime(TemporalValue paramTemporalValue, TimeValue paramTimeValue)
  {
    // Returns this only when both parts are the same instances.
    if ((this.date == paramTemporalValue) && (this.time == paramTimeValue))
      return this;
    // Converts the new date into this date's chronology.
    DateValue localDateValue = this.date.getChronology().ensure(paramTemporalValue);
    return new DateTime(localDateValue, paramTimeValue);
  }

  private Object writeReplace()
  {
    return new SerializedValue((byte)12, this);
  }

  @Override
  public D getDate()
  {
    return this.date;
  }

  @Override
  public TimeValue getTime()
  {
    return this.time;
  }

  @Override
  public DateTime<D> plus(long paramLong, UnitType paramUnitType)
  {
    if ((paramUnitType instanceof DateUnit))
      switch ((DateUnit)paramUnitType)
      {
      case NANOS:
        return plusNanos(paramLong);
      case MICROS:
        // Splitting by days first keeps the multiply by 1000 well inside long range for large
        // counts.
        return plusDays(paramLong / 86400000000L).plusNanos(1000L * (paramLong % 86400000000L));
      case MILLIS:
        return plusDays(paramLong / 86400000L).plusNanos(1000000L * (paramLong % 86400000L));
      case SECONDS:
        return plusSeconds(paramLong);
      case MINUTES:
        return plusMinutes(paramLong);
      case HOURS:
        return plusHours(paramLong);
      case HALF_DAYS:
        return plusDays(paramLong / 256L).plusHours(12L * (paramLong % 256L));
      }
    else
      return this.date.getChronology().ensureDateTime(paramUnitType.addTo(this, paramLong));
    // Date-based DateUnits fall through to here and leave the time of day unchanged.
    return withDateTime(this.date.plus(paramLong, paramUnitType), this.time);
  }

  public DateTime<D> plusSeconds(long paramLong)
  {
    return plusWithOverflow(this.date, 0L, 0L, paramLong, 0L);
  }

  @Override
  public DateTime<D> adjustInto(Adjustable paramAdjustable)
  {
    if ((paramAdjustable instanceof DateValue))
      return withDateTime((DateValue)paramAdjustable, this.time);
    if ((paramAdjustable instanceof TimeValue))
      return withDateTime(this.date, (TimeValue)paramAdjustable);
    if ((paramAdjustable instanceof DateTime))
      return this.date.getChronology().ensureDateTime((DateTime)paramAdjustable);
    return this.date.getChronology().ensureDateTime((DateTime)paramAdjustable.resolve(this));
  }

  @Override
  public DateTime<D> withField(FieldType paramFieldType, long paramLong)
  {
    if ((paramFieldType instanceof DateField))
    {
      if (paramFieldType.isTimeBased())
        return withDateTime(this.date, this.time.withField(paramFieldType, paramLong));
      return withDateTime(this.date.withField(paramFieldType, paramLong), this.time);
    }
    return this.date.getChronology().ensureDateTime(paramFieldType.adjustInto(this, paramLong));
  }

  @Override
  public ValueRange range(FieldType paramFieldType)
  {
    if ((paramFieldType instanceof DateField))
    {
      if (paramFieldType.isTimeBased())
        return this.time.range(paramFieldType);
      return this.date.range(paramFieldType);
    }
    return paramFieldType.rangeRefinedBy(this);
  }

  @Override
  public boolean isSupported(FieldType paramFieldType)
  {
    if ((paramFieldType instanceof DateField))
      return (paramFieldType.isDateBased()) || (paramFieldType.isTimeBased());
    // A null field always returns false here.
    return (paramFieldType != null) && (paramFieldType.isSupportedBy(this));
  }

  @Override
  public boolean isSupportedUnit(UnitType paramUnitType)
  {
    if ((paramUnitType instanceof DateUnit))
      return (paramUnitType.isDateBased()) || (paramUnitType.isTimeBased());
    return (paramUnitType != null) && (paramUnitType.isSupportedBy(this));
  }

  @Override
  public int get(FieldType paramFieldType)
  {
    if ((paramFieldType instanceof DateField))
    {
      if (paramFieldType.isTimeBased())
        return this.time.get(paramFieldType);
      return this.date.get(paramFieldType);
    }
    // Fields outside DateField must fit their range as an int, or the range check rejects them.
    return range(paramFieldType).checkValidIntValue(getLong(paramFieldType), paramFieldType);
  }

  @Override
  public long getLong(FieldType paramFieldType)
  {
    if ((paramFieldType instanceof DateField))
    {
      if (paramFieldType.isTimeBased())
        return this.time.getLong(paramFieldType);
      return this.date.getLong(paramFieldType);
    }
    return paramFieldType.getFrom(this);
  }

  @Override
  public long until(TemporalValue paramTemporalValue, UnitType paramUnitType)
  {
    DateTimeBase localDateTimeBase = getDate().getChronology().localDateTime(paramTemporalValue);
    if ((paramUnitType instanceof DateUnit))
    {
      DateUnit localDateUnit = (DateUnit)paramUnitType;
      if (localDateUnit.isTimeBased())
      {
        // Time-based units are the whole-day difference scaled to the unit plus the time-of-day
        // difference, which may be negative.
        long l1 = localDateTimeBase.getLong(DateField.EPOCH_DAY) - this.date.getLong(DateField.EPOCH_DAY);
        switch (localDateUnit)
        {
        case NANOS:
          l1 = Calc.multiply(l1, 86400000000000L);
          break;
        case MICROS:
          l1 = Calc.multiply(l1, 86400000000L);
          break;
        case MILLIS:
          l1 = Calc.multiply(l1, 86400000L);
          break;
        case SECONDS:
          l1 = Calc.multiplyInt(l1, 86400);
          break;
        case MINUTES:
          l1 = Calc.multiplyInt(l1, 1440);
          break;
        case HOURS:
          l1 = Calc.multiplyInt(l1, 24);
          break;
        case HALF_DAYS:
          l1 = Calc.multiplyInt(l1, 2);
        }
        return Calc.add(l1, this.time.until(localDateTimeBase.getTime(), paramUnitType));
      }
      DateValue localDateValue = localDateTimeBase.getDate();
      // An end time earlier in the day than this one means the last day is incomplete, so the end
      // date is moved back one day. For example, 10:00 on day 1 to 09:00 on day 3 counts as 1 day.
      if (localDateTimeBase.getTime().isBefore(this.time))
        localDateValue = localDateValue.minus(1L, DateUnit.DAYS);
      return this.date.until(localDateValue, paramUnitType);
    }
    return paramUnitType.between(this, localDateTimeBase);
  }

  @Override
  public ZonedValue<D> atZone(ZoneValue paramZoneValue)
  {
    return ZonedFactory.ofLocal(this, paramZoneValue, null);
  }

  public void writeExternal(ObjectOutput paramObjectOutput)
    throws IOException
  {
    // Date is written before time, and readDateTime depends on this order.
    paramObjectOutput.writeObject(this.date);
    paramObjectOutput.writeObject(this.time);
  }
}
