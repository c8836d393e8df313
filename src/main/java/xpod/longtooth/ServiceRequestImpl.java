/*
 * Server side of an incoming service call. deliver hands it to the Service, which reads the body
 * through getInputStream and answers with response, and sendTo acknowledges the request to a given
 * address. The async flag is only stored and exposed here.
 */
package xpod.longtooth;

import java.io.InputStream;
import java.net.SocketAddress;

final class ServiceRequestImpl extends DataDestination implements ServiceRequest {
   private String serviceName;
   private Service service;
   private int requestId;
   private boolean responded;
   private boolean asyncResponse;

   @Override
   public final InputStream getInputStream() {
      return super.getBlockBuffer();
   }

   ServiceRequestImpl(PeerChannel channel, String serviceName, Service service, int requestId) {
      super(channel);
      this.serviceName = serviceName;
      this.service = service;
      this.requestId = requestId;
   }

   final void deliver() {
      this.service.onRequest(this);
   }

   final boolean getAsyncFlag() {
      return this.asyncResponse;
   }

   final boolean isResponded() {
      return this.responded;
   }

   final void sendTo(SocketAddress remoteAddr) {
      PacketWriter.sendServiceRequestAck(this.getLocalEndpoint(), this.getRemoteEndpoint(), this.getRemoteHeader(), this.getLocalHeader(), this.getStreamId(), remoteAddr);
   }


   @Override
   public final void response(byte[] message, InputStream inputStream, Object attach) {
      byte[] chunk = message;
      // responded is set before anything is sent; a null message goes out as an empty chunk with
      // length 0.
      this.responded = true;
      int msgLength = message == null ? 0 : message.length;
      if(message == null) {
         chunk = new byte[0];
      }

      // The full body and the optional stream are registered as a DataSource under the request id,
      // while the packet below carries at most 1024 bytes. A 2000-byte message sends its first
      // 1024 bytes with msgLength 2000.
      LongToothRuntime.registerRequest(new DataSource(serviceName, getLocalEndpoint(), getRemoteEndpoint(), requestId, 1024, chunk, inputStream, attach, getNode()));
      if(msgLength > 1024) {
         chunk = new byte[1024];
         CryptoBytes.copyBytes(chunk, 0, message, 0, 1024);
      }

      // Flag 32 is set only when a stream follows the message.
      byte flags = (byte)(inputStream != null?32:0);
      PacketWriter.sendServiceResponse(this.getLocalEndpoint(), this.getRemoteEndpoint(), this.getRemoteHeader(), this.getLocalHeader(), this.requestId, 0, msgLength, chunk, flags, this.getNode().getRemoteAddress());
   }

   @Override
   public final boolean isAsyncResponse() {
      return this.asyncResponse;
   }
   @Override
   public final void setAsyncResponse(boolean response) {
      this.asyncResponse = response;
   }
   @Override
   public final String getServiceName() {
      return this.serviceName;
   }
   @Override
   public final String getLocalLongTooth() {
      return LongToothRuntime.getRegistration().toString();
   }
   @Override
   public final String getRemoteLongTooth() {
      return this.getNode().getLtId().toString();
   }
   @Override
   public final Session getSession() {
      return this.getNode().getSession();
   }
   @Override
   public final String toString() {
      return "Service Request";
   }
}
