/*
 * Turns account registration results and device alarm reports into app events and alerts, through
 * one instance that subscribes itself to the event bus when created. Registration results update a
 * per-address account map, and a change in registered state is published as
 * AccountStatusChangedEvent only if it still holds after a delay. Alarm reports are filtered by
 * the saved per-address notify Setting. While the app is in the background they are posted as a
 * system notification. They are also gathered over a short delay into one sticky
 * AlarmNotifyDialogEvent that carries the highest-priority alarm.
 */
package com.obbefen.mv510.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.event.RemovedAccountEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.obbefen.compat.notificationutil.NotificationCompatBuilder;
import com.obbefen.mv510.R;
import com.obbefen.mv510.app.AppMV510;
import com.obbefen.mv510.beans.AlarmType;
import com.obbefen.mv510.beans.ParamType;
import com.obbefen.mv510.beans.Setting;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.events.AccountStatusChangedEvent;
import com.obbefen.mv510.events.AlarmNotifyDialogEvent;
import com.obbefen.mv510.pushcol.PushManager;
import com.obbefen.mv510.utils.ActivityStack;
import com.obbefen.mv510.utils.SettingsUtils;
import com.obbefen.mv510.utils.StatusUtils;
import com.obbefen.mv510.utils.UIUtils;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OtherProcessor implements Handler.HandlerCallBack {
    /**
     * One fixed notification id, so each new alarm notification replaces the previous one instead
     * of stacking; it is also the request code of both PendingIntents.
     */
    private static final int AlarmNotificationID = 1000;
    private static final int MSG_DELAY_ACCOUNT_CHANGED = 1000;
    private static final int MSG_DELAY_ALARM_NOTIFY = 1001;

    private NotificationManager mNotificationManager;

    /**
     * Alarm waiting for the delayed dialog; set by processEventReportAlarm, read and cleared by
     * the MSG_DELAY_ALARM_NOTIFY message.
     */
    private AG300Response.AlarmEventInfo mAlarmEventInfo;
    /**
     * Alarm behind the system notification now posted; lower-priority alarms are not posted over
     * it until cancelNotifications clears it.
     */
    private AG300Response.AlarmEventInfo mAlarmEventInfoNotify;
    /**
     * Last known account per address, whether or not it is registered.
     */
    private Map<String, SimpleAccount> mAccounts = new ArrayMap<>();
    private Handler mHandler = new Handler(this);

    /**
     * Registering here makes the subscriptions live from the first getInstance call.
     */
    private OtherProcessor() {
        register();
    }

    public static OtherProcessor getInstance() {
        return Holder.Instance;
    }

    @Override
    public void handleMessage(Message msg) {
        // Debounce of a registration change: the message carries the account seen when the change
        // happened, and it is published only if the stored account still has the same registered
        // state and was not removed. Example: offline to online at t=0 and back offline at t=1000
        // queue two messages; the first finds the stored account offline and is dropped, the
        // second matches and publishes offline.
        if (msg.what == MSG_DELAY_ACCOUNT_CHANGED) {
            SimpleAccount account = (SimpleAccount) msg.obj;
            SimpleAccount storedAccount = mAccounts.get(account.getAddress());
            if (storedAccount == null || storedAccount.isRegistered() != account.isRegistered())
                return;
            //onLineChanged
            EventBusPublisher.instance().publish(new AccountStatusChangedEvent(account));
        } else if (msg.what == MSG_DELAY_ALARM_NOTIFY) {
            // The alarm and its address are read from mAlarmEventInfo, which may have been
            // replaced by a higher-priority one, of another account too, during the wait.
            if (mAlarmEventInfo == null)
                return;
            String address = mAlarmEventInfo.address;
            // The dialog is raised only while a tracked activity is in the foreground and the
            // alarm's account is still registered; otherwise this alarm is dropped.
            if (!ActivityStack.isAppInBackground() && isAccountStatusOnLine(address))
                EventBusPublisher.instance().publishSticky(new AlarmNotifyDialogEvent(address, mAlarmEventInfo));
            // Cleared in every case, so the next alarm report starts a new delay window with no
            // priority comparison.
            mAlarmEventInfo = null;
        }
    }

    private void register() {
        EventBusPublisher.register(this);
    }

    @Subscribe(priority = 2000, threadMode = ThreadMode.MAIN_ORDERED)
    public void process(RemovedAccountEvent event) {
        SimpleAccount account = event.getAccount();
        mAccounts.remove(account.getAddress());
    }

    /**
     * On success, asks for the device's alarm notify settings (answered by
     * PPQueryAlarmNotifyStatusACK below) and sends the push registration id; every result, success
     * or not, then updates the account map.
     */
    @Subscribe(priority = 2000, threadMode = ThreadMode.MAIN_ORDERED)
    public void process(AlwaysRegisterResultEvent event) {
        if (event.getEvent() == RegisterResultEvent.RegisterType.RegisterSuccess) {
            SimpleAccount account = event.getAccount();
            DataManager.getInstance().queryAlarmNotifyStatus(account.getAddress());
            PushManager.sendRegistrationIdToEGW(AppMV510.getContext(), account.getAddress(), account.getUsername());
        }
        processAccountStatusChanged(event.getAccount());
    }

    @MainThread
    public boolean isAccountStatusOnLine(@NonNull String address) {
        SimpleAccount account = mAccounts.get(address);
        return (account != null && account.isRegistered());
    }

    /**
     * Stores the newest account for the address and schedules a delayed check only when the
     * address is new or its registered state flipped; repeated results with the same state
     * schedule nothing, but the stored account is still replaced, and that is what the check
     * compares against.
     */
    private void processAccountStatusChanged(@NonNull SimpleAccount curAccount) {
        String address = curAccount.getAddress();
        SimpleAccount oldAccount = mAccounts.get(address);
        if (oldAccount == null) {
            mHandler.sendMessageDelay(MSG_DELAY_ACCOUNT_CHANGED, curAccount, 3000);
        } else if (oldAccount.isRegistered() != curAccount.isRegistered()) {
            mHandler.sendMessageDelay(MSG_DELAY_ACCOUNT_CHANGED, curAccount, 3000);
        }
        mAccounts.put(address, curAccount);
    }

    /**
     * Query and set acknowledgements both save the returned notify switches under the address the
     * Setting reports, which processEventReportAlarm reads back; a null info leaves the stored
     * Setting as it was.
     */
    @Subscribe(priority = 2000, threadMode = ThreadMode.MAIN_ORDERED)
    public void process(AG300Response.PPQueryAlarmNotifyStatusACK event) {
        if (event.alarmNotifyStatusInfo != null) {
            Setting setting = SettingsUtils.copyAlarmNotifyStatusInfo(event.alarmNotifyStatusInfo, event.getAddress());
            SettingsUtils.saveSetting(setting.getAddress(), setting);
        }
    }

    @Subscribe(priority = 2000, threadMode = ThreadMode.MAIN_ORDERED)
    public void process(AG300Response.PPSetAlarmNotifyStatusACK event) {
        if (event.setAlarmNotifyStatusInfo != null) {
            Setting setting = SettingsUtils.copyAlarmNotifyStatusInfo(event.setAlarmNotifyStatusInfo, event.getAddress());
            SettingsUtils.saveSetting(setting.getAddress(), setting);
        }
    }

    @Subscribe(priority = 2000, threadMode = ThreadMode.MAIN_ORDERED)
    public void process(final AG300Response.PPEventReportAlarmInfoACK event) {
        // Processing is deferred through the handler's idle callback rather than done inside event
        // delivery.
        mHandler.addIdleHandler(() -> {
            processEventReportAlarm(event);
            return false;
        });
    }

    private void processEventReportAlarm(final AG300Response.PPEventReportAlarmInfoACK event) {
        String address = event.getAddress();
        AG300Response.AlarmEventInfo alarmEventInfo = event.alarmEventInfo;
        SimpleAccount account = mAccounts.get(address);
        // Alarms for addresses with no registration result in the map are ignored.
        if (alarmEventInfo == null || account == null)
            return;

        Setting setting = SettingsUtils.readSetting(address);
        // With no saved Setting the switch below is skipped, so every node type and status goes
        // on, including ones a saved Setting would drop.
        boolean enable = (setting == null); // 当前没有设置推送信息，默认全部都提醒。
        if (!enable) {
            // node types without a matching notify switch are ignored
            switch (alarmEventInfo.node_type) {
                case ParamType.AcceleRMS:
                case ParamType.Displacement:
                    enable = setting.isVibrNotify();
                    break;
                case ParamType.Inverter:
                    // Inverter alarms pick the switch by status; any other status is dropped.
                    switch (alarmEventInfo.alarm_status) {
                        case AlarmType.InverterFault:
                            enable = setting.isFaultNotify();
                            break;
                        case AlarmType.InverterAlert:
                            enable = setting.isAlertNotify();
                            break;
                        default:
                            return;
                    }
                    break;
                case ParamType.SpeedRMS:
                    enable = setting.isVibrNotify();
                    break;
                default:
                    return;
            }
        }
        if (!enable)
            return;

        if (ActivityStack.isAppInBackground())
            processBackgroundAlarmNotify(alarmEventInfo);

        //当前处于报警
        if (mAlarmEventInfo != null) {
            int pendingPriority = StatusUtils.getAlarmStatusPriority(mAlarmEventInfo.alarm_status);
            int newPriority = StatusUtils.getAlarmStatusPriority(alarmEventInfo.alarm_status);
            // Equal priority replaces the pending alarm, so the latest of equal alarms wins.
            if (newPriority < pendingPriority)
                return;
        }

        mAlarmEventInfo = alarmEventInfo;
        // The delay counts from the first alarm of a burst and is not extended. Example: priority
        // 2 at t=0 schedules the message for t=2000, priority 3 at t=500 replaces it, priority 1
        // at t=800 is dropped, and at t=2000 the dialog carries the priority-3 alarm.
        if (!mHandler.hasMessages(MSG_DELAY_ALARM_NOTIFY)) {
            mHandler.sendMessageDelay(MSG_DELAY_ALARM_NOTIFY, account, 2000);
        }
    }

    private void processBackgroundAlarmNotify(@NonNull AG300Response.AlarmEventInfo eventInfo) {
        if (mAlarmEventInfoNotify != null) {
            int shownPriority = StatusUtils.getAlarmStatusPriority(mAlarmEventInfoNotify.alarm_status);
            int newPriority = StatusUtils.getAlarmStatusPriority(eventInfo.alarm_status);
            if (newPriority < shownPriority)
                return;
        }
        mAlarmEventInfoNotify = eventInfo;
        String title = UIUtils.getString(R.string.alarm_notify_title);
        String text = StatusUtils.getAlarmStatusText(eventInfo.alarm_status);
        showAlarmNotification(title, text);
    }

    private void showAlarmNotification(@NonNull String title, @NonNull String slogan) {
        final String ACTION_OPEN_NOTIFY = "ACTION_OPEN_ALARM_NOTIFICATION";
        final String ACTION_DELETE_NOTIFY = "ACTION_DELETE_ALARM_NOTIFICATION";
        // Taps and dismissals both arrive as broadcasts limited to this package;
        // FLAG_INCLUDE_STOPPED_PACKAGES lets them reach it while it is in the stopped state.
        Intent intent = new Intent(ACTION_OPEN_NOTIFY);
        intent.setPackage(AppMV510.getContext().getPackageName());
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        Intent deleteBroadcast = new Intent(ACTION_DELETE_NOTIFY);
        deleteBroadcast.setPackage(AppMV510.getContext().getPackageName());
        deleteBroadcast.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // The two PendingIntents share a request code but differ in action, so they stay distinct;
        // FLAG_UPDATE_CURRENT refreshes the tap one, and FLAG_ONE_SHOT lets the delete one fire
        // only once.
        PendingIntent contentIntent = PendingIntent.getBroadcast(AppMV510.getContext(),
                AlarmNotificationID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deleteIntent = PendingIntent.getBroadcast(AppMV510.getContext(),
                AlarmNotificationID, deleteBroadcast, PendingIntent.FLAG_ONE_SHOT);
        NotificationCompatBuilder builder = new NotificationCompatBuilder(AppMV510.getContext());
        builder.setChannelId(UIUtils.getString(R.string.alarm_notify_channel_id),
                UIUtils.getString(R.string.alarm_notify_channel_name),
                NotificationManager.IMPORTANCE_HIGH)
                .setLargeIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(slogan)
                .setContentIntent(contentIntent)
                .setDeleteIntent(deleteIntent)
                .setTicker(slogan)// 通知首次出现在通知栏，带上升动画效果的
                .setWhen(System.currentTimeMillis())// 通知产生的时间，会在通知信息里显示
                .setPriority(Notification.PRIORITY_MAX)// 设置该通知优先级
                .setDefaults(Notification.DEFAULT_ALL)// 使用全部默认效果
                .setSmallIcon(R.mipmap.ic_notification_small)
                .setAutoCancel(true)
                .setOngoing(false);
        Notification notification = builder.build();
        //获取系统的NotificationManager服务
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) AppMV510.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mNotificationManager.notify(AlarmNotificationID, notification);
    }

    /**
     * Removes the alarm notification and forgets its alarm, so the next background alarm of any
     * priority is posted again.
     */
    public void cancelNotifications() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) AppMV510.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        mNotificationManager.cancel(AlarmNotificationID);
        mAlarmEventInfoNotify = null;
    }

    /**
     * The instance is built when Holder is first initialized, on the first getInstance call, and
     * JVM class initialization runs once even with concurrent callers.
     */
    private static class Holder {
        static OtherProcessor Instance = new OtherProcessor();
    }
}
