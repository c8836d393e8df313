/*
 * Fans a published object out to every registered Android Handler. Registration adds to a
 * copy-on-write list, and publish sends each handler its own message tagged with a fixed what
 * code.
 */
package com.ralrarel.sdk.publisher;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@link HandlerPublisher} Handler消息管理者
 */
public class HandlerPublisher extends AbstractPublisher {
    public static final int HandlerPublisher_What = -999;
    private final CopyOnWriteArrayList<Handler> mHandlerListeners;

    private HandlerPublisher() {
        mHandlerListeners = new CopyOnWriteArrayList<>();
    }

    public static HandlerPublisher instance() {
        return PublisherHolder.PUBLISHER;
    }

    //将相关辅助类作为Holder的静态成员,当外部类Outter第一次被装载的时候并不会立即实例化,而是需要等到有需要的时候才会实例化
    private static final class PublisherHolder {
        static final HandlerPublisher PUBLISHER = new HandlerPublisher();
    }

    public static void registerHandler(@NonNull Handler handler) {
        // Duplicates are kept, so a handler added twice receives each publish twice, and remove
        // drops one occurrence.
        instance().mHandlerListeners.add(handler);
    }

    public static void unregisterHandler(@NonNull Handler handler) {
        instance().mHandlerListeners.remove(handler);
    }

    @Override
    public void publish(@NonNull Object data) {
        // Iteration runs over a snapshot, so handlers added or removed during publishing do not
        // affect this round.
        for (Handler mHandler : mHandlerListeners) {
            Message message = mHandler.obtainMessage();
            message.what = HandlerPublisher_What;
            message.obj = data;
            message.sendToTarget();
        }

    }

}
