/*
 * Collects running processes and CPU, memory and disk usage, and reports them as JSON strings.
 * refreshProcesses drives one sampling pass: it records system CPU ticks, rebuilds the processes
 * list, reading each entry's memory and starting CPU ticks from /proc/<pid>/stat, waits 100 ms,
 * records system ticks again, then sets each entry's CPU share from the two readings. The static
 * helpers search the same running-process list, from ProcessLister on API 22 and above and from
 * ActivityManager below it. buildProcessJson and buildMemoryInfo turn the collected state into
 * JSON text.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessInfoCollector {

	/**
	 * Per-process sample; as an inner class it needs an enclosing collector, as refreshProcesses
	 * provides.
	 */
	public class ProcessEntry {
		public ProcessEntry(int pid) {
			this.pid = pid;
			exited = false;
		}

		public int pid;
		public String label;
		public String memory;
		public String processName;
		public String icon;

		/**
		 * Set when the second stat read fails, which keeps the entry out of buildProcessJson.
		 */
		public boolean exited;

		/**
		 * Last resident size in pages, compared by loadMemory so memory is reformatted only on
		 * change.
		 */
		public long rssPages;
		/**
		 * utime plus stime ticks; prevCpuTime keeps the value loadMemory saw, the baseline
		 * updateProcessCpu subtracts.
		 */
		public long cpuTime, prevCpuTime;
		public int cpuPercent;
	}

	/**
	 * Cleared and refilled on each refreshProcesses call, so no entry carries values across
	 * refreshes.
	 */
	public ArrayList<ProcessEntry> processes;
	/**
	 * Aggregate tick counters kept between updateCpuTotals calls; a delta is updated only when the
	 * previous total is nonzero.
	 */
	public long lastTotalTime, lastBusyTime, totalTimeDelta, busyTimeDelta;
	public int cpuUsage;
	/**
	 * Turned on by refreshProcesses when the connection type is 1 and never turned off here.
	 */
	public boolean withIcons;
	public ProcessInfoCollector() {
		processes = new ArrayList<>();
		withIcons = false;
	}

	/**
	 * From API 22 it asks ActivityManager to kill the named process, waits one second and reports
	 * whether the pid has left the list; an interrupt returns false. Below API 22 it acts only for
	 * background, service or empty importance and then returns true without checking; any other
	 * importance returns false.
	 */
	public static boolean killProcess(Context context, int pid) {
		boolean isKilled = false;
		if (Build.VERSION.SDK_INT >= 22) {
			String pName = getProcessName(context, pid);
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			am.killBackgroundProcesses(pName);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return false;
			}
			return !isProcessRunning(context, pid);
		}
		else {
			int proc = getProcessImportance(context, pid);
			if (proc == RunningAppProcessInfo.IMPORTANCE_BACKGROUND || proc == RunningAppProcessInfo.IMPORTANCE_SERVICE || proc == RunningAppProcessInfo.IMPORTANCE_EMPTY) {
				String pName = getProcessName(context, pid);
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				am.killBackgroundProcesses(pName);				
				return true;
			}
		}
		return isKilled;
	}

	/**
	 * Returns an empty string when the pid is not listed, and killProcess passes that on
	 * unchanged.
	 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procList;
		if (Build.VERSION.SDK_INT >= 22)
			procList = ProcessLister.getRunningProcesses(context);
		else
			procList = am.getRunningAppProcesses();

		for (RunningAppProcessInfo r : procList) {
			if (r.pid == pid) {
				return r.processName;
			}
		}
		return "";
	}

	/**
	 * Returns 100 when the pid is not listed.
	 */
	public static int getProcessImportance(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procList;
		if (Build.VERSION.SDK_INT >= 22)
			procList = ProcessLister.getRunningProcesses(context);
		else
			procList = am.getRunningAppProcesses();

		for (RunningAppProcessInfo r : procList) {
			if (r.pid == pid) {
				return r.importance;
			}
		}
		return 100;
	}

	public static boolean isProcessRunning(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> procList;
		if (Build.VERSION.SDK_INT >= 22)
			procList = ProcessLister.getRunningProcesses(context);
		else
			procList = am.getRunningAppProcesses();

		for (RunningAppProcessInfo r : procList) {
			if (r.pid == pid) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Any read or parse failure is printed and leaves the entry's remaining fields as they were.
	 */
	public static void loadMemory(Context context, ProcessEntry entry) {
		FileInputStream f = null;

		try {
			f = new FileInputStream("/proc/" + entry.pid + "/stat");
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buf = new byte[512];

			for (;;) {
				int bytes = f.read(buf);

				if (bytes == -1)
					break;

				bout.write(buf, 0, bytes);
			}

			bout.close();

			String statText = bout.toString();

			if (statText != null) {
				statText = statText.trim();
				// Counting from the last ')' keeps a name with spaces or parentheses from shifting
				// fields; index 0 is then the state field.
				int rparen = statText.lastIndexOf(')');
				if (rparen != -1) {

					String fields = statText.substring(rparen + 1).trim();
					StringTokenizer st = new StringTokenizer(fields);
					int pos = 0;
					String utime = null, stime = null, rss = null;
					while (st.hasMoreTokens()) {
						String cur = st.nextToken();
						if (pos == 11) // utime
							utime = cur;
						else if (pos == 12) // stime
							stime = cur;
						else if (pos == 21) // resident set size
							rss = cur;
						// Stops at rss, index 21, since no later field is read.
						if (rss != null)
							break;
						pos++;
					}

					if (utime != null) {
						entry.cpuTime = Long.parseLong(utime);
					}
					if (stime != null) {
						entry.cpuTime += Long.parseLong(stime);
					}
					// Makes this reading the baseline, so updateProcessCpu measures only the ticks
					// after it.
					entry.prevCpuTime = entry.cpuTime;

					// rss is counted in pages, taken as 4 KB each
					long newRssPages = Long.parseLong(rss);
					// For example, 2500 pages gives 2500 * 4 * 1024 = 10,240,000 bytes for the
					// formatter.
					if (newRssPages != entry.rssPages || entry.memory == null) {
						entry.rssPages = newRssPages;
						entry.memory = Formatter.formatFileSize(context, newRssPages * 4 * 1024);						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {							
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns {busy, idle} ticks from the aggregate first line of /proc/stat, or null when that
	 * line is missing or parsing fails.
	 */
	public final long[] readCpuTimes() {
		BufferedReader br = null;
		try {
			// read one line from /proc/stat that contains overall cpu info
			br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 256);

			String line = br.readLine();
			if (line == null || !line.startsWith("cpu "))
				return null;

			// Drops the "cpu" label; "cpu 100 20 30 800 10 5 5" gives times[0] = 170 and times[1]
			// = 800.
			line = line.substring(3).trim();
			StringTokenizer st = new StringTokenizer(line);
			int pos = 0;
			long[] times = new long[2];
			// of the first 7 fields, "idle" (index 3) goes to times[1], all others are summed into times[0]
			while (st.hasMoreTokens() && pos < 7) {
				String cur = st.nextToken();

				if (pos == 3)
					times[1] = Long.parseLong(cur);
				else
					times[0] += Long.parseLong(cur);

				pos++;
			}

			return times;
		} catch (Exception e) {
			Logger.error(ProcessInfoCollector.class.getName(), e.getLocalizedMessage() + e.toString());
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
				Logger.error(ProcessInfoCollector.class.getName(), e.getLocalizedMessage() + e.toString());
			}
		}
		return null;
	}

	public int averageCpuUsage() {
		// above API 27 the usage is estimated from each core's current/max frequency ratio
		if (Build.VERSION.SDK_INT > 27) {
			int total = 0;
			for(int i=0; i < getCpuCount(); i++) {
				// Cores at ratios 0.5 and 0.8 give (50 + 80) / 2 = 65; getCpuCount runs a shell
				// command on each loop test and again for the division.
				total += (int) (getCpuFrequencyRatio(i) * 100);
			}
			return total / getCpuCount();
		}
		else
			return cpuUsage;
		
	}
	
	/**
	 * Adds one to the last number of the range, so "0-7" gives 8 and a lone "0" gives 1 since
	 * indexOf returns -1; "0-3,5" or a failed command falls back to availableProcessors, and no
	 * output leaves 0.
	 */
	public final int getCpuCount() {
		int count = 0;
		try {
			Process cmd = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/present");
			cmd.waitFor();
			BufferedReader r = new BufferedReader(new InputStreamReader(cmd.getInputStream()));
			String coreCount = r.readLine();

			if (coreCount != null) {
				count = Integer.parseInt(coreCount.substring(coreCount.indexOf("-") + 1)) + 1;
			}

			cmd.destroy();
			r.close();
		} catch (IOException | InterruptedException | NumberFormatException e) {
			count = Runtime.getRuntime().availableProcessors();
			e.printStackTrace();
		}
		
		return count;
	}

	/**
	 * Both values are cut from kHz to whole MHz before dividing, so 1,200,000 over 2,400,000 gives
	 * 1200 / 2400 = 0.5; an unread maximum yields 0.5.
	 */
	public final float getCpuFrequencyRatio(int cpuIdx) {
		int maxRate, curRate;
		curRate = 0;
		maxRate = 0;

		try {
			Process cmd = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/cpu" + cpuIdx + "/cpufreq/scaling_cur_freq");
			BufferedReader curReader = new BufferedReader(new InputStreamReader(cmd.getInputStream()));
			Process maxCmd = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/cpu" + cpuIdx + "/cpufreq/cpuinfo_max_freq");
			BufferedReader maxReader = new BufferedReader(new InputStreamReader(maxCmd.getInputStream()));
			String freqLine = curReader.readLine();
			if (freqLine != null)
				curRate = Integer.parseInt(freqLine) / 1000;

			freqLine = maxReader.readLine();
			if (freqLine != null)
				maxRate = Integer.parseInt(freqLine) / 1000;

			cmd.destroy();
			curReader.close();

			maxCmd.destroy();
			maxReader.close();

		} catch (IOException re) {
			re.getMessage();
		}
		return maxRate == 0 ? (float) 0.5 : ((float) curRate) / ((float) maxRate);
	}


	/**
	 * The first call after construction only stores counters, so refreshProcesses calls it twice
	 * around its wait. On API 28 and above nothing updates, totalTimeDelta stays 0 and
	 * updateProcessCpu reports 0 for every process.
	 */
	public final void updateCpuTotals() {
		// only measured from /proc/stat up to API 27
		if (Build.VERSION.SDK_INT <= 27) {
			long[] times = readCpuTimes();
			// A failed read stores 0 as the previous total, so the next call leaves both deltas
			// unchanged.
			long curTotal = times == null ? 0 : times[0] + times[1];
			if (lastTotalTime != 0)
				totalTimeDelta = curTotal - lastTotalTime;

			lastTotalTime = curTotal;

			// curBusy is times[0], the summed non-idle ticks, so cpuUsage is the busy share.
			// For example, 50 of 200 ticks gives 25.
			long curBusy = times == null ? 0 : times[0];

			if (lastBusyTime != 0)
				busyTimeDelta = curBusy - lastBusyTime;

			lastBusyTime = curBusy;

			cpuUsage = (int) (totalTimeDelta == 0 ? 0 : 100 * busyTimeDelta / totalTimeDelta);

			if (cpuUsage < 0) {
				cpuUsage = 0;
			} else if (cpuUsage > 100) {
				cpuUsage = 100;
			}
		}
	}

	/**
	 * Returns false only when an exception occurs, such as the stat file no longer existing.
	 */
	public final boolean updateProcessCpu(ProcessEntry p) {
		boolean found = false;
		FileInputStream f = null;
		try {
			f = new FileInputStream("/proc/" + p.pid + "/stat");
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			byte[] buf = new byte[512];

			for (;;) {
				int bytes = f.read(buf);

				if (bytes == -1) {
					break;
				}

				bout.write(buf, 0, bytes);
			}

			bout.close();

			String statText = bout.toString();

			if (statText != null) {
				found = true;
				statText = statText.trim();
				int rparen = statText.lastIndexOf(')');
				if (rparen != -1) {

					String fields = statText.substring(rparen + 1).trim();
					StringTokenizer st = new StringTokenizer(fields);
					int pos = 0;
					String utime = null, stime = null;
					while (st.hasMoreTokens()) {
						String cur = st.nextToken();

						if (pos == 11) // utime
							utime = cur;
						else if (pos == 12) // stime
							stime = cur;

						pos++;
					}

					if (utime != null) {
						p.cpuTime = Long.parseLong(utime);
					}
					if (stime != null) {
						p.cpuTime += Long.parseLong(stime);
					}

					// A zero baseline gives no delta instead of the lifetime count. The system
					// delta sums all cores, so 3 ticks against 40 gives 300 / 40 = 7 percent of
					// the whole machine.
					long cpuDelta = p.prevCpuTime == 0 ? 0 : p.cpuTime - p.prevCpuTime;

					p.cpuPercent = (int) (totalTimeDelta == 0 ? 0 : 100 * cpuDelta / totalTimeDelta);
					if (p.cpuPercent < 0)
						p.cpuPercent = 0;
					if (p.cpuPercent > 100)
						p.cpuPercent = 100;

					found = true;
				}
			}
		} catch (Exception e) {
			found = false;
			e.printStackTrace();
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return found;
	}

	/**
	 * Falls back to the process name when no installed package has that name.
	 */
	public final String getAppLabel(String processName, PackageManager pm) {
		String appName = processName;
		try {
			appName = pm.getApplicationLabel(pm.getApplicationInfo(processName, PackageManager.GET_META_DATA)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			;
		}
		return appName;
	}

	public void refreshProcesses(Context context) {
		if (DeviceInfo.getConnectionType(context) == 1)
			withIcons = true;

		// First system sample; the one after the sleep closes the window that process deltas are
		// divided by.
		updateCpuTotals();

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();

		List<RunningAppProcessInfo> procList;
		if (Build.VERSION.SDK_INT >= 22)
			procList = ProcessLister.getRunningProcesses(context);
		else
			procList = am.getRunningAppProcesses();

		ProcessEntry entry;

		processes.clear();

		for (RunningAppProcessInfo r : procList) {
			entry = new ProcessEntry(r.pid);
			// Also sets the CPU baseline, between the two updateCpuTotals calls, so process and
			// system deltas cover about the same window.
			loadMemory(context, entry);
			try {
				entry.label = getAppLabel(r.processName, pm);
			} catch (Exception e) {
				// Any label failure still keeps the entry, using the raw process name.
				entry.label = r.processName;
			}
			entry.processName = r.processName;

			entry.icon = null;
			processes.add(entry);
		}

		// wait 100 ms to get difference
		try {
			Thread.sleep(100);
		} catch (Exception e) {
			e.printStackTrace();
		}

		updateCpuTotals();

		for (ProcessEntry p : processes) {			
			// A failed reread marks the entry exited instead of removing it.
			if (updateProcessCpu(p) == false)
				p.exited = true;
		}
	}


	/**
	 * Returns null if building the JSON object throws JSONException.
	 */
	public String buildMemoryInfo(Context context) {
		String memsum = null;

		DeviceInfo di = new DeviceInfo();
		long[] disk = di.getStorageInfo(context, 0);
		long[] extdisk = di.getStorageInfo(context, 2);

		// Usage converts the difference of indexes 0 and 2, and the percent divides 100 times it
		// by the converted index 0, truncated.
		long memusage = ByteUtil.convertSize(disk[0] - disk[2]);
		int mempercent = (int) (100 * memusage / ByteUtil.convertSize(disk[0]));
		int cpupercent = averageCpuUsage();
		long diskusage = ByteUtil.convertSize(extdisk[0] - extdisk[1]);
		double t1 = 100 * diskusage;
		double t2 = ByteUtil.convertSize(extdisk[0]);

		// Divided as doubles, then truncated: usage 30 over total 120 gives 3000.0 / 120.0 = 25.
		int diskpercent = (int)(t1/t2);

		Logger.debug("HelpU", String.format("[Main] get Memory Info <diskUsage : %d><disk[0] : %d><disk[1] : %d><diskPercentage :%d>", diskusage, extdisk[0], extdisk[1], diskpercent));
		JSONObject mem = new JSONObject();
		try {

			mem.put("MemoryUsage", memusage);
			mem.put("MemoryPercentage", mempercent);
			mem.put("CPUPercentage", cpupercent);
			mem.put("DiskUsage", diskusage);
			mem.put("DiskPercentage", diskpercent);
			memsum = mem.toString();
		} catch (JSONException e) {
			Logger.debug("HelpU", String.format("[Main] get Memory Info <error : %s>", e.toString()));
		}
		return memsum;
	}

	/**
	 * An empty list returns an empty result with no array text at all.
	 */
	public ArrayList buildProcessJson() {
		ArrayList procs = new ArrayList();
		if (processes.size() <= 0)
			return procs; // empty
		JSONObject procsum = null;
		JSONArray procjson = new JSONArray();

		for (ProcessEntry pe : processes) {
			try {
				if (pe.exited == false) {
					procsum = new JSONObject();
					procsum.put("pid", pe.pid);
					procsum.put("mem", pe.memory);
					procsum.put("label", pe.label);
					procsum.put("cpu", pe.cpuPercent);
					procsum.put("name", pe.processName);
					if (withIcons)
						procsum.put("icon", pe.icon);

					procjson.put(procsum);		// process data joins only if it is not exited.
				}
			} catch (JSONException e) {
				Logger.debug("HelpU", "jdoe" + "[Main] get Process Json Data " + e.toString());
			}
			// Checked after each entry, so a chunk can pass 30,000,000 characters by one entry,
			// and the final add can be an empty "[]".
			if (procjson.toString().length() > 30000000) {
				procs.add(procjson.toString());
				procjson = new JSONArray();
			}
		}
		procs.add(procjson.toString());
		return procs;
	}
}
