/*
 * Shows one server as a list row with its alias, a status text and a status icon, and keeps that
 * status current while the row is on screen. After an account is bound through setTheDeviceKeyInfo
 * and the view is attached or focused, mHandler sends a device-list query for that server every 5
 * s. Replies arrive as bus events and are stored in newDeviceListWrap. queueIdle later moves them
 * into deviceListWrap and redraws, so the row shows the latest reply. A click opens the real-time
 * screen with the current deviceListWrap, but only when the account is registered and the data has
 * a motor or an inverter.
 */
package com.obbefen.mv510.activity.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.MessageQueue;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.RealTimeActivity;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.data.model.DeviceListWrap;
import com.obbefen.mv510.events.DeviceListQueryEvent;
import com.obbefen.mv510.utils.StatusUtils;
import com.obbefen.mv510.utils.UIUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备列表自定义布局
 */
public class DeviceListItemView extends ConstraintLayout implements Handler.HandlerCallBack, View.OnClickListener,
        MessageQueue.IdleHandler {
    private TextView deviceNameTV;
    private TextView deviceStatusTV;
    private ImageView deviceStatusIV;
    private SimpleAccount simpleAccount;
    private Handler mHandler = new Handler(this);
    private static final int MSG_SEND_COMMAND = 1000;
    private DeviceListWrap deviceListWrap;
    /**
     * Holds the newest reply from the event bus until the next idle pass; deviceListWrap is the
     * one shown.
     */
    private DeviceListWrap newDeviceListWrap;

    public DeviceListItemView(Context context) {
        super(context);
    }

    public DeviceListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeviceListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        deviceNameTV = findViewById(R.id.main_device_name_tv);
        deviceStatusTV = findViewById(R.id.main_device_status_tv);
        deviceStatusIV = findViewById(R.id.main_device_status_iv);
    }

    /**
     * The no-argument overload makes the row its own click listener; onClick never runs until this
     * is called.
     */
    public void setOnClickListener() {
        super.setOnClickListener(this);
    }

    @Override
    public boolean queueIdle() {
        if (newDeviceListWrap != null) {
            updateDeviceListWrap(newDeviceListWrap);
            newDeviceListWrap = null;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusPublisher.register(this);
        // The idle handler is what applies buffered replies, so it has to be registered alongside
        // the bus subscription.
        mHandler.addIdleHandler(this);
        requestCacheDeviceListWrap();
        startSendCommand();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The idle handler and bus subscription are removed first, so no reply is applied after
        // the polling loop stops.
        mHandler.removeIdleHandler(this);
        EventBusPublisher.unregister(this);
        super.onDetachedFromWindow();
        stopSendCommand();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            EventBusPublisher.register(this);
            requestCacheDeviceListWrap();
            startSendCommand();
        } else {
            stopSendCommand();
            EventBusPublisher.unregister(this);
        }
    }

    /**
     * The hasMessages check stops a second 5 s loop from starting when attach, focus and rebinding
     * each call this.
     */
    private void startSendCommand() {
        if (simpleAccount != null && simpleAccount.isRegistered()) {
            if (mHandler.hasMessages(MSG_SEND_COMMAND)) {
                return;
            }
            mHandler.sendEmptyMessage(MSG_SEND_COMMAND);
        } else {
            // A bound account that is not registered has its pending query removed, which ends the
            // polling loop.
            if (simpleAccount != null) {
                mHandler.removeMessages(MSG_SEND_COMMAND);
            }
        }
    }

    private void stopSendCommand() {
        if (simpleAccount != null) {
            mHandler.removeMessages(MSG_SEND_COMMAND);
        }
    }

    /**
     * 由于是循环加载的控件，只能通过遵循在setKeyInfo方法中做相关的初始化
     * @param simpleAccount 该设备对应的Server信息
     */
    public void setTheDeviceKeyInfo(@NonNull SimpleAccount simpleAccount) {
        // Rows are reused for other servers, so changing accounts drops the old server's cached
        // data. Otherwise its status would show under the new alias. The first bind, with no
        // previous account, clears nothing.
        if (this.simpleAccount != null && !this.simpleAccount.equals(simpleAccount)) {
            this.newDeviceListWrap = null;
            this.deviceListWrap = null;
        }
        this.simpleAccount = simpleAccount;
        // This touches the child views, so it needs onFinishInflate to have run already.
        updateDeviceItemViews();
        // A detached row only stores the account; onAttachedToWindow starts the fetch and polling
        // later.
        if (hasWindowFocus() || isAttachedToWindow()) {
            requestCacheDeviceListWrap();
            startSendCommand();
        }
    }

    private void requestCacheDeviceListWrap() {
        // It only asks DataManager when nothing is cached yet; the reply is expected back as a
        // DeviceListQueryEvent.
        if (deviceListWrap == null && simpleAccount != null) {
            String serverAddress = simpleAccount.getAddress();
            DataManager.getInstance().getDeviceListByServer(serverAddress);
        }
    }

    private void updateDeviceListWrap(@NonNull DeviceListWrap newDeviceListWrap) {
        // This compares object identity, so a repeat delivery of the same object causes no redraw.
        if (this.deviceListWrap == newDeviceListWrap) {
            return;
        }
        this.deviceListWrap = newDeviceListWrap;
        updateDeviceItemViews();
    }

    private void updateDeviceItemViews() {
        int deviceStatus = -2;
        // 离线状态，下面的参数使用-2
        if (simpleAccount.isRegistered() && this.deviceListWrap != null) {
            deviceStatus = deviceListWrap.getDeviceListStatus();
        }
        deviceNameTV.setText(simpleAccount.getServerAlias());
        deviceStatusTV.setText(StatusUtils.getDeviceStatusText(deviceStatus));
        deviceStatusIV.setImageDrawable(StatusUtils.getDeviceStatusDrawable(deviceStatus));
    }

    @Override
    public void onClick(View v) {
        if (simpleAccount != null && simpleAccount.isRegistered()) {
            if (deviceListWrap == null) {
                UIUtils.toast(R.string.off_line_dialog_message);
                return;
            }
            // A device list with neither a motor nor an inverter is treated like an offline
            // server.
            if (deviceListWrap.getDeviceMotor() == null && deviceListWrap.getDeviceInverter() == null) {
                UIUtils.toast(R.string.off_line_dialog_message);
                return;
            }
            Intent realTimeIntent = new Intent(getContext(), RealTimeActivity.class);
            realTimeIntent.putExtra("keyServerAddress", deviceListWrap.getServerAddress());
            realTimeIntent.putExtra("KeyDeviceWrap", deviceListWrap);
            UIUtils.startActivityByTopActivity(realTimeIntent);
        } else {
            UIUtils.toast(R.string.off_line_dialog_message);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Each pass sends one query with device_index 0, device_type 0 and info_list 1, then
        // schedules itself again in 5000 ms. The loop only ends when a removeMessages call drops
        // the pending message.
        if (msg.what == MSG_SEND_COMMAND && simpleAccount != null) {
            String serverAddress = simpleAccount.getAddress();
            AG300Command.PPQueryDeviceListCMD queryDeviceListCMD = new AG300Command.PPQueryDeviceListCMD(serverAddress);
            queryDeviceListCMD.device_index = 0;
            queryDeviceListCMD.device_type = 0;
            queryDeviceListCMD.info_list = 1;
            DataManager.getInstance().sendCommand(queryDeviceListCMD);
            mHandler.sendEmptyMessageDelayed(MSG_SEND_COMMAND, 5000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptDeviceListQueryEvent(DeviceListQueryEvent deviceListQueryEvent) {
        // Replies for other servers are ignored by comparing addresses. Delivery is MAIN_ORDERED,
        // so the field is written on the main thread, the same thread that reads it.
        if (simpleAccount != null) {
            DeviceListWrap deviceListWrap = deviceListQueryEvent.getDeviceListWrap();
            if (deviceListQueryEvent.getServerAddress().equals(simpleAccount.getAddress())) {
                this.newDeviceListWrap = deviceListWrap;
            }
        }
    }
}
