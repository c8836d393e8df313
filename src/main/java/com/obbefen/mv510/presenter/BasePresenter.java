/*
 * Base class for the screen presenters. It holds the view weakly, so getView returns null once the
 * view is collected or the reference is cleared in onDestroy. It tracks the page lifecycle in a
 * Lifecycle.State, which the page drives by calling the on* methods. It reads typed extras from
 * its Intent, which onNewIntent replaces, and gives null or the default when there is no Intent.
 * Handler messages reach the view-taking handleMessage only while the view still exists.
 */
package com.obbefen.mv510.presenter;

import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.ralrarel.sdk.utils.Handler;
import com.obbefen.mv510.iview.BaseView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Presenter基类: 持有页面的弱引用（onDestroy后为null），页面生命周期，Intent取值，主线程消息。
 */
public class BasePresenter<V extends BaseView> implements Handler.HandlerCallBack {

    private WeakReference<V> mViewReference;
    private Intent mIntent;
    private Handler mHandler;
    /**
     * onPause and onStop step this back to STARTED and CREATED.
     */
    private Lifecycle.State mState = Lifecycle.State.INITIALIZED;
    /**
     * Set once the cache request has run and never reset, so later focus gains skip it.
     */
    private boolean mCacheRequested;

    public BasePresenter(V view) {
        this(view, null);
    }

    public BasePresenter(V view, Intent intent) {
        mViewReference = new WeakReference<>(view);
        mIntent = intent;
        mHandler = new Handler(this);
    }

    public V getView() {
        return mViewReference == null ? null : mViewReference.get();
    }

    public void onCreate() {
        mState = Lifecycle.State.CREATED;
    }

    public void onStart() {
        mState = Lifecycle.State.STARTED;
    }

    public void onResume() {
        mState = Lifecycle.State.RESUMED;
    }

    public void onPause() {
        mState = Lifecycle.State.STARTED;
    }

    public void onStop() {
        mState = Lifecycle.State.CREATED;
    }

    public void onDestroy() {
        mState = Lifecycle.State.DESTROYED;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.dettach();
        }
        if (mViewReference != null) {
            mViewReference.clear();
        }
    }

    public void onNewIntent(Intent intent) {
        mIntent = intent;
    }

    /**
     * 页面首次获得焦点时向缓存请求数据（此时已onStart注册了EventBus，视图已创建）。
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus gained before onStart does nothing and leaves the flag unset, so the first focus
        // after start still triggers the request.
        if (hasFocus && !mCacheRequested && lifecycleStateAtLeast(Lifecycle.State.STARTED)) {
            requestCacheFromDataManager();
            mCacheRequested = true;
        }
    }

    public void requestCacheFromDataManager() {
    }

    public boolean lifecycleStateAtLeast(@NonNull Lifecycle.State state) {
        // isAtLeast compares enum order, so RESUMED satisfies a STARTED check.
        return mState.isAtLeast(state);
    }

    public <T extends Parcelable> T getParcelable(String key) {
        // Without an Intent, as with the one-argument constructor, every getter returns null or
        // the given default.
        return mIntent == null ? null : mIntent.<T>getParcelableExtra(key);
    }

    public <T extends Parcelable> List<T> getParcelableList(String key) {
        return mIntent == null ? null : mIntent.<T>getParcelableArrayListExtra(key);
    }

    public int getInt(String key, int def) {
        return mIntent == null ? def : mIntent.getIntExtra(key, def);
    }

    public String getString(String key) {
        return mIntent == null ? null : mIntent.getStringExtra(key);
    }

    public void sendMessage(int what, Object obj) {
        mHandler.sendMessage(what, obj);
    }

    public void sendEmptyMessageDelay(int what, long delayMillis) {
        mHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeMessage(int what) {
        mHandler.removeMessages(what);
    }

    public void registerIdleHandler(MessageQueue.IdleHandler idleHandler) {
        mHandler.addIdleHandler(idleHandler);
    }

    public void unregisterIdleHandler(MessageQueue.IdleHandler idleHandler) {
        mHandler.removeIdleHandler(idleHandler);
    }

    @Override
    public void handleMessage(Message msg) {
        V view = getView();
        // Messages that arrive after the view is gone are dropped.
        if (view != null) {
            handleMessage(view, msg);
        }
    }

    protected void handleMessage(@NonNull V view, @NonNull Message msg) {
    }
}
