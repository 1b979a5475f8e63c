package unnamed;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One sound of the ringtone and alarm lists (RingtoneManager's id, title and URI), or a titled
 * value of another list. toJson is how the sound menu sends it.
 */
public class RingtoneItem {
    public final int id;
    public final String title;
    public final Uri uri;

    public RingtoneItem(int id, String title, Uri uri) {
        this.id = id;
        this.title = title;
        this.uri = uri;
    }

    public int getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public Uri getUri() {
        return this.uri;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", this.id);
            json.put("title", this.title);
            json.put("uri", this.uri == null ? "" : this.uri.toString());
        } catch (JSONException e) {
            Logger.debug("HelpU", String.format("[Main] Quick Setting - ringtone Json <error : %s>", e.toString()));
        }
        return json;
    }
}
