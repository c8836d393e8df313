/*
 * Stand-in for the AG300 gateway's answers (the device cannot be had here): builds each answer
 * from the data file, the current state and the command's own selectors.
 */
package stubs.longtooth;

import com.google.gson.JsonObject;

final class Ag300Answers {
	private final JsonObject data;

	Ag300Answers(JsonObject data) {
		this.data = data;
	}

	/** Called after a successful register. */
	void onRegistered(GatewayPeer.Caller c) {
	}

	void onCommand(GatewayPeer.Caller c, int code, byte[] payload) {
	}
}
