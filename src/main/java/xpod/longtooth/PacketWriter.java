/*
 * Serializes each outgoing message into a freshly allocated byte array and hands the whole array
 * to endpoint.sendData in a single call. The class keeps no state: every method is static and
 * independent, so callers may use them in any order. Every method except sendRaw writes the array
 * length minus 2 at offset 0, sets fixed command values from byte 18, and in most layouts starts
 * the body at 21. Where a method takes both PacketHeaders and a SocketAddress, it writes the
 * headers only when the address is null and passes the address on to sendData.
 */
package xpod.longtooth;

import java.net.SocketAddress;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

// Builds packets with a length prefix, routing headers at offsets 2 and 8, an id at 14 and command bytes from 18.
class PacketWriter {

    /**
     * The reply puts the caller's header at 2 and the source header at 8, then copies data
     * unchanged after the 21-byte prefix; 10 bytes of data give a 31-byte array with a leading
     * value of 29.
     */
    static void sendServiceNotFound(Endpoint sourceEndpoint, PacketHeader sourceHeader, Endpoint endpoint, PacketHeader header,
            int sequence, byte type, byte[] data, SocketAddress socketAddr) {
        byte[] buff = new byte[21 + data.length];
        CryptoBytes.putInt(buff.length - 2, buff);
        // When a SocketAddress is given, bytes 2 to 13 are left zero.
        if (socketAddr == null) {
            header.encodeInto(buff, 2);
            sourceHeader.encodeInto(buff, 8);
        }
        CryptoBytes.putIntAt(sequence, buff, 14);
        buff[18] = 127;
        buff[19] = 4;
        buff[20] = 1;
        CryptoBytes.copyBytes(buff, 21, data, 0, data.length);
        endpoint.sendData(buff, 0, buff.length, socketAddr);
    }

    /**
     * Serializes the sequence and the three address ints, DES-encrypts that block with sign as the
     * key, then wraps the ciphertext after a success flag and requestId. Bytes 2 to 17 stay zero.
     * Any exception is printed and nothing is sent.
     */
    static void sendSecureRequest(Endpoint sourceEndpoint, Endpoint endpoint, boolean success, int requestId,
            int nSequence, NodeAddress address, byte[] sign) {
        try {
            LTArguments args = LTArguments.create();
            args.add(nSequence);
            args.add(address.getGroup());
            args.add(address.getRegion());
            args.add(address.getCode());

            byte[] buf = new byte[args.getTotalSize()];
            args.copyTo(buf, 0);

            // The ciphertext replaces buf, and the outer size is taken from args2 afterwards, so
            // any change in length caused by encryption is accounted for.
            buf = CryptoBytes.desEncrypt(buf, sign);

            LTArguments args2 = LTArguments.create();
            args2.add(success);
            args2.add(requestId);
            args2.add(buf);

            buf = new byte[21 + args2.getTotalSize()];
            CryptoBytes.putInt(buf.length - 2, buf);
            buf[18] = 2;
            buf[19] = 1;
            buf[20] = 1;
            args2.copyTo(buf, 21);

            endpoint.sendData(buf, 0, buf.length, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 29 bytes: the 21-byte prefix plus an 8-byte millis value at 21. Only the header at 8 is
     * written, so bytes 2 to 7 stay zero.
     */
    static void sendClockRequest(Endpoint sourceEndpoint, Endpoint endpoint, PacketHeader header, long millis) {
        int bufLen = 29;
        byte[] buff = new byte[bufLen];
        CryptoBytes.putInt(bufLen - 2, buff);
        header.encodeInto(buff, 8);
        buff[18] = 2;
        buff[19] = 3;
        buff[20] = 1;
        CryptoBytes.putLongAt(millis, buff, 21);
        endpoint.sendData(buff, 0, bufLen, null);
    }

    /**
     * 33 bytes: the prefix plus the 12 address bytes that NodeAddress.writeTo places at 21.
     */
    static void sendNodeInfo(Endpoint sourceEndpoint, Endpoint endpoint, NodeAddress address) {
        int bufLen = 33;
        byte[] buff = new byte[bufLen];
        CryptoBytes.putInt(bufLen - 2, buff);
        buff[18] = 2;
        buff[19] = 2;
        buff[20] = 1;

        address.writeTo(buff, 21);
        endpoint.sendData(buff, 0, bufLen, null);
    }

    static void sendCompressedPayload(Endpoint sourceEndpoint, Endpoint endpoint, long identifier, byte[] msgByte) {
        // A non-empty message is replaced by its MD5 digest, so only the digest is sent; an empty
        // message gives a bare 21-byte packet.
        if (msgByte.length > 0) {
            msgByte = CryptoBytes.md5(msgByte);
        }

        byte[] buf = new byte[21 + msgByte.length];
        CryptoBytes.putInt(buf.length - 2, buf);
        // The identifier is a long spanning bytes 2 to 9, where other packets carry header data.
        CryptoBytes.putLongAt(identifier, buf, 2);
        buf[18] = 1;
        buf[19] = 1;
        buf[20] = 1;
        CryptoBytes.copyBytes(buf, 21, msgByte, 0, msgByte.length);
        endpoint.sendData(buf, 0, buf.length, null);

    }

    static void sendAuthorizedRequest(Endpoint sourceEndpoint, Endpoint endpoint, long millis, int style, int phase,
            int code, int timeout, byte[] raw, byte[] nonce, byte[] digest, byte[] deviceToken, byte[] privateKey) {
        // An unreadable or expired token is sent as an empty array.
        try {
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(raw);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);

            byte[] publicModulus = CryptoBytes.fromHex(new String(publicKey.getModulus().toByteArray()));
            byte[] publicExponent = CryptoBytes.fromHex(new String(publicKey.getPublicExponent().toByteArray()));

            byte[] decrypted = CryptoBytes.rsaDecrypt(deviceToken, publicModulus, publicExponent);
            PacketHeader2 header2 = PacketHeader2.parse(decrypted);
            // The check applies only to tokens whose parsed type is 1. For those, the sequence
            // field is compared with the current time in milliseconds and must not be earlier, and
            // verify must accept code, timeout and digest. Tokens of other types pass unchecked.
            if (header2.getType() == 1 && (header2.getSequence() < System.currentTimeMillis()
                    || !header2.verify(code, timeout, digest))) {
                throw new Exception();
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceToken = new byte[0];
        }

        try {
            // The signed block carries style, phase, code, timeout, digest, nonce and the MD5 of
            // raw. It is encrypted with privateKey and placed ahead of the token in the outer
            // arguments. A failure here is printed and nothing is sent.
            LTArguments args = LTArguments.create();
            args.add(style);
            args.add(phase);
            args.add(code);
            args.add(timeout);
            args.add(digest);
            args.add(nonce);
            args.add(CryptoBytes.md5(raw));

            byte[] buf = new byte[args.getTotalSize()];
            args.copyTo(buf, 0);
            buf = CryptoBytes.rsaEncrypt(buf, privateKey);

            LTArguments args2 = LTArguments.create();
            args2.add(buf);
            args2.add(deviceToken);

            buf = new byte[21 + args2.getTotalSize()];
            CryptoBytes.putInt(buf.length - 2, buf);
            // millis fills bytes 2 to 9, as the identifier does in sendCompressedPayload.
            CryptoBytes.putLongAt(millis, buf, 2);
            buf[18] = 1;
            buf[19] = 2;
            buf[20] = 1;
            args2.copyTo(buf, 21);

            endpoint.sendData(buf, 0, buf.length, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Layout after the prefix: target address at 21 to 32, source address at 33 to 44, requestId
     * at 45, businessId at 49, window size at 53, tag length at 54, then the tag, a 4-byte
     * totalLength and the payload. Example: tag "ab" with a 10-byte payload gives 55 + 4 + 2 + 10
     * = 71 bytes, with totalLength at 57 and the payload at 61.
     */
    static void sendServiceRequest(Endpoint sourceEndpoint, Endpoint endpoint, NodeAddress targetAddr,
            PacketHeader targetHeader, NodeAddress sourceAddr, PacketHeader sourceHeader, int sequence, int requestId,
            int businessId, String tag, int totalLength, byte[] payload, byte windowSize, SocketAddress socketAddr) {
        byte[] tagBytes = tag.getBytes();
        // The tag is encoded with the platform default charset and its length is cast to a byte,
        // so this layout holds for tags of up to 127 encoded bytes.
        byte tagLength = (byte) tagBytes.length;
        int bufLen = 55 + 4 + tagLength + payload.length;
        int tagOffset = 55;
        int blockOffset = 55 + 4 + tagLength;
        byte[] buff = new byte[bufLen];
        CryptoBytes.putInt(buff.length - 2, buff);
        if (socketAddr == null) {
            targetHeader.encodeInto(buff, 2);
            sourceHeader.encodeInto(buff, 8);
        }
        CryptoBytes.putIntAt(sequence, buff, 14);
        buff[18] = 4;
        buff[19] = 1;
        buff[20] = 1;
        targetAddr.writeTo(buff, 21);
        sourceAddr.writeTo(buff, 33);
        CryptoBytes.putIntAt(requestId, buff, 45);
        CryptoBytes.putIntAt(businessId, buff, 49);
        buff[53] = windowSize;
        buff[54] = tagLength;
        CryptoBytes.copyBytes(buff, tagOffset, tagBytes, 0, tagLength);
        CryptoBytes.putIntAt(totalLength, buff, tagOffset + tagLength);
        CryptoBytes.copyBytes(buff, blockOffset, payload, 0, payload.length);
        endpoint.sendData(buff, 0, buff.length, socketAddr);
        LongToothRuntime.logDebug(PacketWriter.class.getName(), "serviceRequest", "add lt %s - %s", sourceAddr, targetAddr);
    }

    static void sendServiceRequestAck(Endpoint sourceEndpoint, Endpoint endpoint, PacketHeader header, PacketHeader nodeHeader,
            int sequence, SocketAddress socketAddr) {
        // A bare 21-byte acknowledgement that echoes the sequence at 14.
        byte[] buff = new byte[21];
        CryptoBytes.putInt(buff.length - 2, buff);
        if (socketAddr == null) {
            header.encodeInto(buff, 2);
            nodeHeader.encodeInto(buff, 8);
        }
        CryptoBytes.putIntAt(sequence, buff, 14);
        buff[18] = 4;
        buff[19] = -1;
        buff[20] = 1;
        endpoint.sendData(buff, 0, buff.length, socketAddr);
    }

    static void sendServiceResponse(Endpoint sourceEndpoint, Endpoint endpoint, PacketHeader header, PacketHeader nodeHeader,
            int streamId, int flag, int totalLength, byte[] content, byte windowSize, SocketAddress socketAddr) {
        // 30 + content bytes: a zero int at 21, window size at 25, totalLength at 26 and content
        // from 30. Example: 100 content bytes give 130 bytes and a leading value of 128.
        byte[] buff = new byte[30 + content.length];
        CryptoBytes.putInt(buff.length - 2, buff);
        if (socketAddr == null) {
            header.encodeInto(buff, 2);
            nodeHeader.encodeInto(buff, 8);
        }
        CryptoBytes.putIntAt(streamId, buff, 14);
        buff[18] = 4;
        buff[19] = 2;
        buff[20] = 1;
        CryptoBytes.putIntAt(0, buff, 21);
        buff[25] = windowSize;
        CryptoBytes.putIntAt(totalLength, buff, 26);
        CryptoBytes.copyBytes(buff, 30, content, 0, content.length);
        endpoint.sendData(buff, 0, buff.length, socketAddr);
    }

    static void sendServiceResponseAck(Endpoint sourceEndpoint, Endpoint endpoint, PacketHeader header, PacketHeader nodeHeader,
            int streamId, SocketAddress socketAddr) {
        // Same 21-byte shape as sendServiceRequestAck; only byte 19 differs.
        byte[] buff = new byte[21];
        CryptoBytes.putInt(buff.length - 2, buff);
        if (socketAddr == null) {
            header.encodeInto(buff, 2);
            nodeHeader.encodeInto(buff, 8);
        }
        CryptoBytes.putIntAt(streamId, buff, 14);
        buff[18] = 4;
        buff[19] = -2;
        buff[20] = 1;
        endpoint.sendData(buff, 0, buff.length, socketAddr);
    }

    static void sendArgumentsChunk(Endpoint sourceEndpoint, Endpoint endpoint, PacketHeader header, PacketHeader nodeHeader,
            int streamId, byte[] content, SocketAddress socketAddr) {
        // Content follows the 21-byte prefix directly, with no length field of its own besides the
        // leading value.
        byte[] buff = new byte[21 + content.length];
        CryptoBytes.putInt(buff.length - 2, buff);
        if (socketAddr == null) {
            header.encodeInto(buff, 2);
            nodeHeader.encodeInto(buff, 8);
        }
        buff[18] = 5;
        buff[19] = 1;
        buff[20] = 1;
        CryptoBytes.putIntAt(streamId, buff, 14);
        CryptoBytes.copyBytes(buff, 21, content, 0, content.length);
        endpoint.sendData(buff, 0, buff.length, socketAddr);
    }

    static void sendArgumentsChunkAck(Endpoint sourceEndpoint, Endpoint endpoint, PacketHeader header, PacketHeader nodeHeader,
            int streamId, SocketAddress socketAddr) {
        // This method and the next two build the same 21-byte control packet with streamId at 14
        // and byte 18 set to 5, differing only in byte 19.
        byte[] buff = new byte[21];
        CryptoBytes.putInt(buff.length - 2, buff);
        if (socketAddr == null) {
            header.encodeInto(buff, 2);
            nodeHeader.encodeInto(buff, 8);
        }
        buff[18] = 5;
        buff[19] = -1;
        buff[20] = 1;
        CryptoBytes.putIntAt(streamId, buff, 14);
        endpoint.sendData(buff, 0, buff.length, socketAddr);
    }

    static void sendArgumentsComplete(Endpoint sourceEndpoint, Endpoint endpoint, PacketHeader header, PacketHeader nodeHeader,
            int streamId, SocketAddress socketAddr) {
        byte[] buff = new byte[21];
        CryptoBytes.putInt(buff.length - 2, buff);
        if (socketAddr == null) {
            header.encodeInto(buff, 2);
            nodeHeader.encodeInto(buff, 8);
        }
        buff[18] = 5;
        buff[19] = 2;
        buff[20] = 1;
        CryptoBytes.putIntAt(streamId, buff, 14);
        endpoint.sendData(buff, 0, buff.length, socketAddr);
    }

    static void sendArgumentsResume(Endpoint sourceEndpoint, Endpoint endpoint, PacketHeader header, PacketHeader nodeHeader,
            int streamId, SocketAddress socketAddr) {
        int bufLen = 21;
        byte[] buff = new byte[bufLen];
        CryptoBytes.putInt(buff.length - 2, buff);
        if (socketAddr == null) {
            header.encodeInto(buff, 2);
            nodeHeader.encodeInto(buff, 8);
        }
        CryptoBytes.putIntAt(streamId, buff, 14);
        buff[18] = 5;
        buff[19] = -2;
        buff[20] = 1;
        endpoint.sendData(buff, 0, buff.length, socketAddr);
    }

    static void sendRaw(Endpoint sourceEndpoint, Endpoint endpoint, PacketHeader targetHeader, PacketHeader localHeader,
            byte[] rawMsg, int rawLen, SocketAddress socketAddr) {
        // Sends a packet the caller has already built. With no SocketAddress, the headers are
        // written straight into rawMsg, which changes the caller's array, so the array must be at
        // least 14 bytes long. Only the first rawLen bytes are sent, and the leading value stays
        // as the caller set it.
        if (socketAddr == null) {
            targetHeader.encodeInto(rawMsg, 2);
            localHeader.encodeInto(rawMsg, 8);
        }
        endpoint.sendData(rawMsg, 0, rawLen, socketAddr);
    }

    static void sendQuery(Endpoint sourceEndpoint, Endpoint endpoint, PacketHeader header, PacketHeader nodeHeader,
            int streamId, int queryId, byte[] queryData, SocketAddress socketAddr) {
        // The 4-byte queryId sits at 19 to 22, in place of the usual fixed bytes 19 and 20, so the
        // query data starts at 23 and the array is 23 + queryData.length bytes.
        int bufLen = 23 + queryData.length;
        byte[] buff = new byte[bufLen];
        CryptoBytes.putInt(buff.length - 2, buff);
        if (socketAddr == null) {
            header.encodeInto(buff, 2);
            nodeHeader.encodeInto(buff, 8);
        }
        CryptoBytes.putIntAt(streamId, buff, 14);
        buff[18] = 7;
        CryptoBytes.putIntAt(queryId, buff, 19);
        CryptoBytes.copyBytes(buff, 23, queryData, 0, queryData.length);
        endpoint.sendData(buff, 0, buff.length, socketAddr);
    }

    static void sendStreamComplete(Endpoint sourceEndpoint, Endpoint endpoint, PacketHeader header, PacketHeader nodeHeader,
            int streamId, SocketAddress socketAddr) {
        // This method and the next two share one 21-byte layout with streamId at 14 and byte 18
        // set to 8; only byte 19 tells them apart.
        byte[] buff = new byte[21];
        CryptoBytes.putInt(buff.length - 2, buff);
        if (socketAddr == null) {
            header.encodeInto(buff, 2);
            nodeHeader.encodeInto(buff, 8);
        }
        CryptoBytes.putIntAt(streamId, buff, 14);
        buff[18] = 8;
        buff[19] = 1;
        buff[20] = 1;
        endpoint.sendData(buff, 0, buff.length, socketAddr);
    }

    static void sendStreamCompleteAck(Endpoint sourceEndpoint, Endpoint endpoint, PacketHeader header, PacketHeader nodeHeader,
            int streamId, SocketAddress socketAddr) {
        byte[] buff = new byte[21];
        CryptoBytes.putInt(21 - 2, buff);
        if (socketAddr == null) {
            header.encodeInto(buff, 2);
            nodeHeader.encodeInto(buff, 8);
        }
        CryptoBytes.putIntAt(streamId, buff, 14);
        buff[18] = 8;
        buff[19] = -1;
        buff[20] = 1;
        endpoint.sendData(buff, 0, buff.length, socketAddr);
    }

    static void sendStreamIncomplete(Endpoint sourceEndpoint, Endpoint endpoint, PacketHeader header, PacketHeader nodeHeader,
            int streamId, SocketAddress socketAddr) {
        byte[] buff = new byte[21];
        CryptoBytes.putInt(21 - 2, buff);
        if (socketAddr == null) {
            header.encodeInto(buff, 2);
            nodeHeader.encodeInto(buff, 8);
        }
        CryptoBytes.putIntAt(streamId, buff, 14);
        buff[18] = 8;
        buff[19] = 2;
        buff[20] = 1;
        endpoint.sendData(buff, 0, buff.length, socketAddr);
    }

    static void sendChunk(Endpoint sourceEndpoint, Endpoint endpoint, PacketHeader header, PacketHeader nodeHeader,
            int streamId, byte[] rawPayload, int startOffset, int dataLen, SocketAddress socketAddr) {
        // Uses a 20-byte prefix, so byte 20 already carries payload. dataLen bytes are copied from
        // rawPayload starting at startOffset, and System.arraycopy throws
        // IndexOutOfBoundsException if that range runs past the end of rawPayload.
        byte[] buff = new byte[20 + dataLen];
        CryptoBytes.putInt(buff.length - 2, buff);
        if (socketAddr == null) {
            header.encodeInto(buff, 2);
            nodeHeader.encodeInto(buff, 8);
        }
        CryptoBytes.putIntAt(streamId, buff, 14);
        buff[18] = 10;
        buff[19] = 1;
        System.arraycopy(rawPayload, startOffset, buff, 20, dataLen);
        endpoint.sendData(buff, 0, buff.length, socketAddr);
    }

    static void sendLanNegotiate(Endpoint sourceEndpoint, Endpoint endpoint, NodeAddress address, long currentTime,
            int streamId, SocketAddress socketAddr) {
        // The hash covers currentTime as 8 bytes followed by the 12 address bytes, so the address
        // travels only inside the hash. The packet holds the time at 21 and the hash at 29, bytes
        // 37 to 53 stay zero, and no headers are written.
        byte[] hashInput = new byte[8 + 12];
        CryptoBytes.putLong(currentTime, hashInput);
        address.writeTo(hashInput, 8);
        int bufLen = 52 + 2;
        byte[] buff = new byte[bufLen];
        CryptoBytes.putInt(buff.length - 2, buff);
        CryptoBytes.putIntAt(streamId, buff, 14);
        buff[18] = 9;
        buff[19] = 2;
        buff[20] = 1;
        CryptoBytes.putLongAt(currentTime, buff, 21);
        CryptoBytes.putLongAt(CryptoBytes.hashBytes(hashInput), buff, 29);
        endpoint.sendData(buff, 0, buff.length, socketAddr);
    }

    static void sendLanNegotiateAck(Endpoint sourceEndpoint, Endpoint endpoint, NodeAddress address, int streamId,
            SocketAddress socketAddr) {
        // Same layout as sendLanNegotiate, but the time is read from the clock here instead of
        // being passed in.
        long currentTime = System.currentTimeMillis();
        byte[] hashInput = new byte[8 + 12];
        CryptoBytes.putLong(currentTime, hashInput);
        address.writeTo(hashInput, 8);
        int bufLen = 52 + 2;
        byte[] buff = new byte[bufLen];
        CryptoBytes.putInt(buff.length - 2, buff);
        CryptoBytes.putIntAt(streamId, buff, 14);
        buff[18] = 9;
        buff[19] = -2;
        buff[20] = 1;
        CryptoBytes.putLongAt(currentTime, buff, 21);
        CryptoBytes.putLongAt(CryptoBytes.hashBytes(hashInput), buff, 29);
        endpoint.sendData(buff, 0, buff.length, socketAddr);
    }

    static void sendBroadcast(Endpoint sourceEndpoint, Endpoint endpoint, NodeAddress address, int streamId,
            String name, byte[] digest, SocketAddress socketAddr) {
        // A null or empty name returns without sending anything.
        if (name == null || name.length() <= 0) {
            return;
        }

        byte[] nameBytes = name.getBytes();
        byte nameByteLen = (byte) nameBytes.length;
        // Layout: address at 21 to 32, streamId at 33, the name's byte length at 37, the name from
        // 38, then the digest to the end. Example: a 3-byte name and a 16-byte digest give 38 + 3
        // + 16 = 57 bytes.
        byte[] buff = new byte[38 + nameBytes.length + digest.length];
        CryptoBytes.putInt(buff.length - 2, buff);
        buff[18] = 9;
        buff[19] = 4;
        buff[20] = 1;
        address.writeTo(buff, 21);
        CryptoBytes.putIntAt(streamId, buff, 33);
        buff[37] = nameByteLen;
        CryptoBytes.copyBytes(buff, 38, nameBytes, 0, nameBytes.length);
        CryptoBytes.copyBytes(buff, 38 + nameBytes.length, digest, 0, digest.length);
        endpoint.sendData(buff, 0, buff.length, socketAddr);
    }
}
