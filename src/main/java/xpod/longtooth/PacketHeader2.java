/*
 * Parses a header from an LTArguments record holding a type byte, a sequence, a size and payload
 * bytes. It checks that payload against a digest of the session size, the device uid and a key.
 */
package xpod.longtooth;

final class PacketHeader2 {
   private long sequence;
   private byte[] payload;
   private int size;
   private byte type;

   private PacketHeader2(byte type, long sequence, int size, byte[] payload, byte[] data) {
      this.type = type;
      this.sequence = sequence;
      this.size = size;
      this.payload = payload;
   }

   final long getSequence() {
      return this.sequence;
   }
   final int getSize() {
      return this.size;
   }
   final byte getType() {
      return this.type;
   }

   static PacketHeader2 parse(byte[] data) {
      LTArguments args = LTArguments.parse(data);
      byte type = args.getByte(0);
      long sequence = args.getLong(1);
      int size = args.getInt(2);
      byte[] payload = new byte[args.getMemberSize(3)];
      args.getBytes(3, payload, 0);
      return new PacketHeader2(type, sequence, size, payload, data);
   }

   /**
    * Builds 16 bytes: the session size in bytes 0 to 3, the device uid in 4 to 7 and the first 8
    * key bytes in 8 to 15. It hashes them with CryptoBytes.md5 and returns true only when every
    * digest byte equals the payload byte at the same index.
    */
   final boolean verify(int sessionSize, int deviceUid, byte[] rbKey) {
      byte[] buffer = new byte[16];
      CryptoBytes.putInt(sessionSize, buffer);
      CryptoBytes.putIntAt(deviceUid, buffer, 4);
      CryptoBytes.copyBytes(buffer, 8, rbKey, 0, 8);
      byte[] digest = CryptoBytes.md5(buffer);

      for(int idx = 0; idx < digest.length; ++idx) {
         if(digest[idx] != this.payload[idx]) {
            return false;
         }
      }

      return true;
   }
}
