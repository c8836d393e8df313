/*
 * Stand-in for the LongTooth register server and switch that the xpod.longtooth engine connects
 * to (the real service cannot be had here), with one gateway peer (GatewayPeer) docked on it.
 * One TCP port serves both roles; a connection's first record tells them apart (1/x register,
 * 2/x switch). The register part announces a transport RSA key of its own, reads the session key
 * from the authorize record and grants access without a licence; the switch part docks peers,
 * answers clock and node-info records and relays record 4-10 and 127 traffic between docked peers
 * by the route header at bytes 2-7.
 *
 * Start: java stubs.longtooth.LongToothServer PORT [DATA_FILE] (on 127.0.0.1), or
 * LongToothServer.start(port, file) in-process (port 0 picks a free port).
 */
package stubs.longtooth;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

public final class LongToothServer implements Closeable {
	private final ServerSocket server;
	private final KeyPair transportKey;
	private final int remoteKey;
	private final int mask;
	private final AtomicInteger counter = new AtomicInteger();
	/** Session keys from authorize records, with the remote id given to each. */
	private final Map<String, Integer> sessions = new ConcurrentHashMap<String, Integer>();
	private final List<byte[]> sessionKeys = new CopyOnWriteArrayList<byte[]>();
	/** Docked peers by route header, and by LongTooth id. */
	private final Map<Long, Link> byHeader = new ConcurrentHashMap<Long, Link>();
	private final Map<String, Link> byId = new ConcurrentHashMap<String, Link>();
	final GatewayPeer gateway;
	private volatile boolean closed;

	private LongToothServer(int port, File dataFile) throws Exception {
		SecureRandom random = new SecureRandom();
		remoteKey = random.nextInt();
		mask = random.nextInt();
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		transportKey = generator.generateKeyPair();
		gateway = new GatewayPeer(this, dataFile);
		server = new ServerSocket();
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		Thread accept = new Thread("longtooth-standin-accept") {
			@Override
			public void run() {
				acceptLoop();
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	public static LongToothServer start(int port, File dataFile) throws Exception {
		return new LongToothServer(port, dataFile);
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("usage: LongToothServer PORT [DATA_FILE]");
			System.exit(2);
		}
		File data = new File(args.length > 1 ? args[1] : "stubs/longtooth-server/gateway.json");
		LongToothServer s = start(Integer.parseInt(args[0]), data);
		System.out.println("LongTooth stand-in on 127.0.0.1:" + s.getPort() + ", gateway " + s.gateway.getId()
				+ ", data " + data);
		Thread.currentThread().join();
	}

	@Override
	public void close() throws IOException {
		closed = true;
		server.close();
		for (Link l : byHeader.values())
			l.close();
		gateway.close();
	}

	private void acceptLoop() {
		while (!closed) {
			try {
				final Socket socket = server.accept();
				final Link link = new Link(socket);
				Thread t = new Thread("longtooth-standin-link") {
					@Override
					public void run() {
						link.readLoop();
					}
				};
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				if (!closed)
					e.printStackTrace();
			}
		}
	}

	/** Sends a frame to the docked peer with that route header; false if none is docked. */
	boolean sendTo(long header, byte[] frame) {
		Link l = byHeader.get(header);
		if (l == null)
			return false;
		l.send(frame);
		return true;
	}

	/** One TCP connection: a register link or a switch link. */
	final class Link {
		private final Socket socket;
		private final OutputStream out;
		long header;
		String id;

		Link(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		synchronized void send(byte[] frame) {
			try {
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		void readLoop() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				while (true) {
					int lo = in.read();
					int hi = in.read();
					if (lo < 0 || hi < 0)
						break;
					int len = lo | hi << 8;
					byte[] frame = new byte[len + 2];
					frame[0] = (byte) lo;
					frame[1] = (byte) hi;
					in.readFully(frame, 2, len);
					if (frame.length >= 21)
						onFrame(frame);
				}
			} catch (Exception e) {
				if (!closed && !(e instanceof IOException))
					e.printStackTrace();
			} finally {
				if (id != null && byId.get(id) == this) {
					byId.remove(id);
					byHeader.remove(header);
				}
				close();
			}
		}

		private void onFrame(byte[] f) throws Exception {
			int type = f[18];
			int action = f[19];
			if (type == 1 && action == 1) {
				byte[] pub = transportKey.getPublic().getEncoded();
				byte[] r = Wire.frame(29 + pub.length, 1, -1);
				Wire.putInt(remoteKey, r, 21);
				Wire.putInt(mask, r, 25);
				System.arraycopy(pub, 0, r, 29, pub.length);
				send(r);
			} else if (type == 1 && action == 2) {
				onAuthorize(f);
			} else if (type == 2 && action == 1) {
				onDock(f);
			} else if (type == 2 && action == 2) {
				onNodeInfo(f);
			} else if (type == 2 && action == 3) {
				send(Wire.frame(21, 2, -3));
			} else if (id != null) {
				long to = Wire.readHeader(f, 2);
				if (to == gateway.getHeader())
					gateway.onPacket(f, this);
				else
					sendTo(to, f);
			}
		}

		/** Authorize: opens the inner list with our private key, keeps the session key, grants access. */
		private void onAuthorize(byte[] f) throws Exception {
			List<Wire.Member> outer = Wire.parseArgs(f, 21);
			if (outer == null || outer.isEmpty())
				return;
			byte[] inner = Wire.rsaOpen((byte[]) outer.get(0).value, transportKey.getPrivate());
			List<Wire.Member> m = Wire.parseArgs(inner, 0);
			if (m == null || m.size() < 6 || !Integer.valueOf(remoteKey).equals(m.get(0).value)
					|| !Integer.valueOf(mask).equals(m.get(1).value))
				return;
			byte[] sessionKey = (byte[]) m.get(5).value;
			int remoteId = 0x100 + counter.incrementAndGet();
			sessions.put(hex(sessionKey), remoteId);
			sessionKeys.add(sessionKey);
			byte[] ip = server.getInetAddress().getAddress();
			byte[] body = Wire.des(Cipher.ENCRYPT_MODE, Wire.args(1, remoteId, Wire.readInt(ip, 0), getPort()), sessionKey);
			byte[] r = Wire.frame(21 + body.length, 1, -2);
			System.arraycopy(body, 0, r, 21, body.length);
			send(r);
		}

		/** Dock: finds the session key that opens the request, gives the peer its code and header. */
		private void onDock(byte[] f) throws Exception {
			List<Wire.Member> outer = Wire.parseArgs(f, 21);
			if (outer == null || outer.size() < 3)
				return;
			byte[] sealed = (byte[]) outer.get(2).value;
			for (byte[] key : sessionKeys) {
				List<Wire.Member> m = Wire.parseArgs(Wire.des(Cipher.DECRYPT_MODE, sealed, key), 0);
				if (m == null || m.size() != 4)
					continue;
				int n = counter.incrementAndGet();
				int code = (Integer) m.get(3).value;
				if (code == 0)
					code = 1 << 20 | n;
				int sequence = n & 0xFFFFF;
				header = Wire.header(sessions.get(hex(key)), sequence);
				id = m.get(1).value + "." + m.get(2).value + "." + ((code >> 20) & 0xfff) + "." + ((code >> 10) & 0x3ff)
						+ "." + (code & 0x3ff);
				byHeader.put(header, this);
				byId.put(id, this);
				byte[] body = Wire.args(Wire.des(Cipher.ENCRYPT_MODE, Wire.args(1, sequence, code), key));
				byte[] r = Wire.frame(21 + body.length, 2, -1);
				System.arraycopy(body, 0, r, 21, body.length);
				send(r);
				return;
			}
		}

		/** Node info: the route header of the peer asked for, or "unreachable" if none is docked. */
		private void onNodeInfo(byte[] f) {
			String target = Wire.nodeId(f, 21);
			Link peer = byId.get(target);
			long h = target.equals(gateway.getId()) ? gateway.getHeader() : peer != null ? peer.header : 0;
			byte[] r;
			if (h != 0) {
				r = Wire.frame(33, 2, -2);
				Wire.putHeader(h, r, 8);
			} else {
				r = Wire.frame(33, 127, 2);
			}
			System.arraycopy(f, 21, r, 21, 12);
			send(r);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}
}
