/*
 * Connects a session through SessionHarness and checks, from the frames the agent receives, that
 * the capture manager chosen on connect streams the screen. It also checks that the manager
 * follows the agent's rotate and size commands and sends no screen while sharing is paused from
 * the chat page. Each test builds a fresh harness in setUp and closes it in tearDown, so no
 * session state carries over between tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import agent.AgentStandIn;
import remotecontrol.host.R;
import remotecontrol.host.SessionHarness;
import remotecontrol.host.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LollipopScreenCaptureManagerTest {
    private SessionHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new SessionHarness();
    }

    @After
    public void tearDown() throws Exception {
        harness.close();
    }

    /** The first frame of the name the agent received since the last clearFrames. */
    private AgentStandIn.Frame await(String name) {
        // The one-element array lets the lambda hand the matched frame out, because waitFor keeps
        // polling the predicate until it returns true.
        AgentStandIn.Frame[] found = new AgentStandIn.Frame[1];
        harness.waitFor("a " + name + " frame", () -> {
            for (AgentStandIn.Frame frame : harness.agent.frames()) {
                if (frame.name.equals(name)) {
                    found[0] = frame;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void grantedCaptureSendsTheScreenToTheAgent() throws Exception {
        harness.connect();

        assertTrue(harness.session().coreManager instanceof LollipopScreenCaptureManager);
        Point screen = AppUtil.getScreenSize(harness.app);
        AgentStandIn.Frame frame = await("SCREEN");
        assertEquals(screen.x, frame.intAt(0));
        assertEquals(screen.y, frame.intAt(1));
        // The SCREEN frame holds width, height, a row stride of four bytes per pixel and the pixel
        // bytes; a 1080x1920 screen gives a stride of 4320 and 8294400 bytes.
        assertEquals(screen.x * 4, frame.intAt(2));
        assertEquals(screen.x * screen.y * 4, ((byte[]) frame.fields.get(3)).length);
    }

    @Test
    public void agentsRotationSendsTheTurnedModeAndTheCaptureGoesOn() throws Exception {
        harness.connect();
        await("SCREEN");

        // portrait turned by 90 degrees shows as landscape
        harness.agent.clearFrames();
        // Frames were cleared just before, so the ROTATION, ANGLE and SCREEN awaited below are the
        // ones sent after this command, not the screen that came on connect.
        harness.agent.type("rotate right 90");
        assertEquals(2, await("ROTATION").intAt(0));
        assertEquals(90, await("ANGLE").intAt(0));
        await("SCREEN");

        // by 180 degrees: portrait upside down
        harness.agent.clearFrames();
        // A second 90-degree turn adds to the first: rotation 3 and angle 180 show that the turn
        // builds on the previous state and is not reset by each command.
        harness.agent.type("rotate right 90");
        assertEquals(3, await("ROTATION").intAt(0));
        assertEquals(180, await("ANGLE").intAt(0));
    }

    @Test
    public void smallerViewerGetsTheScaleThatFitsAndAFrameAtOnce() throws Exception {
        harness.connect();
        Point screen = AppUtil.getScreenSize(harness.app);
        await("SCREEN");

        harness.agent.clearFrames();
        // A viewer half the screen's width and of full height expects scale 50, so the width is
        // what limits the fit.
        harness.agent.type("size " + screen.x / 2 + " " + screen.y);

        assertEquals(50, await("SCALE").intAt(0));
        // The following SCREEN still reports the full screen width; the scale travels as its own
        // frame and is not applied to the frame's dimensions.
        assertEquals(screen.x, await("SCREEN").intAt(0));
    }

    @Test
    public void pausedSharingSendsNoFrameAndResumeSendsTheScreenAgain() throws Exception {
        harness.connect();
        Point screen = AppUtil.getScreenSize(harness.app);
        // Time is moved on before the launcher intent, after which MainActivity is expected to
        // open on the chat page of the running session.
        harness.passTime(Duration.ofSeconds(5));
        harness.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(harness.app, MainActivity.class));
        harness.waitFor("the chat page", () -> harness.page() == MainActivity.FragmentId.FRAGMENT_CHAT);
        View pause = harness.activity.findViewById(R.id.chat_toggle);

        tap(pause);
        // FLAG's first field is true once the toggle pauses sharing and false after the second tap
        // resumes it.
        assertEquals(true, await("FLAG").fields.get(0));
        harness.agent.clearFrames();
        // a new viewer asks for the screen while paused
        harness.agent.type("size " + screen.x / 2 + " " + screen.y);
        await("SCALE");
        tap(pause);
        assertEquals(false, await("FLAG").fields.get(0));

        // Cleared after the pause, the frame list starts with the paused period, so no SCREEN
        // before the resuming FLAG means the size request during the pause produced no frame.
        List<String> names = harness.agent.frames().stream().map(frame -> frame.name).collect(Collectors.toList());
        assertFalse(names.subList(0, names.indexOf("FLAG")).contains("SCREEN"));
        await("SCREEN");
    }

    /** The user's tap: the button is pressed while it clicks. */
    private void tap(View button) {
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
        // idle runs the work the click posted, so the caller's await sees the resulting FLAG
        // frame.
        harness.idle();
    }
}
