/*
 * Tests the file operations the agent requests through RemoteConfig: receiving a file, listing a
 * folder, deleting a folder, and the camera-or-browse pick prompt. Each request that needs consent
 * starts a DialogActivity whose dialogType extra names the prompt. The test answers that prompt,
 * then waits for the CONTROL frame the phone sends back, matched by its code in the first field
 * and optionally by its second field. setUp connects and gives every test an empty transfer-test
 * folder under FileManager.externalRoot.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import agent.AgentStandIn;
import remotecontrol.host.SessionHarness;
import remotecontrol.host.ui.DialogActivity;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private SessionHarness harness;
    private File top;

    @Before
    public void connect() throws Exception {
        harness = new SessionHarness();
        harness.connect();
        top = new File(FileManager.externalRoot, "transfer-test");
        // Deleting before creating removes leftovers of an earlier run, so listings and existence
        // checks start from an empty folder.
        FileManager.deleteDirectory(top.getPath());
        top.mkdirs();
    }

    @After
    public void close() throws Exception {
        harness.close();
    }

    @Test
    public void aFileFromTheAgentLandsAfterTheUserAccepts() throws Exception {
        File local = localFile("report.txt", "quarterly numbers");
        // The source file sits in a temp folder outside top, so a copy inside top can only come
        // from the transfer.
        harness.agent.type("put " + local + " " + top);
        answer(RemoteConfig.DIALOG_RECEIVE, true);
        AgentStandIn.Frame done = await(RemoteConfig.PUT_DONE, null);
        File landed = new File(top, "report.txt");
        // PUT_DONE's field 3 carries the path where the file was written.
        assertEquals(landed.getPath(), done.fields.get(3));
        assertEquals("quarterly numbers", new String(Files.readAllBytes(landed.toPath()), UTF_8));
    }

    @Test
    public void nothingLandsAfterTheUserRefuses() throws Exception {
        File local = localFile("secret.txt", "not wanted");
        harness.agent.type("put " + local + " " + top);
        answer(RemoteConfig.DIALOG_RECEIVE, false);
        // PUT_ANSWER's field 2 is the user's decision, false here.
        assertEquals(false, await(RemoteConfig.PUT_ANSWER, null).fields.get(2));
        // 500 ms with no PUT_DONE shows that the refused transfer never completes.
        assertTrue(harness.agent.awaitFrame(frame -> code(frame) == RemoteConfig.PUT_DONE, 500) == null);
        assertFalse(new File(top, "secret.txt").exists());
    }

    @Test
    public void aListingShowsFoldersFirstAndTheParentBelowTheTop() throws Exception {
        new File(top, "beta").mkdir();
        new File(top, "Alpha").mkdir();
        Files.write(new File(top, "notes.txt").toPath(), new byte[5]);
        Files.write(new File(top, "Agenda.pdf").toPath(), new byte[2]);
        harness.agent.type("ls " + top);
        JSONArray entries = entries(await(RemoteConfig.LIST_RESULT, top + "/"));
        // The expected order puts ".." first, then folders, then files, each group sorted without
        // regard to case: Alpha before beta, and Agenda.pdf before notes.txt.
        assertEquals(Arrays.asList("..", "Alpha", "beta", "Agenda.pdf", "notes.txt"), names(entries));
        // The last entry is notes.txt, whose size is the 5 bytes written above.
        assertEquals(5, entries.getJSONObject(4).getLong("size"));
        harness.agent.type("ls");
        // ls without a path lists externalRoot itself, which shows no ".." because nothing above
        // it is offered.
        assertFalse(names(entries(await(RemoteConfig.LIST_RESULT, FileManager.externalRoot + "/"))).contains(".."));
    }

    @Test
    public void deletingAFolderRemovesWhatItHolds() throws Exception {
        File folder = new File(top, "old");
        new File(folder, "inner").mkdirs();
        // The folder holds a nested folder with a file plus a file of its own, so deleting it must
        // recurse.
        Files.write(new File(folder, "inner/a.txt").toPath(), new byte[3]);
        Files.write(new File(folder, "b.txt").toPath(), new byte[3]);
        harness.agent.type("rm " + folder);
        answer(RemoteConfig.DIALOG_DELETE, true);
        assertEquals(true, await(RemoteConfig.RESULT, RemoteConfig.DELETE).fields.get(2));
        assertFalse(folder.exists());
        // top still exists, so the delete stopped at the named folder.
        assertTrue(top.exists());
    }

    @Test
    public void leavingTheDeletePromptKeepsTheFolder() throws Exception {
        File folder = new File(top, "kept");
        folder.mkdir();
        harness.agent.type("rm " + folder);
        prompt(RemoteConfig.DIALOG_DELETE);
        // the user leaves the prompt (home)
        harness.controllers.get(harness.controllers.size() - 1).userLeaving();
        harness.idle();
        // Leaving the prompt counts as a refusal: the RESULT for DELETE carries false in field 2.
        assertEquals(false, await(RemoteConfig.RESULT, RemoteConfig.DELETE).fields.get(2));
        assertTrue(folder.exists());
    }

    @Test
    public void turningThePhoneAtTheDeletePromptAsksOnceAgain() throws Exception {
        File folder = new File(top, "kept");
        folder.mkdir();
        harness.agent.type("rm " + folder);
        prompt(RemoteConfig.DIALOG_DELETE);
        // the phone is turned: Android recreates the prompt from its saved state
        harness.controllers.get(harness.controllers.size() - 1).recreate();
        // After recreation, the last controller holds the new DialogActivity, which is restored
        // from its saved state.
        harness.idle();
        DialogActivity dialog = (DialogActivity) harness.controllers.get(harness.controllers.size() - 1).get();
        // A single fragment shows the saved state did not add the prompt a second time.
        assertEquals(1, dialog.getSupportFragmentManager().getFragments().size());
        dialog.fileTransferDialog.negativeButton.performClick();
        harness.idle();
        assertEquals(false, await(RemoteConfig.RESULT, RemoteConfig.DELETE).fields.get(2));
        assertTrue(folder.exists());
    }

    @Test
    public void cancelCameraAndBrowseOfThePickPromptEachAnswerTheAgent() throws Exception {
        String[] buttons = {"Cancel", "Camera", "Browse"};
        for (int choice = 0; choice < buttons.length; choice++) {
            // Frames are cleared each round so that await finds this round's PICK_ANSWER and not
            // an earlier one.
            harness.agent.clearFrames();
            harness.agent.type("pick");
            DialogActivity dialog = prompt(RemoteConfig.DIALOG_CAMERA_OR_BROWSE);
            View window = dialog.customDialog.requireDialog().getWindow().getDecorView();
            assertTrue(SessionHarness.texts(window, new StringBuilder()).toString().contains(dialog.getManufacturerMessage()));
            ArrayList<View> button = new ArrayList<>();
            window.findViewsWithText(button, buttons[choice], View.FIND_VIEWS_WITH_TEXT);
            // findViewsWithText also matches labels that are not buttons, so only Button views are
            // kept before the first one is clicked.
            button.removeIf(view -> !(view instanceof Button));
            button.get(0).performClick();
            harness.idle();
            // PICK_ANSWER's field 1 is the index of the chosen button: 0 for Cancel, 1 for Camera
            // and 2 for Browse.
            assertEquals(choice, await(RemoteConfig.PICK_ANSWER, null).fields.get(1));
        }
        // browsing hands the agent the top folder to pick from
        await(RemoteConfig.LIST_RESULT, FileManager.externalRoot + "/");
    }

    private File localFile(String name, String text) throws Exception {
        // A fresh temp folder per call keeps each test's source file apart from the others.
        File folder = Files.createTempDirectory("agent").toFile();
        File file = new File(folder, name);
        Files.write(file.toPath(), text.getBytes(UTF_8));
        return file;
    }

    /** The user answers the dialog the agent's request opened. */
    private void answer(int dialogType, boolean accept) {
        DialogActivity dialog = prompt(dialogType);
        (accept ? dialog.fileTransferDialog.positiveButton : dialog.fileTransferDialog.negativeButton).performClick();
        harness.idle();
    }

    /** The dialog the agent's request opened, shown. */
    private DialogActivity prompt(int dialogType) {
        DialogActivity[] dialog = new DialogActivity[1];
        harness.waitFor("the file dialog", () -> (dialog[0] = harness.startNext(DialogActivity.class)) != null);
        // 0 is getIntExtra's default, so a dialog started without the extra passes only if 0 is
        // what was expected.
        assertEquals(dialogType, dialog[0].getIntent().getIntExtra("dialogType", 0));
        return dialog[0];
    }

    private static int code(AgentStandIn.Frame frame) {
        // Returns -1 for any frame that is not a CONTROL frame with an Integer first field, so
        // such frames never match a code.
        return frame.name.equals("CONTROL") && !frame.fields.isEmpty() && frame.fields.get(0) instanceof Integer
                ? (Integer) frame.fields.get(0) : -1;
    }

    /** The phone's CONTROL packet with this code (and this second field, unless null). */
    private AgentStandIn.Frame await(int code, Object second) throws Exception {
        AgentStandIn.Frame[] found = new AgentStandIn.Frame[1];
        harness.waitFor("CONTROL " + code, () -> {
            try {
                // Each poll waits only 1 ms in awaitFrame, and waitFor repeats it; the interrupt
                // is rethrown unchecked because the predicate cannot throw InterruptedException.
                found[0] = harness.agent.awaitFrame(frame -> code(frame) == code
                        && (second == null || second.equals(frame.fields.get(1))), 1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static JSONArray entries(AgentStandIn.Frame listing) throws Exception {
        // A listing's field 3 is JSON text whose entries array holds one object per shown name.
        return new JSONObject(AgentStandIn.text(listing.fields.get(3))).getJSONArray("entries");
    }

    private static List<String> names(JSONArray entries) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < entries.length(); i++) {
            names.add(entries.getJSONObject(i).getString("name"));
        }
        return names;
    }
}
