package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A control packet for the agent: the connection it answers and a list of fields, each written as
 * a tag and its value (I int, Z boolean, S UTF-8 string, B bytes) so that PacketReader and the
 * agent read it back field by field. Commands are written as their code followed by their values.
 */
public class PacketBuilder {
    public static final byte TAG_INT = 'I';
    public static final byte TAG_BOOLEAN = 'Z';
    public static final byte TAG_STRING = 'S';
    public static final byte TAG_BYTES = 'B';

    public final int connectionId;
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(buffer);

    public PacketBuilder(int connectionId) {
        this.connectionId = connectionId;
    }

    public synchronized PacketBuilder writeInt(int value) {
        try {
            out.writeByte(TAG_INT);
            out.writeInt(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public synchronized PacketBuilder writeBoolean(boolean value) {
        try {
            out.writeByte(TAG_BOOLEAN);
            out.writeBoolean(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public synchronized PacketBuilder writeBytes(byte[] value) {
        try {
            out.writeByte(TAG_BYTES);
            out.writeInt(value.length);
            out.write(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public synchronized PacketBuilder writeString(String value) {
        try {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            out.writeByte(TAG_STRING);
            out.writeInt(bytes.length);
            out.write(bytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** A command's answer: its code, its result and the state before it. */
    public void writeBoolIntCommand(int command, boolean result, int value) {
        writeInt(command).writeBoolean(result).writeInt(value);
    }

    /** A command with data, such as a menu page's JSON, and a value. */
    public void writeIntBytesCommand(int command, byte[] data, int value) {
        writeInt(command).writeBytes(data).writeInt(value);
    }

    /** Command 26: a value on its own. */
    public void writeNotice(int value) {
        writeInt(26).writeInt(value);
    }

    public void writeTwoInts(int first, int second) {
        writeInt(first).writeInt(second);
    }

    public void writeIntString(int command, String text) {
        writeInt(command).writeString(text);
    }

    /** The connection id followed by the fields written so far. */
    public synchronized byte[] toByteArray() {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(packet);
        try {
            data.writeInt(connectionId);
            buffer.writeTo(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return packet.toByteArray();
    }
}
