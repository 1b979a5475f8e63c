/*
 * Tests how the app watches which application comes to the front during a connected session. setUp
 * installs a Maps package in Robolectric's package manager, connects, and lets one second of
 * harness time pass. startApplication adds an ACTIVITY_RESUMED usage event, which the watcher sees
 * on its next look. The app then reports the app's label to the agent in a CONTROL frame with code
 * 2, shows LockAppActivity for a locked package, and leaves this app's own package out of the
 * reports.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;

import agent.AgentStandIn;
import remotecontrol.host.SessionHarness;
import remotecontrol.host.addoption.appacesscontrol.LockAppActivity;

@RunWith(RobolectricTestRunner.class)
public class ActionTargetTest {
    private static final String MAPS = "com.example.maps";
    private SessionHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new SessionHarness();
        PackageInfo info = new PackageInfo();
        info.packageName = MAPS;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MAPS;
        // The label the agent receives comes from this nonLocalizedLabel, which gives Maps in the
        // JSON.
        info.applicationInfo.nonLocalizedLabel = "Maps";
        shadowOf(harness.app.getPackageManager()).installPackage(info);
        harness.connect();
        harness.passTime(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() throws Exception {
        harness.close();
    }

    /** The phone brings an application to the front, and the watch's next look sees it. */
    private void startApplication(String packageName) throws InterruptedException {
        // The short sleeps on each side give the event a timestamp distinct from the moments just
        // before and after it; passTime then lets the watcher look again.
        Thread.sleep(5);
        UsageStatsManager usage = (UsageStatsManager) harness.app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usage).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packageName)
                .setClass(packageName + ".MainActivity").setTimeStamp(System.currentTimeMillis())
                .setEventType(UsageEvents.Event.ACTIVITY_RESUMED).build());
        Thread.sleep(5);
        harness.passTime(Duration.ofSeconds(1));
    }

    @Test
    public void applicationStartIsReportedToTheAgentWithItsLabel() throws Exception {
        startApplication(MAPS);

        // awaitFrame is given 5000 as its timeout. It skips CONTROL frames with code 2 whose
        // second field, read as text, has no app_name key.
        AgentStandIn.Frame report = harness.agent.awaitFrame(frame -> frame.name.equals("CONTROL")
                && frame.fields.get(0).equals(2) && AgentStandIn.text(frame.fields.get(1)).contains("\"app_name\""), 5000);
        assertNotNull(report);
        assertEquals("{\"app_name\":\"Maps\"}", AgentStandIn.text(report.fields.get(1)));
    }

    @Test
    public void lockedApplicationsStartShowsTheLockAndBackGoesHome() throws Exception {
        // The lock command reaches the session's appWatcher asynchronously, so the test waits
        // until isLocked is true before bringing Maps to the front.
        harness.agent.type("lock " + MAPS);
        harness.waitFor("the lock", () -> harness.session().appWatcher.isLocked(MAPS));
        startApplication(MAPS);

        LockAppActivity lock = harness.startNext(LockAppActivity.class);
        assertNotNull(lock);
        // Back on the lock screen must start an activity in the home category and finish the lock
        // activity.
        lock.onBackPressed();
        Intent home = shadowOf(lock).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void thisAppsOwnScreensAreNotReported() throws Exception {
        // This app's package comes first, then Maps. Once a code 2 frame has arrived there must be
        // exactly one app_name report, so the first start went unreported.
        startApplication(harness.app.getPackageName());
        startApplication(MAPS);

        harness.agent.awaitFrame(frame -> frame.name.equals("CONTROL") && frame.fields.get(0).equals(2), 5000);
        assertEquals(1, harness.agent.frames().stream().filter(frame -> frame.name.equals("CONTROL")
                && frame.fields.get(0).equals(2) && AgentStandIn.text(frame.fields.get(1)).contains("app_name")).count());
    }
}
