package remotecontrol.host.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import agent.AgentStandIn;
import remotecontrol.host.SessionHarness;

@RunWith(RobolectricTestRunner.class)
public class RCHostMainServiceTest {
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
    public void removedPackageReachesTheAgent() throws Exception {
        harness.connect();

        harness.app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.maps")));
        harness.idle();

        AgentStandIn.Frame removed = harness.agent.awaitFrame("APP_REMOVED", 5000);
        assertNotNull(removed);
        // The first field must be the package name, the part of package:com.example.maps after the
        // scheme.
        assertEquals("com.example.maps", removed.fields.get(0));
    }
}
