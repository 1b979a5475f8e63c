/*
 * Tests that LogCatReader.buildLogJson returns the process log as a JSON array string in the first
 * element of its result. It also tests that the method answers with a single "Not Found" line when
 * the logcat executable cannot be started.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The log through logcat (its stand-in in stubs/bin reads this JVM's log). */
@RunWith(RobolectricTestRunner.class)
public class LogCatReaderTest {

    @Test
    public void fatalLinesKeepTheirMessage() throws Exception {
        // Both lines are written before reading so the reader has them to return; the ASSERT-level
        // line is written last, so it is expected as the array's final entry.
        Log.println(Log.ASSERT, "CmdTest", "the fatal line");
        Log.e("CmdTest", "an error");

        JSONArray lines = new JSONArray((String) new LogCatReader().buildLogJson(0x20, 2000).get(0));
        JSONObject last = lines.getJSONObject(lines.length() - 1);
        for (int i = 0; i < lines.length(); i++) {
            // Every line returned must carry the log type that was requested (0x20 here),
            // including the one written with Log.e.
            assertEquals(0x20, lines.getJSONObject(i).getInt("LogType"));
        }
        assertTrue(last.getString("Message"), last.getString("Message").endsWith("): the fatal line"));
    }

    @Test
    public void logcatThatCannotStartAnswersNotFound() throws Exception {
        File logcat = new File("stubs/bin/logcat");
        // Clearing the execute bit for all users makes starting the process fail; the finally
        // block sets it back so later reads of the log still work.
        assertTrue(logcat.setExecutable(false, false));
        try {
            JSONArray lines = new JSONArray((String) new LogCatReader().buildLogJson(0x10, 100).get(0));
            assertEquals(1, lines.length());
            assertEquals("Not Found", lines.getJSONObject(0).getString("Message"));
        } finally {
            logcat.setExecutable(true, false);
        }
    }
}
