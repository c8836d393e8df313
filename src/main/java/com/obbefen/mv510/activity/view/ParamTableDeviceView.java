/*
 * Shows a device's parameter rows in a list through ParamTableDeviceAdapter, taking the rows from
 * the device wrap's inverter info_list. setDeviceKeyInfo sets the first wrap. After that,
 * DeviceListQueryEvent updates arrive on the main thread. An event is kept only when its server
 * address matches the current wrap, and it is parked in newDeviceListWrap. The idle handler
 * applies it in queueIdle once the message queue goes idle. Event registration and the idle
 * handler are added on attach and removed on detach, and window focus also switches event
 * registration on and off.
 */
package com.obbefen.mv510.activity.view;

import android.content.Context;
import android.os.Message;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.obbefen.mv510.adapter.ParamTableDeviceAdapter;
import com.obbefen.mv510.data.model.DeviceListWrap;
import com.obbefen.mv510.events.DeviceListQueryEvent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Package com.obbefen.mv510.activity.view
 */
public class ParamTableDeviceView extends RecyclerView implements Handler.HandlerCallBack, MessageQueue.IdleHandler {

    /**
     * Null until setAdapter is called; while null, updates still record the wrap but submit
     * nothing.
     */
    private ParamTableDeviceAdapter adapter;
    /**
     * The view is its own callback, and handleMessage does nothing, so this handler is only used
     * to register the idle handler.
     */
    private Handler mHandler = new Handler(this);
    /**
     * Last wrap applied to the list; its server address also filters incoming events, so events
     * are dropped until one is set.
     */
    private DeviceListWrap deviceListWrap;
    /**
     * Pending wrap from the latest matching event; several events before an idle pass overwrite
     * each other, so only the newest is applied.
     */
    private DeviceListWrap newDeviceListWrap;


    public ParamTableDeviceView(Context context) {
        super(context);
    }

    public ParamTableDeviceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ParamTableDeviceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    @Override
    public boolean queueIdle() {
        // The pending wrap is cleared after applying so the same one is not handed over again on
        // the next idle pass.
        if (newDeviceListWrap != null) {
            updateParamDeviceView(newDeviceListWrap);
            newDeviceListWrap = null;
        }
        // Returning true keeps this idle handler registered, so it runs on every idle pass until
        // onDetachedFromWindow removes it.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusPublisher.register(this);
        mHandler.addIdleHandler(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Teardown mirrors attach in reverse: idle handler first, then the event bus, then super.
        mHandler.removeIdleHandler(this);
        EventBusPublisher.unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // While the window lacks focus the view is unsubscribed, so events sent in that time are
        // never seen; the idle handler stays registered.
        if (hasFocus) {
            EventBusPublisher.register(this);
        } else {
            EventBusPublisher.unregister(this);
        }
    }

    /**
     * Keeps a typed reference so updates can call submitList without casting.
     */
    public void setAdapter(@NonNull ParamTableDeviceAdapter adapter) {
        this.adapter = adapter;
        super.setAdapter(adapter);
    }

    public void setDeviceKeyInfo(@NonNull DeviceListWrap deviceListWrap) {
        updateParamDeviceView(deviceListWrap);
    }

    private void updateParamDeviceView(@NonNull DeviceListWrap deviceListWrap) {
        // Reference comparison, not equals: passing the same instance again does nothing, but a
        // new wrap with equal contents is still submitted.
        if (this.deviceListWrap == deviceListWrap) {
            return;
        }

        // Stored before the adapter check so event filtering by server address works even before
        // an adapter exists.
        this.deviceListWrap = deviceListWrap;
        if (adapter == null) {
            return;
        }

        AG300Response.DeviceDetailInfo deviceInverter = deviceListWrap.getDeviceInverter();
        // A wrap without inverter info clears the list by submitting null.
        if (deviceInverter == null) {
            adapter.submitList(null);
            return;
        }
        List<AG300Response.DeviceDetailInfoItem> info_list = deviceInverter.info_list;
        adapter.submitList(info_list);
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptDeviceListQueryEvent(DeviceListQueryEvent event) {
        String serverAddress = event.getServerAddress();
        if (deviceListWrap == null) {
            return;
        }
        // Events for another server address are ignored, so only updates for the device already
        // shown are queued.
        if (!serverAddress.equals(deviceListWrap.getServerAddress())) {
            return;
        }
        newDeviceListWrap = event.getDeviceListWrap();
    }
}
