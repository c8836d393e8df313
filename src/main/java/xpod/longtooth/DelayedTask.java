package xpod.longtooth;

/**
 * A task queued to run once its delay, in milliseconds, has passed.
 */
final class DelayedTask {
	final Runnable task;
	final long dueTime;

	DelayedTask(Runnable task, int delay) {
		this.task = task;
		// Absolute wall-clock time, so a change to the system clock moves when the task falls due.
		this.dueTime = System.currentTimeMillis() + delay;
	}
}
