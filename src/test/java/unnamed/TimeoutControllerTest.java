/*
 * Drives a TimeoutController on Robolectric's main looper, advancing its clock by hand: a 5000 ms
 * timeout must leave timeoutFlag down at 4 s and up at 6 s, dismiss must lower it and leave the
 * owner inactive, and scheduling twice and then dismissing must raise nothing.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimeoutControllerTest {

    @Test
    public void theFlagRisesOnceTheTimeoutPassedAndDismissClearsIt() {
        RemoteControlManager settings = RemoteControlManager.getInstance();
        // The flag is reset first so that the asserts don't depend on what it held before.
        settings.timeoutFlag.set(false);
        Owner owner = new Owner(new Handler(Looper.getMainLooper()), SystemClock::uptimeMillis, settings);
        TimeoutController controller = new TimeoutController(owner);

        controller.scheduleTimeout(5000);
        // 4 s stays short of the 5000 ms delay; 2 s more makes 6 s, which is past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(settings.timeoutFlag.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(settings.timeoutFlag.get());

        owner.setActive(true);
        controller.dismiss();
        assertFalse(settings.timeoutFlag.get());
        assertFalse(owner.active);
    }

    @Test
    public void aReplacedTaskRaisesNoFlagAfterDismiss() {
        RemoteControlManager settings = RemoteControlManager.getInstance();
        settings.timeoutFlag.set(false);
        TimeoutController controller = new TimeoutController(new Owner(new Handler(Looper.getMainLooper()), SystemClock::uptimeMillis, settings));

        controller.scheduleTimeout(5000);
        controller.scheduleTimeout(5000);
        controller.dismiss();
        // 10 s is past every queued 5000 ms delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(settings.timeoutFlag.get());
    }
}
