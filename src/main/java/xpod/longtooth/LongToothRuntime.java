/*
 * Holds process-wide static state: the registration address, the service, broadcast-listener and
 * session maps, the event dispatcher, and a peer inspector that tracks channels and streams.
 * startRuntime must run first, because it creates the executor, sets the registration and creates
 * the dispatcher that enqueueEvent uses. Lookups of nodes, requests and destinations are delegated
 * to the inspector. The logging methods compare the longtooth.log.level system property with fixed
 * levels and print lines with a timestamp.
 */
package xpod.longtooth;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

final class LongToothRuntime {
	private static EventDispatcher eventDispatcher;
	private static NodeAddress registration;
	
	private static boolean debugEnabled;
	private static int appId;
	
	private static ConcurrentHashMap<String, Service> services = new ConcurrentHashMap<String, Service>();
	private static ConcurrentHashMap<String, LongToothBroadcastListener> broadcastListeners = new ConcurrentHashMap<String, LongToothBroadcastListener>();
	private static ConcurrentHashMap<Integer, ServiceResponseImpl> sessions = new ConcurrentHashMap<Integer, ServiceResponseImpl>();

	private static LTPeerInspector peerInspector;

	private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd HH:mm:ss.SSS");
	/**
	 * Filled with 8 random bytes once, by the static initializer.
	 */
	private static byte[] keyBytes = new byte[8];
	/**
	 * Starts with session 0 and sequence 0, which isValid reports as invalid, until setHeader
	 * replaces it.
	 */
	private static PacketHeader header = new PacketHeader(0, 0);

	static {
		CryptoBytes.putLong(CryptoBytes.nextRandomLong(), keyBytes);
		peerInspector = new LTPeerInspector();
	}

	/**
	 * The executor is created before either submit, since submitTask needs it. The dispatcher's
	 * loop blocks on its queue, so it holds one pool thread of the cpuCount threads until it
	 * receives id -1.
	 */
	static void startRuntime(int cpuCount, int developerId, int networkId, LongToothEventHandler handler) {
		DataBlock.initExecutor(cpuCount);
		// The registration starts with code 0; switchRegistration later reassigns the field to the
		// result of withCode.
		registration = new NodeAddress(developerId, networkId, 0);
		eventDispatcher = new EventDispatcher(handler);
		DataBlock.submitTask(eventDispatcher);
		DataBlock.submitTask(peerInspector);
	}
	
	/**
	 * Events are added to the dispatcher's queue and handled in order on its thread;
	 * eventDispatcher is null until startRuntime runs.
	 */
	static void enqueueEvent(int eventId, Object target, Arguments args) {
		EventDispatcher dispatcher = eventDispatcher;
		dispatcher.eventQueue.add(dispatcher.new EventEntry(eventId, target, args));
	}	
	
	static NodeAddress findRegistration(String code) {
		return registration.parse(code);
	}
	
	static void switchRegistration(int networkId) {
		registration = registration.withCode(networkId);
	}
	
	static NodeAddress getRegistration() {
		return registration;
	}

	static void setHeader(PacketHeader packetHeader) {
		header = packetHeader;
	}

	static PacketHeader getHeader() {
		return header;
	}

	static PeerChannel findNode(NodeAddress ltaddr) {
		return peerInspector.get(ltaddr.hashCode());
	}

	static PeerChannel createNode(NodeAddress ltaddr, Endpoint localEp, Endpoint remoteEp) {
		return peerInspector.create(ltaddr, localEp, remoteEp);
	}

	static PeerChannel findNodeById(int fingerprint) {
		return peerInspector.get(fingerprint);
	}
	
	static byte[] getKeyBytes() {
		return keyBytes;
	}
	
	static void setAppState(int appId, boolean debugEnabled) {
		LongToothRuntime.appId = appId;
		LongToothRuntime.debugEnabled = debugEnabled;
	}

	static int getAppId() {
		return appId;
	}

	static boolean isDebugEnabled() {
		return debugEnabled;
	}

	/**
	 * Registers the handler of a service under its name.
	 */
	static void putService(String service, Service serviceHandler) {
		services.put(service, serviceHandler);
	}

	static Service findService(String service) {
		return services.get(service);
	}
	
	static void putBroadcastListener(String topic, LongToothBroadcastListener listener) {
		broadcastListeners.put(topic, listener);
	}
	
	static LongToothBroadcastListener findBroadcastListener(String topic) {
		return broadcastListeners.get(topic);
	}

	static void registerRequest(DataSource request) {
		peerInspector.addDataSource(request);
	}

	static DataSource findRequest(int streamId) {
		return peerInspector.findDataSource(streamId);
	}

	static void registerDestination(DataDestination destination) {
		peerInspector.addDataDestination(destination);
	}

	static DataDestination findDestination(int streamId) {
		return peerInspector.findDataDestination(streamId);
	}

	static DataDestination findDestinationByIndex(int index) {
		return peerInspector.getDataDestinationByIndex(index);
	}

	static void registerSession(ServiceResponseImpl session) {
		// Sessions are keyed by stream id, so a second session with the same id replaces the
		// first, and removeSession returns null for an unknown key.
		sessions.put(session.getStreamId(), session);
	}

	static ServiceResponseImpl removeSession(int key) {
		return sessions.remove(key);
	}

	// synchronized: the shared timestamp formatter is not thread-safe
	private static synchronized String formatLog(String logLevel, String module, String func, String format,
			Object... args) {
		return new StringBuffer().append(timestampFormat.format(new Date()))
				.append(" [" + logLevel + "] ").append(module).append(".").append(func)
				.append(" - ").append(String.format(format, args)).toString();
	}

	static void refreshLan() {
		peerInspector.refindInLan();
	}

	private static int debugLevel = 3; // : Debug Mode
	private static int infoLevel = 2; // : Info Mode
	private static int warnLevel = 1; // : Warn Mode
	private static int errorLevel = 0; // : Print nothing but Error

	static void logInfo(String module, String func, String format, Object... args) {
		// Example: with the property unset the level is 1, so warnings and errors print while info
		// (2) and debug (3) do not. A value that is not numeric makes Integer.valueOf throw.
		if (Integer.valueOf(System.getProperty("longtooth.log.level", "1")) >= infoLevel)
			System.out.println(formatLog("INFO", module, func, format, args));
	}

	static void logDebug(String module, String func, String format, Object... args) {
		if (Integer.valueOf(System.getProperty("longtooth.log.level", "1")) >= debugLevel)
			System.out.println(formatLog("DEBUG", module, func, format, args));
	}

	static void logError(String module, String func, String format, Object... args) {
		if (Integer.valueOf(System.getProperty("longtooth.log.level", "1")) >= errorLevel)
			System.err.println(formatLog("ERROR", module, func, format, args));
	}

	static void logWarn(String module, String func, String format, Object... args) {
		if (Integer.valueOf(System.getProperty("longtooth.log.level", "1")) >= warnLevel)
			System.err.println(formatLog("WARN", module, func, format, args));
	}
}
