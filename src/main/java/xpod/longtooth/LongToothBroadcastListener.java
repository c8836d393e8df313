package xpod.longtooth;

/**
 * Receives the broadcasts of one topic.
 */
public interface LongToothBroadcastListener {
	/**
	 * Called for each broadcast of the topic, with the sender's LongTooth id and the raw payload.
	 */
	void onBroadcast(String senderLongToothId, String topic, byte[] payload);
}
