package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An inverter fault record opens its detail: name, time, cause and solution.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmDetailActivityTest {

    @Test
    public void inverterRecordOpensNameCauseAndSolution() throws Exception {
        RealTimeActivity realTime = AlarmSteps.openRealTime();
        AlarmHistoryActivity faults = AlarmSteps.menu(realTime, R.id.real_time_menu_inverter_fault_tv, AlarmHistoryActivity.class);
        // Index 1 is the second of the two fault rows that rows() waited for, and its click starts
        // the detail screen.
        AlarmSteps.rows(faults, R.id.recycler_view, 2).getChildAt(1).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof AlarmDetailActivity, 5000));
        AlarmDetailActivity detail = (AlarmDetailActivity) TestApp.top();

        // The name and the fault time share one view, joined by a newline.
        assertEquals("LU DC bus undervoltage\n2026-12-10 08:11:03", text(detail, R.id.alarm_detail_detail_tv));
        assertEquals("Supply voltage too low", text(detail, R.id.alarm_detail_cause_tv));
        assertEquals("Check the supply, then reset", text(detail, R.id.alarm_detail_solution_tv));
    }

    private static String text(AlarmDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
