package unnamed;

/**
 * An error of a script's evaluation.
 */
public class ScriptException extends RuntimeException {

    public ScriptException(String message) {
        super(message);
    }
}
