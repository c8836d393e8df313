/*
 * Base for panels that show live device parameters as text. setDeviceKeyInfo stores the device
 * wrap and, when the view is attached or focused, asks DataManager for that device's parameters by
 * server address, type and index. A DeviceParamInfoEvent that matches all three is parked in
 * newParaIndexMap. queueIdle applies it through updateRealTime, which calls the subclass's
 * updateRealTimeItems. That method fills each TextView through updateRealTimeItem. Requests are
 * made only while no map is held, so after the first map arrives, changes come only through
 * events.
 */
package com.obbefen.mv510.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.obbefen.mv510.R;
import com.obbefen.mv510.beans.ParaIndex;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.data.model.DeviceListWrap;
import com.obbefen.mv510.events.DeviceParamInfoEvent;
import com.obbefen.mv510.utils.UIUtils;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Package com.obbefen.mv510.activity.view
 */
public abstract class RealTimeChildBase extends LinearLayout implements Handler.HandlerCallBack, MessageQueue.IdleHandler {

    /**
     * The view is its own callback and handleMessage is empty, so this handler is only used for
     * idle-handler registration.
     */
    protected Handler mHandler = new Handler(this);
    protected DeviceListWrap deviceListWrap;
    /**
     * Map currently shown, keyed by parameter id; once it is non-null, requestCacheParaIndexMap
     * stops issuing requests.
     */
    protected Map<String, ParaIndex> paraIndexMap;
    /**
     * Pending map from the newest matching event; later events overwrite earlier ones until the
     * next idle pass.
     */
    protected Map<String, ParaIndex> newParaIndexMap;


    public RealTimeChildBase(Context context) {
        super(context);
    }

    public RealTimeChildBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RealTimeChildBase(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public boolean queueIdle() {
        // The pending map is cleared after use so it is not applied again on each later idle pass.
        if (newParaIndexMap != null) {
            updateRealTime(newParaIndexMap);
            newParaIndexMap = null;
        }

        // Returning true keeps the idle handler registered until onDetachedFromWindow removes it.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusPublisher.register(this);
        mHandler.addIdleHandler(this);
        // Covers a wrap that was set before the view was attached, when setDeviceKeyInfo skipped
        // the request.
        requestCacheParaIndexMap();
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeIdleHandler(this);
        EventBusPublisher.unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            EventBusPublisher.register(this);
            // Regaining focus asks again, but this does anything only while no map has been
            // received yet.
            requestCacheParaIndexMap();
        } else {
            EventBusPublisher.unregister(this);
        }
    }

    public void setDeviceKeyInfo(@NonNull DeviceListWrap deviceListWrap) {
        this.deviceListWrap = deviceListWrap;
        // When the view is neither attached nor focused, no request is made here;
        // onAttachedToWindow makes it later.
        if ((hasWindowFocus() || isAttachedToWindow())) {
            requestCacheParaIndexMap();
        }
    }

    protected void requestCacheParaIndexMap() {
        // Requests stop once any map is held, even if the wrap has changed since.
        if (paraIndexMap != null) {
            return;
        }

        // Without a wrap or its inverter info, there is no server address, type or index to ask
        // for.
        if (deviceListWrap == null) {
            return;
        }
        if (deviceListWrap.getDeviceInverter() == null) {
            return;
        }

        String serverAddress = deviceListWrap.getServerAddress();
        int type = deviceListWrap.getDeviceInverter().type;
        int index = deviceListWrap.getDeviceInverter().index;
        // Nothing is returned here; paraIndexMap only changes when a matching DeviceParamInfoEvent
        // is applied by queueIdle.
        DataManager.getInstance().getDeviceParamsByDevice(serverAddress, type, index);
    }

    protected void updateRealTime(Map<String, ParaIndex> paraIndexMap) {
        // Reference check: the same map instance is skipped, while a new map instance always
        // refreshes every item.
        if (this.paraIndexMap == paraIndexMap) {
            return;
        }

        this.paraIndexMap = paraIndexMap;
        updateRealTimeItems();
    }

    @SuppressLint("SetTextI18n")
    protected void updateRealTimeItem(@NonNull TextView valueTV, @NonNull String parameterId) {
        ParaIndex paramParaIndex = getParamParaIndex(parameterId);
        if (paramParaIndex == null) {
            valueTV.setText(R.string.default_value);
        } else {
            if (TextUtils.isEmpty(paramParaIndex.getValue())) {
                valueTV.setText(UIUtils.getString(R.string.default_value) + paramParaIndex.getUnit());
            } else {
                valueTV.setText(paramParaIndex.getValue() + paramParaIndex.getUnit());
            }
        }
    }

    /**
     * Each subclass binds its TextViews to parameter ids through updateRealTimeItem; this runs
     * only after a new map has been stored.
     */
    protected abstract void updateRealTimeItems();

    /**
     * 从参数id为Key的Map中取ParaIndex
     *
     * @param key 参数id
     * @return ParaIndex
     */
    protected ParaIndex getParamParaIndex(@NonNull String key) {
        // A null or empty map returns null, which makes updateRealTimeItem show the default value.
        if (paraIndexMap == null) {
            return null;
        }
        if (paraIndexMap.isEmpty()) {
            return null;
        }
        return paraIndexMap.get(key);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptDeviceParamInfoEvent(DeviceParamInfoEvent event) {
        // Events are checked against the current wrap: the server address, then the device type,
        // then the index must all match, or the event is dropped.
        if (deviceListWrap == null) {
            return;
        }
        if (deviceListWrap.getDeviceInverter() == null) {
            return;
        }

        String serverAddress = deviceListWrap.getServerAddress();
        if (!serverAddress.equals(event.getServerAddress())) {
            return;
        }

        int type = deviceListWrap.getDeviceInverter().type;
        int index = deviceListWrap.getDeviceInverter().index;
        if (type != event.getDeviceType()) {
            return;
        }
        if (index != event.getDeviceIndex()) {
            return;
        }

        // The map is only queued here and shown later, in queueIdle.
        newParaIndexMap = event.getParaIndexMap();
    }
}
