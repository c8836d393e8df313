/*
 * Holds the outgoing side of a link to one remote node. enqueue wraps each call in a
 * PendingMessage, whose request source and response sink are registered with the runtime, and each
 * tick walks the queue and sends the first part of every request. tick also refreshes node info
 * when the current id is invalid or stale, and renegotiates a LAN address once a second. onLanAck
 * supplies that address, which routes requests directly instead of through the primary path.
 * setCurrentId updates the node id, and failPending abandons every queued call.
 */
package xpod.longtooth;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

final class PeerChannel {
   private SocketAddress remoteAddress;
   private long lastActive;
   private boolean flushPending;
   private long lastLanAck;
   private SessionImpl session;
   private PacketHeader currentId;
   private Endpoint primaryReceiver;
   private Endpoint localReceiver;
   private NodeAddress ltId;
   private ConcurrentLinkedQueue<PeerChannel.PendingMessage> pending;

   PeerChannel(NodeAddress ltId, Endpoint primaryReceiver, Endpoint localReceiver) {
      this.ltId = ltId;
      this.primaryReceiver = primaryReceiver;
      this.localReceiver = localReceiver;
      this.pending = new ConcurrentLinkedQueue<>();
      this.session = new SessionImpl();
      this.currentId = new PacketHeader(0, 0);
   }

   final SessionImpl getSession() {
      return this.session;
   }

   final NodeAddress getLtId() {
      return this.ltId;
   }

   final void setRemoteAddress(SocketAddress sa) {
      this.remoteAddress = sa;
   }

   final SocketAddress getRemoteAddress() {
      return this.remoteAddress;
   }

   final PacketHeader getCurrentId() {
      return this.currentId;
   }

   /**
    * A null id is replaced by a fresh zero header without touching lastActive, so the idle time
    * seen by tick keeps growing.
    */
   final void setCurrentId(PacketHeader id) {
      this.currentId = id;
      if (id != null) {
         this.lastActive = System.currentTimeMillis();
      } else {
         this.currentId = new PacketHeader(0, 0);
      }
   }

   final void failPending() {
      while (true) {
         PeerChannel.PendingMessage message = pending.poll();
         if(message == null) {
            return;
         }

         // Each drained call reports event 163843 with its attachment and the remote id.
         LongToothRuntime.enqueueEvent(163843, message.packet.getAttachment(), Arguments.create().add(this.ltId.toString()));
      }
   }

   final void enqueue(String service, byte[] requestPayload, InputStream stream, Object handle, ServiceResponseHandler handler) {
      byte[] payloadBytes = requestPayload == null ? new byte[0] : requestPayload;
      pending.add(this.new PendingMessage(service, payloadBytes, stream, handle, handler));
   }

   final void requestFlush() {
      this.flushPending = true;
   }

   final void tick() {
      long now = System.currentTimeMillis();
      // Nothing is sent unless calls are queued or requestFlush was called since the last tick.
      if(this.pending.size() > 0 || this.flushPending) {
         this.flushPending = false;
         long idleTime = now - this.lastActive;
         // Node info goes out when the id is invalid or has been idle over an hour, but only after
         // 60 seconds of idleness and with a ready local receiver. Resetting lastActive limits
         // this to once a minute, so an invalid id idle for 30 seconds sends nothing.
         if(!this.currentId.isValid() || idleTime > 3600000L) {
            if(idleTime > 60000L && this.localReceiver.isReady()) {
               this.currentId = new PacketHeader(0, 0);
               this.lastActive = now;
               PacketWriter.sendNodeInfo(this.primaryReceiver, this.localReceiver, this.ltId);
            }
         }

         if(now - this.lastLanAck > 1000L) {
            if(null != this.remoteAddress) {
               SocketAddress lanAddress = this.remoteAddress;
               // The known LAN address is cleared before each negotiation, so direct sends stop
               // until onLanAck sets it again.
               this.remoteAddress = null;
               PacketWriter.sendLanNegotiate(this.primaryReceiver, this.localReceiver, this.ltId, now, this.ltId.hashCode(), lanAddress);
            }

            this.lastLanAck = now;
         }

         Endpoint primary = this.primaryReceiver;
         Endpoint local = this.localReceiver;
         Iterator<PeerChannel.PendingMessage> iterator = this.pending.iterator();

         while(iterator.hasNext()) {
            PeerChannel.PendingMessage message = iterator.next();
            // Ready calls leave the queue; the others move from idle to pending on their first
            // tick.
            if(message.packet.ready) {
               iterator.remove();
            } else {
               if(message.packet.isIdle()) {
                  message.packet.setPending(now);
               }

               long stateAge = now - message.packet.getStateTime();
               byte[] chunk;
               if(message.packet.isPending()) {
                  if(null != this.remoteAddress) {
                     chunk = message.packet.data;
                     int fullLength = chunk.length;
                     // A 3000-byte body sends only its first 1024 bytes, while fullLength still
                     // carries 3000.
                     if(fullLength > 1024) {
                        chunk = new byte[1024];
                        CryptoBytes.copyBytes(chunk, 0, message.packet.data, 0, 1024);
                     }

                     PacketWriter.sendServiceRequest(primary, local, this.ltId, this.currentId, LongToothRuntime.getRegistration(), LongToothRuntime.getHeader(), message.packet.streamId, message.response.getStreamId(), this.session.hashCode(), message.packet.getName(), fullLength, chunk, (byte)message.packet.windowSize, this.remoteAddress);
                     message.packet.setComplete(now);
                  } else if(stateAge > 200L) {
                     // With no LAN address after 200 ms pending, the call is marked complete,
                     // backdated by 200 ms. Since stateAge was taken earlier, a call pending for
                     // 250 ms also passes the check below when the id is valid, and is sent on the
                     // primary path in this same tick.
                     message.packet.setComplete(now - 200L);
                  }
               }

               // A complete call with a valid id, more than 200 ms in its state, is resent without
               // an address and marked with setFailed.
               if(message.packet.isComplete() && this.currentId.isValid() && stateAge > 200L) {
                  chunk = message.packet.data;
                  int totalLength = chunk.length;
                  if(totalLength > 1024) {
                     chunk = new byte[1024];
                     CryptoBytes.copyBytes(chunk, 0, message.packet.data, 0, 1024);
                  }

                  PacketWriter.sendServiceRequest(primary, local, this.ltId, this.currentId, LongToothRuntime.getRegistration(), LongToothRuntime.getHeader(), message.packet.streamId, message.response.getStreamId(), this.session.hashCode(), message.packet.getName(), totalLength, chunk, (byte)message.packet.windowSize, null);
                  message.packet.setFailed(now);
               }
            }
         }

      }
   }

   final void onLanAck(SocketAddress addr) {
      if(addr != null) {
         this.remoteAddress = addr;
         // An ack records the address and restarts the one-second negotiation timer; a null
         // address is ignored.
         this.lastLanAck = System.currentTimeMillis();
         LongToothRuntime.logInfo("LTPeer", "lanLinkNegotiateAck", "remote ltid %s[%s]", this.ltId, addr);
      }

   }

   /**
    * Returns the broadcast addresses of every interface that is up, not loopback, not
    * point-to-point, not virtual and supports multicast, then the loopback address. On an
    * exception it returns the addresses gathered so far, possibly without loopback.
    */
   static List<InetAddress> getLocalAddresses() {
      ArrayList<InetAddress> output = new ArrayList<>();

      try {
         for (NetworkInterface lan : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!lan.isLoopback() && !lan.isPointToPoint() && !lan.isVirtual() && lan.isUp() && lan.supportsMulticast()) {
               for (InterfaceAddress inet : lan.getInterfaceAddresses()) {
                  InetAddress broadcast = inet.getBroadcast();
                  if (null != broadcast) {
                     output.add(broadcast);
                  }
               }
            }
         }
         output.add(InetAddress.getLoopbackAddress());
      } catch (Exception e) {
         e.printStackTrace();
      }
      return output;
   }

   final class PendingMessage {
      DataSource packet;
      ServiceResponseImpl response;

      public PendingMessage(String serviceName, byte[] serviceRequest, InputStream requestStream, Object handle, ServiceResponseHandler responseHandler) {
         // The stream id is the low 32 bits of a random long; the response keeps its negation.
         int streamId = (int)CryptoBytes.nextRandomLong();
         this.packet = new DataSource(serviceName, PeerChannel.this.primaryReceiver, PeerChannel.this.localReceiver, streamId, 1024, serviceRequest, requestStream, handle, PeerChannel.this);
         this.response = new ServiceResponseImpl(PeerChannel.this, serviceName, handle, responseHandler, this.packet);
         // Both ends are registered with the runtime as soon as the call is queued.
         LongToothRuntime.registerRequest(this.packet);
         LongToothRuntime.registerSession(this.response);
      }
   }
}
