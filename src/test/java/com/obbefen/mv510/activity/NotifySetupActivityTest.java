/*
 * Tests the notification settings screen. The three switches must first match the values in the
 * gateway data, then a click on one must reach the gateway. The click is confirmed by the
 * gateway's own answer to the notify-status query. That answer arrives over EventBus and is
 * captured by Answers.
 */
package com.obbefen.mv510.activity;

import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.widget.CompoundButton;

import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;
import com.ralrarel.sdk.app.ag300.AG300Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Notification settings: each account's switches come from the gateway, and a change reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifySetupActivityTest {

    /** The gateway's latest answer to the app's notify-status query. */
    public static class Answers {
        /**
         * The field is volatile because EventBus delivers to the subscriber on the posting thread,
         * while the test's wait reads it elsewhere.
         */
        volatile AG300Response.AlarmNotifyStatusInfo last;

        @Subscribe
        public void on(AG300Response.PPQueryAlarmNotifyStatusACK ack) {
            last = ack.alarmNotifyStatusInfo;
        }
    }

    private final Answers answers = new Answers();

    @Before
    public void setUp() throws Exception {
        TestApp.begin();
    }

    @After
    public void tearDown() throws Exception {
        // The subscriber is unregistered before TestApp.end, so it does not stay on the default
        // bus after the test.
        EventBus.getDefault().unregister(answers);
        TestApp.end();
    }

    @Test
    public void switchesComeFromTheGatewayAndAChangeReachesIt() throws Exception {
        DeviceListActivity list = DeviceListActivityTest.launchWithSavedAccount("Plant A");
        NavigationView nav = list.findViewById(R.id.menu_nav);
        list.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_menu_notifies_btn));
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof NotifySetupActivity, 5000));
        NotifySetupActivity setup = (NotifySetupActivity) TestApp.top();
        assertTrue(TestApp.waitFor(() -> setup.findViewById(R.id.notify_setup_alert_cb) != null, 5000));
        CompoundButton alert = setup.findViewById(R.id.notify_setup_alert_cb);
        CompoundButton fault = setup.findViewById(R.id.notify_setup_fault_cb);
        CompoundButton vibr = setup.findViewById(R.id.notify_setup_vibr_cb);
        // gateway.json: inverter_warning 0, inverter_alarm 1, vibration 1
        assertTrue(TestApp.waitFor(() -> !alert.isChecked() && fault.isChecked() && vibr.isChecked(), 10000));

        // The subscriber is registered only after the starting state has been checked. An answer
        // with inverter_warning "0" cannot satisfy the wait, so only an answer after the change
        // can.
        EventBus.getDefault().register(answers);
        alert.performClick();
        assertTrue("the next query shows the change",
                TestApp.waitFor(() -> answers.last != null && "1".equals(answers.last.inverter_warning), 15000));
        // Only the alert switch may change; the fault and vibration switches must stay on.
        assertTrue(alert.isChecked() && fault.isChecked() && vibr.isChecked());
    }
}
