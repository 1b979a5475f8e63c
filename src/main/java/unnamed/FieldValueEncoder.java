/*
 * Writes exactly one value for the field set by reset, passing that field and flag on to the
 * ObjectWriter. reset must run before each field, because a second encode call without it throws.
 */
package unnamed;

import java.io.IOException;

public class FieldValueEncoder implements ValueEncoder {
    public final ObjectWriter objectWriter;
    public boolean alreadyEncoded = false;
    public FieldDescriptor currentField;
    public boolean currentFlag = false;

    public FieldValueEncoder(ObjectWriter objectWriter) {
        this.objectWriter = objectWriter;
    }

    /**
     * Sets the flag after the check, so the first encode after reset passes and any later one
     * throws EncodingException.
     */
    public final void checkNotEncoded() {
        if (alreadyEncoded) {
            throw new EncodingException("Cannot encode a second value in the ValueEncoderContext");
        }
        alreadyEncoded = true;
    }

    @Override
    public ValueEncoder encode(String value) throws IOException {
        checkNotEncoded();
        objectWriter.writeString(currentField, value, currentFlag);
        // Returns itself so that callers can chain calls, but any chained encode still fails the
        // one-value check.
        return this;
    }

    @Override
    public ValueEncoder encode(boolean value) throws IOException {
        checkNotEncoded();
        objectWriter.writeBoolean(currentField, value, currentFlag);
        return this;
    }

    public void reset(FieldDescriptor field, boolean flag) {
        alreadyEncoded = false;
        currentField = field;
        currentFlag = flag;
    }
}
