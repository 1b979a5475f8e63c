package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes and reads a ManagedStore's parts as files of its options' folder, each under the store's
 * name: the keys of the plain and the secure section (JSON objects), the events (a JSON array) and
 * the encoded key (text). What can't be read is read as empty.
 */
public final class KeyCodec {
    private final File directory;

    public KeyCodec(Options options) {
        this.directory = options.directory;
    }

    private File file(String name, String part) {
        return new File(directory, name + "." + part);
    }

    private String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            Logger.error("KeyCodec", "read " + file + ": " + e);
            return null;
        }
    }

    private void write(File file, String text) {
        try {
            directory.mkdirs();
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error("KeyCodec", "write " + file + ": " + e);
        }
    }

    public String readEncodedKey(String name) {
        return read(file(name, "key"));
    }

    public void writeEncodedKey(String name, String key) {
        write(file(name, "key"), key);
    }

    public Map<String, String> readKeys(String name, boolean secure) {
        Map<String, String> keys = new HashMap<>();
        String text = read(file(name, secure ? "secure" : "keys"));
        if (text != null) {
            try {
                JSONObject json = new JSONObject(text);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    keys.put(key, json.getString(key));
                }
            } catch (JSONException e) {
                Logger.error("KeyCodec", "keys of " + name + ": " + e);
            }
        }
        return keys;
    }

    public void writeKeys(String name, Map keys) {
        writeSection(name, keys, false);
    }

    public void writeSection(String name, Map keys, boolean secure) {
        write(file(name, secure ? "secure" : "keys"), new JSONObject(keys).toString());
    }

    public List<String> readEvents(String name) {
        List<String> events = new ArrayList<>();
        String text = read(file(name, "events"));
        if (text != null) {
            try {
                JSONArray json = new JSONArray(text);
                for (int i = 0; i < json.length(); i++) {
                    events.add(json.getString(i));
                }
            } catch (JSONException e) {
                Logger.error("KeyCodec", "events of " + name + ": " + e);
            }
        }
        return events;
    }

    public void writeEvents(String name, List events) {
        write(file(name, "events"), new JSONArray(events).toString());
    }
}
