/*
 * Queues outgoing topic broadcasts and local listener deliveries, and drains both maps in passes
 * under one lock. An enqueue that finds no pass scheduled runs the first pass on the caller's
 * thread. Each later pass is queued through DataBlock.enqueueTask with a 1000 ms delay for as long
 * as either map still holds entries. A pass does nothing until the runtime registration is valid.
 * Each entry is handled on the first pass that sees it and dropped on the next one, so an enqueue
 * with a key that is still pending is ignored.
 */
package xpod.longtooth;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class BroadcastSender implements Runnable {
	/**
	 * True from the start of a pass until a pass finds both maps empty or throws; while it is
	 * true, enqueue calls only add entries and leave the work to the scheduled pass.
	 */
	private boolean running;
	private Endpoint localEndpoint;
	private Endpoint remoteEndpoint;
	
	private ReentrantLock lock;
	
	/**
	 * Keyed by topic, so a second broadcast on a topic that is still pending keeps the first
	 * payload and drops the new one.
	 */
	private ConcurrentHashMap<String, PendingMessage> pendingBroadcasts;
	/**
	 * Keyed by the caller's hash; a duplicate hash while the first entry is pending keeps the
	 * first address, payload and listener.
	 */
	private ConcurrentHashMap<Integer, PendingMessage> pendingListeners;
	
	BroadcastSender(Endpoint localEndpoint, Endpoint remoteEndpoint) {
		this.localEndpoint = localEndpoint;
		this.remoteEndpoint = remoteEndpoint;
		lock = new ReentrantLock();
		pendingBroadcasts = new ConcurrentHashMap<String, PendingMessage>();
		pendingListeners = new ConcurrentHashMap<Integer, PendingMessage>();
	}
	
	/**
	 * The lock is released before run() is called, and run() takes it again, so the first pass
	 * runs synchronously on the caller's thread.
	 */
	final void enqueueBroadcast(String topic, byte[] data) {		
		lock.lock();
		if (!pendingBroadcasts.containsKey(topic))
			pendingBroadcasts.put(topic, new PendingMessage(null, topic, data, null));
		if (!running) {
			lock.unlock();
			run();
		} else
			lock.unlock();
	}
	
	final void enqueueListenerBroadcast(int hash, NodeAddress address, String topic, byte[] data, LongToothBroadcastListener listener) {
		lock.lock();
		if (!pendingListeners.containsKey(hash))
			pendingListeners.put(hash, new PendingMessage(address, topic, data, listener));
		if (!running) {
			lock.unlock();
			run();
		} else
			lock.unlock();
	}
	
	@Override
	public final void run() {
		lock.lock();
		try {
			NodeAddress registration = LongToothRuntime.getRegistration();
			// Without a valid registration the pass returns without setting running, so queued
			// entries wait until a later enqueue calls run() again.
			if (registration != null && registration.isValid()) {
				running = true;
				Iterator<Map.Entry<String, PendingMessage>> iterator = pendingBroadcasts.entrySet().iterator();
				List<InetAddress> localAddresses = PeerChannel.getLocalAddresses();
				while (iterator.hasNext()) {
					Map.Entry<String, PendingMessage> entry = iterator.next();
					PendingMessage pending = entry.getValue();
					String topic = entry.getKey();
					// An entry that was sent on an earlier pass is removed here, so each broadcast
					// goes out in exactly one round of sends.
					if (pending.attempts > 0) {
						iterator.remove();
						continue;
					}
					++pending.attempts;
					for (InetAddress address : localAddresses) {
						// try the 100 ports starting at 30500 on every local address
						for (int port = 0; port < 100; ++port) {
							InetSocketAddress socketAddr = new InetSocketAddress(address, 30500 + port);
							// pending.hashCode() is the identity hash of this PendingMessage,
							// because the class does not override hashCode. For example, two local
							// addresses give 200 sends for one topic.
							PacketWriter.sendBroadcast(localEndpoint, remoteEndpoint, registration, pending.hashCode(), topic, pending.payload, socketAddr);
						}
					}
				}
			
				Iterator<Map.Entry<Integer, PendingMessage>> listenerIterator = pendingListeners.entrySet().iterator();
				while (listenerIterator.hasNext()) {
					Map.Entry<Integer, PendingMessage> entry = listenerIterator.next();
					PendingMessage pending = entry.getValue();
					if (pending.attempts > 0) {
						listenerIterator.remove();
						continue;
					}
					// Counted before the callback, so a callback that throws is not called again.
					++pending.attempts;
					if (pending.attempts == 1)
						pending.listener.onBroadcast(pending.registration.toString(), pending.topic, pending.payload);
				}
			
				if (pendingBroadcasts.size() > 0 || pendingListeners.size() > 0) {
					// The next pass is queued 1000 ms later while entries remain.
					DataBlock.enqueueTask(this, 1000);
				} else {
					running = false;
				}
			}
		} catch (RuntimeException e) {
			// A pass that throws queues no next pass, so the next enqueue runs one.
			running = false;
			throw e;
		} finally {
			lock.unlock();
		}
	}
	
	/**
	 * For topic broadcasts, registration and listener are null. attempts counts the passes that
	 * have processed the entry: 0 means it is not yet handled, and any larger value removes it on
	 * the next pass.
	 */
	final class PendingMessage {
		NodeAddress registration;
		String topic;
		byte[] payload;
		LongToothBroadcastListener listener;
		int attempts;
		
		public PendingMessage(NodeAddress address, String topic, byte[] payload, LongToothBroadcastListener listener) {
			this.registration = address;
			this.topic = topic;
			this.payload = payload;
			this.listener = listener;
			this.attempts = 0;
		}
	}
}
