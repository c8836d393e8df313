/*
 * Keeps one device server address for the global view, and uses it to show or hide the offline and
 * alarm notify dialogs and to fill the status and frequency line. The address is read under
 * keyServerAddress in onCreate and again in onNewIntent, where a change resets the display.
 * onStart registers for bus events and requests cached status plus a delayed online check that
 * handleMessage answers. onStop unregisters and closes the dialogs, so the two must stay paired.
 * Event handlers run on the main thread and act only on events whose address matters to this
 * screen.
 */
package com.obbefen.mv510.presenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.R;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.events.AccountStatusChangedEvent;
import com.obbefen.mv510.events.AlarmNotifyDialogEvent;
import com.obbefen.mv510.events.BackToLoginPageEvent;
import com.obbefen.mv510.events.StatusUpdateInfoEvent;
import com.obbefen.mv510.iview.GlobalView;
import com.obbefen.mv510.service.OtherProcessor;
import com.obbefen.mv510.utils.UIUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GlobalPresenter extends BasePresenter<GlobalView> {

    private static final String TAG = "GlobalPresenter";

    /**
     * What-code of the delayed online check. handleMessage never reads msg.what, so any message it
     * receives triggers the same check.
     */
    private static final int MSG_CHECK_ACCOUNT_STATUS = 1000;

    private String serverAddress;


    public GlobalPresenter(GlobalView view, Intent intent) {
        super(view, intent);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        onServerAddressChanged(getString("keyServerAddress"));
    }

    /**
     * Returns true only when a non-empty address differs from the stored one. With "A" stored,
     * passing "A" or an empty string returns false and keeps "A", while passing "B" stores "B" and
     * returns true.
     */
    private boolean onServerAddressChanged(String serverAddress) {
        if (TextUtils.isEmpty(serverAddress)) {
            return false;
        }
        if (this.serverAddress == null) {
            this.serverAddress = serverAddress;
        } else {
            if (this.serverAddress.equals(serverAddress)) {
                return false;
            }
            this.serverAddress = serverAddress;
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusPublisher.register(this);
        requestStatusUpdateFromCache();
    }

    @Override
    protected void handleMessage(@NonNull GlobalView view, @NonNull Message msg) {
        // Without an address there is no account to check, so neither dialog is touched.
        if (TextUtils.isEmpty(serverAddress)) {
            return;
        }
        boolean isOnline = OtherProcessor.getInstance().isAccountStatusOnLine(serverAddress);
        if (isOnline) {
            view.global_dismissEGWOffLineNotifyDialog();
        } else {
            view.global_showEGWOffLineNotifyDialog();
        }
    }

    private void requestStatusUpdateFromCache() {
        if (TextUtils.isEmpty(serverAddress)) {
            return;
        }
        // The online check runs 200 ms later rather than at once, and the cached status is
        // requested for the same address.
        sendEmptyMessageDelay(MSG_CHECK_ACCOUNT_STATUS, 200L);
        DataManager.getInstance().getStatusUpdateByDevice(serverAddress);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a real address change clears the old device's frequency and its running, alarm and
        // fault flags before fresh status is requested. The same address leaves the display as it
        // is.
        if (onServerAddressChanged(getString("keyServerAddress"))) {
            getView().global_updateTheStatusAndFreq(UIUtils.getString(R.string.device_frequency_default), false, false, false);
            requestStatusUpdateFromCache();
        }
    }

    @Override
    public void onStop() {
        // Unregistering before dismissing keeps a late event from reopening a dialog that is being
        // closed.
        EventBusPublisher.unregister(this);
        dismissGlobalNotifyDialog();
        super.onStop();
    }

    private void dismissGlobalNotifyDialog() {
        GlobalView view = getView();
        view.global_dismissAlarmNotifyDialog();
        // The alarm dialog is closed in every case, but the pending check and the offline dialog
        // exist only once an address has been set.
        if (TextUtils.isEmpty(serverAddress)) {
            return;
        }
        removeMessage(MSG_CHECK_ACCOUNT_STATUS);
        view.global_dismissEGWOffLineNotifyDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptBackToLoginPageEvent(BackToLoginPageEvent event) {
        GlobalView view = getView();
        if (view == null) {
            return;
        }
        view.global_startLoginActivity();
    }

    /**
     * Sticky, so an alarm posted while this presenter was unregistered is delivered on the next
     * register in onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptAlarmNotifyDialogEvent(AlarmNotifyDialogEvent event) {
        GlobalView view = getView();
        if (view == null) {
            return;
        }
        String serverAddress = event.getServerAddress();
        boolean isOnline = OtherProcessor.getInstance().isAccountStatusOnLine(serverAddress);
        // An online account shows the alarm. Otherwise the sticky event is removed so a later
        // register does not deliver it again, and that address's alarm dialog is closed.
        if (isOnline) {
            view.global_showAlarmNotifyDialog(event);
        } else {
            // 数据服务已经下线，就结束此警告消息
            EventBusPublisher.removeStickyEvent(event);
            view.global_dismissAlarmNotifyDialog(serverAddress);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptAccountStatusChangedEvent(AccountStatusChangedEvent event) {
        GlobalView view = getView();
        if (view == null) {
            return;
        }
        String address = event.getAccount().getAddress();
        // For any other address, only its alarm dialog is closed, and only if that account went
        // offline. The offline dialog belongs to the current address, which the code below
        // toggles.
        if (TextUtils.isEmpty(serverAddress) || !address.equals(serverAddress)) {
            // 不是当前设备或者当前页面没有可显示状态的device下线
            boolean isOnline = OtherProcessor.getInstance().isAccountStatusOnLine(address);
            if (isOnline) {
                return;
            }
            // 数据服务已经下线，就结束此警告消息
            view.global_dismissAlarmNotifyDialog(address);
            return;
        }
        boolean isOnline = OtherProcessor.getInstance().isAccountStatusOnLine(address);
        if (isOnline) {
            view.global_dismissEGWOffLineNotifyDialog();
        } else {
            // 数据服务已经下线，就结束此警告消息
            view.global_dismissAlarmNotifyDialog(address);
            view.global_showEGWOffLineNotifyDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    @SuppressLint("WrongConstant")
    public void onAcceptStatusUpdateInfoEvent(StatusUpdateInfoEvent event) {
        GlobalView view = getView();
        if (view == null || TextUtils.isEmpty(serverAddress)) {
            return;
        }
        // Status for any other device is ignored.
        if (!event.getServerAddress().equals(serverAddress)) {
            return;
        }
        AG300Response.StatusUpdateInfo statusUpdateInfo = event.getStatusUpdateInfo();
        String frequency = statusUpdateInfo.frequency;
        // An empty frequency shows the default text; otherwise the value is formatted into
        // device_frequency_format.
        String frequencyText = TextUtils.isEmpty(frequency) ?
                UIUtils.getString(R.string.device_frequency_default) :
                UIUtils.getString(R.string.device_frequency_format, frequency);
        // Each flag is an exact string match: run_status "running" gives true, and any other value
        // gives false.
        view.global_updateTheStatusAndFreq(frequencyText, statusUpdateInfo.run_status.equals("running"),
                statusUpdateInfo.alarm_status.equals("alarm"), statusUpdateInfo.fault_status.equals("fault"));
    }

}
