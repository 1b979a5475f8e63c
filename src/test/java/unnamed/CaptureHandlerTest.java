/*
 * Checks that a touch typed at the agent reaches the view of the page being shown, at the agent's
 * point scaled by the shared screen's scale.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import remotecontrol.host.SessionHarness;

@RunWith(RobolectricTestRunner.class)
public class CaptureHandlerTest {
    private SessionHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new SessionHarness();
    }

    @After
    public void tearDown() throws Exception {
        harness.close();
        // screenScale is kept in state shared by the tests, so it is set back to 1 after closing,
        // for the tests that follow.
        harness.state().screenScale = 1.0F;
    }

    @Test
    public void agentsTouchLandsOnTheAppsViewAtTheScaledPoint() throws Exception {
        // the screen is shared at half its size
        harness.state().screenScale = 2.0F;
        harness.connect();
        View page = harness.shown().requireView();
        float[] down = new float[2];
        page.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                down[0] = event.getX();
                down[1] = event.getY();
            }
            return true;
        });
        int[] origin = new int[2];
        page.getLocationOnScreen(origin);
        // The agent sees the screen at half size, so the view's centre is divided by 2. For
        // example, with origin (0, 100) and a 720 by 1000 view, the centre (360, 600) becomes the
        // agent point (180, 300).
        Point agentPoint = new Point((origin[0] + page.getWidth() / 2) / 2, (origin[1] + page.getHeight() / 2) / 2);

        harness.agent.type("touch " + agentPoint.x + " " + agentPoint.y);

        harness.waitFor("the touch", () -> down[0] != 0);
        // The view's event is relative to its own top left corner: the agent point times 2, minus
        // the origin. In the example, y is 300 * 2 - 100 = 500.
        assertEquals(agentPoint.x * 2 - origin[0], down[0], 0.01);
        assertEquals(agentPoint.y * 2 - origin[1], down[1], 0.01);
    }
}
