/*
 * Stand-in for the gateway device that the app reaches over LongTooth (the device cannot be had
 * here): a peer with its own LongTooth id, docked on the LongToothServer switch. It takes the
 * app's "ehcc" requests (inline arguments or a pulled stream), acknowledges them, and answers each
 * EHCC frame (40-byte big-endian head + payload) by calling the app's own "ehcc" service, as the
 * device does: register 0x1000 (success only for the user and password in its data file),
 * keep-alive 0x100F, keep-alive consult 0x1010, crypt consult 0x10B1 (crypt off), and the AG300
 * commands through Ag300Answers. Any other service name gets "service not found" (record 127/4).
 */
package stubs.longtooth;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

final class GatewayPeer {
	private static final int ACK_REGISTER = 0x5000;

	private final LongToothServer server;
	private final JsonObject account;
	private final String id;
	private final byte[] address;
	private final long header = Wire.header(0xFF, 0xFF);
	private final SecureRandom random = new SecureRandom();
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "longtooth-standin-gateway");
		t.setDaemon(true);
		return t;
	});
	/** Our calls over 1024 bytes, by token, until the app has pulled all of them. */
	private final Map<Integer, Outgoing> outgoing = new ConcurrentHashMap<Integer, Outgoing>();
	/** The app's calls that come as a pulled stream, by token. */
	private final Map<Integer, Inbound> inbound = new ConcurrentHashMap<Integer, Inbound>();
	private final Map<String, Caller> callers = new ConcurrentHashMap<String, Caller>();
	final Ag300Answers ag300;

	GatewayPeer(LongToothServer server, File dataFile) throws Exception {
		this.server = server;
		JsonObject data;
		try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			data = new JsonParser().parse(r).getAsJsonObject();
		}
		account = data.getAsJsonObject("gateway");
		id = account.get("longtooth_id").getAsString();
		address = Wire.nodeAddress(id);
		ag300 = new Ag300Answers(data, timer);
	}

	String getId() {
		return id;
	}

	long getHeader() {
		return header;
	}

	void close() {
		timer.shutdownNow();
	}

	/** One app peer that calls us: where to answer it, and the head of its last frame. */
	final class Caller {
		final String id;
		final byte[] address;
		volatile LongToothServer.Link link;
		volatile long header;
		volatile byte[] head;
		volatile boolean registered;

		Caller(String id, byte[] address) {
			this.id = id;
			this.address = address;
		}

		/** Sends an EHCC frame with this code and body to the app's "ehcc" service. */
		void answer(int code, byte[] body) {
			byte[] f = new byte[40 + body.length];
			if (head != null)
				System.arraycopy(head, 0, f, 0, 11);
			f[34] = (byte) (code >> 8);
			f[35] = (byte) code;
			f[36] = (byte) (body.length >> 24);
			f[37] = (byte) (body.length >> 16);
			f[38] = (byte) (body.length >> 8);
			f[39] = (byte) body.length;
			System.arraycopy(body, 0, f, 40, body.length);
			call(this, f);
		}
	}

	private static final class Outgoing {
		final Caller to;
		final byte[] data;
		int offset = 1024;

		Outgoing(Caller to, byte[] data) {
			this.to = to;
			this.data = data;
		}
	}

	private static final class Inbound {
		final Caller from;
		final ByteArrayOutputStream data = new ByteArrayOutputStream();
		int window;
		int blocks;

		Inbound(Caller from) {
			this.from = from;
		}
	}

	void onPacket(byte[] f, LongToothServer.Link link) {
		int type = f[18];
		int action = f[19];
		int token = Wire.readInt(f, 14);
		if (type == 4 && action == 1) {
			onRequest(f, link);
		} else if (type == 5 && action == -1) {
			Outgoing o = outgoing.get(token);
			if (o != null) {
				int n = Math.min(1379, o.data.length - o.offset);
				byte[] r = Wire.frame(21 + n, 5, 1);
				Wire.putInt(token, r, 14);
				System.arraycopy(o.data, o.offset, r, 21, n);
				o.offset += n;
				route(o.to, r);
			}
		} else if (type == 5 && action == 2) {
			outgoing.remove(token);
		} else if (type == 6 || (type == 8 && action == -2)) {
			Inbound in = inbound.get(token);
			if (in != null)
				onBlock(token, in, f, type == 6 ? f.length - 24 : 0, type == 6 && f.length == 24);
		} else if (type == 8 && action == 2) {
			Inbound in = inbound.get(token);
			if (in != null)
				timer.schedule(() -> query(token, in), 20, TimeUnit.MILLISECONDS);
		}
	}

	private void onRequest(byte[] f, LongToothServer.Link link) {
		int token = Wire.readInt(f, 14);
		String callerId = Wire.nodeId(f, 33);
		int replyToken = Wire.readInt(f, 45);
		int window = f[53] & 0xFF;
		int n = f[54] & 0xFF;
		String name = new String(f, 55, n, StandardCharsets.UTF_8);
		int total = Wire.readInt(f, 55 + n);
		Caller c = callers.get(callerId);
		if (c == null) {
			byte[] a = new byte[12];
			System.arraycopy(f, 33, a, 0, 12);
			c = new Caller(callerId, a);
			callers.put(callerId, c);
		}
		c.link = link;
		c.header = Wire.readHeader(f, 8);
		if (!"ehcc".equals(name)) {
			byte[] nb = name.getBytes(StandardCharsets.UTF_8);
			byte[] r = Wire.frame(21 + nb.length, 127, 4);
			Wire.putInt(replyToken, r, 14);
			System.arraycopy(nb, 0, r, 21, nb.length);
			route(c, r);
			return;
		}
		byte[] ack = Wire.frame(21, 4, -1);
		Wire.putInt(token, ack, 14);
		route(c, ack);
		if (window == 32) {
			Inbound in = new Inbound(c);
			inbound.put(token, in);
			query(token, in);
		} else if (total == f.length - 59 - n) {
			byte[] frame = new byte[total];
			System.arraycopy(f, 59 + n, frame, 0, total);
			onFrame(c, frame);
		}
	}

	/** Asks the app for the blocks of the current window of a pulled stream. */
	private void query(int token, Inbound in) {
		byte[] q = new byte[23 + 32];
		q[0] = (byte) (q.length - 2);
		q[18] = 7;
		Wire.putInt(token, q, 14);
		Wire.putInt(in.window, q, 19);
		for (int i = 0; i < 32; ++i)
			q[23 + i] = 1;
		route(in.from, q);
	}

	private void onBlock(int token, Inbound in, byte[] f, int size, boolean end) {
		in.data.write(f, 24, size);
		if (end) {
			inbound.remove(token);
			byte[] join = Wire.frame(21, 8, 1);
			Wire.putInt(token, join, 14);
			route(in.from, join);
			onFrame(in.from, in.data.toByteArray());
		} else if (++in.blocks == 32) {
			in.blocks = 0;
			in.window++;
			query(token, in);
		}
	}

	/** Sends a frame to the caller over the switch, with its route header and ours. */
	private void route(Caller c, byte[] r) {
		Wire.putHeader(c.header, r, 2);
		Wire.putHeader(header, r, 8);
		c.link.send(r);
	}

	/** Calls the app's "ehcc" service with one EHCC frame (first 1024 bytes inline, the rest pulled). */
	private void call(Caller c, byte[] frame) {
		byte[] name = "ehcc".getBytes(StandardCharsets.UTF_8);
		int token;
		do {
			token = random.nextInt();
		} while (token == 0 || outgoing.containsKey(token));
		int inline = Math.min(1024, frame.length);
		byte[] r = Wire.frame(59 + name.length + inline, 4, 1);
		Wire.putInt(token, r, 14);
		System.arraycopy(c.address, 0, r, 21, 12);
		System.arraycopy(address, 0, r, 33, 12);
		Wire.putInt(-token, r, 45);
		r[54] = (byte) name.length;
		System.arraycopy(name, 0, r, 55, name.length);
		Wire.putInt(frame.length, r, 55 + name.length);
		System.arraycopy(frame, 0, r, 59 + name.length, inline);
		if (frame.length > 1024)
			outgoing.put(token, new Outgoing(c, frame));
		route(c, r);
	}

	private void onFrame(Caller c, byte[] frame) {
		if (frame.length < 40)
			return;
		int code = (frame[34] & 0xFF) << 8 | (frame[35] & 0xFF);
		int len = (frame[36] & 0xFF) << 24 | (frame[37] & 0xFF) << 16 | (frame[38] & 0xFF) << 8 | (frame[39] & 0xFF);
		if (len < 0 || 40 + len != frame.length)
			return;
		byte[] head = new byte[40];
		System.arraycopy(frame, 0, head, 0, 40);
		c.head = head;
		byte[] p = new byte[len];
		System.arraycopy(frame, 40, p, 0, len);
		if (code == 0x1000) {
			c.registered = false;
			byte[] body = register(p);
			c.answer(ACK_REGISTER, body);
			if (body[0] == 1) {
				c.registered = true;
				ag300.onRegistered(c);
			}
		} else if (code == 0x100F) {
			c.answer(0x500F, new byte[0]);
		} else if (code == 0x1010) {
			c.answer(0x5010, p.length >= 2 ? new byte[] { p[0], p[1] } : new byte[] { 0, 64 });
		} else if (code == 0x10B1) {
			c.answer(0x50B1, new byte[7]);
		} else if (c.registered) {
			ag300.onCommand(c, code, p);
		}
	}

	/** 01 00 00 for the data file's user and password; 02 02 for an unknown user, 02 01 for a wrong password. */
	private byte[] register(byte[] p) {
		try {
			int i = 0;
			int n = p[i++] & 0xFF;
			String user = new String(p, i, n, StandardCharsets.UTF_8);
			i += n;
			n = p[i++] & 0xFF;
			String password = new String(p, i, n, StandardCharsets.UTF_8);
			if (!user.equals(account.get("user").getAsString()))
				return new byte[] { 2, 2 };
			if (!password.equals(account.get("password").getAsString()))
				return new byte[] { 2, 1 };
			return new byte[] { 1, 0, 0 };
		} catch (RuntimeException e) {
			return new byte[] { 2, 1 };
		}
	}
}
