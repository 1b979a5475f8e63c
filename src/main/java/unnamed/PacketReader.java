package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the tagged fields that PacketBuilder writes (without its connection id), one by one: the
 * data of the agent's commands.
 */
public class PacketReader {
    private final DataInputStream in;

    public PacketReader(byte[] data) {
        this.in = new DataInputStream(new ByteArrayInputStream(data));
    }

    public boolean hasMore() {
        try {
            return in.available() > 0;
        } catch (IOException e) {
            return false;
        }
    }

    private void expect(byte tag) throws IOException {
        byte found = in.readByte();
        if (found != tag) {
            throw new IOException(String.format("field %c where %c was expected", (char) found, (char) tag));
        }
    }

    public int readInt() throws IOException {
        expect(PacketBuilder.TAG_INT);
        return in.readInt();
    }

    public boolean readBoolean() throws IOException {
        expect(PacketBuilder.TAG_BOOLEAN);
        return in.readBoolean();
    }

    public byte[] readBytes() throws IOException {
        expect(PacketBuilder.TAG_BYTES);
        byte[] value = new byte[in.readInt()];
        in.readFully(value);
        return value;
    }

    public String readString() throws IOException {
        expect(PacketBuilder.TAG_STRING);
        byte[] value = new byte[in.readInt()];
        in.readFully(value);
        return new String(value, StandardCharsets.UTF_8);
    }
}
