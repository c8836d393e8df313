/*
 * Builds and runs one LongTooth node. The constructor starts the runtime, checks the license and
 * binds a UDP port. It then creates the switch link, the local transport, the broadcast sender,
 * the packet decoder and the register link, and schedules both links through
 * DataBlock.enqueueTask. Datagrams and TCP data from either link go to the same decoder, together
 * with localPeer and switchLink as reply paths. The switch link drives itself as a polled state
 * machine that the network listener steers through offlineMarker, and sendRequest queues outgoing
 * calls on a PeerChannel built over localPeer and switchLink.
 */
package xpod.longtooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

final class LongToothPeer {
   private BroadcastSender dispatcher;
   private int appId;
   ServerLink serverLink;
   private LocalPeerTransport localPeer;
   private SwitchLink switchLink;
   private int networkId;

   private UdpPortBinder udpSocket;

   private byte[] sharedKey;
   private LongToothDecoder packetHandler;
   private LongToothEventHandler eventHandler;

   /**
    * Endpoint that always reports ready; sendData only logs and writes nothing to the network.
    */
   final class LocalPeerTransport implements Endpoint {
      @Override
      public final boolean isReady() {
         return true;
      }

      @Override
      public final void sendData(byte[] packet, int off, int len, SocketAddress sa) {
         LongToothRuntime.logInfo("LocalPeer", "send", "%s", "local");
      }
   }

   abstract class NetworkListener extends BroadcastReceiver {
      abstract void onConnectivityChanged(boolean online);

      @Override
      public void onReceive(Context context, Intent intent) {
         try {
            ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo mobileInfo = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Offline is reported only when neither mobile nor Wi-Fi is connected; either one
            // being connected counts as online, and Wi-Fi is checked first.
            if ((mobileInfo == null || !mobileInfo.isConnected()) && (wifiInfo == null || !wifiInfo.isConnected()))
               onConnectivityChanged(false);
            else if (wifiInfo != null && wifiInfo.isConnected())
               onConnectivityChanged(true);
            else if (mobileInfo != null && mobileInfo.isConnected())
               onConnectivityChanged(true);
            else
               System.err.println("LongTooth: Without CONNECTIVITY_SERVICE, network listener does not work.");
         } catch (Exception e) {
            // Any failure, such as a missing ConnectivityManager, is printed, and the broadcast is
            // otherwise ignored.
            System.err.println("LongTooth: [" + e.getMessage() + "], network listener does not work.");
         }
      }
   }

   final class UdpPortBinder extends UdpSocketBase {
      private LongToothPeer peer;

      UdpPortBinder() {
         this.peer = LongToothPeer.this;
      }

      final void bindPort() {
         // Tries ports 30500 to 30599 in order and keeps the first that opens; if every attempt
         // fails, each error is only logged and no exception leaves the method.
         for (int i = 0; i < 100; ++i) {
            try {
               this.open(new InetSocketAddress(30500 + i));
               break;
            } catch (SocketException e) {
               e.printStackTrace();
               Logger.verbose(this.getClass().getName() + ".LTP2PPort", e.getMessage());
            }
         }

      }

      @Override
      final void onReceive(byte[] packet, int packetSize, SocketAddress source) {
         // the leading length field plus its two bytes must match the datagram size
         int length = CryptoBytes.readInt(packet) & 0xFFFF;
         // A 50-byte datagram is decoded only if its length field reads 48; anything else is
         // dropped.
         if(length + 2 == packetSize) {
            this.peer.packetHandler.decodePacket(packet, packetSize, this.peer.localPeer, this.peer.switchLink, source);
         }

      }
   }

   /**
    * TCP link to serverAddress and serverPort run as a state machine. Each run call moves at most
    * one step and then re-enqueues itself with a delay of 10, while onConnected and onError change
    * state from outside run. It counts as ready from state 60 up.
    */
   final class SwitchLink extends TcpLink implements Runnable, Endpoint {
      int serverPort;
      /**
       * Volatile because the TcpLink callbacks write it as well as run.
       */
      volatile int state;
      /**
       * Time the current state was entered; every timeout in run is measured from it.
       */
      private long stateStart;
      private long lastReport;

      InetAddress serverAddress;
      private LongToothPeer peer;
      /**
       * The network listener sets it to -1 when offline and to 1 when online; run acts only on -1,
       * and only while in state 60.
       */
      long offlineMarker = 0;

      public SwitchLink() {
         this.peer = LongToothPeer.this;
         this.stateStart = System.currentTimeMillis();
      }

      @Override
      public final boolean isReady() {
         return this.state >= 60;
      }


      @Override
      public final void sendData(byte[] packet, int off, int len, SocketAddress address) {
         if (address == null) {
            // A null address sends over this TCP connection; otherwise the packet goes out as a
            // datagram on the UDP socket.
            this.send(packet, 0, len);
         } else {
            this.peer.udpSocket.send(new OutboundPacket(packet, 0, len, address));
         }

      }

      @Override
      final void onConnected() {
         this.state = 40;
      }

      @Override
      final void onError(int reason) {
         // The decoder is reset on every TCP error, and state 20 makes run reconnect after three
         // seconds.
         this.peer.packetHandler.reset();
         this.state = 20;
         this.stateStart = System.currentTimeMillis();
      }

      @Override
      final void onData(byte[] data, int length) {
         this.peer.packetHandler.onReceive(data, length, this.peer.localPeer, this, null);
      }

      @Override
      public final void run() {
         // In state 60 with an offline marker, run moves to 15 and disconnects. From 10 it
         // connects at once; 15 waits 60 seconds and then becomes 20; 20 reconnects after 3
         // seconds. From 40 it sends the secure request and waits in 50. States 50 and 70 give up
         // after 10 seconds. State 60 sends a clock request every 90 seconds and moves to 70, and
         // 80 returns to 60 with a fresh timer. Only onConnected or onError leave state 30.
         long now = System.currentTimeMillis();
         if(this.offlineMarker == -1L && this.state == 60) {
            // Clearing the marker makes one offline notice cause only one disconnect.
            this.offlineMarker = 0L;
            this.state = 15;
            this.stateStart = System.currentTimeMillis();
            this.disconnect();
         } else if(this.state == 10) {
            this.state = 30;
            this.connect(new InetSocketAddress(this.serverAddress, this.serverPort));
            this.stateStart = System.currentTimeMillis();
         } else if(this.state != 15) {
            if(this.state == 20) {
               if(now - this.stateStart > 3000L) {
                  this.state = 30;
                  this.connect(new InetSocketAddress(this.serverAddress, this.serverPort));
                  this.stateStart = System.currentTimeMillis();
                  if(this.state == 30 || this.state == 20) {
                     LongToothRuntime.enqueueEvent(65536, null, Arguments.create().add(now));
                  }
               }
            } else if(this.state == 40) {
               this.state = 50;
               PacketHeader header = LongToothRuntime.getHeader();
               // Sequence number 0 is sent when the runtime has no header yet.
               int sequenceNo = header != null?header.getSequenceNo():0;
               LongToothRuntime.logInfo("LTSwitchPort", "connected", "%s", header);
               PacketWriter.sendSecureRequest(this.peer.localPeer, this, LongToothRuntime.isDebugEnabled(), LongToothRuntime.getAppId(), sequenceNo, LongToothRuntime.getRegistration(), LongToothRuntime.getKeyBytes());
               this.stateStart = System.currentTimeMillis();
            } else if(this.state == 50) {
               if(now - this.stateStart > 10000L) {
                  this.state = 15;
                  this.stateStart = System.currentTimeMillis();
                  this.disconnect();
               }
            } else if(this.state == 60) {
               if(now - this.stateStart > 90000L) {
                  this.stateStart = System.currentTimeMillis();
                  this.state = 70;
                  PacketWriter.sendClockRequest(this.peer.localPeer, this, LongToothRuntime.getHeader(), now);
                  LongToothRuntime.enqueueEvent(131076, null, Arguments.create().add(now));
               }
            } else if(this.state == 70) {
               if(now - this.stateStart > 10000L) {
                  this.state = 15;
                  this.stateStart = System.currentTimeMillis();
                  this.disconnect();
               }
            } else if(this.state == 80) {
               this.state = 60;
               this.stateStart = System.currentTimeMillis();
            }
         } else if(now - this.stateStart > 60000L) {
            this.state = 20;
         }

         // Prints the state at most once a minute.
         if(now - this.lastReport > 60000L) {
            this.lastReport = System.currentTimeMillis();
            System.out.println("LTSwitchPort Status:" + this.state);
         }

         DataBlock.enqueueTask(this, 10);
      }
   }

   /**
    * Link to the register address from LicenseManager. run opens it, onConnected sends linkId with
    * the directory key, and onError reports an event carrying the register host and port.
    */
   final class ServerLink extends TcpLink implements Runnable, Endpoint {
      private boolean connected;
      private long linkId;
      private LongToothPeer peer;

      public ServerLink(long id) {
         this.peer = LongToothPeer.this;
         this.linkId = id;
      }

      @Override
      public final boolean isReady() {
         return this.connected;
      }

      @Override
      public final void sendData(byte[] packet, int off, int len, SocketAddress sa) {
         this.send(packet, 0, len);
      }

      @Override
      final void onConnected() {
         this.connected = true;
         PacketWriter.sendCompressedPayload(this.peer.localPeer, this, this.linkId, LicenseManager.loadDirectoryKey());
      }

      @Override
      final void onData(byte[] packet, int size) {
         LongToothPeer.this.packetHandler.onReceive(packet, size, this.peer.localPeer, this, null);
      }

      @Override
      final void onError(int reason) {
         InetSocketAddress address = LicenseManager.getRegisterAddress();
         Arguments args = Arguments.create();
         args.add(address.getHostName());
         args.add(address.getPort());
         int eventCode = 65536;
         // Reason -65534 maps to event 65537, -65533 maps to 65538, and every other reason maps to
         // 65536.
         if (reason == -65534) {
            eventCode = 65537;
         } else {
            if (reason == -65533) {
               eventCode = 65538;
            }
         }

         LongToothPeer.this.eventHandler.onEvent(eventCode, null, args);
         // A retry with a delay of 10000 is scheduled only when the link failed before connecting;
         // a failure after onConnected is reported but not rescheduled here.
         if (!this.connected) {
            DataBlock.enqueueTask(this, 10000);
         }

         this.connected = false;
      }

      @Override
      public final void run() {
         this.connect(LicenseManager.getRegisterAddress());
      }
   }

   LongToothPeer(int appId, int networkId, String keyHex, LongToothEventHandler eventHandler) throws Exception {
      // The default pool size is 32; a missing or non-numeric longtooth.thread.pool property makes
      // Integer.valueOf throw, which is logged and leaves 32 in place.
      int threadPoolSize = 32;
      try {
         String thSetting = System.getProperty("longtooth.thread.pool");
         threadPoolSize = Integer.valueOf(thSetting);
      }catch(Exception ex){
         Logger.verbose(getClass().getName(), ex.getMessage());
      }

      LongToothRuntime.startRuntime(threadPoolSize, appId, networkId, eventHandler);
      LicenseManager.verifyLicense(appId, networkId, keyHex);
      this.appId = appId;
      this.networkId = networkId;
      this.sharedKey = CryptoBytes.fromHex(keyHex);
      this.eventHandler = eventHandler;
      // switchLink.sendData relies on udpSocket for addressed packets, so the socket is created
      // and bound first.
      this.udpSocket = this.new UdpPortBinder();
      this.udpSocket.bindPort();
      this.switchLink = this.new SwitchLink();
      this.localPeer = this.new LocalPeerTransport();
      this.dispatcher = new BroadcastSender(this.localPeer, this.switchLink);
      // One random id is shared by the decoder and the register link.
      long linkId = CryptoBytes.nextRandomLong();
      this.packetHandler = new LongToothDecoder(this, linkId);
      this.serverLink = this.new ServerLink(linkId);
      (new Thread() {
         public final void run() {
            while (!this.isInterrupted()) {
               Thread.yield();
            }

         }
      }).start();
      // The switch link's first run is delayed by 1000.
      DataBlock.enqueueTask(this.switchLink, 1000);
      // The register link starts at once; its answer moves the switch link on from state 0.
      DataBlock.enqueueTask(this.serverLink, 0);
      String packageName = LicenseManager.getContext().getPackageName();
      // The connectivity listener is registered only when the app holds ACCESS_NETWORK_STATE.
      boolean hasPermission = LicenseManager.getContext().getPackageManager().checkPermission("android.permission.ACCESS_NETWORK_STATE", packageName) == PackageManager.PERMISSION_GRANTED;
      if (hasPermission) {
         LongToothPeer peer = this;
         IntentFilter intentFilter;
         NetworkListener listener = this.new NetworkListener() {
            final void onConnectivityChanged(boolean online) {
               if (online) {
                  peer.switchLink.offlineMarker = 1;
                  System.out.println("Network online");
               } else {
                  peer.switchLink.offlineMarker = -1;
                  System.out.println("Network offline");
               }

            }
         };
         intentFilter = new IntentFilter();
         intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
         LicenseManager.getContext().registerReceiver(listener, intentFilter);
      }

   }

   /**
    * Resolves the target's registration, turns a null request body into an empty array, and queues
    * the call on a channel from LongToothRuntime.createNode; the channel's tick does the actual
    * sending.
    */
   public final void sendRequest(String targetLongTooth, String serviceName, byte[] serviceRequest,
                                 InputStream inputStream, Object attachment, ServiceResponseHandler responseHandler)
           throws LongToothException {
      NodeAddress address = LongToothRuntime.findRegistration(targetLongTooth);
      if (serviceRequest == null) {
         serviceRequest = new byte[0];
      }

      PeerChannel nodeChannel = LongToothRuntime.createNode(address, this.localPeer, this.switchLink);
      nodeChannel.enqueue(serviceName, serviceRequest, inputStream, attachment, responseHandler);
   }

   final void dispatch(String topic, byte[] data) {
      this.dispatcher.enqueueBroadcast(topic, data);
   }

   final int getAppId() {
      return this.appId;
   }

   final int getNetworkId() {
      return this.networkId;
   }

   /**
    * Returns the stored array itself, decoded once from the hex key, so callers share the same
    * bytes.
    */
   final byte[] getSharedKey() {
      return this.sharedKey;
   }

   final SwitchLink getSwitchLink() {
      return this.switchLink;
   }

   final ServerLink getServerLink() {
      return this.serverLink;
   }

   final BroadcastSender getDispatcher() {
      return this.dispatcher;
   }
}
