package remotecontrol.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import org.robolectric.Robolectric;

/**
 * Plays Android's media store for the sounds a device ships with (content://media/internal/audio/media),
 * which Robolectric doesn't have: a few ringtones and alarms, answered to RingtoneManager's queries,
 * and the default ringtone and alarm that a device sets at its first start. Storage holds no sounds.
 */
public class SystemSounds extends ContentProvider {
    /** _id, title, ringtone, alarm. */
    static final Object[][] SOUNDS = {{1, "Bell", 1, 0}, {2, "Chime", 1, 1}, {3, "Dawn", 0, 1}, {4, "Echo", 1, 0}, {5, "Flute", 1, 0}};

    private SQLiteDatabase audio;

    /** Registers the media store and sets the device's default ringtone (Echo) and alarm (Dawn). */
    public static void install(Context context) {
        Robolectric.setupContentProvider(SystemSounds.class, MediaStore.AUTHORITY);
        Uri sounds = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        Settings.System.putString(context.getContentResolver(), Settings.System.RINGTONE, ContentUris.withAppendedId(sounds, 4).toString());
        Settings.System.putString(context.getContentResolver(), Settings.System.ALARM_ALERT, ContentUris.withAppendedId(sounds, 3).toString());
    }

    @Override
    public boolean onCreate() {
        audio = SQLiteDatabase.create(null);
        audio.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT, is_ringtone INTEGER, is_alarm INTEGER, is_notification INTEGER)");
        for (Object[] sound : SOUNDS) {
            ContentValues values = new ContentValues();
            values.put("_id", (Integer) sound[0]);
            values.put("title", (String) sound[1]);
            values.put("title_key", ((String) sound[1]).toLowerCase());
            values.put("is_ringtone", (Integer) sound[2]);
            values.put("is_alarm", (Integer) sound[3]);
            values.put("is_notification", 0);
            audio.insert("audio", null, values);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
            return new MatrixCursor(projection);
        }
        return audio.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "audio/ogg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
