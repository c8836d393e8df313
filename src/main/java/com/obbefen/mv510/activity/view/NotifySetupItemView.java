/*
 * Shows three switches for one server's alarm notifications (alert, fault and vibration) and keeps
 * them in step with the device. After an account is bound and the view is attached or focused, a
 * registered account has its notification status queried every 5 s. Each matching acknowledgement
 * reloads the switches from the locally stored Setting. Tapping any switch sends all three states
 * in one command and delays the next query.
 */
package com.obbefen.mv510.activity.view;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.obbefen.mv510.R;
import com.obbefen.mv510.beans.Setting;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.utils.SettingsUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通知设置界面的布局
 */
public class NotifySetupItemView extends LinearLayout implements View.OnClickListener, Handler.HandlerCallBack {
    private SimpleAccount simpleAccount;
    private CompoundButton alertCB;
    private CompoundButton faultCB;
    private CompoundButton vibrCB;
    private Handler mHandler = new Handler(this);
    private static final int MSG_SEND_COMMAND = 1000;
    /**
     * Set once the switches have been loaded for the current account, so rebinding the same
     * account does not overwrite them. It is reset when the account changes.
     */
    private boolean hadInitNotifySetup = false;

    public NotifySetupItemView(Context context) {
        super(context);
    }

    public NotifySetupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifySetupItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBusPublisher.register(this);
        startSendCommand(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBusPublisher.unregister(this);
        super.onDetachedFromWindow();
        stopSendCommand();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            EventBusPublisher.register(this);
            startSendCommand(0);
        } else {
            stopSendCommand();
            EventBusPublisher.unregister(this);
        }
    }

    /**
     * With delayTime 0 the first query goes out on the next loop pass. The hasMessages check keeps
     * only one polling loop running. An unbound or unregistered account cancels any pending query
     * instead.
     */
    private void startSendCommand(long delayTime) {
        if (simpleAccount != null && simpleAccount.isRegistered()) {
            if (mHandler.hasMessages(MSG_SEND_COMMAND)) {
                return;
            }
            mHandler.sendEmptyMessageDelayed(MSG_SEND_COMMAND, delayTime);
        } else {
            mHandler.removeMessages(MSG_SEND_COMMAND);
        }
    }

    private void stopSendCommand() {
        mHandler.removeMessages(MSG_SEND_COMMAND);
    }

    @Override
    public void handleMessage(Message msg) {
        // Each query is followed by another one 5000 ms later until stopSendCommand or
        // startSendCommand removes the pending message.
        if (msg.what == MSG_SEND_COMMAND && simpleAccount != null) {
            String serverAddress = simpleAccount.getAddress();
            DataManager.getInstance().queryAlarmNotifyStatus(serverAddress);
            mHandler.sendEmptyMessageDelayed(MSG_SEND_COMMAND, 5000);
        }
    }

    public void setTheDeviceKeyInfo(@NonNull SimpleAccount simpleAccount) {
        // A first bind or a different account forces the switches to reload from storage.
        if (this.simpleAccount == null || !this.simpleAccount.equals(simpleAccount)) {
            hadInitNotifySetup = false;
        }
        this.simpleAccount = simpleAccount;
        if (!hadInitNotifySetup) {
            hadInitNotifySetup = true;
            updateTheViews();
        }
        // A detached view only stores the account; onAttachedToWindow starts polling later.
        if (hasWindowFocus() || isAttachedToWindow()) {
            startSendCommand(0);
        }
    }

    /**
     * The child views are looked up on first use, so this needs the layout's children already
     * inflated. With no stored Setting, the defaults of a new Setting for the address are shown.
     */
    private void updateTheViews() {
        if (alertCB == null) {
            alertCB = findViewById(R.id.notify_setup_alert_cb);
            faultCB = findViewById(R.id.notify_setup_fault_cb);
            vibrCB = findViewById(R.id.notify_setup_vibr_cb);
            alertCB.setOnClickListener(this);
            faultCB.setOnClickListener(this);
            vibrCB.setOnClickListener(this);
        }
        Setting setting = SettingsUtils.readSetting(simpleAccount.getAddress());
        if (setting == null) {
            setting = new Setting(simpleAccount.getAddress());
        }
        alertCB.setChecked(setting.isAlertNotify());
        faultCB.setChecked(setting.isFaultNotify());
        vibrCB.setChecked(setting.isVibrNotify());
    }

    @Override
    public void onClick(View v) {
        if (simpleAccount != null) {
            String serverAddress = simpleAccount.getAddress();
            AG300Command.PPSetAlarmNotifyStatusCMD alarmNotifyStatusCMD = new AG300Command.PPSetAlarmNotifyStatusCMD
                    (serverAddress);
            // vibration follows vibrCB, inverter_alarm follows faultCB and inverter_warning
            // follows alertCB; each is 1 when checked and 0 when not.
            alarmNotifyStatusCMD.vibration = vibrCB.isChecked() ? 1 : 0;
            alarmNotifyStatusCMD.inverter_alarm = faultCB.isChecked() ? 1 : 0;
            alarmNotifyStatusCMD.inverter_warning = alertCB.isChecked() ? 1 : 0;
            DataManager.getInstance().sendCommand(alarmNotifyStatusCMD);
            // The next status query is pushed back to 5 s, giving the device time to apply the
            // change before the switches refresh; a poll already pending is dropped for it.
            stopSendCommand();
            startSendCommand(5000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAccpetPPQueryAlarmNotifyStatusACK(AG300Response.PPQueryAlarmNotifyStatusACK alarmNotifyStatusACK) {
        // Only the address and the presence of the status payload are checked; the switch states
        // come from SettingsUtils, not from the acknowledgement.
        if (alarmNotifyStatusACK.alarmNotifyStatusInfo != null && simpleAccount != null) {
            String serverAddress = alarmNotifyStatusACK.getAddress();
            if (serverAddress.equals(simpleAccount.getAddress())) {
                updateTheViews();
            }
        }
    }
}
