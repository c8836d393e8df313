/*
 * Carries protocol frames between this device and peers over the LongTooth SDK and keeps per-peer
 * crypto state in step with the connection state. Outgoing commands pass through send, which
 * encodes them with the peer's current CrypteInfo and calls the peer's "ehcc" service. Incoming
 * "ehcc" requests are rebuilt into a FrameHolder, decoded in processLTResponse and forwarded to
 * MultiNetManager. LongToothHandler events flip a shared started flag, and every change of that
 * flag clears all crypto state. All access to the map and the flag is synchronized on the single
 * processor instance.
 */
package com.ralrarel.sdk.core;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.beans.CrypteInfo;
import com.ralrarel.sdk.beans.CrypteInfoWrap;
import com.ralrarel.sdk.core.protocol.AbstractCommand;
import com.ralrarel.sdk.core.protocol.AbstractResponse;
import com.ralrarel.sdk.core.protocol.FrameHead;
import com.ralrarel.sdk.core.protocol.PPCommand;
import com.ralrarel.sdk.core.protocol.PPResponse;
import com.ralrarel.sdk.utils.CompatUtil;
import com.ralrarel.sdk.utils.LogUtil;
import com.ralrarel.sdk.utils.Tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import xpod.longtooth.Arguments;
import xpod.longtooth.LongTooth;
import xpod.longtooth.LongToothEventHandler;
import xpod.longtooth.Service;
import xpod.longtooth.ServiceRequest;
import xpod.longtooth.ServiceResponse;
import xpod.longtooth.ServiceResponseHandler;

public class LongToothProcessor extends AbstractProcessor {
    private static final String TAG = "LongToothProcessor";

    /**
     * Peer address to crypto wrapper. A wrapper is created when a crypt-info command is sent and
     * filled in when the matching ACK is decoded. Entries are dropped on connect, disconnect, stop
     * and any change of the started flag.
     */
    private Map<String, CrypteInfoWrap> mCrypteInfoWraps = new ArrayMap<>();
    /**
     * Set only through setLongToothStarted. While false, send drops commands and processLTResponse
     * drops frames.
     */
    private volatile boolean isLongToothStarted = false;

    private LongToothProcessor() {
        // Skips all setup when the LongTooth class cannot be found, leaving an instance whose
        // started flag can only change through SDK events.
        if (Tools.isExistClass(TAG, PrivateConstant.LongToothClassName)) {
            try {
                AbstractApplication application = AbstractApplication.getContext();
                int ltdevid = application.getLTDevId();
                int ltappid = application.getLTAppId();
                String ltappkey = application.getLTAppKey();
                Properties properties = application.getLTProperties();
                // Each application-supplied property is copied into JVM system properties before
                // LongTooth.start, so the SDK can read them during startup.
                if (properties != null && properties.size() > 0) {
                    Set<Map.Entry<Object, Object>> set = properties.entrySet();
                    for (Map.Entry<Object, Object> entry : set) {
                        System.setProperty(entry.getKey().toString(), entry.getValue().toString());
                    }
                } else {
                    LogUtil.d(TAG, TAG + " instance system properties not set");
                }
                // The handler receives the SDK's lifecycle events. One of them registers the
                // "ehcc" service and sets the started flag.
                LongTooth.start(application, ltdevid, ltappid, ltappkey, new LongToothHandler());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null unless the phone-state and storage permissions are granted. The holder class is
     * loaded only on the first granted call, so the constructor and LongTooth.start run no earlier
     * than that.
     */
    protected static LongToothProcessor instance() {
        if (CompatUtil.hasPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return LongToothProcessorHolder.INSTANCE;
        } else {
            return null;
        }
    }

    private static void ltConnectSuccess() {
        MultiNetManager.instance().syncConnection(PrivateConstant.SyncConnection_LTConnected, null);
    }

    private static void ltConnectFailed() {
        MultiNetManager.instance().syncConnection(PrivateConstant.SyncConnection_LTDisconnected, null);
    }

    /**
     * Acts only on a real change. A repeated event with the same status neither clears the map nor
     * notifies MultiNetManager again.
     */
    private void setLongToothStarted(boolean status) {
        synchronized (this) {
            if (status != isLongToothStarted) {
                isLongToothStarted = status;
                // Crypto state from a previous session is discarded, so peers must renegotiate
                // after every start or stop.
                mCrypteInfoWraps.clear();
                if (isLongToothStarted) {
                    ltConnectSuccess();
                } else {
                    ltConnectFailed();
                }
            }
        }
    }

    /**
     * Decodes one incoming frame with the peer's current CrypteInfo, then forwards the decoded
     * response to MultiNetManager. A crypt-info ACK replaces the stored CrypteInfo. A decoding
     * error disconnects the peer.
     */
    private void processLTResponse(@NonNull final FrameHolder holder,
                                   @NonNull final String lt_id) {
        AbstractResponse response = null;
        Exception error = null;
        CrypteInfo cryptInfo = null;
        CrypteInfoWrap wrap;
        synchronized (this) {
            // The wrap reference is captured under the lock so the later identity check can tell
            // whether the entry changed meanwhile.
            if (!isLongToothStarted) return;
            wrap = mCrypteInfoWraps.get(lt_id);
            if (wrap != null) {
                cryptInfo = wrap.getCrypteInfo();
            }
        }
        // decoding runs outside the lock; the wrap is checked again afterwards
        try {
            short eventType = holder.getFrameHead().getEventType();
            response = processResponse(lt_id, holder, cryptInfo);
            // The ACK is applied only if a wrap existed when the frame arrived, that is, only if a
            // crypt-info command was sent to this peer.
            if (eventType == PPResponse.ACK_MFCB_TO_UNIT_CRYPT_INFO && response != null && wrap != null) {
                cryptInfo = processConsultCryptACK((PPResponse.PPConsultCryptACK) response);
            }
        } catch (Exception e) {
            error = e;
        }
        synchronized (this) {
            // If connect, disconnect, stop or a new crypt-info command replaced or removed the
            // entry during decoding, both the error and the new CrypteInfo are ignored. This keeps
            // a stale result from overwriting newer state.
            if (wrap == mCrypteInfoWraps.get(lt_id)) {
                if (error != null) {
                    error.printStackTrace();
                    // disconnect re-enters this monitor, which is allowed because Java locks are
                    // reentrant.
                    disconnect(lt_id);
                } else {
                    if (wrap != null) {
                        wrap.setCrypteInfo(cryptInfo);
                    }
                }
            }
        }
        // Forwarding happens outside the lock. If a response was decoded, it is forwarded even
        // when the wrap check above failed.
        if (response != null) {
            MultiNetManager.instance().sendResponse(response);
        }
    }

    /**
     * Encodes a command with the peer's CrypteInfo and calls the peer's "ehcc" service. Commands
     * are dropped silently while LongTooth is not started.
     */
    @Override
    public void send(@NonNull final AbstractCommand command) {
        String address = command.getAddress();
        CrypteInfo crypteInfo = null;
        synchronized (this) {
            if (!isLongToothStarted) {
                return;
            } else {
                // A crypt-info command always starts a fresh, empty wrap, so this command and any
                // sent before its ACK arrives are encoded with no CrypteInfo.
                if (command.getProtocolID() == PPCommand.CMD_UNIT_TO_MFCB_CRYPT_INFO) {
                    mCrypteInfoWraps.put(address, new CrypteInfoWrap());
                }
                CrypteInfoWrap wrap = mCrypteInfoWraps.get(address);
                crypteInfo = wrap == null ? null : wrap.getCrypteInfo();
            }
        }
        try {
            byte[] sendbyte = processCommand(command, crypteInfo);
            int sendlen = sendbyte == null ? 0 : sendbyte.length;
            // Payloads over 512 bytes go as an input stream. For example, a 600-byte frame is
            // streamed, while a 300-byte frame goes in the arguments array.
            if (sendlen > 512) {
                LongTooth.call(address, "ehcc", null,
                        byteToInputStream(sendbyte), address, new LongToothResponse());
                LogUtil.d(TAG, "sendCommand By inputStream : ", command.getClass().getSimpleName(), " : ", address);
            } else if (sendlen >= PrivateConstant.FrameHeadLen) {
                LongTooth.call(address, "ehcc", sendbyte,
                        null, address, new LongToothResponse());
                LogUtil.d(TAG, "sendCommand By arguments : ", command.getClass().getSimpleName(), " : ", address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opening a connection just resets the peer's crypto state and reports success or failure from
     * the started flag. No network call is made here.
     */
    @Override
    public void connect(@NonNull final String address, final boolean reconnect) {
        synchronized (this) {
            // Removing the entry makes any in-flight processLTResponse for this peer discard its
            // result.
            mCrypteInfoWraps.remove(address);
            if (isLongToothStarted) {
                connectSuccess(address);
            } else {
                connectFailed(address);
            }
        }
    }

    @Override
    public void disconnect(@NonNull final String address) {
        synchronized (this) {
            mCrypteInfoWraps.remove(address);
            connectDisconnected(address);
        }
    }

    /**
     * Clears crypto state only, without reporting a disconnect.
     */
    @Override
    public void stop(@NonNull final String address) {
        synchronized (this) {
            mCrypteInfoWraps.remove(address);
        }
    }

    private static class LongToothResponse implements ServiceResponseHandler {
        @Override
        public void onResponse(ServiceResponse response) {
            LogUtil.d(TAG, "LongToothResponse : ", response.getRemoteLongToothId());
        }
    }

    /**
     * Splits a raw frame into head and payload. Returns null when checkFrameHead rejects the head
     * or when the declared payload length differs from the bytes that follow the head.
     */
    private static FrameHolder readEHCCByteArrayData(@NonNull final byte[] arrayData) {
        FrameHolder holder = null;
        byte[] head_bytes = new byte[PrivateConstant.FrameHeadLen];
        int len = 0;
        // At most one frame head's worth of bytes is copied. A shorter array is passed with its
        // real length for checkFrameHead to judge.
        if (arrayData.length >= PrivateConstant.FrameHeadLen) {
            len = PrivateConstant.FrameHeadLen;
            System.arraycopy(arrayData, 0, head_bytes, 0, len);
        } else {
            len = arrayData.length;
            System.arraycopy(arrayData, 0, head_bytes, 0, len);
        }
        FrameHead frameHead = FrameHead.checkFrameHead(head_bytes, len);
        if (frameHead != null) {
            // Example: with a declared payload of 10, the array must be exactly FrameHeadLen + 10
            // bytes. A shorter array gives a negative pl and a null holder.
            int pl = arrayData.length - PrivateConstant.FrameHeadLen;
            if (pl >= 0 && pl == frameHead.getPayLoadLength()) {
                byte[] payload = new byte[pl];
                if (pl > 0) {
                    System.arraycopy(arrayData, PrivateConstant.FrameHeadLen, payload, 0, pl);
                    holder = new FrameHolder(frameHead, payload);
                } else {
                    holder = new FrameHolder(frameHead, payload);
                }
            }
        }
        return holder;
    }

    /**
     * Reads the whole stream into memory, then parses it as one frame. A read error or a malformed
     * frame yields null.
     */
    private static FrameHolder readEhccInputStream(@NonNull final InputStream inputStream) {
        FrameHolder holder = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int readlen;
        try {
            while ((readlen = inputStream.read(buffer)) != -1) {
                baos.write(buffer, 0, readlen);
            }
            baos.flush();
            baos.close();
            holder = readEHCCByteArrayData(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return holder;
    }

    private static InputStream byteToInputStream(@NonNull final byte[] bytes) throws Exception {
        return new ByteArrayInputStream(bytes, 0, bytes.length);
    }

    /**
     * Serves incoming "ehcc" calls. The arguments array is tried first, the input stream is the
     * fallback, and the resulting frame is handed to the processor.
     */
    private static class LongToothEHCCService implements Service {
        @Override
        public void onRequest(ServiceRequest request) {
            String remote_lt_id = request.getRemoteLongTooth();
            byte[] arguments = request.getArguments();
            InputStream ehccStream = request.getInputStream();
            FrameHolder holder = null;
            if (arguments != null) {
                // The stream is read only when the arguments are absent, too short to hold a head,
                // or fail to parse as a frame.
                if (arguments.length >= PrivateConstant.FrameHeadLen) {
                    holder = readEHCCByteArrayData(arguments);
                    if (holder == null) {
                        if (ehccStream != null) {
                            holder = readEhccInputStream(ehccStream);
                            LogUtil.d(TAG, "LongToothEHCCService : read args = null : then read input : ", remote_lt_id);
                        } else {
                            LogUtil.d(TAG, "LongToothEHCCService : read args = null and input is null : ", remote_lt_id);
                        }
                    } else {
                        LogUtil.d(TAG, "LongToothEHCCService : read from args : " + remote_lt_id);
                    }
                } else if (ehccStream != null) {
                    holder = readEhccInputStream(ehccStream);
                    LogUtil.d(TAG, "LongToothEHCCService : args len < 40 : then read input : ", remote_lt_id);
                } else {
                    LogUtil.d(TAG, "LongToothEHCCService : args len < 40 and input is null : ", remote_lt_id);
                }
            } else if (ehccStream != null) {
                holder = readEhccInputStream(ehccStream);
                LogUtil.d(TAG, "LongToothEHCCService : args is null : then read input : ", remote_lt_id);
            } else {
                LogUtil.d(TAG, "LongToothEHCCService : args and input is null : ", remote_lt_id);
            }
            // Frames are dropped when permissions are missing, because instance() then returns
            // null.
            LongToothProcessor processor = LongToothProcessor.instance();
            if (processor != null && holder != null) {
                processor.processLTResponse(holder, remote_lt_id);
            }
        }
    }

    /**
     * Maps SDK event ids to the started flag and to per-peer disconnects. Unlisted ids are only
     * logged.
     */
    private static class LongToothHandler extends LongToothEventHandler {
        @Override
        public void onEvent(int eventId, Object target, Arguments arguments) {
            LogUtil.d(TAG, "LongToothHandler onEvent code : ", eventId);
            LongToothProcessor processor = LongToothProcessor.instance();
            switch (eventId) {
                case 65536:
                case 131072:
                case 131078:
                    LogUtil.d(TAG, "LongToothHandler KeepAliveFailed | Stoped");
                    if (processor != null) {
                        processor.setLongToothStarted(false);
                    }
                    break;
                case 131077:
                case 131079:
                    LogUtil.d(TAG, "LongToothHandler KeepAlive | Reconnected");
                    if (processor != null) {
                        processor.setLongToothStarted(true);
                    }
                    break;
                case 131073:
                    // The "ehcc" service is registered only on this event, before incoming calls
                    // can be accepted.
                    LongTooth.addService("ehcc", new LongToothEHCCService());
                    if (processor != null) {
                        processor.setLongToothStarted(true);
                    }
                    LogUtil.d(TAG, "LongToothHandler Started : ", LongTooth.getLongToothId());
                    break;
                case 163843:
                case 163844:
                    // These events carry the peer id as a String target. Any other target type is
                    // ignored.
                    if (processor != null && target instanceof String) {
                        String peer = (String) target;
                        LogUtil.d(TAG, "LongToothHandler OffLine | UnReachable : " + peer);
                        processor.disconnect(peer);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Lazy holder idiom: the JVM builds INSTANCE once, on the first access, with class-loading
     * guaranteeing thread safety.
     */
    private static class LongToothProcessorHolder {
        static final LongToothProcessor INSTANCE = new LongToothProcessor();
    }
}
