package xpod.longtooth;

/**
 * A task queued to run once its delay (the "priority", in milliseconds) has passed.
 */
final class PrioritizedTask {
	final Runnable task;
	final long dueTime;

	PrioritizedTask(Runnable task, int priority) {
		this.task = task;
		this.dueTime = System.currentTimeMillis() + priority;
	}
}
