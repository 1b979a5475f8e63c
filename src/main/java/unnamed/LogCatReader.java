/*
 * Runs logcat to fetch recent log lines, parses each line into a LogEntry, and keeps those whose
 * level is selected by a bitmask. The kept entries are serialized as JSON array strings.
 * buildLogJson drives the chain: it calls filterLogEntries, which calls readLogLines and fills the
 * shared logEntries list that buildLogJson then reads. Both readLogLines and filterLogEntries
 * replace logEntries, so the list only ever holds the latest filter's results.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogCatReader {
    /**
     * This list is filled by filterLogEntries and read by buildLogJson.
     */
    public ArrayList logEntries;

    /**
     * Each level has one bit, so callers OR the flags into the logType mask; 0x18 selects warnings
     * and errors.
     */
    public final int VERBOSE_FLAG = 0x01;
    public final int DEBUG_FLAG = 0x02;
    public final int INFO_FLAG = 0x04;
    public final int WARN_FLAG = 0x08;
    public final int ERROR_FLAG = 0x10;
    public final int FATAL_FLAG = 0x20;
    public final int OTHER_FLAG = 0x40;


    /**
     * Returns at most loggingBlock raw lines, or none when logcat cannot be started. A read error
     * returns the lines gathered so far. Calling this also resets logEntries to an empty list.
     */
    public ArrayList<String> readLogLines(int loggingBlock) {
        ElapsedTimer checkTime = new ElapsedTimer();
        checkTime.start();

        logEntries = new ArrayList();
        ArrayList<String> result = new ArrayList<>();

        // -v time gives each line a date, time and level prefix at fixed columns, and -t limits
        // output to the most recent loggingBlock lines.
        String[] COMMAND = new String[]{"logcat", "-v", "time", "-t", String.format("%d", loggingBlock)};
        Process process = null;

        try {
            process = Runtime.getRuntime().exec(COMMAND);
        } catch (IOException e) {
            Logger.d("HelpU", String.format("[Main] LogManager <error : %s>", e.toString()));
            return result;
        }

        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line = "";
            int lineCount = 0;

            while ((line = br.readLine()) != null) {
                // Reading stops after loggingBlock+1 lines, and since the first is skipped, at
                // most loggingBlock are kept.
                if (lineCount > loggingBlock) {
                    break;
                }

                // the first line of the output is skipped
                if (lineCount != 0) {
                    result.add(line);
                }

                lineCount++;
            }

            br.close();

        } catch (IOException e) {
            Logger.d("HelpU", String.format("[Main] LogManager <error : %s>", e.toString()));
            // On a read error the process is stopped and the lines read so far are returned.
            process.destroy();
        }

        checkTime.stop();
        Logger.d("HelpU", "[Main] getLogList - check time : " + checkTime.getElapsed());

        return result;

    }

    /**
     * Returns one or more JSON array strings whose objects hold LogType, Date, Time and Message.
     * With no matching entries, it returns one array holding a single Not Found object with the
     * requested logType and empty date and time.
     */
    public ArrayList buildLogJson(int logType, int logCount) {
        ArrayList arrResult = new ArrayList();

        filterLogEntries(logType, logCount);

        JSONObject sObj = null;
        JSONArray arrObj = new JSONArray();

        if (logEntries.size() > 0) {

            for (LogEntry entry : (ArrayList<LogEntry>) logEntries) {
                try {

                    sObj = new JSONObject();

                    sObj.put("LogType", entry.getLogType());
                    sObj.put("Date", entry.getDate());
                    sObj.put("Time", entry.getTime());
                    sObj.put("Message", entry.getMessage());

                    arrObj.put(sObj);

                } catch (JSONException e) {
                    Logger.d("HelpU", String.format("[Main] LogManager <error : %s>", e.toString()));
                }

                // split the output into chunks once the serialized array gets large
                if (arrObj.toString().length() >= 30000000) {
                    arrResult.add(arrObj.toString());
                    arrObj = new JSONArray();
                }
            }

            // The last, partly filled array is always appended.
            arrResult.add(arrObj.toString());

        } else {
            try {
                sObj = new JSONObject();

                sObj.put("LogType", logType);
                sObj.put("Date", "");
                sObj.put("Time", "");
                sObj.put("Message", "Not Found");

                arrObj.put(sObj);

                arrResult.add(arrObj.toString());

            } catch (JSONException e) {
                Logger.d("HelpU", String.format("[Main] LogManager <error : %s>", e.toString()));
            }
        }

        return arrResult;
    }

    public void filterLogEntries(int logType, int logCount) {
        ArrayList<String> logLines = readLogLines(logCount);
        logEntries = new ArrayList();

        for (int i = 0; i < logLines.size(); i++) {
            LogEntry aLineEntry = new LogEntry();
            // Lines are sliced at fixed columns of the time format: characters 0–4 are the date,
            // 6–17 the time, 19 the level letter, and 21 onward the message.
            String sDate = logLines.get(i).substring(0, 5);
            String sTime = logLines.get(i).substring(6, 18);
            String sTmpType = logLines.get(i).substring(19, 20);
            String sMessage = logLines.get(i).substring(21, logLines.get(i).length());
            int nLogType = 0;

            if (sTmpType.equals("V")) {
                nLogType = VERBOSE_FLAG;
            } else if (sTmpType.equals("D")) {
                nLogType = DEBUG_FLAG;
            } else if (sTmpType.equals("I")) {
                nLogType = INFO_FLAG;
            } else if (sTmpType.equals("W")) {
                nLogType = WARN_FLAG;
            } else if (sTmpType.equals("E")) {
                nLogType = ERROR_FLAG;
            } else if (sTmpType.equals("F")) {
                nLogType = FATAL_FLAG;
            } else {
                // Unknown level letters map to OTHER_FLAG, which no branch below accepts, so those
                // lines are never kept.
                nLogType = OTHER_FLAG;
            }

            // Each branch keeps the line only when its level bit is also set in logType.
            if ((nLogType == FATAL_FLAG) && ((logType & FATAL_FLAG) != 0)) {
                aLineEntry.setLogType(nLogType);
                aLineEntry.setDate(sDate);
                aLineEntry.setTime(sTime);
                aLineEntry.setMessage(sMessage);
                logEntries.add(aLineEntry);
            } else if ((nLogType == ERROR_FLAG) && ((logType & ERROR_FLAG) != 0)) {
                aLineEntry.setLogType(nLogType);
                aLineEntry.setDate(sDate);
                aLineEntry.setTime(sTime);
                aLineEntry.setMessage(sMessage);
                logEntries.add(aLineEntry);
            } else if ((nLogType == WARN_FLAG) && ((logType & WARN_FLAG) != 0)) {
                aLineEntry.setLogType(nLogType);
                aLineEntry.setDate(sDate);
                aLineEntry.setTime(sTime);
                aLineEntry.setMessage(sMessage);
                logEntries.add(aLineEntry);
            } else if ((nLogType == INFO_FLAG) && ((logType & INFO_FLAG) != 0)) {
                aLineEntry.setLogType(nLogType);
                aLineEntry.setDate(sDate);
                aLineEntry.setTime(sTime);
                aLineEntry.setMessage(sMessage);
                logEntries.add(aLineEntry);
            } else if ((nLogType == DEBUG_FLAG) && ((logType & DEBUG_FLAG) != 0)) {
                aLineEntry.setLogType(nLogType);
                aLineEntry.setDate(sDate);
                aLineEntry.setTime(sTime);
                aLineEntry.setMessage(sMessage);
                logEntries.add(aLineEntry);
            } else if ((nLogType == VERBOSE_FLAG) && ((logType & VERBOSE_FLAG) != 0)) {
                aLineEntry.setLogType(nLogType);
                aLineEntry.setDate(sDate);
                aLineEntry.setTime(sTime);
                aLineEntry.setMessage(sMessage);
                logEntries.add(aLineEntry);
            }
        }
    }
}
