/*
 * Exercises chat through Notifier: lines travel between the agent and the chat page in both
 * directions. When a session ends, its chat is saved to ChatDatabase depending on the saveChat
 * setting, and the oldest chat is dropped once Notifier.MAX_SAVED_CHATS is reached. The UI tests
 * run a full SessionHarness, while the storage tests drive a Notifier directly through
 * endSessionWith, whose show-notice, message, hide-notice order plays a whole session.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import agent.AgentStandIn;
import remotecontrol.host.R;
import remotecontrol.host.SessionHarness;
import remotecontrol.host.ui.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {

    @Test
    public void agentMessageReachesChatAndTypedOneReachesAgent() throws Exception {
        try (SessionHarness app = new SessionHarness()) {
            openChat(app);
            app.agent.type("chat hello from the agent");
            // The agent's line arrives asynchronously, so the test polls the shown rows until it
            // appears.
            app.waitFor("the agent's line", () -> lines(app.activity).contains("hello from the agent"));

            ((EditText) app.activity.findViewById(R.id.chat_input)).setText("thanks");
            app.click(R.id.chat_send);
            // awaitFrame gives null after 5000 ms without a match, so this fails unless a CHAT
            // frame carrying the typed text reaches the agent.
            assertNotNull(app.agent.awaitFrame(frame -> frame.name.equals("CHAT")
                    && AgentStandIn.text(frame.fields.get(0)).equals("thanks"), 5000));
            assertTrue(lines(app.activity).contains("thanks"));
        }
    }

    @Test
    public void endedSessionWithSaveChatShowsInChatListAndOpens() throws Exception {
        try (SessionHarness app = new SessionHarness()) {
            // Saving is switched on before the session so that the chat is stored when the agent
            // ends it.
            app.state().saveChat(app.app, true);
            openChat(app);
            app.agent.type("chat kept line");
            app.waitFor("the agent's line", () -> lines(app.activity).contains("kept line"));
            ((EditText) app.activity.findViewById(R.id.chat_input)).setText("my answer");
            app.click(R.id.chat_send);

            app.agent.endSession();
            MainActivity[] ended = new MainActivity[1];
            // The assignment inside the predicate captures the MainActivity the session's end
            // starts; startNext stays null until one has been started.
            app.waitFor("the end page", () -> (ended[0] = app.startNext(MainActivity.class)) != null);
            app.activity = ended[0];
            app.activity.onNavigate(MainActivity.FragmentId.FRAGMENT_SETTING);
            app.idle();
            app.click(R.id.btnChatList);

            ListView list = app.activity.findViewById(R.id.chat_list);
            // One session was saved, so the chat list holds exactly one row.
            assertEquals(1, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            assertTrue(((TextView) row).getText().toString().contains("Agent Kim"));
            list.performItemClick(row, 0, 0);
            app.idle();
            assertEquals(MainActivity.FragmentId.FRAGMENT_CHAT_LIST_CONTENT, app.page());
            // Opening the saved chat shows both sides' lines in the order they were sent.
            assertEquals(List.of("kept line", "my answer"), lines(app.activity));
        }
    }

    @Test
    public void saveChatOffStoresNothing() {
        Context context = RuntimeEnvironment.getApplication();
        RemoteControlManager.getInstance().saveChat(context, false);
        endSessionWith(context, "a line");
        ChatDatabase store = new ChatDatabase(context);
        // With saving off, ending a session writes no title row.
        assertEquals(0, store.getTitleCount());
        store.close();
    }

    @Test
    public void capDropsTheOldestChat() {
        Context context = RuntimeEnvironment.getApplication();
        RemoteControlManager.getInstance().saveChat(context, true);
        ChatDatabase store = new ChatDatabase(context);
        // Filling the store up to the cap before the session ends forces one eviction; day0 is the
        // oldest, so day1 becomes the first title.
        for (int i = 0; i < Notifier.MAX_SAVED_CHATS; i++) {
            store.insertTitle("day" + i, "", "", "", "", "");
        }
        endSessionWith(context, "newest");

        ArrayList<ChatTitle> titles = store.getTitles();
        assertEquals(Notifier.MAX_SAVED_CHATS, titles.size());
        assertEquals("day1", titles.get(0).getDate());
        ArrayList<ChatRecord> saved = store.getContents(store.getLastId());
        // The newest title's contents hold the line shown during the session.
        assertEquals("newest", saved.get(0).getMessage());
        store.close();
    }

    private static void endSessionWith(Context context, String line) {
        Notifier notifier = new Notifier(null, context, new Handler(Looper.getMainLooper()));
        notifier.showSessionNotice();
        notifier.showMessage(line);
        notifier.hideSessionNotice();
    }

    /** Connected, then the app opened again from the launcher: the chat page. */
    private static void openChat(SessionHarness app) throws Exception {
        app.connect();
        app.passTime(Duration.ofSeconds(5));
        app.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app.app, MainActivity.class));
        app.waitFor("the chat page", () -> app.page() == MainActivity.FragmentId.FRAGMENT_CHAT);
    }

    /** The texts of the shown chat's rows. */
    private static List<String> lines(MainActivity activity) {
        List<String> texts = new ArrayList<>();
        ViewGroup rows = activity.findViewById(R.id.message_container);
        // The null check covers a page with no message container yet; it returns an empty list so
        // that waitFor keeps polling.
        for (int i = 0; rows != null && i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.chat_item_message);
            texts.add(text.getText().toString());
        }
        return texts;
    }
}
