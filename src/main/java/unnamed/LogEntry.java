package unnamed;

/**
 * One line of the log as LogCatReader keeps it: its level flag, date (MM-DD), time
 * (HH:MM:SS.mmm) and message (the tag and the text).
 */
public class LogEntry {
    public int logType;
    public String date;
    public String time;
    public String message;

    public int getLogType() {
        return this.logType;
    }

    public void setLogType(int logType) {
        this.logType = logType;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
