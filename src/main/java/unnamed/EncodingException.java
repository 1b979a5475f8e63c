package unnamed;

/**
 * A value that can't be encoded where it was given.
 */
public class EncodingException extends RuntimeException {

    public EncodingException(String message) {
        super(message);
    }
}
