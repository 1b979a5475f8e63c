/*
 * Finds the current process name and caches it in a static field. From Android P onward it asks
 * Application.getProcessName. Earlier versions read the first line of /proc/<pid>/cmdline. The pid
 * is cached separately, and when reading fails the result is null and nothing is cached, so a
 * later call tries again.
 */
package unnamed;

import android.app.Application;
import android.os.Build;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public abstract class ProcessUtils {

    public static int cachedPid;
    public static String processName;

    public static String getProcessName() {
      if (processName == null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
          processName = Application.getProcessName();
          return processName;
        }
        int pid = cachedPid;
        if (pid == 0) {
          cachedPid = pid = android.os.Process.myPid();
        }
        if (pid <= 0) {
          // Failed to get PID.
          return null;
        }

        BufferedReader cmdlineReader = null;
        try {
          String path = "/proc/" + pid + "/cmdline";
          // Allows disk reads only while the reader is opened. The finally block puts the old
          // policy back even if opening throws.
          StrictMode.ThreadPolicy savedThreadPolicy = StrictMode.allowThreadDiskReads();

          try {
            cmdlineReader = new BufferedReader(new FileReader(path));
          } finally {
            StrictMode.setThreadPolicy(savedThreadPolicy);
          }

          String appName = cmdlineReader.readLine();
          NullChecks.checkNotNull(appName);
          // String.trim removes characters up to U+0020 from both ends, which includes the NUL
          // bytes that cmdline puts after the name.
          processName = appName.trim();
          return processName;
        } catch (IOException ex) {
          return null;
        } finally {
          IoUtils.closeQuietly(cmdlineReader);
        }

      }
      return processName;
    }
}
