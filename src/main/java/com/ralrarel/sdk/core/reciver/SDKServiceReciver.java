/*
 * Forwards each received broadcast Intent to a callback interface. The callback is held only
 * weakly, so a registered receiver does not keep its owner reachable.
 */
package com.ralrarel.sdk.core.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import java.lang.ref.WeakReference;

public class SDKServiceReciver extends BroadcastReceiver{
	private static final String TAG = "SDKServiceReciver";
	private WeakReference<SDKServiceReciverCallBack> callBackWeakReference;

	public SDKServiceReciver(@NonNull SDKServiceReciverCallBack callBack) {
		callBackWeakReference = new WeakReference<>(callBack);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Once the callback has been garbage-collected, get() yields null and the broadcast is
		// silently dropped.
		SDKServiceReciverCallBack callBack = callBackWeakReference.get();
		if (callBack != null)
			callBack.onReceive(intent);
	}

	public interface SDKServiceReciverCallBack {
		void onReceive(@NonNull Intent intent);
	}

}
