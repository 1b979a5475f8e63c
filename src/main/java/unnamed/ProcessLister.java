package unnamed;

import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The running processes from API 22 on, where ActivityManager reports only the app's own: read
 * from /proc, each process under the name its command line gives (kernel threads, which have
 * none, are left out). This process is named as the system names the app's process.
 */
public final class ProcessLister {

    private ProcessLister() {
    }

    public static List<RunningAppProcessInfo> getRunningProcesses(Context context) {
        List<RunningAppProcessInfo> processes = new ArrayList<>();
        String self = null;
        try {
            self = new File("/proc/self").getCanonicalFile().getName();
        } catch (IOException e) {
            Logger.error("HelpU", String.format("[Main] getRunningProcesses <error : %s>", e.toString()));
        }
        File[] entries = new File("/proc").listFiles();
        if (entries == null) {
            return processes;
        }
        for (File entry : entries) {
            String name = entry.getName();
            if (!name.matches("\\d+")) {
                continue;
            }
            String processName = name.equals(self) ? getOwnProcessName(context) : readCommandLine(entry);
            if (processName == null || processName.isEmpty()) {
                continue;
            }
            processes.add(new RunningAppProcessInfo(processName, Integer.parseInt(name), null));
        }
        return processes;
    }

    /** The app's process name: the application's, which is its package unless the manifest names one. */
    public static String getOwnProcessName(Context context) {
        String processName = context.getApplicationInfo().processName;
        return processName != null ? processName : context.getPackageName();
    }

    /** The first word of /proc/<pid>/cmdline (its words end with NUL); null when it can't be read. */
    public static String readCommandLine(File process) {
        try (FileInputStream in = new FileInputStream(new File(process, "cmdline"))) {
            byte[] buffer = new byte[512];
            int length = in.read(buffer);
            if (length <= 0) {
                return null;
            }
            int end = 0;
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }
}
