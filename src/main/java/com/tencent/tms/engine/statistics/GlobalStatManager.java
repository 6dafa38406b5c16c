/*
 * Takes a snapshot of device memory and of the memory used by three of the app's own processes,
 * and reports it as one encoded string. saveDevStatus calls loadMemInfo, which reads total and
 * available memory and asks searchProcessMem for per-process PSS. MemInfo.getDataString turns the
 * numbers into key:value pairs, and the string is handed to UserStatAction under the
 * DEVICE_MEMORY_STATUS key. The static sMonitorProcesses map decides which processes are measured
 * and which numeric key each one gets.
 */
package com.tencent.tms.engine.statistics;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.tms.remote.StatKeyCode;
import com.tencent.tms.remote.utils.RemoteUtil;
import com.tencent.tms.utils.PublicDeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import qrom.component.log.QRomLog;

public class GlobalStatManager {
    private static final String TAG = "GlobalStatManager";
    public static final String PROCESS_LAUNCHER = RemoteUtil.getAppPackageName();
    public static final String PROCESS_BROWSER = RemoteUtil.getAppPackageName() + ":browser";
    public static final String PROCESS_NOTIFY = RemoteUtil.getAppPackageName() + ":notify";
    /**
     * Numeric keys used in getDataString: 0 and 1 are the device totals, and 2 to 4 identify the
     * monitored processes.
     */
    public static final int TOTAL_MEM_KEY = 0;
    public static final int AVAIL_MEM_KEY = 1;
    public static final int LAUNCHER_KEY = 2;
    public static final int BROWSER_KEY = 3;
    public static final int NOTIFY_KEY = 4;
    public static final String STATUS_LOG_NAME = "status";
    public static final String PAIR_SEPARATOR = ":";
    public static final String DATA_SEPARATOR = "/";
    private static final int VERSION_1 = 1;
    final static int CURRENT_VERSION = VERSION_1;
    /**
     * Maps process name to key and is filled once in the static block below; only names found here
     * are measured or encoded.
     */
    private static Map<String, Integer> sMonitorProcesses = new HashMap<String, Integer>();
    private static GlobalStatManager sInstance = null;

    static {
        sMonitorProcesses.put(PROCESS_LAUNCHER, LAUNCHER_KEY);
        sMonitorProcesses.put(PROCESS_BROWSER, BROWSER_KEY);
        sMonitorProcesses.put(PROCESS_NOTIFY, NOTIFY_KEY);
    }

    public static GlobalStatManager getInstance() {
        if (sInstance == null) {
            sInstance = new GlobalStatManager();
        }
        return sInstance;
    }

    /**
     * Returns <filesDir>/stat/device_status after making sure the directory exists, or an empty
     * string when the context or its files directory is missing.
     */
    public static String getDevStatusSavePath(Context context) {
        if (context != null && context.getFilesDir() != null
                && context.getFilesDir().getAbsolutePath() != null) {
            String savePath = context.getFilesDir().getAbsolutePath() + File.separator
                    + "stat/device_status";
            createDirIfNeeded(savePath);
            return savePath;
        }
        return "";
    }

    public static class MemInfo {
        public int totalMem = 0;
        public int availMem = 0;
        public Map<String, Integer> processMemMap = new HashMap<String, Integer>();

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("totalMem = ").append(this.totalMem).append(" KB");
            sb.append("\navailMem = ").append(this.availMem).append(" KB");
            Iterator<Map.Entry<String, Integer>> it = this.processMemMap.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, Integer> entry = it.next();
                String name = entry.getKey();
                Integer totalMem = entry.getValue();
                sb.append("\nname = ").append(name).append("  totalMem = ").append(totalMem)
                        .append(" KB").append("\n");
            }

            return sb.toString();
        }

        /**
         * Produces key:value pairs, each ending in '/', followed by '_'. Example: totalMem
         * 2048000, availMem 512000 and launcher 80000 give "0:2048000/1:512000/2:80000/_". Process
         * pairs follow HashMap iteration order, not key order.
         */
        public String getDataString() {
            StringBuffer sb = new StringBuffer();
            sb.append(TOTAL_MEM_KEY).append(PAIR_SEPARATOR).append(totalMem).append(DATA_SEPARATOR)
                    .append(AVAIL_MEM_KEY).append(PAIR_SEPARATOR).append(availMem)
                    .append(DATA_SEPARATOR);
            Iterator<Map.Entry<String, Integer>> it = this.processMemMap.entrySet().iterator();

            while (it.hasNext()) {
                Map.Entry<String, Integer> entry = it.next();
                String name = entry.getKey();
                Integer processMem = entry.getValue();
                Integer key = sMonitorProcesses.get(name);
                // Names without a key are dropped from the string, though toString still shows
                // them.
                if (key != null) {
                    sb.append(key).append(PAIR_SEPARATOR).append(processMem)
                            .append(DATA_SEPARATOR);
                }
            }
            sb.append("_");
            return sb.toString();
        }
    }

    public static void createDirIfNeeded(String path) {
        File filepath = new File(path);
        if (!filepath.exists()) {
            filepath.mkdirs();
        }
    }

    private MemInfo loadMemInfo(Context context) {
        MemInfo memInfo = new MemInfo();

        // 总内存
        memInfo.totalMem = PublicDeviceUtils.getDeviceTotalMemory();
        // 可用内存
        memInfo.availMem = (int) PublicDeviceUtils.getDeviceAvailableMemory(context);

        // 进程内存
        memInfo.processMemMap = searchProcessMem(context);
        QRomLog.d(TAG, memInfo.toString());
        return memInfo;
    }

    /**
     * Returns process name mapped to total PSS in KB for the running monitored processes. The map
     * is empty when the service is missing, when no processes are listed, or when any call throws.
     */
    private Map<String, Integer> searchProcessMem(Context context) {
        Map<String, Integer> processMap = new HashMap<String, Integer>();
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return processMap;
            }
            List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
            if (processList != null) {
                SparseArray<String> pidAndNameMap = new SparseArray<String>();
                ArrayList<Integer> pidList = new ArrayList<Integer>();
                Iterator<ActivityManager.RunningAppProcessInfo> it = processList.iterator();
                while (it.hasNext()) {
                    ActivityManager.RunningAppProcessInfo process = it.next();
                    String processName = process.processName;
                    // Only processes named in sMonitorProcesses are kept, and each pid is
                    // remembered with its name so the results can be mapped back.
                    if (!TextUtils.isEmpty(processName) && sMonitorProcesses.containsKey(processName)) {
                        pidList.add(process.pid);
                        pidAndNameMap.put(process.pid, processName);
                    }
                }

                int[] pids = new int[pidList.size()];
                for (int i = 0; i < pidList.size(); i++) {
                    pids[i] = pidList.get(i);
                }
                // The returned array lines up by index with pids, which is why pids[i] is used to
                // find the name for infos[i].
                Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pids);
                if (infos != null) {
                    Debug.MemoryInfo info;
                    for (int i = 0; i < infos.length; i++) {
                        info = infos[i];
                        int totalMem = info.getTotalPss();
                        String name = pidAndNameMap.get(pids[i]);
                        if (!TextUtils.isEmpty(name)) {
                            // If two entries share a name, only the later one remains.
                            processMap.put(name, totalMem);
                        }
                    }
                }

            }
        } catch (Exception e) {
            QRomLog.e(TAG, "get procress exception," + e.getMessage());
        }

        return processMap;
    }

    public boolean saveDevStatus(Context context) {
        MemInfo memInfo = loadMemInfo(context);
        // Returns true regardless of what the report call does. An empty process map still yields
        // the two device pairs and '_'.
        UserStatAction.triggerUserFlowListByWifi(StatKeyCode.DEVICE_MEMORY_STATUS, memInfo.getDataString());
        return true;
    }

}
