package xpod.longtooth;

/**
 * Handler of a named service; the runtime hands it each complete incoming request.
 */
public interface Service {
	/**
	 * Receives only requests whose arguments are already complete.
	 */
	void onRequest(ServiceRequest request);
}
