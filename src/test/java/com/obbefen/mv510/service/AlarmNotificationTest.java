/*
 * Covers the two ways an alarm reaches the user. With no screen open, ResidentService registers
 * the saved account and the gateway's alarm becomes a system notification. The test checks its
 * title and text, checks that the content and delete intents each match a registered receiver, and
 * checks that sending the content intent brings DeviceListActivity to the front and leaves no
 * notification posted. With an activity pushed onto ActivityStack, two accounts registered through
 * OtherProcessor each publish an alarm report, and the sticky AlarmNotifyDialogEvent must name the
 * device belonging to the server address it carries. The second test pops the activity and ends
 * the session in finally, even when an assertion fails.
 */
package com.obbefen.mv510.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Parcel;

import com.obbefen.mv510.TestApp;
import com.obbefen.mv510.activity.DeviceListActivity;
import com.obbefen.mv510.events.AlarmNotifyDialogEvent;
import com.obbefen.mv510.utils.AccountUtils;
import com.obbefen.mv510.utils.ActivityStack;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * With no screen open the gateway's alarm posts a system notification; tapping it opens the app,
 * and tapping or removing it resets it. With a screen open the alarm goes to the in-app dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmNotificationTest {

    @Test
    public void backgroundAlarmPostsANotificationWhoseActionsReachTheReceiver() throws Exception {
        TestApp.begin();
        Application app = RuntimeEnvironment.getApplication();
        // The shadow records every notification posted, so the count and contents can be read
        // back.
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // the app's services register the saved account while no screen is open
        AccountUtils.saveAccount(new SimpleAccount(TestApp.USER, TestApp.PASSWORD, TestApp.GATEWAY_ID, "Plant A"));
        // Only the service is started; no activity exists, so the alarm has no screen to show a
        // dialog on.
        ResidentService.startSelf(app);
        assertTrue(TestApp.waitFor(() -> notifications.size() == 1, 20000));
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Gateway alarm", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Inverter fault", n.extras.getString(Notification.EXTRA_TEXT));

        for (PendingIntent action : new PendingIntent[] {n.contentIntent, n.deleteIntent}) {
            // Each pending intent's saved intent must match a receiver the app registered, so both
            // tapping and swiping away are handled; the delete intent is not sent here.
            assertTrue(shadowOf(app).hasReceiverForIntent(shadowOf(action).getSavedIntent()));
        }
        // Sending the content intent must both bring up the device list and clear the
        // notification.
        n.contentIntent.send();
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof DeviceListActivity, 5000));
        assertEquals(0, notifications.size());
    }

    @Test
    public void dialogNamesTheAccountWhoseAlarmItShows() throws Exception {
        TestApp.begin();
        // get() returns the activity without running its lifecycle, which is enough to push it as
        // the foreground screen.
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        ActivityStack.pushForegroundActivity(screen);
        try {
            OtherProcessor processor = OtherProcessor.getInstance();
            String[] addresses = {"1000.13.0.0.8", "1000.13.0.0.9"};
            // Both addresses are registered before any report is published.
            for (String address : addresses) {
                processor.process(new AlwaysRegisterResultEvent(new RegisterResultEvent(
                        RegisterResultEvent.RegisterType.RegisterSuccess, registered(address))));
            }
            // two accounts report an inverter fault within the dialog's two seconds
            for (String address : addresses) {
                AG300Response.PPEventReportAlarmInfoACK report = new AG300Response.PPEventReportAlarmInfoACK(address);
                report.alarmEventInfo = new AG300Response.AlarmEventInfo();
                report.alarmEventInfo.address = address;
                report.alarmEventInfo.node_type = 100;
                report.alarmEventInfo.alarm_status = 50;
                // Each device name embeds its own address, so the check below can tie the name in
                // the event to the server address it reports.
                report.alarmEventInfo.device_name = "Drive of " + address;
                EventBusPublisher.instance().publish(report);
            }
            assertTrue(TestApp.waitFor(() -> dialog() != null, 5000));
            // Whichever report the dialog shows, the name must be "Drive of " plus that event's
            // server address; pairing one account's address with the other's report would fail.
            assertEquals("Drive of " + dialog().getServerAddress(), dialog().getAlarmEventInfo().device_name);
        } finally {
            ActivityStack.popForegroundActivity(screen);
            TestApp.end();
        }
    }

    private static AlarmNotifyDialogEvent dialog() {
        AlarmNotifyDialogEvent event = EventBus.getDefault().getStickyEvent(AlarmNotifyDialogEvent.class);
        // A sticky event whose device name lacks the "Drive of " prefix is treated as no event, so
        // the wait keeps polling.
        return event != null && event.getAlarmEventInfo().device_name.startsWith("Drive of ") ? event : null;
    }

    /** An account as the SDK reports it once it is registered. */
    private static SimpleAccount registered(String address) {
        Parcel parcel = Parcel.obtain();
        // The writes follow the order that CREATOR reads: user, password, address, a null string,
        // the Registered state and the current time. Changing the order would misread every field.
        parcel.writeString(TestApp.USER);
        parcel.writeString(TestApp.PASSWORD);
        parcel.writeString(address);
        parcel.writeString(null);
        parcel.writeInt(SimpleAccount.State.Registered);
        parcel.writeLong(System.currentTimeMillis());
        // The position is rewound to 0 so that CREATOR reads from the first value written, and the
        // parcel is recycled only after the account has been built.
        parcel.setDataPosition(0);
        SimpleAccount account = SimpleAccount.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return account;
    }
}
