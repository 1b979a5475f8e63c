/*
 * Checks that the agent's drawing and laser-pointer commands appear on the host's overlay at
 * positions multiplied by the session's screen scale. setUp connects a harness and keeps its
 * MediaManager and screenScale for every test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import remotecontrol.host.SessionHarness;

@RunWith(RobolectricTestRunner.class)
public class MediaManagerTest {
    private SessionHarness harness;
    private MediaManager media;
    private float scale;

    @Before
    public void setUp() throws Exception {
        harness = new SessionHarness();
        harness.connect();
        media = harness.session().mediaManager;
        scale = harness.state().screenScale;
    }

    @After
    public void tearDown() throws Exception {
        harness.close();
    }

    private int at(int value) {
        // The truncating cast matches the (int) casts applied to the drawn coordinates; for
        // example, 10 at a scale of 1.5 gives 15.
        return (int) (value * scale);
    }

    @Test
    public void agentsStrokeAndShapeAreDrawnWhereSent() {
        // Six numbers are three points, so the stroke is expected as two segments: 10,20 to 30,40
        // and 30,40 to 50,60.
        harness.agent.type("stroke 10 20 30 40 50 60");
        // After scaling, the oval's numbers form RectF(50, 80, 100, 200): the last two give left
        // and top, and the first two give right and bottom.
        harness.agent.type("shape oval 100 200 50 80");
        harness.waitFor("the drawing", () -> media.drawView != null && media.drawView.shapes.size() == 1);
        assertTrue(media.attached);
        assertEquals(View.VISIBLE, media.overlay.getVisibility());

        final List<String> drawn = new ArrayList<>();
        // This Canvas subclass records only line and oval calls as strings, so calling onDraw
        // directly shows what would be drawn without rendering anything.
        media.drawView.onDraw(new Canvas() {
            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                drawn.add(String.format("line %d,%d %d,%d", (int) x1, (int) y1, (int) x2, (int) y2));
            }

            @Override
            public void drawOval(RectF bounds, Paint paint) {
                drawn.add("oval " + bounds.toShortString());
            }
        });

        assertTrue(drawn.toString(), drawn.contains(String.format("line %d,%d %d,%d", at(10), at(20), at(30), at(40))));
        assertTrue(drawn.toString(), drawn.contains(String.format("line %d,%d %d,%d", at(30), at(40), at(50), at(60))));
        assertTrue(drawn.toString(), drawn.contains("oval " + new RectF(50 * scale, 80 * scale, 100 * scale, 200 * scale).toShortString()));
    }

    @Test
    public void laserPointerFollowsTheAgent() {
        harness.agent.type("laser 100 200");
        harness.waitFor("the pointer", () -> media.laserPointerView != null && media.laserPointerView.visible);
        assertEquals(at(100), (int) media.laserPointerView.bounds.centerX());
        assertEquals(at(200), (int) media.laserPointerView.bounds.centerY());

        harness.agent.type("laser 300 50");
        // Only x is awaited; once it reads 300 scaled, y must already read 50 scaled, so both
        // coordinates are expected to move in the same update.
        harness.waitFor("the pointer's move", () -> (int) media.laserPointerView.bounds.centerX() == at(300));
        assertEquals(at(50), (int) media.laserPointerView.bounds.centerY());
    }
}
