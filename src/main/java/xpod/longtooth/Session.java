package xpod.longtooth;

/**
 * Attributes kept per remote peer.
 */
public interface Session {
	void setAttribute(String key, Object value);

	Object getAttribute(String key);

	Object removeAttribute(String key);

	void clear();
}
