/*
 * Client side of a call queued on a PeerChannel: it keeps the request's DataSource, the caller's
 * handler and attachment, and the response body stream. deliver closes the request source and then
 * the block buffer, notifyHandler passes this object to the handler, and sendTo acknowledges under
 * the response stream id.
 */
package xpod.longtooth;

import java.io.InputStream;
import java.net.SocketAddress;

final class ServiceResponseImpl extends DataDestination implements ServiceResponse {
   private int sequence;
   private String serviceName;
   private Object attachment;
   private ServiceResponseHandler handler;
   private DataSource packet;

   @Override
   public final InputStream getInputStream() {
      return super.getBlockBuffer();
   }

   ServiceResponseImpl(PeerChannel channel, String serviceName, Object attachment, ServiceResponseHandler handler,
                       DataSource packet) {
      super(channel);
      this.serviceName = serviceName;
      this.attachment = attachment;
      this.handler = handler;
      this.packet = packet;
      // The stream id is the negated request id, so request 5 answers as -5; Integer.MIN_VALUE
      // negates to itself.
      this.sequence = -packet.streamId;
   }

   final void deliver() {
      this.packet.close();
      super.closeBlockBuffer();
   }

   final void notifyHandler() {
      this.handler.onResponse(this);
   }

   @Override
   public final String getRemoteLongToothId() {
      return this.getNode().getLtId().toString();
   }
   @Override
   public final Object getAttachment() {
      return this.attachment;
   }
   @Override
   public final String getLocalLongToothId() {
      return LongToothRuntime.getRegistration().toString();
   }
   @Override
   public final String getServiceName() {
      return this.serviceName;
   }
   @Override
   public final Session getSession() {
      return this.getNode().getSession();
   }
   @Override
   public final int getStreamId() {
      return this.sequence;
   }
   final void sendTo(SocketAddress remoteAddress) {
      PacketWriter.sendServiceResponseAck(this.getLocalEndpoint(), this.getRemoteEndpoint(), this.getRemoteHeader(),
              this.getLocalHeader(), this.sequence, remoteAddress);
   }
   @Override
   public final String toString() {
      return "Service Response";
   }
}
