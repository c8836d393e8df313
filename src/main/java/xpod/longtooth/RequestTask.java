package xpod.longtooth;

import java.net.SocketAddress;

/**
 * Runs once an incoming request's arguments are complete: acknowledges it, then hands it to its
 * service.
 */
final class RequestTask implements Runnable {
	private ServiceRequestImpl request;
	private SocketAddress from;

	RequestTask(ServiceRequestImpl request, SocketAddress from) {
		this.request = request;
		this.from = from;
	}

	@Override
	public final void run() {
		// A failure in either step is printed and ends only this task.
		try {
			request.sendTo(from);
			// Runs only after sendTo returns normally; if sendTo throws, the request is never
			// delivered.
			request.deliver();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
