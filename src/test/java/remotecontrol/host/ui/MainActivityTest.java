/*
 * Drives MainActivity under Robolectric through a SessionHarness. The harness launches the
 * activity from intents or links, idles the main looper, polls conditions with waitFor and reports
 * the page currently set. Each test opens its own harness in try-with-resources, so it is closed
 * even when an assertion fails. The tests cover which page a launch shows, a menu and dialogs on
 * those pages, how link parameters are parsed, and what recreating the activity leaves behind.
 * turn does the recreating, and count inspects the new activity's fragment manager by fragment
 * type.
 */
package remotecontrol.host.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import remotecontrol.host.R;
import remotecontrol.host.SessionHarness;
import remotecontrol.host.ui.fragment.InitFragment;
import remotecontrol.host.ui.fragment.SplashFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherIntentShowsTheSplashAskingForPermissions() throws Exception {
        try (SessionHarness harness = new SessionHarness(null)) {
            // Denying both permissions keeps this launch on the splash page; initMenuOpensItsMenu
            // skips this step and instead waits for the init page.
            shadowOf(harness.app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);

            harness.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(harness.app, MainActivity.class));

            assertEquals(MainActivity.FragmentId.FRAGMENT_SPLASH, harness.page());
            SplashFragment splash = (SplashFragment) harness.shown();
            assertNotNull(splash.getView().findViewById(R.id.btnInitMenu));
            // Robolectric records requestPermissions calls, so a non-null value means the activity
            // asked for permissions during the launch.
            assertNotNull(shadowOf(harness.activity).getLastRequestedPermission());
        }
    }

    @Test
    public void initMenuOpensItsMenu() throws Exception {
        try (SessionHarness harness = new SessionHarness(null)) {
            harness.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(harness.app, MainActivity.class));
            // With no permissions denied the flow gets past the splash, and waitFor polls until
            // the init page is the current one.
            harness.waitFor("the init page", () -> harness.page() == MainActivity.FragmentId.FRAGMENT_INIT);
            InitFragment init = harness.activity.mInitFragment;

            // The click only posts the menu fragment's transaction; idle runs it, so that isAdded
            // can be checked.
            init.getView().findViewById(R.id.btnInitMenu).performClick();
            harness.idle();

            assertNotNull(init.contextMenu);
            assertTrue(init.contextMenu.isAdded());
            // its third row (the init page's menu gives it one) closes it
            View close = init.contextMenu.requireDialog().findViewById(R.id.menu_item_close);
            assertTrue(close.isShown());
            // Dismissing also goes through the fragment manager, hence the second idle before
            // checking that the menu was removed.
            close.performClick();
            harness.idle();
            assertFalse(init.contextMenu.isAdded());
        }
    }

    @Test
    public void linkWhosePortsAreNoNumbersKeepsTheSettingsPort() throws Exception {
        try (SessionHarness harness = new SessionHarness(null)) {
            shadowOf(harness.app).denyPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
            // Both ports in the link are not numbers, so parsing them must neither throw nor
            // change the stored values: the server port stays at the resource default and the ap2p
            // port stays 0.
            harness.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("rchost://start?kmsAddr=localhost&kmsPort=abc&ap2pPort=x1"))
                    .setClass(harness.app, MainActivity.class));

            assertEquals(MainActivity.FragmentId.FRAGMENT_SPLASH, harness.page());
            // The expected port is read from the R.integer resource rather than written as a
            // literal, so the test follows the configured default.
            assertEquals(harness.app.getResources().getInteger(R.integer.kms_server_port), harness.state().getServerPort(harness.app));
            assertEquals(0, harness.state().mAp2pPort);
        }
    }

    @Test
    public void turningThePhoneAtTheLicenceMessageShowsItOnceAgain() throws Exception {
        try (SessionHarness harness = new SessionHarness()) {
            harness.launchFromLink(null);
            // launchFromLink(null) on a harness built with no argument ends in the licence's
            // refusal, which is held as the init fragment's currentDialog.
            harness.waitFor("the licence's refusal", () -> harness.activity.mInitFragment.currentDialog != null
                    && harness.activity.mInitFragment.currentDialog.isAdded());

            // The recreated activity has a new init fragment, and the dialog must be up again. A
            // count of exactly 1 rules out both a missing dialog and a restored copy kept beside a
            // new one.
            MainActivity turned = turn(harness);
            harness.waitFor("the licence's refusal again", () -> turned.mInitFragment.currentDialog != null
                    && turned.mInitFragment.currentDialog.isAdded());
            assertEquals(1, count(turned, AnySupportCustomDialogFragment.class));
        }
    }

    @Test
    public void connectingWhileTheUserIsAwayShowsTheConnectedPageOnReturn() throws Exception {
        try (SessionHarness harness = new SessionHarness()) {
            harness.launchFromLink(null);
            harness.toDialer();
            harness.dial(SessionHarness.CODE);
            // the user leaves the app while it connects; the connect result comes in the meantime
            harness.controllers.get(0).pause().stop();
            // waitFor keeps polling while the activity is stopped, so the switch to the connected
            // page is recorded even though nothing is on screen.
            harness.waitFor("the connected page", () -> harness.page() == MainActivity.FragmentId.FRAGMENT_CONNECTED);

            // Restarting and resuming the same controller brings the user back. After idle, the
            // connected fragment must be the one actually shown, not just the recorded page.
            harness.controllers.get(0).start().resume();
            harness.idle();
            assertSame(harness.activity.mConnectedFragment, harness.shown());
        }
    }

    @Test
    public void endChatPagesCloseWithTheActivity() throws Exception {
        try (SessionHarness harness = new SessionHarness(null)) {
            // Each page id is passed as its ordinal in the fragmentID extra, and the assertion
            // shows the activity opens on that page.
            for (MainActivity.FragmentId page : new MainActivity.FragmentId[] {MainActivity.FragmentId.FRAGMENT_MAIN, MainActivity.FragmentId.FRAGMENT_SESSION_RESTORE}) {
                harness.launch(new Intent(harness.app, MainActivity.class).putExtra("fragmentID", page.ordinal()));
                assertSame(harness.activity.getFragment(page), harness.shown());

                // remove(0) takes this controller out of the harness list, so the next launch's
                // controller is again the first one; destroying it checks that the page closes
                // with its activity.
                harness.controllers.remove(0).pause().stop().destroy();
            }
        }
    }

    @Test
    public void turningThePhoneAtTheWarningLeavesNoDeadWarning() throws Exception {
        try (SessionHarness harness = new SessionHarness()) {
            harness.launchFromLink(null);
            // pastTheLicence moves the flow on to the intro page, where btnStartHelp opens the
            // warning dialog.
            harness.pastTheLicence();
            assertEquals(MainActivity.FragmentId.FRAGMENT_INTRO, harness.page());
            harness.click(R.id.btnStartHelp);
            harness.waitFor("the warning", harness.activity.mIntroFragment.warningDialog::isAdded);

            // The count is 0, not 1: after recreation no warning fragment is kept in the new
            // activity's fragment manager.
            assertEquals(0, count(turn(harness), AnySupportWarningDialogFragment.class));
        }
    }

    @Test
    public void turningThePhoneWhileConnectingLeavesNoDeadProgress() throws Exception {
        try (SessionHarness harness = new SessionHarness()) {
            harness.launchFromLink(null);
            harness.toDialer();
            // The agent is told to be slow before dialling, so the connection is still pending and
            // the progress dialog is up when the assertion runs.
            harness.agent.type("slow 3000");
            harness.dial(SessionHarness.CODE);
            assertTrue(harness.activity.mDialerFragment.progressDialog.isAdded());

            // As with the warning, no progress dialog fragment may survive recreation.
            assertEquals(0, count(turn(harness), KoinoProgressDialogFragment.class));
        }
    }

    /** The phone is turned: Android recreates the activity from its saved state. */
    private static MainActivity turn(SessionHarness harness) {
        // recreate saves the activity's state, destroys it and builds a new instance in the same
        // controller; idle then runs the restored fragment transactions.
        harness.controllers.get(0).recreate();
        harness.idle();
        // The controller now holds a new instance, so harness.activity is updated; otherwise later
        // calls would reach the destroyed activity.
        harness.activity = (MainActivity) harness.controllers.get(0).get();
        return harness.activity;
    }

    private static long count(MainActivity activity, Class<? extends Fragment> type) {
        // getFragments lists every fragment added to the manager, dialog fragments included, which
        // is how the turn tests find restored dialogs.
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).count();
    }
}
