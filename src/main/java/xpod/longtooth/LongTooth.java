/*
 * Static public entry point. start creates the single LongToothPeer engine, and call and broadcast
 * forward to it; both throw LongToothException until start has succeeded. A second start throws
 * because the engine is already set. Service and broadcast-listener registration go straight to
 * LongToothRuntime and do not check the engine.
 */
package xpod.longtooth;

import android.content.Context;

import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

/**
 * LongTooth broker
 */
public final class LongTooth {

	private static ReentrantLock lock = new ReentrantLock();
	
	private static LongToothPeer engine;

	/**
	 * The context is stored before the engine check, so even a rejected second start replaces it.
	 */
	public static synchronized void start(Context context, int appId, int networkId, String licenseKey, LongToothEventHandler handler) throws Exception {
		LicenseManager.setContext(context);
		lock.lock();
		try {
			if (engine != null) {
				throw new LongToothException("LongTooth is starting");
			}
			engine = new LongToothPeer(appId, networkId, licenseKey, handler);
		} finally {
			lock.unlock();
		}
	}
	
	public static void call(String targetLongTooth, String serviceName, byte[] arguments, InputStream data,
            Object state, ServiceResponseHandler handler) throws LongToothException {
    	if (engine == null) {
    		throw new LongToothException("LongTooth isn't start.");
    	}
    	engine.sendRequest(targetLongTooth, serviceName, arguments, data, state, handler);
    }
    
    public static void addService(String serviceName, Service serviceHandler) {
    	LongToothRuntime.putService(serviceName, serviceHandler);
    }
    
    public static Service getService(String serviceName) {
    	return LongToothRuntime.findService(serviceName);
    }
    
    /**
     * only when the engine is started, it could return developer id.
     * if the engine is null, it will return -1
     * @return -1 if not start, or developer id
     */
    public static int getDeveloperId() {
    	return engine == null ? -1 : engine.getAppId();
    }
    
    /**
     * Returns the engine's network id, or -1 before start.
     */
    public static int getApplicationId() {
    	return engine == null ? -1 : engine.getNetworkId();
    }
    
	public static String getLongToothId() {
		// The registration is set by LongToothRuntime.startRuntime; before that, getRegistration
		// returns null.
		return LongToothRuntime.getRegistration().toString();
	}
	
	public static void broadcast(String topic, byte[] data) throws LongToothException {
		if (engine == null) {
    		throw new LongToothException("LongTooth isn't start.");
    	}
		engine.dispatch(topic, data);
	}
	
	public static void addBroadcastListener(String topic, LongToothBroadcastListener listener) {
		LongToothRuntime.putBroadcastListener(topic, listener);
	}
}
