package unnamed;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;

import org.threeten.bp.chrono.Chronology;
import org.threeten.bp.chrono.HijrahDate;
import org.threeten.bp.chrono.HijrahEra;
import org.threeten.bp.chrono.JapaneseDate;
import org.threeten.bp.chrono.JapaneseEra;
import org.threeten.bp.chrono.MinguoDate;
import org.threeten.bp.chrono.MinguoEra;
import org.threeten.bp.chrono.ThaiBuddhistDate;
import org.threeten.bp.chrono.ThaiBuddhistEra;

/**
 * Writes a one-byte type tag followed by the payload. The tag numbers form the stream format, so
 * renumbering breaks data already written.
 */
public final class SerializedValue implements Externalizable {
    public static final byte TYPE_1 = 1;
    public static final byte TYPE_2 = 2;
    public static final byte TYPE_3 = 3;
    public static final byte TYPE_4 = 4;
    public static final byte TYPE_5 = 5;
    public static final byte TYPE_6 = 6;
    public static final byte TYPE_7 = 7;
    public static final byte TYPE_8 = 8;
    public static final byte TYPE_11 = 11;
    public static final byte TYPE_12 = 12;
    public static final byte TYPE_13 = 13;

    private static final long serialVersionUID = 7857518227608961174L;
    // threetenbp's package-private ChronoZonedDateTime class, tag 13
    private static final Class<?> ZONED_TYPE = LibraryAccess.type("org.threeten.bp.chrono.ChronoZonedDateTimeImpl");

    private Object object;
    private byte type;

    /**
     * Public no-arg constructor required by Externalizable.
     */
    public SerializedValue() {
    }

    public static Object read(final ObjectInput input) throws IOException, ClassNotFoundException {
        return readPayload(input.readByte(), input);
    }

    /**
     * Tags 9 and 10 are unassigned. Any unknown tag fails with StreamCorruptedException.
     */
    private static Object readPayload(final byte type, final ObjectInput input) throws IOException, ClassNotFoundException {
        switch (type) {
            case TYPE_1:
                return LibraryAccess.call(JapaneseDate.class, "readExternal", null, input);
            case TYPE_2:
                return LibraryAccess.call(JapaneseEra.class, "readExternal", null, input);
            case TYPE_3:
                return LibraryAccess.call(HijrahDate.class, "readExternal", null, input);
            case TYPE_4:
                return LibraryAccess.call(HijrahEra.class, "readExternal", null, input);
            case TYPE_5:
                return LibraryAccess.call(MinguoDate.class, "readExternal", null, input);
            case TYPE_6:
                return LibraryAccess.call(MinguoEra.class, "readExternal", null, input);
            case TYPE_7:
                return LibraryAccess.call(ThaiBuddhistDate.class, "readExternal", null, input);
            case TYPE_8:
                return LibraryAccess.call(ThaiBuddhistEra.class, "readExternal", null, input);
            case TYPE_11:
                return LibraryAccess.call(Chronology.class, "readExternal", null, input);
            case TYPE_12:
                return DateTime.readDateTime(input);
            case TYPE_13:
                return LibraryAccess.call(ZONED_TYPE, "readExternal", null, input);
            default:
                throw new StreamCorruptedException("Unknown serialized type");
        }
    }

    /**
     * The value must be of the class matching its tag. The tag byte is written before the cast, so
     * a mismatch throws ClassCastException after that byte is already in the stream.
     */
    private static void writePayload(final byte type, final Object value, final ObjectOutput output) throws IOException {
        output.writeByte(type);
        switch (type) {
            case TYPE_1:
                LibraryAccess.call(JapaneseDate.class, "writeExternal", (JapaneseDate) value, output);
                break;
            case TYPE_2:
                LibraryAccess.call(JapaneseEra.class, "writeExternal", (JapaneseEra) value, output);
                break;
            case TYPE_3:
                LibraryAccess.call(HijrahDate.class, "writeExternal", (HijrahDate) value, output);
                break;
            case TYPE_4:
                LibraryAccess.call(HijrahEra.class, "writeExternal", (HijrahEra) value, output);
                break;
            case TYPE_5:
                LibraryAccess.call(MinguoDate.class, "writeExternal", (MinguoDate) value, output);
                break;
            case TYPE_6:
                LibraryAccess.call(MinguoEra.class, "writeExternal", (MinguoEra) value, output);
                break;
            case TYPE_7:
                LibraryAccess.call(ThaiBuddhistDate.class, "writeExternal", (ThaiBuddhistDate) value, output);
                break;
            case TYPE_8:
                LibraryAccess.call(ThaiBuddhistEra.class, "writeExternal", (ThaiBuddhistEra) value, output);
                break;
            case TYPE_11:
                LibraryAccess.call(Chronology.class, "writeExternal", (Chronology) value, output);
                break;
            case TYPE_12:
                ((DateTime) value).writeExternal(output);
                break;
            case TYPE_13:
                LibraryAccess.call(ZONED_TYPE, "writeExternal", ZONED_TYPE.cast(value), output);
                break;
            // The tag byte has already been written when this is thrown.
            default:
                throw new InvalidClassException("Unknown serialized type");
        }
    }

    // deserialization yields the wrapped value instead of this holder
    private Object readResolve() {
        return object;
    }

    // Externalizable

    @Override
    public void readExternal(final ObjectInput input) throws IOException, ClassNotFoundException {
        // The tag is kept so writeExternal writes the same tag back.
        final byte type = input.readByte();
        this.type = type;
        this.object = readPayload(type, input);
    }

    @Override
    public void writeExternal(final ObjectOutput output) throws IOException {
        writePayload(this.type, object, output);
    }

    /**
     * Used when writing; type must name the class of value.
     */
    public SerializedValue(final byte type, final Object value) {
        this.type = type;
        this.object = value;
    }

}
