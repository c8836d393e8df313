package xpod.longtooth;

import java.net.SocketAddress;

/**
 * Runs once a response's data is complete: acknowledges it, hands it to the call's handler, then
 * closes the request's source and the response stream.
 */
final class ResponseTask implements Runnable {
	private ServiceResponseImpl response;
	private SocketAddress from;

	ResponseTask(ServiceResponseImpl response, SocketAddress from) {
		this.response = response;
		this.from = from;
	}

	@Override
	public final void run() {
		try {
			response.sendTo(from);
			response.notifyHandler();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Outside the try, so deliver runs even when sendTo or the handler throws.
		response.deliver();
	}
}
