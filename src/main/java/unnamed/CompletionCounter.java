/*
 * Collects the outcomes of a fixed number of tasks and completes one TaskCompletionSource once
 * every task has reported. Each listener callback bumps its own counter under the shared lock and
 * then calls checkCompletion, so the counts and the outcome flags are read together. When the
 * three counts add up to totalTasks, a recorded failure wins over a cancellation, and a
 * cancellation wins over success.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

public final class CompletionCounter implements TaskListener  {

    public final Object lock = new Object();
    public final int totalTasks;
    public final TaskCompletionSource taskSource;
    public int successCount;
    public int failureCount;
    public int cancelCount;
    /**
     * Holds only the most recent failure; earlier ones are overwritten, though failureCount still
     * counts them all.
     */
    public Exception exception;
    public boolean cancelled;

    public CompletionCounter(int totalTasks, TaskCompletionSource taskSource) {
        this.totalTasks = totalTasks;
        this.taskSource = taskSource;
    }

    @Override
    public final void onSuccess(Object result) {
        synchronized (lock) {
            successCount++;
            checkCompletion();
        }
    }

    @Override
    public final void onFailure(Exception error) {
        synchronized (lock) {
            failureCount++;
            exception = error;
            checkCompletion();
        }
    }

    @Override
    public final void onCancel() {
        synchronized (lock) {
            cancelCount++;
            cancelled = true;
            checkCompletion();
        }
    }

    /**
     * Callers hold lock when they call this. Example: with totalTasks 3, one success, one failure
     * and one cancel, the sum reaches 3 and the source fails with "1 out of 3 underlying tasks
     * failed".
     */
    public final void checkCompletion() {
        if (successCount + failureCount + cancelCount == totalTasks) {
            if (exception != null) {
                taskSource.setException(
                        new ExecutionException(failureCount + " out of " + totalTasks + " underlying tasks failed",
                                exception));
            } else if (cancelled) {
                taskSource.setCanceled();
            } else {
                taskSource.setResult(null);
            }
        }
    }
}
