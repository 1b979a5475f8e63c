/*
 * Each test starts from a connected session, with the agent's recorded frames cleared. The agent's
 * answers arrive as CONTROL frames whose first field is a code. answer and find pick the first
 * frame with a given code, page parses its second field as JSON, and chunks gathers a multi-frame
 * answer once the frame whose third field is 0 has arrived. Commands that need consent open a
 * DialogActivity, which answerPrompt finds and clicks; the quick-settings tests call
 * allowQuickSettings first. Settings are written and read through Robolectric's Settings tables,
 * and broadcasts are checked through the application's shadow.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import agent.AgentStandIn;
import agent.AgentStandIn.Frame;
import remotecontrol.host.SessionHarness;
import remotecontrol.host.ShadowTetheringManager;
import remotecontrol.host.ui.DialogActivity;

/** The agent's commands, typed at the agent stand-in, against the app in a session. */
@RunWith(RobolectricTestRunner.class)
public class ControlHandlerTest {
    private SessionHarness harness;

    @Before
    public void setUp() throws Exception {
        harness = new SessionHarness();
        harness.connect();
        harness.agent.clearFrames();
    }

    @After
    public void tearDown() throws Exception {
        harness.close();
    }

    /** The first CONTROL answer whose first field is the code, waited for. */
    private Frame answer(int code) {
        Frame[] found = new Frame[1];
        // The lambda stores each result of find, so the frame is returned without a second search;
        // waitFor keeps calling it until the result is non-null.
        harness.waitFor("answer " + code, () -> (found[0] = find(code)) != null);
        return found[0];
    }

    /** The JSON of the quick-settings page answered, waited for. */
    private JSONObject page(int code) throws Exception {
        return new JSONObject(AgentStandIn.text(answer(code).fields.get(1)));
    }

    private Frame find(int code) {
        for (Frame frame : harness.agent.frames()) {
            // The isEmpty check passes over frames with no fields. The code is compared with
            // equals after boxing, so only an Integer field matches.
            if (frame.name.equals("CONTROL") && !frame.fields.isEmpty() && frame.fields.get(0).equals(code)) {
                return frame;
            }
        }
        return null;
    }

    /** The JSON of every chunk of an answer, in order, once the last (0 left) arrived. */
    private List<String> chunks(int code) {
        // The third field counts the chunks still to come. For example, three chunks arrive with
        // 2, 1 and 0, and only after the 0 are all their texts collected, in arrival order.
        harness.waitFor("the last chunk of " + code, () -> harness.agent.frames().stream().anyMatch(frame ->
                frame.name.equals("CONTROL") && frame.fields.get(0).equals(code) && frame.fields.get(2).equals(0)));
        List<String> texts = new ArrayList<>();
        for (Frame frame : harness.agent.frames()) {
            if (frame.name.equals("CONTROL") && frame.fields.get(0).equals(code)) {
                texts.add(AgentStandIn.text(frame.fields.get(1)));
            }
        }
        return texts;
    }

    /** The prompt the agent's command opened, answered yes or no. */
    private void answerPrompt(int dialogType, boolean yes) {
        DialogActivity[] dialog = new DialogActivity[1];
        // startNext yields null until a DialogActivity has been started. dialogType tells the
        // prompts apart: in these tests, 0 is the quick-settings prompt and 12 the agree prompt.
        harness.waitFor("the prompt", () -> (dialog[0] = harness.startNext(DialogActivity.class)) != null);
        assertEquals(dialogType, dialog[0].getIntent().getIntExtra("dialogType", -1));
        (yes ? dialog[0].customDialog.positiveButton : dialog[0].customDialog.negativeButton).performClick();
        // idle lets the answer the click produces travel to the agent before the caller looks for
        // it.
        harness.idle();
    }

    private void allowQuickSettings() {
        harness.agent.type("quick");
        answerPrompt(0, true);
        // The consent answer carries true in its second field when the user allows it.
        assertEquals(true, answer(ControlHandler.QUICK_SETTINGS_ANSWER).fields.get(1));
    }

    @Test
    public void allowedQuickSettingsPageComesAsJson() throws Exception {
        allowQuickSettings();
        harness.agent.type("page display");

        Frame page = answer(6);
        JSONObject json = new JSONObject(AgentStandIn.text(page.fields.get(1)));
        assertEquals(6, json.getJSONObject("display_turnoff").getJSONArray("list").length());
        assertTrue(json.has("display_brigtness"));
    }

    @Test
    public void connectionsPageComesAsJson() throws Exception {
        allowQuickSettings();
        harness.agent.type("page connections");

        // Each page has its own answer code: in these tests 1 is wifi, 4 connections, 5 sound, 6
        // display, 10 datetime and 12 system.
        JSONObject json = new JSONObject(AgentStandIn.text(answer(4).fields.get(1)));
        assertEquals(2, json.getJSONObject("usb_tether").getInt("enable"));
        assertEquals(false, json.getJSONObject("bluetooth_tether").getBoolean("value"));
        // reading the page tethers nothing
        assertEquals(List.of(), ShadowTetheringManager.tethered);
    }

    @Test
    public void changeIsAppliedAndAnsweredWithTheEarlierState() throws Exception {
        // The timeout starts at 30000 ms, so the earlier index in the answer is known.
        Settings.System.putInt(harness.app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        allowQuickSettings();
        // set takes a setting id and an index into that setting's list. For 603, index 2 writes
        // 60000 ms, and the earlier 30 s value answers as index 1.
        harness.agent.type("set 603 2");

        Frame change = answer(603);
        assertEquals(60000, Settings.System.getInt(harness.app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        // result, the earlier index (30 s), the display category and its status
        assertEquals(List.of(603, true, 1, 3), change.fields.subList(0, 4));
        // The answer has five fields: the four checked above and one more, which this test leaves
        // unchecked.
        assertEquals(5, change.fields.size());
        // A change is followed by a code 26 frame; both change tests expect 15 in its second
        // field.
        assertEquals(15, answer(26).fields.get(1));
    }

    @Test
    public void settingsGoToTheTableAndroidKeepsThemIn() throws Exception {
        allowQuickSettings();
        harness.agent.type("set 401 1");
        harness.agent.type("set 1001 1");
        harness.agent.type("set 1201 1");
        harness.agent.type("set 1204 1");
        harness.agent.type("set 1205 1");
        // Only the answer to the last command, 1205, is awaited before all five settings are read,
        // so the test relies on the commands being handled in the order they were typed.
        answer(1205);

        ContentResolver resolver = harness.app.getContentResolver();
        assertEquals(1, Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON));
        assertEquals(1, Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME));
        assertEquals(1, Settings.Global.getInt(resolver, Settings.Global.STAY_ON_WHILE_PLUGGED_IN));
        assertEquals(1, Settings.Global.getInt(resolver, Settings.Global.SHOW_PROCESSES));
        assertEquals(1, Settings.Secure.getInt(resolver, Settings.Secure.TOUCH_EXPLORATION_ENABLED));
        // Besides the setting, airplane mode must also be broadcast as
        // ACTION_AIRPLANE_MODE_CHANGED with state true.
        Intent airplane = shadowOf(harness.app).getBroadcastIntents().stream()
                .filter(intent -> intent.getAction().equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)).findFirst().get();
        assertEquals(true, airplane.getBooleanExtra("state", false));
        // the pages read them back
        harness.agent.type("page connections");
        harness.agent.type("page datetime");
        harness.agent.type("page system");
        // page waits for each code separately, so the three pages can be requested together and
        // read in any order.
        assertEquals(true, page(4).getJSONObject("airplean_mode").getBoolean("value"));
        assertEquals(true, page(10).getJSONObject("datetime_auto").getBoolean("value"));
        JSONObject system = page(12);
        assertEquals(true, system.getJSONObject("stay_display").getBoolean("value"));
        assertEquals(true, system.getJSONObject("touch_exploration").getBoolean("value"));
        assertEquals(true, system.getJSONObject("usage_cpu").getBoolean("value"));
    }

    @Test
    public void pagesShowTheNetworkNoticeAndTheTransitionScale() throws Exception {
        // Both values are set before consent is given, so the pages read them as the device's
        // current state.
        Settings.Global.putInt(harness.app.getContentResolver(), Settings.Global.WIFI_NETWORKS_AVAILABLE_NOTIFICATION_ON, 1);
        Settings.System.putFloat(harness.app.getContentResolver(), Settings.System.TRANSITION_ANIMATION_SCALE, 1.5f);
        allowQuickSettings();
        harness.agent.type("page wifi");
        harness.agent.type("page system");

        assertEquals(true, page(1).getJSONObject("network_noti").getBoolean("value"));
        JSONObject transition = page(12).getJSONObject("transfer_animation");
        // 1.5x (the 4th of the list), no longer marked unavailable (2)
        assertEquals(List.of(3, 0), List.of(transition.getInt("value"), transition.getInt("enable")));
    }

    @Test
    public void ringtoneBecomesTheChosenSoundOfThePage() throws Exception {
        allowQuickSettings();
        harness.agent.type("page sound");
        // Each entry of ringtone_list's list carries a uri and an id; entry 1 is the one that set
        // 501 1 should choose.
        JSONObject ringtones = new JSONObject(AgentStandIn.text(answer(5).fields.get(1))).getJSONObject("ringtone_list");
        JSONObject chosen = ringtones.getJSONArray("list").getJSONObject(1);
        // Frames are cleared, so the 501 and 26 answers awaited below can only come from this
        // change.
        harness.agent.clearFrames();
        harness.agent.type("set 501 1");

        // result and the earlier index (Echo, the device's default)
        assertEquals(List.of(501, true, 2), answer(501).fields.subList(0, 3));
        assertEquals(15, answer(26).fields.get(1));
        // The written ringtone is the entry's uri with its id appended as a path segment: a uri U
        // and an id 7 give U/7.
        assertEquals(chosen.getString("uri") + "/" + chosen.getInt("id"),
                RingtoneManager.getActualDefaultRingtoneUri(harness.app, RingtoneManager.TYPE_RINGTONE).toString());
        harness.agent.type("page sound");
        // Reading the page again must report index 1 as the chosen ringtone.
        assertEquals(1, new JSONObject(AgentStandIn.text(answer(5).fields.get(1))).getJSONObject("ringtone_list").getInt("value"));
    }

    @Test
    public void soundPageComesWithNoAlarmSoundSet() throws Exception {
        // Writing null for ALARM_ALERT leaves no alarm sound set, and the page then answers index
        // 0.
        Settings.System.putString(harness.app.getContentResolver(), Settings.System.ALARM_ALERT, null);
        allowQuickSettings();
        harness.agent.type("page sound");

        assertEquals(0, page(5).getJSONObject("alarm_list").getInt("value"));
    }

    @Test
    public void outOfRangeRingtoneOrTimeoutSendsNothing() throws Exception {
        allowQuickSettings();
        harness.agent.type("page sound");
        answer(5);
        // Index 9 lies past the ringtone list, and 6 lies past the six timeout choices (0 to 5),
        // so neither command may be answered.
        harness.agent.type("set 501 9");
        harness.agent.type("set 603 6");
        // page display is sent last and its answer is awaited, so the earlier set commands have
        // been handled before find checks that 501, 603 and 26 never came.
        harness.agent.type("page display");

        answer(6);
        assertEquals(null, find(501));
        assertEquals(null, find(603));
        assertEquals(null, find(26));
    }

    @Test
    public void consentPromptsAnswersReachTheAgent() throws Exception {
        harness.agent.type("quick");
        // Refusing the quick-settings prompt answers false.
        answerPrompt(0, false);
        assertEquals(false, answer(ControlHandler.QUICK_SETTINGS_ANSWER).fields.get(1));

        harness.agent.type("agree 1");
        answerPrompt(12, true);
        // The fields of the agree answer are the code, the typed 1, and then 1 for yes or 2 for
        // no.
        assertEquals(List.of(ControlHandler.AGREE_ANSWER, 1, 1), answer(ControlHandler.AGREE_ANSWER).fields);

        harness.agent.clearFrames();
        harness.agent.type("agree 1");
        answerPrompt(12, false);
        assertEquals(List.of(ControlHandler.AGREE_ANSWER, 1, 2), answer(ControlHandler.AGREE_ANSWER).fields);

        // the user leaves the prompt (home): that answers no
        harness.agent.clearFrames();
        harness.agent.type("quick");
        harness.waitFor("the prompt", () -> harness.startNext(DialogActivity.class) != null);
        // userLeaving on the newest controller plays the user pressing home, and the prompt counts
        // that as a refusal.
        harness.controllers.get(harness.controllers.size() - 1).userLeaving();
        harness.idle();
        assertEquals(false, answer(ControlHandler.QUICK_SETTINGS_ANSWER).fields.get(1));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void deviceInfoHoldsModelAndResolution() throws Exception {
        // Android keeps the battery's state as a sticky broadcast
        harness.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        harness.agent.type("info");

        JSONObject info = new JSONObject(AgentStandIn.text(answer(ControlHandler.DEVICE_INFO_ANSWER).fields.get(1)));
        assertEquals(Build.MODEL, info.getString("ModelNumber"));
        assertEquals("Width : 720, Height : 1280", info.getString("Resolution"));
        // BattLevel is the sticky broadcast's EXTRA_LEVEL followed by a percent sign.
        assertEquals("80%", info.getString("BattLevel"));
    }

    @Test
    public void processListHoldsThisAppsProcess() throws Exception {
        harness.agent.type("ps");

        boolean found = false;
        // The process list can span several chunks, so each chunk is searched for this app's
        // package name.
        for (String chunk : chunks(ControlHandler.PROCESSES_ANSWER)) {
            JSONArray processes = new JSONArray(chunk);
            for (int i = 0; i < processes.length(); i++) {
                found |= harness.app.getPackageName().equals(processes.getJSONObject(i).getString("name"));
            }
        }
        assertTrue(found);
        // Memory comes as a separate answer, and only its MemoryPercentage key is checked.
        assertTrue(new JSONObject(AgentStandIn.text(answer(ControlHandler.MEMORY_ANSWER).fields.get(1))).has("MemoryPercentage"));
    }

    @Test
    public void errorLogHoldsOnlyErrorLinesAndNotFoundWhenNoneMatch() throws Exception {
        // One error and one warning are logged under the same tag. Asking for E lines must return
        // the error and never the warning.
        Log.e("CmdTest", "the marker line");
        Log.w("CmdTest", "a warning");
        harness.agent.type("log E 2000");

        boolean marker = false;
        for (String chunk : chunks(ControlHandler.LOG_ANSWER)) {
            JSONArray lines = new JSONArray(chunk);
            for (int i = 0; i < lines.length(); i++) {
                assertEquals(0x10, lines.getJSONObject(i).getInt("LogType"));
                // Lines are matched by their ending, because the text returned puts a prefix
                // ending in ')' before the logged message.
                marker |= lines.getJSONObject(i).getString("Message").endsWith("): the marker line");
            }
        }
        assertTrue(marker);

        harness.agent.clearFrames();
        // No line matches type 64, so the answer is a single entry with the message Not Found and
        // the requested type echoed back.
        harness.agent.type("log 64 2000");
        JSONObject none = new JSONArray(chunks(ControlHandler.LOG_ANSWER).get(0)).getJSONObject(0);
        assertEquals("Not Found", none.getString("Message"));
        assertEquals(64, none.getInt("LogType"));
    }
}
