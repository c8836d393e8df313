package xpod.longtooth;

/**
 * Receives the response of a LongTooth.call.
 */
public interface ServiceResponseHandler {
	void onResponse(ServiceResponse response);
}
