package unnamed;

import java.io.IOException;

/**
 * Encodes one value of the field at hand.
 */
public interface ValueEncoder {
    ValueEncoder encode(String value) throws IOException;

    ValueEncoder encode(boolean value) throws IOException;
}
