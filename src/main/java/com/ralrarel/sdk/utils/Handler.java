/*
 * Main-looper Handler subclass that forwards messages to a weakly held callback and can filter
 * outgoing messages by the type of their obj. Every send that Android routes through
 * sendMessageAtTime is checked there. A send is refused once the callback is gone or detached,
 * and, if an accept list is set, a non-null obj must be an instance of a listed class. The
 * looper's MessageQueue is kept for idle handlers, read directly from API 23 on and by reflection
 * before it.
 */
package com.ralrarel.sdk.utils;

import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

/**
 * {@link Handler} 使用弱引用的handler，并且可以添加允许的消息内容到类型白名单，低于api 23的mMessageQueue也会主动获取
 */
public class Handler extends android.os.Handler {

    /**
     * Weak, so the handler alone does not keep the callback's owner alive; it is null after
     * dettach.
     */
    private WeakReference<HandlerCallBack> mReference;
    private MessageQueue mMessageQueue;
    private Class[] mAcceptClass;

    public interface HandlerCallBack {
        void handleMessage(Message msg);
    }

    public Handler(HandlerCallBack callBack) {
        this(Looper.getMainLooper(), callBack);
    }

    // use weak reference avoid memory leak
    public Handler(@NonNull Looper mainLooper, @NonNull HandlerCallBack callBack) {
        super(mainLooper);
        mReference = new WeakReference<>(callBack);
        if (Build.VERSION.SDK_INT >= 23)
            mMessageQueue = mainLooper.getQueue();
        else
            try {
                Field field = Looper.class.getDeclaredField("mQueue");
                field.setAccessible(true);
                // If reflection fails the queue stays null and the idle-handler methods silently
                // do nothing.
                mMessageQueue = (MessageQueue) field.get(mainLooper);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * <br><br> what:<br>
     * null 不处理消息内容 <br>
     * 任意对象 {@code obj instanceof Class} 必须是mAcceptClass中添加的类型才可以被处理<br>
     *
     * @param mAcceptClass 存放可以接收的消息内容的类型，不影响已经在handler中处理的消息；
     */
    public void setAcceptClass(Class[] mAcceptClass) {
        this.mAcceptClass = mAcceptClass;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null || mReference == null)
            return;
        HandlerCallBack callBack = mReference.get();
        if (callBack != null)
            callBack.handleMessage(msg);
    }

    public void dettach() {
        if (mReference != null) {
            // After this, handleMessage drops queued messages and sendMessageAtTime refuses new
            // ones.
            mReference.clear();
            mReference = null;
        }
    }

    @Override
    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        if (mReference == null || mReference.get() == null)
            return false;
        final Class[] mWhiteClasses = mAcceptClass;
        // Example with accept list {String.class}: obj "a" is queued, obj 5 is refused with false,
        // and a null obj is always queued.
        if (msg.obj == null || mWhiteClasses == null || mWhiteClasses.length <= 0)
            return super.sendMessageAtTime(msg, uptimeMillis);//不设置模版的就表示不进行过滤
        for (Class mWhiteClass : mWhiteClasses) {
            if (mWhiteClass.isInstance(msg.obj)) {
                return super.sendMessageAtTime(msg, uptimeMillis);
            }
        }
        return false;
    }

    public void addIdleHandler(@NonNull MessageQueue.IdleHandler handler) {
        if (mMessageQueue != null)
            mMessageQueue.addIdleHandler(handler);
    }

    public void removeIdleHandler(@NonNull MessageQueue.IdleHandler handler) {
        if (mMessageQueue != null)
            mMessageQueue.removeIdleHandler(handler);
    }

    public void sendMessage(int what, Object msg) {
        Message mMessage = obtainMessage();
        mMessage.what = what;
        mMessage.obj = msg;
        // sendToTarget goes back through this handler's sendMessageAtTime, so detachment and the
        // accept list apply here too.
        mMessage.sendToTarget();
    }

    public void sendMessageDelay(int what, Object msg, long delay) {
        Message mMessage = obtainMessage();
        mMessage.what = what;
        mMessage.obj = msg;
        sendMessageDelayed(mMessage, delay);
    }

}
