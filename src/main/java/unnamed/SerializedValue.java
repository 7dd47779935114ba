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
 * Wraps threetenbp chronology values for Java serialization as one tag byte followed by that
 * type's own external form. writeExternal writes the tag and calls the library's writeExternal for
 * the matching type; readExternal reads the tag and dispatches to the matching reader. readResolve
 * then replaces the holder with the value it read. The static read method reads the same
 * tag-plus-payload layout straight from a stream, with no holder.
 */
public final class SerializedValue implements Externalizable {
    /**
     * Each tag is the first byte of the stream and must mean the same type when writing and
     * reading. 9 and 10 are not assigned, so a stream carrying them fails with
     * StreamCorruptedException.
     */
    public static final byte JAPANESE_DATE_TYPE = 1;
    public static final byte JAPANESE_ERA_TYPE = 2;
    public static final byte HIJRAH_DATE_TYPE = 3;
    public static final byte HIJRAH_ERA_TYPE = 4;
    public static final byte MINGUO_DATE_TYPE = 5;
    public static final byte MINGUO_ERA_TYPE = 6;
    public static final byte THAIBUDDHIST_DATE_TYPE = 7;
    public static final byte THAIBUDDHIST_ERA_TYPE = 8;
    public static final byte CHRONO_TYPE = 11;
    public static final byte CHRONO_LOCALDATETIME_TYPE = 12;
    public static final byte CHRONO_ZONEDDATETIME_TYPE = 13;

    private static final long serialVersionUID = 7857518227608961174L;
    // threetenbp's package-private ChronoZonedDateTime class, tag 13
    private static final Class<?> ZONED_TYPE = LibraryAccess.type("org.threeten.bp.chrono.ChronoZonedDateTimeImpl");

    /**
     * The wrapped value and its tag; both are set by the two-argument constructor or by
     * readExternal.
     */
    private Object object;
    private byte type;

    /**
     * Java needs a public no-argument constructor to rebuild an Externalizable object before
     * calling readExternal.
     */
    public SerializedValue() {
    }

    /**
     * Reads the tag byte itself and then the payload, the same layout that writePayload produces.
     */
    public static Object read(final ObjectInput input) throws IOException, ClassNotFoundException {
        return readPayload(input.readByte(), input);
    }

    /**
     * Each library reader is called as a static method with null as the target. Tag 12 goes to
     * DateTime.readDateTime, and any unknown tag throws StreamCorruptedException.
     */
    private static Object readPayload(final byte type, final ObjectInput input) throws IOException, ClassNotFoundException {
        switch (type) {
            case JAPANESE_DATE_TYPE:
                return LibraryAccess.call(JapaneseDate.class, "readExternal", null, input);
            case JAPANESE_ERA_TYPE:
                return LibraryAccess.call(JapaneseEra.class, "readExternal", null, input);
            case HIJRAH_DATE_TYPE:
                return LibraryAccess.call(HijrahDate.class, "readExternal", null, input);
            case HIJRAH_ERA_TYPE:
                return LibraryAccess.call(HijrahEra.class, "readExternal", null, input);
            case MINGUO_DATE_TYPE:
                return LibraryAccess.call(MinguoDate.class, "readExternal", null, input);
            case MINGUO_ERA_TYPE:
                return LibraryAccess.call(MinguoEra.class, "readExternal", null, input);
            case THAIBUDDHIST_DATE_TYPE:
                return LibraryAccess.call(ThaiBuddhistDate.class, "readExternal", null, input);
            case THAIBUDDHIST_ERA_TYPE:
                return LibraryAccess.call(ThaiBuddhistEra.class, "readExternal", null, input);
            case CHRONO_TYPE:
                return LibraryAccess.call(Chronology.class, "readExternal", null, input);
            case CHRONO_LOCALDATETIME_TYPE:
                return DateTime.readDateTime(input);
            case CHRONO_ZONEDDATETIME_TYPE:
                return LibraryAccess.call(ZONED_TYPE, "readExternal", null, input);
            default:
                throw new StreamCorruptedException("Unknown serialized type");
        }
    }

    /**
     * The tag byte is written before the switch, so an unknown tag or a value of the wrong class
     * throws only after that byte is in the stream. For example, tag 2 with a JapaneseDate fails
     * with ClassCastException.
     */
    private static void writePayload(final byte type, final Object value, final ObjectOutput output) throws IOException {
        output.writeByte(type);
        switch (type) {
            case JAPANESE_DATE_TYPE:
                LibraryAccess.call(JapaneseDate.class, "writeExternal", (JapaneseDate) value, output);
                break;
            case JAPANESE_ERA_TYPE:
                LibraryAccess.call(JapaneseEra.class, "writeExternal", (JapaneseEra) value, output);
                break;
            case HIJRAH_DATE_TYPE:
                LibraryAccess.call(HijrahDate.class, "writeExternal", (HijrahDate) value, output);
                break;
            case HIJRAH_ERA_TYPE:
                LibraryAccess.call(HijrahEra.class, "writeExternal", (HijrahEra) value, output);
                break;
            case MINGUO_DATE_TYPE:
                LibraryAccess.call(MinguoDate.class, "writeExternal", (MinguoDate) value, output);
                break;
            case MINGUO_ERA_TYPE:
                LibraryAccess.call(MinguoEra.class, "writeExternal", (MinguoEra) value, output);
                break;
            case THAIBUDDHIST_DATE_TYPE:
                LibraryAccess.call(ThaiBuddhistDate.class, "writeExternal", (ThaiBuddhistDate) value, output);
                break;
            case THAIBUDDHIST_ERA_TYPE:
                LibraryAccess.call(ThaiBuddhistEra.class, "writeExternal", (ThaiBuddhistEra) value, output);
                break;
            case CHRONO_TYPE:
                LibraryAccess.call(Chronology.class, "writeExternal", (Chronology) value, output);
                break;
            case CHRONO_LOCALDATETIME_TYPE:
                ((DateTime) value).writeExternal(output);
                break;
            case CHRONO_ZONEDDATETIME_TYPE:
                // ZONED_TYPE.cast checks the value at run time, since that class cannot be named
                // in code here.
                LibraryAccess.call(ZONED_TYPE, "writeExternal", ZONED_TYPE.cast(value), output);
                break;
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
        // Reads the tag here rather than in readPayload, keeping the layout of the static read. It
        // stores the tag so writing this object again uses the same one.
        final byte type = input.readByte();
        this.type = type;
        this.object = readPayload(type, input);
    }

    @Override
    public void writeExternal(final ObjectOutput output) throws IOException {
        // A holder made with the no-argument constructor and never read has tag 0 and fails here
        // with InvalidClassException.
        writePayload(this.type, object, output);
    }

    /**
     * Does not check that the value matches the tag; a mismatch shows up only when written, as a
     * ClassCastException.
     */
    public SerializedValue(final byte type, final Object value) {
        this.type = type;
        this.object = value;
    }

}
