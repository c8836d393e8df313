package xpod.longtooth;

/**
 * The timer: hands each queued task to the pool once it is due, and puts back the others.
 */
final class WorkerLoop implements Runnable {

	@Override
	public final void run() {
		while (true) {
			long now = System.currentTimeMillis();
			// Only the tasks queued before this pass are looked at, so the ones put back are not
			// polled again in the same pass.
			int count = DataBlock.taskQueue.size();
			for (int i = 0; i < count; ++i) {
				DelayedTask t = DataBlock.taskQueue.poll();
				if (t == null)
					break;
				if (t.dueTime <= now)
					DataBlock.submitTask(t.task);
				else
					DataBlock.taskQueue.add(t);
			}
			try {
				// A due task starts about 2 ms late at most, plus the time of the pass; an
				// interrupt ends the loop.
				Thread.sleep(2);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
