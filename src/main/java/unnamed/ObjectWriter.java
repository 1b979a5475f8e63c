package unnamed;

import java.io.IOException;

/**
 * Writes a field's value; the flag tells whether a default value is written too.
 */
public interface ObjectWriter {
    void writeString(FieldDescriptor field, String value, boolean flag) throws IOException;

    void writeBoolean(FieldDescriptor field, boolean value, boolean flag) throws IOException;
}
