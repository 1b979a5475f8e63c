package unnamed;

/**
 * Told how a task ended.
 */
public interface TaskListener {
    void onSuccess(Object result);

    void onFailure(Exception error);

    void onCancel();
}
