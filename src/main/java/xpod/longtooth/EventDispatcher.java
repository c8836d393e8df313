/*
 * Runs handler callbacks in queue order on a single thread. An entry with id -1 stops the loop and
 * clears whatever is still queued. An exception from the handler is printed, and the loop
 * continues.
 */
package xpod.longtooth;

import java.util.concurrent.LinkedBlockingQueue;

final class EventDispatcher implements Runnable {

	private LongToothEventHandler handler;
	
	private boolean running;

	LinkedBlockingQueue<EventEntry> eventQueue;

	EventDispatcher(LongToothEventHandler handler) {
		this.handler = handler;
		eventQueue = new LinkedBlockingQueue<EventEntry>();
	}

	@Override
	public final void run() {
		running = true;
		while (running) {
			try {
				EventEntry entry = eventQueue.take();

				if (entry.eventId == -1) {
					running = false;
					break;
				}

				handler.onEvent(entry.eventId, entry.data, entry.arguments);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		eventQueue.clear();
	}

	final class EventEntry {
		int eventId;
		Object data;
		Arguments arguments;

		EventEntry(int id, Object data, Arguments args) {
			this.eventId = id;
			this.data = data;
			this.arguments = args;
		}
	}
}
