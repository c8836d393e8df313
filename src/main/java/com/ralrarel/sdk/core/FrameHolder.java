/*
 * Pairs a parsed frame head with its payload, so processResponse can read the event type and crypt
 * flag before it handles the body.
 */
package com.ralrarel.sdk.core;

import com.ralrarel.sdk.core.protocol.FrameHead;

/**
 * One received frame: its parsed head and its payload.
 */
public class FrameHolder {
    private final FrameHead frameHead;
    private final byte[] payload;

    public FrameHolder(FrameHead frameHead, byte[] payload) {
        this.frameHead = frameHead;
        this.payload = payload;
    }

    public FrameHead getFrameHead() {
        return frameHead;
    }

    public byte[] getPayload() {
        return payload;
    }
}
