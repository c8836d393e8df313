package com.obbefen.mv510.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;

import com.obbefen.mv510.TestApp;
import com.obbefen.mv510.activity.DeviceListActivity;
import com.obbefen.mv510.utils.AccountUtils;
import com.ralrarel.sdk.beans.SimpleAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * With no screen open the gateway's alarm posts a system notification; tapping it opens the app,
 * and tapping or removing it resets it.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmNotificationTest {

    @Test
    public void backgroundAlarmPostsANotificationWhoseActionsReachTheReceiver() throws Exception {
        TestApp.begin();
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // the app's services register the saved account while no screen is open
        AccountUtils.saveAccount(new SimpleAccount(TestApp.USER, TestApp.PASSWORD, TestApp.GATEWAY_ID, "Plant A"));
        ResidentService.startSelf(app);
        assertTrue(TestApp.waitFor(() -> notifications.size() == 1, 20000));
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("Gateway alarm", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Inverter fault", n.extras.getString(Notification.EXTRA_TEXT));

        for (PendingIntent action : new PendingIntent[] {n.contentIntent, n.deleteIntent}) {
            assertTrue(shadowOf(app).hasReceiverForIntent(shadowOf(action).getSavedIntent()));
        }
        n.contentIntent.send();
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof DeviceListActivity, 5000));
        assertEquals(0, notifications.size());
    }
}
