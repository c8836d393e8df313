/*
 * Routes events through the process-wide default EventBus when the EventBus class is present at
 * runtime, and turns every call into a no-op otherwise. Creating the lazy singleton checks for the
 * class once. If the application supplies subscriber indexes, that step also installs them into
 * the default bus, and every bus access goes through getDefault so it runs first. Registration
 * helpers check the current state before acting, so repeated register or unregister calls are
 * ignored.
 */
package com.ralrarel.sdk.publisher;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.core.PrivateConstant;
import com.ralrarel.sdk.utils.Tools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * {@link EventBusPublisher} EventBus消息管理者
 */
public class EventBusPublisher extends AbstractPublisher {
    private static final String TAG = "EventBusPublisher";
    /**
     * Set once in the constructor; when false, every publishing, sticky and registration method
     * returns without touching EventBus.
     */
    private volatile boolean isExistEventBus;

    private EventBusPublisher() {
        isExistEventBus = isExistEventBusClass();
        if (!isExistEventBus)
            return;
        SubscriberInfoIndex subscriberIndexs[] = AbstractApplication.getContext().getSubscriberIndexs();
        // With no indexes the default bus is left to be created lazily by EventBus.getDefault()
        // without them.
        if (!(subscriberIndexs == null || subscriberIndexs.length <= 0)) {
            EventBusBuilder mEventBusBuilder = EventBus.builder();
            for (SubscriberInfoIndex mSubscriberInfoIndex : subscriberIndexs) {
                mEventBusBuilder.addIndex(mSubscriberInfoIndex);
            }
            mEventBusBuilder.installDefaultEventBus();
        }

    }

    public static EventBusPublisher instance() {
        return PublisherHolder.PUBLISHER;
    }

    //将相关辅助类作为Holder的静态成员,当外部类Outter第一次被装载的时候并不会立即实例化,而是需要等到有需要的时候才会实例化
    private static final class PublisherHolder {
        static final EventBusPublisher PUBLISHER = new EventBusPublisher();
    }

    private static boolean isExistEventBusClass() {
        return Tools.isExistClass(TAG, PrivateConstant.EventBusClassName);
    }

    private static boolean isExistEventBus() {
        return instance().isExistEventBus;
    }

    // makes sure the default EventBus with the subscriber indexes is installed first
    private static EventBus getDefault() {
        // Forcing the holder to load here makes the index install happen before
        // EventBus.getDefault() can create a plain default bus, which installDefaultEventBus would
        // refuse afterwards.
        instance();
        return EventBus.getDefault();
    }

    /**
     * Posts the given event to the event bus.
     */
    @Override
    public final void publish(@NonNull Object event) {
        if (!isExistEventBus)
            return;
        getDefault().post(event);
    }

    /**
     * Posts the given event to the event bus and holds on to the event (because it is sticky). The most recent sticky
     * event of an event's type is kept in memory for future access by subscribers using {@link Subscribe#sticky()}.
     */
    public final void publishSticky(@NonNull Object event) {
        if (!isExistEventBus)
            return;
        getDefault().postSticky(event);
    }

    public static void removeAllStickyEvent() {
        if (!isExistEventBus())
            return;
        getDefault().removeAllStickyEvents();
    }

    public static void removeStickyEvent(@NonNull Class eventType) {
        if (!isExistEventBus())
            return;
        getDefault().removeStickyEvent(eventType);
    }

    public static void removeStickyEvent(@NonNull Object event) {
        if (!isExistEventBus())
            return;
        getDefault().removeStickyEvent(event);
    }

    public static void register(@NonNull Object subscriber) {
        if (!isExistEventBus())
            return;
        EventBus eventBus = getDefault();
        // Already registered subscribers are skipped, since EventBus rejects a second registration
        // of the same object.
        if (eventBus.isRegistered(subscriber))
            return;
        eventBus.register(subscriber);
    }

    public static boolean isRegister(@NonNull Object subscriber) {
        // Reports false when EventBus is absent, as nothing can be registered then.
        if (!isExistEventBus())
            return false;
        return getDefault().isRegistered(subscriber);
    }

    public static void unregister(@NonNull Object subscriber) {
        if (!isExistEventBus())
            return;
        EventBus eventBus = getDefault();
        // Unregistering an unknown subscriber is skipped instead of reaching EventBus.
        if (!eventBus.isRegistered(subscriber))
            return;
        eventBus.unregister(subscriber);
    }

}
