package unnamed;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StreamCorruptedException;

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
                return Type1Value.read(input);
            case TYPE_2:
                return Type2Value.read(input);
            case TYPE_3:
                return Type3Value.read(input);
            case TYPE_4:
                return Type4Value.read(input);
            case TYPE_5:
                return Type5Value.read(input);
            case TYPE_6:
                return Type6Value.read(input);
            case TYPE_7:
                return Type7Value.read(input);
            case TYPE_8:
                return Type8Value.read(input);
            case TYPE_11:
                return Type11Value.read(input);
            case TYPE_12:
                return DateTime.readDateTime(input);
            case TYPE_13:
                return Type13Value.read(input);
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
                ((Type1Value) value).write(output);
                break;
            case TYPE_2:
                ((Type2Value) value).write(output);
                break;
            case TYPE_3:
                ((Type3Value) value).write(output);
                break;
            case TYPE_4:
                ((Type4Value) value).write(output);
                break;
            case TYPE_5:
                ((Type5Value) value).write(output);
                break;
            case TYPE_6:
                ((Type6Value) value).write(output);
                break;
            case TYPE_7:
                ((Type7Value) value).write(output);
                break;
            case TYPE_8:
                ((Type8Value) value).write(output);
                break;
            case TYPE_11:
                ((Type11Value) value).write(output);
                break;
            case TYPE_12:
                ((DateTime) value).writeExternal(output);
                break;
            case TYPE_13:
                ((Type13Value) value).writeExternal(output);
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
