/*
 * Keeps one DeviceTask per device MAC and runs them on a shared executor that is built once, on
 * first use. startTasks disconnects any task already held for a MAC, creates a new one through
 * TaskFactory and schedules it with a staggered delay. stopTasks only disconnects, so stopped
 * tasks stay in the map and still count for hasTasks and allDisconnected. setAllStopRequested
 * pauses or resumes every held task through its stop flag.
 */
package com.dortano.multicriteriasdk.connect;

import android.content.Context;

import com.dortano.multicriteriasdk.entity.SNDevice;
import com.dortano.multicriteriasdk.task.ExecutorBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 任务管理
 */
public class TaskManager {
    private final static String TAG = "c";
    private ExecutorBuilder executor = null;
    /**
     * Passed to every task created in startTasks; tasks built before setContext is called receive
     * null.
     */
    private Context context;
    private HashMap<String, DeviceTask> tasks = new HashMap<>();

    private static class InstanceHolder {
        private static TaskManager instance;
    }

    public static TaskManager getInstance() {
        // The instance is created lazily on the first call, with no locking around the check.
        if (InstanceHolder.instance == null) {
            InstanceHolder.instance = new TaskManager();
        }

        return InstanceHolder.instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void initExecutor() {
        // Only the first call builds the executor; later calls keep the same one.
        if (executor != null) return;
        executor = ExecutorBuilder.Builder
                .create(7)
                .setPriority(10)
                .build();
    }

    /**
     * 启动设备的任务处理
     */
    public void startTasks(List<SNDevice> allDevices) {
        if (allDevices == null || allDevices.size() == 0) return;
        initExecutor();
        for (int idx = 0; idx < allDevices.size(); idx++) {
            SNDevice device = allDevices.get(idx);
            DeviceTask previous = tasks.get(device.getMac());
            if (previous != null) {
                previous.disconnect();
            }
            DeviceTask task = TaskFactory.createTask(context, device);
            // The delay grows as 1 + idx * 2 seconds, so devices start at 1, 3, 5 and so on,
            // spacing out their first connect attempts.
            executor.setName("task:" + device.getDesc())
                    .setDelay((1 + idx * 2), TimeUnit.SECONDS)
                    .execute(task);
            // Keyed by MAC; a repeated MAC replaces the map entry after the earlier task has been
            // disconnected.
            tasks.put(device.getMac(), task);
        }
    }

    /**
     * 停止任务
     */
    public void stopTasks(List<SNDevice> devices) {
        // A MAC with no task is skipped; a null list throws, unlike startTasks, which returns
        // early.
        for (SNDevice device : devices) {
            DeviceTask task = tasks.get(device.getMac());
            if (task != null) {
                task.disconnect();
//                TODO: 是否需要移除已经停掉的任务？
            }
        }
    }

    public void setAllStopRequested(boolean stopRequested) {
        if (tasks == null) return;
        for (String mac : tasks.keySet()) {
            // Each task checks the flag in its own loop, so the change takes effect on that task's
            // next pass.
            tasks.get(mac).setStopRequested(stopRequested);
        }
    }

    /**
     * Whether any task has been started (stopped tasks stay in the map).
     */
    public boolean hasTasks() {
        return !tasks.isEmpty();
    }

    public boolean allDisconnected() {
        // An empty map returns true, and disconnected tasks left in the map count as disconnected.
        for (DeviceTask task : tasks.values()) {
            if (task.isConnected()) {
                return false;
            }
        }

        return true;
    }
}
