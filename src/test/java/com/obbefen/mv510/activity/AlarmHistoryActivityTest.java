/*
 * Tests the three history entries of the real-time title menu in turn: motor alarms, inverter
 * faults and inverter alerts. Each opens AlarmHistoryActivity, and the test checks the first row's
 * code or name and its time texts. Each screen is finished before the next entry is opened from
 * the same real-time screen.
 */
package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obbefen.mv510.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The real-time menu lists the gateway's motor alarms, inverter faults and inverter alerts.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmHistoryActivityTest {

    /**
     * Reads a text view of the i-th laid-out row; getChildAt counts only rows already laid out, so
     * callers first wait through AlarmSteps.rows.
     */
    private static String row(RecyclerView list, int i, int id) {
        return ((TextView) list.getChildAt(i).findViewById(id)).getText().toString();
    }

    @Test
    public void listsMotorFaultAndAlertRecords() throws Exception {
        RealTimeActivity realTime = AlarmSteps.openRealTime();

        // The same activity class serves all three entries, so the menu item chosen decides which
        // records it lists.
        AlarmHistoryActivity motor = AlarmSteps.menu(realTime, R.id.real_time_menu_motor_alarm_tv, AlarmHistoryActivity.class);
        RecyclerView list = AlarmSteps.rows(motor, R.id.recycler_view, 2);
        assertEquals("Speed RMS", row(list, 0, R.id.alarm_history_name_tv));
        assertEquals("2026-12-12 21:14:05", row(list, 0, R.id.alarm_history_time_tv));
        // Finishing lets the next waitFor pop this screen and resume the real-time screen, whose
        // title menu the next step opens.
        motor.finish();

        AlarmHistoryActivity faults = AlarmSteps.menu(realTime, R.id.real_time_menu_inverter_fault_tv, AlarmHistoryActivity.class);
        list = AlarmSteps.rows(faults, R.id.recycler_view, 2);
        // The adapter's count is the full list, not just the laid-out rows, so this pins the
        // faults to exactly two.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("OC", row(list, 0, R.id.alarm_history_code_tv));
        assertEquals("Fault time: 2026-12-12 21:02:44", row(list, 0, R.id.alarm_history_time_tv));
        assertEquals("Resumed: 2026-12-12 21:05:10", row(list, 0, R.id.alarm_history_resume_tv));
        faults.finish();

        AlarmHistoryActivity alerts = AlarmSteps.menu(realTime, R.id.real_time_menu_inverter_alert_tv, AlarmHistoryActivity.class);
        list = AlarmSteps.rows(alerts, R.id.recycler_view, 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("OH1", row(list, 0, R.id.alarm_history_code_tv));
        assertEquals("Alert time: 2026-12-11 14:30:00", row(list, 0, R.id.alarm_history_time_tv));
    }
}
