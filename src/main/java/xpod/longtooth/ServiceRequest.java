/*
 * Declares what a Service is handed for an incoming request: argument bytes, an input stream,
 * names of both ends, a session and response.
 */
package xpod.longtooth;

import java.io.InputStream;

/**
 * Request received by a Service, answered with response(...).
 */
public interface ServiceRequest {
	InputStream getInputStream();

	byte[] getArguments();

	void response(byte[] message, InputStream data, Object attachment);

	boolean isAsyncResponse();

	void setAsyncResponse(boolean asyncResponse);

	String getServiceName();

	String getLocalLongTooth();

	String getRemoteLongTooth();

	Session getSession();
}
