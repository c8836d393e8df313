/*
 * Base class of the SDK's transports. Subclasses implement send, connect, disconnect and stop for
 * each address, and report each connection change to MultiNetManager through the three protected
 * helpers. For output, processCommand encrypts a command's payload when a crypt agreement exists
 * and puts a frame head in front of it. For input, processResponse decrypts a payload the head
 * flags as encrypted, maps the head's event type to a response object, and falls back to the
 * application for device-specific types. processConsultCryptACK turns the server's answer to the
 * crypt negotiation into the CrypteInfo that both of those methods take.
 */
package com.ralrarel.sdk.core;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.beans.CrypteInfo;
import com.ralrarel.sdk.core.protocol.AbstractCommand;
import com.ralrarel.sdk.core.protocol.AbstractResponse;
import com.ralrarel.sdk.core.protocol.FrameHead;
import com.ralrarel.sdk.core.protocol.PPResponse;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A transport: builds frames from commands, turns received frames into responses, and reports
 * its connection state to {@link MultiNetManager}.
 */
public abstract class AbstractProcessor {

    public abstract void send(@NonNull AbstractCommand command);

    public abstract void connect(@NonNull String address, boolean reconnect);

    public abstract void disconnect(@NonNull String address);

    public abstract void stop(@NonNull String address);

    /**
     * All three helpers forward the same address with a different state constant; MultiNetManager
     * decides what each state means.
     */
    protected void connectSuccess(String address) {
        MultiNetManager.instance().syncConnection(PrivateConstant.SyncConnection_Connected, address);
    }

    protected void connectFailed(String address) {
        MultiNetManager.instance().syncConnection(PrivateConstant.SyncConnection_ConnectFailed, address);
    }

    protected void connectDisconnected(String address) {
        MultiNetManager.instance().syncConnection(PrivateConstant.SyncConnection_Disconnected, address);
    }

    /**
     * @return the whole frame: 40-byte head, then the (encrypted when crypteInfo is set) payload
     */
    protected byte[] processCommand(@NonNull AbstractCommand command, CrypteInfo crypteInfo) throws Exception {
        byte[] data = command.getData();
        // An empty payload is never encrypted, because AES with padding would turn zero bytes into
        // one 16-byte block. The head still carries the crypted flag whenever crypteInfo is set.
        if (data != null && data.length > 0 && crypteInfo != null) {
            data = crypt(Cipher.ENCRYPT_MODE, crypteInfo, data);
        }
        int len = data == null ? 0 : data.length;
        // The head records the payload length after encryption. For example, a 20-byte body under
        // AES padding becomes 32 bytes, and it is copied in right after the FrameHeadLen-byte
        // head.
        FrameHead head = new FrameHead(command.getProtocolID(), command.getUsername(), len, crypteInfo != null);
        byte[] frame = head.buildFrameByteArray();
        if (len > 0) {
            System.arraycopy(data, 0, frame, PrivateConstant.FrameHeadLen, len);
        }
        return frame;
    }

    /**
     * @return the response for the frame's event type with its payload set, or null for an unknown type
     */
    protected AbstractResponse processResponse(@NonNull String address, @NonNull FrameHolder holder,
                                               CrypteInfo crypteInfo) throws Exception {
        FrameHead head = holder.getFrameHead();
        byte[] payload = holder.getPayload();
        // Decrypts only when the head marks the payload as encrypted and a key is known; otherwise
        // the payload passes on exactly as it arrived.
        if (head.isCrypted() && crypteInfo != null && payload != null && payload.length > 0) {
            payload = crypt(Cipher.DECRYPT_MODE, crypteInfo, payload);
        }
        AbstractResponse response;
        switch (head.getEventType()) {
            case PPResponse.ACK_MFCB_TO_UNIT_REGISTER:
                response = new PPResponse.PPRegisterACK(address);
                break;
            case PPResponse.ACK_MFCB_TO_UNIT_KEEP_ALIVE:
                response = new PPResponse.PPKeepAliveACK(address);
                break;
            case PPResponse.ACK_CONSULT_KEEP_ALIVE_TIMEOUT:
                response = new PPResponse.PPQueryKeepAliveTimeACK(address);
                break;
            case PPResponse.ACK_MFCB_TO_UNIT_CRYPT_INFO:
                response = new PPResponse.PPConsultCryptACK(address);
                break;
            case PPResponse.EVT_MFCB_TO_UNIT_RESTART_REGISTER:
                response = new PPResponse.PPRestartRegisterACK(address);
                break;
            default:
                // Event types the SDK does not know go to the application's
                // processCustomerResponse. Its base version returns null, so the caller receives
                // null for such a frame.
                response = AbstractApplication.getContext().processCustomerResponse(address, head.getEventType());
                break;
        }
        if (response != null) {
            response.setData(payload);
        }
        return response;
    }

    /**
     * @return the crypt info the server agreed to, or null when it keeps the payloads plain
     */
    protected CrypteInfo processConsultCryptACK(@NonNull PPResponse.PPConsultCryptACK cryptACK) {
        PPResponse.ConsultCryptACK ack = cryptACK.cryptACK;
        String[] codeBook = AbstractApplication.getContext().getCryptCodeBook();
        // Falls back to plain payloads when the server does not support crypt, when no code book
        // exists, or when the index falls outside the book. For example, index 5 with a five-key
        // book returns null.
        if (ack == null || ack.cryptFlag != PrivateConstant.IS_SUPPORT_CRYPT || codeBook == null
                || ack.codeBookIndex < 0 || ack.codeBookIndex >= codeBook.length) {
            return null;
        }
        return new CrypteInfo(codeBook[ack.codeBookIndex], ack.cryptAlgorithm);
    }

    // AES keyed by the code-book password.
    private static byte[] crypt(int mode, @NonNull CrypteInfo crypteInfo, @NonNull byte[] data) throws Exception {
        // The password's UTF-8 bytes are cut or zero-padded to exactly 16, which gives an AES-128
        // key whatever the password length.
        byte[] key = Arrays.copyOf(crypteInfo.getPassword().getBytes("UTF-8"), 16);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
