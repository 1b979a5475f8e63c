/*
 * Follows a session's life cycle through the UI and the agent. It covers dialing a code from a
 * start link, a refused code, and cancelling while the relay answers slowly. It also covers the
 * end page's times, restoring a dropped connection, and giving up a restore after two minutes.
 * Each test gets a fresh SessionHarness, and the assertions read connectedFlag, sessionRestoring,
 * and the START_TIME and END_TIME preferences from the shared state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import agent.AgentStandIn;
import remotecontrol.host.R;
import remotecontrol.host.SessionHarness;
import remotecontrol.host.ui.MainActivity;
import remotecontrol.host.ui.fragment.EndFragment;

@RunWith(RobolectricTestRunner.class)
public class RemoteSessionManagerTest {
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
    public void startLinkFillsTheDialerAndTheCodeConnects() throws Exception {
        harness.launchFromLink(SessionHarness.CODE);
        harness.toDialer();
        // The link's code appears in the dialer as "123 456", split into two groups of three
        // digits.
        assertEquals("123 456", ((TextView) harness.activity.findViewById(R.id.txtNumber)).getText().toString());

        harness.click(R.id.btnSubmit);

        harness.waitFor("the connected page", () -> harness.page() == MainActivity.FragmentId.FRAGMENT_CONNECTED);
        assertTrue(harness.state().connectedFlag.get());
        // MOBILE_INIT's first two ints must both be positive.
        AgentStandIn.Frame init = harness.agent.awaitFrame("MOBILE_INIT", 5000);
        assertTrue(init.intAt(0) > 0 && init.intAt(1) > 0);
    }

    @Test
    public void refusedCodeShowsTheDialersMessage() throws Exception {
        harness.launchFromLink(null);
        harness.toDialer();

        // 654321 is not the harness's code, so connecting fails and the dialer shows its message
        // dialog.
        harness.dial("654321");

        harness.waitFor("the message", () -> harness.activity.mDialerFragment.messageDialog != null
                && harness.activity.mDialerFragment.messageDialog.isAdded());
        TextView message = harness.activity.mDialerFragment.messageDialog.requireDialog().findViewById(0x7f0900ae);
        assertEquals(harness.activity.getString(R.string.errorConnecting), message.getText().toString());
        assertFalse(harness.state().connectedFlag.get());
    }

    @Test
    public void cancelWhileTheRelayIsSlowStartsNoSession() throws Exception {
        harness.launchFromLink(null);
        harness.toDialer();
        // slow 3000 holds back the relay's answer, so the cancel below lands after the relay's
        // hello but before a session starts.
        harness.agent.type("slow 3000");
        harness.dial(SessionHarness.CODE);
        harness.waitFor("the relay's hello", () -> harness.agent.printed().stream().anyMatch(line -> line.contains("says hello")));

        long start = System.currentTimeMillis();
        harness.activity.mDialerFragment.progressDialog.requireDialog().findViewById(R.id.button_cancel).performClick();
        harness.idle();

        // The cancel must return within 1.5 s, well inside the slowed answer, so it does not wait
        // for the relay.
        assertTrue(System.currentTimeMillis() - start < 1500);
        harness.waitFor("the relay's answer", () -> harness.agent.printed().stream().anyMatch(line -> line.contains("stops the session")));
        // No HELLO within 3 s shows that no session was opened after the cancel.
        assertNull(harness.agent.awaitFrame("HELLO", 3000));
        harness.idle();
        assertFalse(harness.state().connectedFlag.get());
        assertEquals(MainActivity.FragmentId.FRAGMENT_DIALER, harness.page());
    }

    @Test
    public void endedSessionShowsItsTimesOnTheEndPage() throws Exception {
        harness.connect();
        // START_TIME is written when the session connects and must be positive.
        long start = harness.state().getLongPref(harness.app, "START_TIME");

        harness.agent.type("end");
        harness.waitFor("the end page", () -> harness.endPage() != null);

        EndFragment end = harness.activity.mEndFragment;
        // END_TIME is read only after connectedFlag drops, by which point it must have been
        // written.
        harness.waitFor("the session's end", () -> !harness.state().connectedFlag.get());
        long stop = harness.state().getLongPref(harness.app, "END_TIME");
        assertTrue(stop >= start && start > 0);
        assertEquals(end.formatTime(start), ((TextView) harness.activity.findViewById(R.id.txtStartTime)).getText().toString());
        assertEquals(end.formatTime(stop), ((TextView) harness.activity.findViewById(R.id.txtEndTime)).getText().toString());
    }

    @Test
    public void lostConnectionIsRestored() throws Exception {
        harness.connect();
        long start = harness.state().getLongPref(harness.app, "START_TIME");
        // Frames are cleared so that the HELLO awaited below is the reconnection's, not the first
        // connect's.
        harness.agent.clearFrames();

        harness.agent.type("drop");

        AgentStandIn.Frame hello = harness.agent.awaitFrame("HELLO", 10000);
        // The reconnection's HELLO carries 1 as its second int.
        assertEquals(1, hello.intAt(1));
        harness.waitFor("the restored session", () -> harness.state().connectedFlag.get() && !harness.state().sessionRestoring.get());
        // START_TIME is unchanged, so the restored session keeps the original start rather than
        // counting as a new one.
        assertEquals(start, harness.state().getLongPref(harness.app, "START_TIME"));
    }

    @Test
    public void restoreGivesUpAfterTwoMinutes() throws Exception {
        harness.connect();
        // Stopping the agent cuts the connection, which starts the restore thread.
        harness.agent.stop();
        harness.waitFor("the restore thread", () -> harness.state().sessionRestoring.get());

        // two minutes pass
        harness.session().restoreThread.startTime -= 120000L;

        // With startTime moved back 120000 ms (two minutes), the restore thread finds its time
        // used up without real waiting, and the session ends on the end page.
        harness.waitFor("the end page", () -> harness.endPage() != null);
        assertFalse(harness.state().connectedFlag.get());
        assertEquals(MainActivity.FragmentId.FRAGMENT_END, harness.page());
    }
}
