/*
 * Base contract for publishers that deliver one message object to subscribers.
 */
package com.ralrarel.sdk.publisher;

import android.support.annotation.NonNull;

/**
 * {@link AbstractPublisher} 抽象消息管理者
 */
public abstract class AbstractPublisher {
    public abstract void publish(@NonNull Object message);
}
