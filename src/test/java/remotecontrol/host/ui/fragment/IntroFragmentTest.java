/*
 * Checks the intro page's hand-off to an add-on app. After the warning is accepted, the app opens
 * the add-on's screen for a result, and it keeps offering it again until the accessibility service
 * is listed as enabled; then it moves on to the dialer. setAccessibilityService edits the secure
 * setting Android keeps for enabled services, and addOnReturns answers the pending
 * start-for-result. A fresh SessionHarness is built before each test and closed after it.
 */
package remotecontrol.host.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import remotecontrol.host.R;
import remotecontrol.host.SessionHarness;
import remotecontrol.host.ui.MainActivity;
import unnamed.RemoteControlManager;

@RunWith(RobolectricTestRunner.class)
public class IntroFragmentTest {
    private SessionHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new SessionHarness();
    }

    @After
    public void tearDown() throws Exception {
        harness.close();
    }

    private void setAccessibilityService(boolean on) {
        // An empty string lists no enabled services; when on, the entry is the add-on package and
        // its service class, written as package/class.
        Settings.Secure.putString(harness.app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                on ? RemoteControlManager.ADDON_PACKAGE + "/.AccessibilityService" : "");
    }

    /** The add-on's screen was opened for its result: it returns. */
    private void addOnReturns() {
        ShadowActivity activity = shadowOf(harness.activity);
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        assertNotNull(request);
        assertEquals("kr.co.helpu.AddOnActivity", request.intent.getComponent().getClassName());
        // Both returns are RESULT_CANCELED with no data, yet their outcomes differ, so the intro
        // page decides from the accessibility setting, not from the result code.
        activity.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        harness.idle();
    }

    @Test
    public void addOnIsOpenedUntilItsAccessibilityServiceIsOn() {
        setAccessibilityService(false);
        harness.launchFromLink(null);
        harness.pastTheLicence();
        assertEquals(MainActivity.FragmentId.FRAGMENT_INTRO, harness.page());
        IntroFragment intro = harness.activity.mIntroFragment;
        harness.click(R.id.btnStartHelp);
        harness.waitFor("the warning", intro.warningDialog::isAdded);
        intro.warningDialog.requireDialog().findViewById(0x7f09007a).performClick();
        harness.idle();

        // still off: the message, whose retry opens the add-on again
        addOnReturns();
        harness.waitFor("the message", () -> intro.dialog != null && intro.dialog.isAdded());
        assertEquals(MainActivity.FragmentId.FRAGMENT_INTRO, harness.page());
        // Clicking this button of the message is the retry: it starts the add-on for a result
        // again, and that request is the one the next addOnReturns finds.
        intro.dialog.requireDialog().findViewById(0x7f090067).performClick();
        harness.idle();

        setAccessibilityService(true);
        addOnReturns();
        assertEquals(MainActivity.FragmentId.FRAGMENT_DIALER, harness.page());
    }
}
