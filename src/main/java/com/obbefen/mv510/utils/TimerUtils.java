/*
 * Runs delayed and repeating TimerTasks on one shared java.util.Timer, which is created lazily and
 * discarded by cancel, so a later call starts a fresh one. Each scheduling call first purges
 * cancelled tasks, then checks its arguments and quietly does nothing on a null task or a negative
 * time. ProTimerTask either runs a Runnable or sends a command through a DataManager that it holds
 * weakly. It cancels itself once either of those is collected, and it can skip repeats that come
 * sooner than its timeout.
 */
package com.obbefen.mv510.utils;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.ralrarel.sdk.core.protocol.AbstractCommand;
import com.obbefen.mv510.data.DataManager;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class TimerUtils {

    private static Timer timer;

    /**
     * All schedule calls share this one Timer thread, so a slow task delays the others.
     */
    private static Timer getTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        return timer;
    }

    /**
     * 固定周期重复执行定时任务
     *
     * @param task           定时任务
     * @param delayMillis    延迟时长
     * @param intervalMillis 执行间隔
     */
    public static void scheduleAtFixedRate(TimerTask task, long delayMillis, long intervalMillis) {
        // Purging first removes cancelled tasks from the queue even when the arguments below are
        // rejected.
        purge();
        if (task == null || delayMillis < 0 || intervalMillis < 0) {
            return;
        }
        // Fixed-rate runs are timed from the first start, so runs that fall behind are caught up
        // in a burst. schedule below times each run from the previous actual one instead.
        getTimer().scheduleAtFixedRate(task, delayMillis, intervalMillis);
    }

    /**
     * 重复执行定时任务
     *
     * @param task           定时任务
     * @param delayMillis    延迟时长
     * @param intervalMillis 执行间隔
     */
    public static void schedule(TimerTask task, long delayMillis, long intervalMillis) {
        purge();
        if (task == null || delayMillis < 0 || intervalMillis < 0) {
            return;
        }
        getTimer().schedule(task, delayMillis, intervalMillis);
    }

    public static void schedule(TimerTask task, long delayMillis) {
        purge();
        if (task == null || delayMillis < 0) {
            return;
        }
        // One-shot variant: the task runs once after the delay.
        getTimer().schedule(task, delayMillis);
    }

    /**
     * 清除计时器缓存
     */
    public static void purge() {
        getTimer().purge();
    }

    public static void cancel() {
        // A cancelled Timer cannot be used again, so the field is reset and the next schedule
        // call makes a new one.
        getTimer().cancel();
        timer = null;
    }

    /**
     * Cancelling one task stops its future runs but keeps the shared timer alive for the other
     * tasks.
     */
    public static void cancel(TimerTask task) {
        if (task != null) {
            task.cancel();
            purge();
        }
    }

    /**
     * Clearing the last run time lets the next run go ahead at once, whatever its timeout.
     */
    public static void resetTimerTask(ProTimerTask task) {
        if (task != null) {
            task.resetLastRuntime();
        }
    }

    /**
     * 一个包装的Timer任务框架，以弱引用持有命令与数据管理对象
     */
    public static class ProTimerTask extends TimerTask {

        /**
         * Held weakly so that a scheduled task does not keep the manager or the command from being
         * collected.
         */
        private WeakReference<DataManager> managerWeakReference;
        private WeakReference<AbstractCommand> commandWeakReference;
        private Runnable executeRunnable;
        /**
         * volatile because resetLastRuntime may be called from a thread other than the timer
         * thread; -1 means the task has not run yet.
         */
        private volatile long lastRunTimeMillis = -1;
        /**
         * A value of zero or less turns throttling off.
         */
        private long timeoutMillis = -1;

        public ProTimerTask(@NonNull DataManager dataManager, @NonNull AbstractCommand command) {
            this.commandWeakReference = new WeakReference<>(command);
            this.managerWeakReference = new WeakReference<>(dataManager);
        }

        public ProTimerTask(@NonNull DataManager dataManager, @NonNull AbstractCommand command, long timeoutMillis){
            this(dataManager, command);
            this.timeoutMillis = timeoutMillis;
        }

        public ProTimerTask(@NonNull Runnable executeRunnable){
            this.executeRunnable = executeRunnable;
        }

        public ProTimerTask(@NonNull Runnable executeRunnable, long timeoutMillis){
            this.executeRunnable = executeRunnable;
            this.timeoutMillis = timeoutMillis;
        }

        @Override
        public void run() {
            // Read into a local because cancel may null the field from another thread during this
            // run.
            Runnable executeRunnable = this.executeRunnable;
            if(executeRunnable != null){
                if(canRun()){
                    executeRunnable.run();
                }
                return;
            }

            WeakReference<AbstractCommand> commandWeakReference = this.commandWeakReference;
            WeakReference<DataManager> managerWeakReference = this.managerWeakReference;
            // Null references mean cancel has already run; cancelling again and purging drops the
            // task from the queue.
            if (managerWeakReference == null || commandWeakReference == null) {
                cancel();
                TimerUtils.purge();
                return;
            }
            DataManager manager = managerWeakReference.get();
            AbstractCommand command = commandWeakReference.get();
            // Once the manager or the command has been collected, the task cancels itself instead
            // of sending.
            if (manager == null || command == null) {
                cancel();
                TimerUtils.purge();
                return;
            }

            if(canRun()){
                manager.sendCommand(command);
            }
        }

        /**
         * Example with timeoutMillis 5000: the first call stores the uptime, say 1000, and runs. A
         * call at 4000 sees 3000 elapsed and skips. A call at 6000 sees 5000 elapsed, stores 6000
         * and runs. uptimeMillis stops in deep sleep, so sleep time does not count.
         */
        private boolean canRun(){
            if(timeoutMillis <= 0){
                return true;
            }else if(lastRunTimeMillis <= 0){
                this.lastRunTimeMillis = SystemClock.uptimeMillis();
                return true;
            }

            long curMillis = SystemClock.uptimeMillis();
            if(curMillis - lastRunTimeMillis >= timeoutMillis){
                this.lastRunTimeMillis = curMillis;
                return true;
            }

            return false;
        }

        void resetLastRuntime() {
            lastRunTimeMillis = -1;
        }

        @Override
        public boolean cancel() {
            // Clears the weak references and the runnable so a cancelled task holds nothing, then
            // lets TimerTask mark it cancelled. The result is TimerTask's own: true only if this
            // call stopped a scheduled run.
            WeakReference<AbstractCommand> commandWeakReference = this.commandWeakReference;
            WeakReference<DataManager> managerWeakReference = this.managerWeakReference;

            if (managerWeakReference != null) {
                managerWeakReference.clear();
                this.managerWeakReference = null;
            }

            if (commandWeakReference != null) {
                commandWeakReference.clear();
                this.commandWeakReference = null;
            }
            executeRunnable = null;

            return super.cancel();
        }

    }

}
