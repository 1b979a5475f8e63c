package unnamed;

import com.google.android.gms.tasks.CancellationTokenSource;

/**
 * The Tasks API's completion source, with the cancel that CompletionCounter needs: its task is
 * made on a cancellation token that setCanceled cancels.
 */
public class TaskCompletionSource extends com.google.android.gms.tasks.TaskCompletionSource<Object> {
    private final CancellationTokenSource cancellation;

    public TaskCompletionSource() {
        this(new CancellationTokenSource());
    }

    private TaskCompletionSource(CancellationTokenSource cancellation) {
        super(cancellation.getToken());
        this.cancellation = cancellation;
    }

    public void setCanceled() {
        cancellation.cancel();
    }
}
