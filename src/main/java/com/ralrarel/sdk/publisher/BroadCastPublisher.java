/*
 * Delivers published objects as in-process local broadcasts. The single instance wraps the
 * application's LocalBroadcastManager. Receivers subscribe through the static register methods
 * with a filter on the fixed action, and publish packs the object into an Intent extra. Receivers
 * read the payload back with the data key, so both keys form the contract between sender and
 * listener.
 */
package com.ralrarel.sdk.publisher;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.utils.LogUtil;

import java.io.Serializable;

/**
 * {@link BroadCastPublisher} 广播消息管理者
 */
public class BroadCastPublisher extends AbstractPublisher {
    /**
     * Every published Intent carries this action; registerReceiver filters on it, so each
     * registered receiver gets every message.
     */
    public static final String BroadCastPublisher_Action = "BroadCastPublisher_Action";
    public static final String BroadCastPublisher_Data = "BroadCastPublisher_Data";
    private static final String TAG = "BroadCastPublisher";
    private LocalBroadcastManager mLocalBroadcastManager;

    private BroadCastPublisher() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(AbstractApplication.getContext());
    }

    public static BroadCastPublisher instance() {
        return PublisherHolder.PUBLISHER;
    }

    //将相关辅助类作为Holder的静态成员,当外部类Outter第一次被装载的时候并不会立即实例化,而是需要等到有需要的时候才会实例化
    private static final class PublisherHolder {
        static final BroadCastPublisher PUBLISHER = new BroadCastPublisher();
    }

    public static void registerReceiver(@NonNull BroadcastReceiver receiver) {
        IntentFilter mFilter = new IntentFilter(BroadCastPublisher_Action);
        instance().mLocalBroadcastManager.registerReceiver(receiver, mFilter);
    }

    public static void unregisterReceiver(@NonNull BroadcastReceiver receiver) {
        instance().mLocalBroadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void publish(@NonNull Object data) {
        // Serializable is tested first, so an object implementing both interfaces travels as
        // Serializable and must be read back with getSerializableExtra.
        if (data instanceof Serializable) {
            Intent intent = new Intent(BroadCastPublisher_Action);
            intent.putExtra(BroadCastPublisher_Data, (Serializable) data);
            mLocalBroadcastManager.sendBroadcast(intent);
        } else if (data instanceof Parcelable) {
            Intent intent = new Intent(BroadCastPublisher_Action);
            intent.putExtra(BroadCastPublisher_Data, (Parcelable) data);
            mLocalBroadcastManager.sendBroadcast(intent);
        } else {
            // Objects that are neither type are dropped, and the error is only logged when debug
            // logging is on.
            LogUtil.e(TAG, "the published data does not implement Serializable or Parcelable");
        }

    }

}
