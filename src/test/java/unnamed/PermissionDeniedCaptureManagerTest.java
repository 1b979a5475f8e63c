/*
 * Checks what happens when the user cancels the screen-capture request. The session settles on
 * PermissionDeniedCaptureManager in the not-permitted mode and reports status 0 to a registered
 * Messenger client. Later status requests get 0 again with no new prompt. The test talks to the
 * session through Messages sent to its UI handler: what 1 registers the reply Messenger, what 3
 * asks for the status again, and what 4 carries the answer in arg1.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import remotecontrol.host.SessionHarness;
import remotecontrol.host.ui.DialogActivity;
import remotecontrol.host.ui.MainActivity;
import remotecontrol.host.ui.fragment.InitFragment;

@RunWith(RobolectricTestRunner.class)
public class PermissionDeniedCaptureManagerTest {
    private SessionHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new SessionHarness();
    }

    @After
    public void tearDown() throws Exception {
        harness.close();
    }

    @Test
    public void refusedCaptureLeavesTheNotPermittedManagerThatReportsFalse() throws Exception {
        // a client of the service, hearing the capture status (what 4) as MainActivity does
        List<Integer> ready = new ArrayList<>();
        Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4) {
                    // Each status reply is recorded in arrival order, so the first and second
                    // answers can be checked separately.
                    ready.add(msg.arg1);
                }
            }
        });
        Message register = Message.obtain(null, 1);
        register.replyTo = client;
        // The client is registered before the launch so that the status sent after the refusal is
        // not missed.
        new Messenger(harness.session().getUiHandler()).send(register);
        harness.launchFromLink(null);
        harness.waitFor("the init page", () -> harness.page() == MainActivity.FragmentId.FRAGMENT_INIT);
        InitFragment init = harness.activity.mInitFragment;
        harness.waitFor("the licence's refusal", () -> init.currentDialog != null && init.currentDialog.isAdded());
        // The licence dialog is dismissed and the fragment's next step is called directly to move
        // on to the capture prompt.
        init.currentDialog.dismissAllowingStateLoss();
        init.proceedToNextScreen();
        DialogActivity[] prompt = new DialogActivity[1];
        harness.waitFor("the capture prompt", () -> (prompt[0] = harness.startNext(DialogActivity.class)) != null);
        DialogActivity dialog = prompt[0];
        // Clicking the prompt's button starts the capture request as an activity for result, which
        // is picked up from the shadow below.
        dialog.customDialog.requireDialog().findViewById(0x7f0900ad).performClick();

        // the user says no
        shadowOf(dialog).receiveResult(shadowOf(dialog).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED handed back to the dialog is the user's no; the status arrives
        // asynchronously, so the test waits for it.
        harness.waitFor("the capture status", () -> !ready.isEmpty());

        assertEquals(Integer.valueOf(0), ready.get(0));
        // A refusal must leave both the shared capture mode and the session's manager in their
        // not-permitted forms.
        assertEquals(RemoteControlManager.ScreenCaptureMode.SCREEN_CAPTURE_NOT_PERMITTED, harness.state().captureMode);
        assertTrue(harness.session().coreManager instanceof PermissionDeniedCaptureManager);

        // asked again, it reports false at once and asks the user nothing
        new Messenger(harness.session().getUiHandler()).send(Message.obtain(null, 3));
        harness.waitFor("the second status", () -> ready.size() == 2);
        assertEquals(Integer.valueOf(0), ready.get(1));
        // A null from startNext shows that the second request started no new prompt activity.
        assertNull(harness.startNext(DialogActivity.class));
    }
}
