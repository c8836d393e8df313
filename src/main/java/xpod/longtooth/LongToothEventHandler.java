package xpod.longtooth;

/**
 * Receives the engine's events (started, docked, keepalive, stopped, unreachable ...) on the
 * dispatcher thread.
 */
public abstract class LongToothEventHandler {
	/**
	 * Runs on the single dispatcher thread, so slow work here delays every later event.
	 */
	public abstract void onEvent(int eventId, Object target, Arguments args);
}
