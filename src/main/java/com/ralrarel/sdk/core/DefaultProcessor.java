/*
 * Singleton dispatcher that picks a transport for each address and forwards send, connect,
 * disconnect and stop to it. It also builds the two negotiation commands, keepalive timing and
 * crypt, and sends them through the same routing.
 */
package com.ralrarel.sdk.core;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.core.protocol.AbstractCommand;
import com.ralrarel.sdk.core.protocol.PPCommand;
import com.ralrarel.sdk.utils.Tools;

/**
 * Routes each address to its transport: a LongTooth id to {@link LongToothProcessor}. The SDK has
 * no other transport, so any other address, or LongTooth before its permissions, fails to connect.
 */
public class DefaultProcessor extends AbstractProcessor {

    private DefaultProcessor() {
    }

    /**
     * The holder class creates the instance lazily and thread-safely on the first instance() call,
     * through class initialization.
     */
    private static class DefaultProcessorHolder {
        static final DefaultProcessor INSTANCE = new DefaultProcessor();
    }

    public static DefaultProcessor instance() {
        return DefaultProcessorHolder.INSTANCE;
    }

    private static AbstractProcessor processor(String address) {
        return Tools.isLongTooth(address) ? LongToothProcessor.instance() : null;
    }

    @Override
    public void send(@NonNull AbstractCommand command) {
        // A command whose address has no transport is dropped without any report.
        AbstractProcessor processor = processor(command.getAddress());
        if (processor != null) {
            processor.send(command);
        }
    }

    @Override
    public void connect(@NonNull String address, boolean reconnect) {
        AbstractProcessor processor = processor(address);
        if (processor != null) {
            processor.connect(address, reconnect);
        } else {
            // Even with no transport, the failure is reported, so MultiNetManager still gets a
            // state for this address.
            connectFailed(address);
        }
    }

    @Override
    public void disconnect(@NonNull String address) {
        AbstractProcessor processor = processor(address);
        if (processor != null) {
            processor.disconnect(address);
        } else {
            // Likewise reports the address as disconnected directly when no transport owns it.
            connectDisconnected(address);
        }
    }

    @Override
    public void stop(@NonNull String address) {
        AbstractProcessor processor = processor(address);
        if (processor != null) {
            processor.stop(address);
        }
    }

    public void consultKeepAlive(@NonNull String address) {
        send(new PPCommand.PPQueryKeepAliveTimeCMD(address, PrivateConstant.KeepAliveTime));
    }

    public void consultCrypt(@NonNull String address) {
        String[] codeBook = AbstractApplication.getContext().getCryptCodeBook();
        // Offers the whole code book, indexes 0 to length-1, for example 0 to 4 for five keys.
        // With no code book, max is 0.
        int max = codeBook == null ? 0 : codeBook.length - 1;
        send(new PPCommand.PPConsultCryptCMD(address, PrivateConstant.IS_SUPPORT_CRYPT,
                PrivateConstant.SUPPORT_CRYPT_TYPE, PrivateConstant.SUPPORT_CRYPT_ALGORITHM_AES, 0, max));
    }
}
