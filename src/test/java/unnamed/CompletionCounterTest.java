/*
 * Exercises CompletionCounter, which takes a number of expected callbacks and completes a
 * TaskCompletionSource once the last one arrives. The three cases show the precedence: any failure
 * fails the task, otherwise any cancel cancels it, otherwise it succeeds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompletionCounterTest {

    @Test
    public void completesOnTheLastCallbackFailureBeforeCancelBeforeSuccess() {
        TaskCompletionSource failed = new TaskCompletionSource();
        CompletionCounter counter = new CompletionCounter(3, failed);
        counter.onSuccess("a");
        counter.onCancel();
        // Only two of the three callbacks are in, so the task is not complete yet. The third is a
        // failure, which wins over the earlier cancel, and the message counts the failed tasks.
        assertFalse(failed.getTask().isComplete());
        counter.onFailure(new IllegalStateException("b"));
        assertEquals("1 out of 3 underlying tasks failed", failed.getTask().getException().getMessage());

        TaskCompletionSource cancelled = new TaskCompletionSource();
        counter = new CompletionCounter(2, cancelled);
        counter.onCancel();
        counter.onSuccess("c");
        // the token's cancel reaches the task through the main thread
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled.getTask().isCanceled());

        TaskCompletionSource succeeded = new TaskCompletionSource();
        counter = new CompletionCounter(1, succeeded);
        counter.onSuccess("d");
        Task<Object> task = succeeded.getTask();
        // With a count of 1, the single success completes the task at once, without idling the
        // looper.
        assertTrue(task.isSuccessful());
    }
}
