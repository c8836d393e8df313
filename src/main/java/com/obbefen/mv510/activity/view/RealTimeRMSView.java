/*
 * A RecyclerView that lists a motor's RMS parameter groups through a RealTimeRMSAdapter.
 * paraGroupList is the list on screen. On attach it is resubmitted, or, when null, the motor's
 * parameters are requested from DataManager. DeviceRMSGroupEvents matching the motor's server,
 * type and index park their list in newParaGroupList. queueIdle submits that list when the main
 * queue goes idle. Event-bus registration follows attach/detach and window focus, and both
 * setAdapter and setDeviceKeyInfo are expected before attach.
 */
package com.obbefen.mv510.activity.view;

import android.content.Context;
import android.os.Message;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.obbefen.mv510.adapter.RealTimeRMSAdapter;
import com.obbefen.mv510.beans.ParaGroup;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.data.model.DeviceListWrap;
import com.obbefen.mv510.events.DeviceRMSGroupEvent;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Describe 实时参数视图（有效值组）
 */

public class RealTimeRMSView extends RecyclerView implements Handler.HandlerCallBack, MessageQueue.IdleHandler {

    /**
     * Used only to register and remove this view as an idle handler; handleMessage does nothing.
     */
    private Handler mHandler = new Handler(this);
    /**
     * Kept typed so submitList can be called; updateRealTimeRMS uses it without a null check, so
     * an adapter must be set before data arrives or the view attaches.
     */
    private RealTimeRMSAdapter mAdapter;

    private DeviceListWrap deviceListWrap;

    private List<ParaGroup> paraGroupList;
    /**
     * Pending list from the latest matching event; a newer event before the next idle pass
     * replaces it.
     */
    private List<ParaGroup> newParaGroupList;

    public RealTimeRMSView(Context context) {
        super(context);
    }

    public RealTimeRMSView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RealTimeRMSView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean queueIdle() {
        // The pending list is submitted once and cleared. Returning true keeps the idle handler
        // for later passes.
        if (newParaGroupList != null) {
            updateRealTimeRMS(newParaGroupList, false);
            newParaGroupList = null;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusPublisher.register(this);
        mHandler.addIdleHandler(this);
        // A null list on attach triggers a fetch, while an existing list is resubmitted to the
        // adapter.
        updateRealTimeRMS(paraGroupList, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeIdleHandler(this);
        EventBusPublisher.unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // Registration is toggled after super here, so events are missed while the window lacks
        // focus.
        if (hasWindowFocus) {
            EventBusPublisher.register(this);
        } else {
            EventBusPublisher.unregister(this);
        }
    }

    @Override
    public void handleMessage(Message msg) { }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Any adapter that is not a RealTimeRMSAdapter fails this cast before reaching super; a
        // null adapter leaves mAdapter null.
        mAdapter = (RealTimeRMSAdapter) adapter;
        super.setAdapter(adapter);
    }

    public void setDeviceKeyInfo(@NonNull DeviceListWrap deviceListWrap) {
        this.deviceListWrap = deviceListWrap;
    }

    private void updateRealTimeRMS(List<ParaGroup> paraGroupList, boolean requestParamInfo) {
        this.paraGroupList = paraGroupList;

        // Unlike the report view, the fetch targets the motor device, not the inverter.
        if (requestParamInfo && paraGroupList == null) {

            if (deviceListWrap == null || deviceListWrap.getDeviceMotor() == null) {
                return;
            }

            final String serverAddress = deviceListWrap.getServerAddress();
            final int deviceType = deviceListWrap.getDeviceMotor().type;
            final int deviceIndex = deviceListWrap.getDeviceMotor().index;
            // request device param for network
            DataManager.getInstance().getDeviceParamsByDevice(
                    serverAddress, deviceType, deviceIndex);
            return;
        }

        // A null list passed with requestParamInfo false is submitted as-is.
        mAdapter.submitList(paraGroupList);
    }

    // 事件通知
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptDeviceRMSGroupEvent(DeviceRMSGroupEvent event) {
        if (deviceListWrap == null || deviceListWrap.getDeviceMotor() == null) {
            return;
        }

        if (!deviceListWrap.getServerAddress().equals(event.getServerAddress())) {
            return;
        }

        final int deviceType = deviceListWrap.getDeviceMotor().type;
        final int deviceIndex = deviceListWrap.getDeviceMotor().index;

        if (deviceType != event.getDeviceType() || deviceIndex != event.getDeviceIndex()) {
            return;
        }

        // Identity check: only a list object that is not already shown gets queued.
        if (paraGroupList == event.getParaGroupList()) {
            return;
        }

        newParaGroupList = event.getParaGroupList();
    }
}
