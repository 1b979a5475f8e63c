/*
 * SQLite store for chat sessions. Each session is one chatTitle row (date, times, agent), and its
 * messages are chatContent rows that point to it through group_id. The constructor opens the
 * writable database once, and every method works through that shared handle. Titles are always
 * read ordered by _id ascending, so the "last" getters read the session with the highest _id.
 * insertContents attaches records to whichever session is last when it runs, so a title must be
 * inserted before its contents.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ChatDatabase extends SQLiteOpenHelper {

    public SQLiteDatabase db;

    public ChatDatabase(Context context) {
        // Schema version 2; SQLiteOpenHelper calls onCreate for a new file and onUpgrade when an
        // existing file reports a lower version.
        super(context, "chatList.db", null, 2);
        // Opening here runs onCreate or onUpgrade right away, and the handle stays open until
        // close.
        db = getWritableDatabase();
    }

    /**
     * Deletes every content row of one session; returns true only when at least one row was
     * removed, so a session with no messages gives false.
     */
    public boolean deleteContentByGroup(int groupId) {
        String where = "group_id=?";
        String arg = Integer.toString(groupId);
        String[] whereArg = {arg};
        return db.delete("chatContent", where, whereArg) > 0;
    }

    /**
     * Removes the oldest session (lowest _id) together with its content rows and returns that id;
     * it expects chatTitle to hold at least one row.
     */
    public int removeFirstChat() {
        Cursor c = db.query("chatTitle", new String[]{"_id", "date", "start_time", "stop_time", "connect_time", "agent_name", "agent_tel"}, null, null, null, null, "_id ASC");
        c.moveToFirst();
        int id = c.getInt(c.getColumnIndex("_id"));
        c.close();
        deleteTitle(id);
        deleteContentByGroup(id);
        return id;
    }

    @Override
    public synchronized void close() {
        if (db != null) {
            db.close();
        }
        super.close();
    }

    /**
     * Deletes one title by primary key and returns true only if a row matched; content rows are
     * left alone, which is why removeFirstChat also calls deleteContentByGroup.
     */
    public boolean deleteTitle(int id) {
        String where = "_id=?";
        String arg = Integer.toString(id);
        String[] whereArgs = {arg};
        return db.delete("chatTitle", where, whereArgs) > 0;
    }

    /**
     * Drops both tables and rebuilds them empty through onCreate, so all sessions and messages are
     * lost.
     */
    public void resetTables() {
        db.execSQL("DROP TABLE IF EXISTS chatTitle");
        db.execSQL("DROP TABLE IF EXISTS chatContent");
        onCreate(db);
    }

    @Override
    public void finalize() throws Throwable {
        close();
        super.finalize();
    }

    /**
     * Returns every title as a ChatTitle in ascending _id order, or an empty list when the table
     * is empty; the list type is raw but holds only ChatTitle.
     */
    public ArrayList getTitles() {
        ArrayList<ChatTitle> cs = new ArrayList<>();
        Cursor c = db.query("chatTitle", new String[]{"_id", "date", "start_time", "stop_time", "connect_time", "agent_name", "agent_tel"}, null, null, null, null, "_id ASC");
        String date, start_time, stop_time, connect_time, agent_name, agent_tel;
        int id, idIndex, dateIndex, startTimeIndex, stopTimeIndex, connectTimeIndex, agentNameIndex, agentTelIndex;
        // Column indexes are looked up once, only when a first row exists, and then reused for
        // each row of the do-while loop.
        if (c.moveToFirst()) {
            idIndex = c.getColumnIndex("_id");
            dateIndex = c.getColumnIndex("date");
            startTimeIndex = c.getColumnIndex("start_time");
            stopTimeIndex = c.getColumnIndex("stop_time");
            connectTimeIndex = c.getColumnIndex("connect_time");
            agentNameIndex = c.getColumnIndex("agent_name");
            agentTelIndex = c.getColumnIndex("agent_tel");
            do {
                id = c.getInt(idIndex);
                date = c.getString(dateIndex);
                start_time = c.getString(startTimeIndex);
                stop_time = c.getString(stopTimeIndex);
                connect_time = c.getString(connectTimeIndex);
                agent_name = c.getString(agentNameIndex);
                agent_tel = c.getString(agentTelIndex);
                cs.add(new ChatTitle(id, date, start_time, stop_time, connect_time, agent_name, agent_tel));
            } while (c.moveToNext());
        }
        c.close();
        return cs;
    }

    /**
     * Counts sessions by running the full title query and reading the cursor's row count.
     */
    public int getTitleCount() {
        Cursor c = db.query("chatTitle", new String[]{"_id", "date", "start_time", "stop_time", "connect_time", "agent_name", "agent_tel"}, null, null, null, null, "_id ASC");
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * Returns one session's messages as ChatRecord objects in _id order, which is insertion order,
     * or an empty list if it has none.
     */
    public ArrayList getContents(int groupId) {
        ArrayList<ChatRecord> cs = new ArrayList<>();
        String where = "group_id=?";
        String arg = Integer.toString(groupId);
        String[] whereArgs = {arg};
        Cursor c = db.query("chatContent", new String[]{"_id", "content", "time", "flag", "group_id"}, where, whereArgs, null, null, "_id ASC");
        String content, time;
        int id, flag, group_id;
        int idIndex, contentIndex, timeIndex, flagIndex, groupIndex;
        if (c.moveToFirst()) {
            idIndex = c.getColumnIndex("_id");
            contentIndex = c.getColumnIndex("content");
            timeIndex = c.getColumnIndex("time");
            flagIndex = c.getColumnIndex("flag");
            groupIndex = c.getColumnIndex("group_id");
            do {
                id = c.getInt(idIndex);
                content = c.getString(contentIndex);
                time = c.getString(timeIndex);
                flag = c.getInt(flagIndex);
                group_id = c.getInt(groupIndex);
                cs.add(new ChatRecord(id, content, time, flag, group_id));
            } while (c.moveToNext());
        }
        c.close();
        return cs;
    }

    /**
     * Like the other getLast methods, runs the full ascending query and moves to the final row,
     * the session with the highest _id; it expects at least one title row.
     */
    public String getLastAgentName() {
        Cursor c = db.query("chatTitle", new String[]{"_id", "date", "start_time", "stop_time", "connect_time", "agent_name", "agent_tel"}, null, null, null, null, "_id ASC");
        c.moveToLast();
        int agentNameIndex = c.getColumnIndex("agent_name");
        String agent_name = c.getString(agentNameIndex);
        c.close();
        return agent_name;
    }

    /**
     * Same pattern as getLastAgentName, reading agent_tel from the highest-_id session.
     */
    public String getLastAgentTel() {
        Cursor c = db.query("chatTitle", new String[]{"_id", "date", "start_time", "stop_time", "connect_time", "agent_name", "agent_tel"}, null, null, null, null, "_id ASC");
        c.moveToLast();
        int agentTelIndex = c.getColumnIndex("agent_tel");
        String agent_tel = c.getString(agentTelIndex);
        c.close();
        return agent_tel;
    }

    /**
     * Same pattern, reading date from the highest-_id session.
     */
    public String getLastDate() {
        Cursor c = db.query("chatTitle", new String[]{"_id", "date", "start_time", "stop_time", "connect_time", "agent_name", "agent_tel"}, null, null, null, null, "_id ASC");
        c.moveToLast();
        int dateIndex = c.getColumnIndex("date");
        String date = c.getString(dateIndex);
        c.close();
        return date;
    }

    /**
     * Same pattern, returning the highest _id; insertContents uses it as the group_id for new
     * messages.
     */
    public int getLastId() {
        Cursor c = db.query("chatTitle", new String[]{"_id", "date", "start_time", "stop_time", "connect_time", "agent_name", "agent_tel"}, null, null, null, null, "_id ASC");
        c.moveToLast();
        int idIndex = c.getColumnIndex("_id");
        int id = c.getInt(idIndex);
        c.close();
        return id;
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Every column is NOT NULL, so an insert with a missing or null value fails.
        if (db != null) {
            db.execSQL("CREATE TABLE chatTitle (_id integer primary key autoincrement, date text not null, start_time text not null, stop_time text not null, connect_time text not null, agent_name text not null, agent_tel text not null)");
            db.execSQL("CREATE TABLE chatContent (_id integer primary key autoincrement, content text not null, time text not null, flag integer not null, group_id integer not null)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // version 2 added the agent columns to chatTitle
        if (db != null && oldVersion != 2 && oldVersion <= 1) {
            // Only databases older than version 2 get these columns. SQLite needs a default to add
            // a NOT NULL column, so existing rows get the empty string.
            db.execSQL("ALTER TABLE chatTitle ADD COLUMN agent_name TEXT NOT NULL DEFAULT ''");
            db.execSQL("ALTER TABLE chatTitle ADD COLUMN agent_tel TEXT NOT NULL DEFAULT ''");
        }
    }

    /**
     * Same pattern, reading start_time from the highest-_id session.
     */
    public String getLastStartTime() {
        Cursor c = db.query("chatTitle", new String[]{"_id", "date", "start_time", "stop_time", "connect_time", "agent_name", "agent_tel"}, null, null, null, null, "_id ASC");
        c.moveToLast();
        int startTimeIndex = c.getColumnIndex("start_time");
        String start_time = c.getString(startTimeIndex);
        c.close();
        return start_time;
    }

    /**
     * Inserts each record under the session that is last at that moment, because getLastId is
     * queried once per record; for example, with titles 3 and 7 every record gets group_id 7. The
     * return value is always true whatever db.insert returns, and at least one title row must
     * exist.
     */
    public boolean insertContents(ArrayList<ChatRecord> contents) {
        for (int i = 0; i < contents.size(); i++) {
            ContentValues values = new ContentValues();
            values.put("content", contents.get(i).getContent());
            values.put("time", contents.get(i).getTime());
            values.put("flag", contents.get(i).getFlag());
            values.put("group_id", getLastId());
            db.insert("chatContent", null, values);
        }
        return true;
    }

    /**
     * Adds a session title. db.insert returns -1 on failure, for example when a null argument
     * violates NOT NULL, and that gives false.
     */
    public boolean insertTitle(String date, String start_time, String stop_time, String connect_time, String agent_name, String agent_tel) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("start_time", start_time);
        values.put("stop_time", stop_time);
        values.put("connect_time", connect_time);
        values.put("agent_name", agent_name);
        values.put("agent_tel", agent_tel);
        if (db.insert("chatTitle", null, values) == -1) {
            return false;
        }
        return true;
    }

    /**
     * Overwrites every column of the title whose _id equals chatTitle's id; returns false when no
     * row has that id.
     */
    public boolean updateTitle(ChatTitle chatTitle) {
        ContentValues values = new ContentValues();
        values.put("date", chatTitle.getDate());
        values.put("start_time", chatTitle.getStartTime());
        values.put("stop_time", chatTitle.getStopTime());
        values.put("connect_time", chatTitle.getConnectTime());
        values.put("agent_name", chatTitle.getAgentName());
        values.put("agent_tel", chatTitle.getAgentTel());

        String[] whereArgs = {Integer.toString(chatTitle.getId())};
        String where = "_id=?";
        return (db.update("chatTitle", values, where, whereArgs) > 0);
    }
}
