package xpod.longtooth;

import java.io.InputStream;

/**
 * Response to a call, handed to the call's ServiceResponseHandler.
 */
public interface ServiceResponse {
	InputStream getInputStream();

	String getRemoteLongToothId();

	Object getAttachment();

	String getLocalLongToothId();

	String getServiceName();

	Session getSession();
}
