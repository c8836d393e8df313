/*
 * Binds a broadcast-enabled DatagramSocket and runs two endless threads on it. One takes queued
 * packets and sends each one to its own address; the other receives datagrams and passes each one
 * to onReceive. Any error is caught, and the loop sleeps 1 ms and continues.
 */
package xpod.longtooth;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.concurrent.LinkedBlockingQueue;

abstract class UdpSocketBase {

	private DatagramSocket socket;

	private LinkedBlockingQueue<Packet> sendQueue = new LinkedBlockingQueue<Packet>();

	abstract void onReceive(byte[] data, int length, SocketAddress address);

	private SendThread sendThread = new SendThread();

	private ReceiveThread receiveThread = new ReceiveThread();

	final void open(InetSocketAddress address) throws SocketException {
		// Closing the old socket makes a pending receive fail; the threads sleep and retry on
		// whichever socket the field holds by then.
		if (socket != null)
			socket.close();

		socket = new DatagramSocket(address);
		socket.setBroadcast(true);

		// A Thread can be started only once, so only the first open starts them. They read the
		// socket field on each turn, so they go on with the socket a later open binds.
		if (receiveThread.getState() == Thread.State.NEW) {
			receiveThread.start();
			sendThread.start();
		}

	}

	final class SendThread extends Thread {

		private UdpSocketBase owner = UdpSocketBase.this;

		@Override
		public final void run() {

			while (true) {
				try {
					Packet packet = owner.sendQueue.take();
					DatagramPacket datagram = new DatagramPacket(packet.getData(), packet.getOffset(),
							packet.getLength(), packet.getAddress());
					owner.socket.send(datagram);
				} catch (Exception e) {
					// A failed send drops that packet; it is not queued again.
					try {
						Thread.sleep(1);
					} catch (InterruptedException e1) {
					}
				}
			}
		}

	}

	final class ReceiveThread extends Thread {

		private UdpSocketBase owner = UdpSocketBase.this;

		@Override
		public final void run() {
			// receive cuts any datagram longer than 1400 bytes down to 1400.
			byte[] packet = new byte[1400];

			DatagramPacket datagram = new DatagramPacket(packet, packet.length);

			while (true) {
				try {
					owner.socket.receive(datagram);
					System.out.println("UDPSocket recv:" + datagram.getSocketAddress() + "," + datagram.getLength());
					owner.onReceive(datagram.getData(), datagram.getLength(),
							datagram.getSocketAddress());
					// A fresh array keeps the one passed to onReceive from being overwritten by
					// the next datagram, and resets the length that receive shrank to this
					// datagram's size.
					datagram.setData(new byte[1400]);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Thread.sleep(1);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}

			}
		}

	}

	final void send(Packet packet) {
		try {
			sendQueue.put(packet);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
