/*
 * Drives the real-time screen's page switch, its parameter table and the places its sections lead,
 * under Robolectric. Each test starts a fresh session with TestApp.begin and
 * AlarmSteps.openRealTime and closes it with TestApp.end, so no state carries between tests. The
 * checks use RealTimeActivityTest's static helpers: shows searches a view tree for an exact text,
 * find returns the first view of a class, and leads taps a view and verifies the activity it
 * starts and that activity's extras. The 4000dp-tall screen qualifier gives the lists room to lay
 * out their rows, which the getChildAt lookups rely on.
 */
package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;

import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;
import com.obbefen.mv510.activity.view.RealTimeChildFreq;
import com.obbefen.mv510.activity.view.RealTimeChildInput;
import com.obbefen.mv510.activity.view.RealTimeChildMotor;
import com.obbefen.mv510.activity.view.RealTimeChildOutput;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The real-time screen's parameter-table page and where its sections lead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class RealTimeActivityPagesTest {
    private RealTimeActivity activity;

    @Before
    public void openFromDeviceList() throws Exception {
        // The session must exist before AlarmSteps opens the screen, because the screen reads its
        // data from it.
        TestApp.begin();
        activity = AlarmSteps.openRealTime();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.end();
    }

    @Test
    public void parameterTableListsGroupsAndAGroupsParameters() throws Exception {
        // Switching pages fills the table asynchronously, so the group names are polled for up to
        // 20 seconds rather than checked at once.
        activity.findViewById(R.id.param_table_page_btn).performClick();
        ExpandableListView table = activity.findViewById(R.id.param_table_list_view);
        assertTrue(TestApp.waitFor(() -> RealTimeActivityTest.shows(table, "MV-6K-500") && RealTimeActivityTest.shows(table, "2.Basic")
                && RealTimeActivityTest.shows(table, "3.Motor") && RealTimeActivityTest.shows(table, "4.Protection"), 20000));

        // getFlatListPosition turns the packed position of group index 1 into a flat row index,
        // and subtracting the first visible position gives that row's index among the laid-out
        // children; with every group collapsed and nothing scrolled off, group 1 is flat row 1 and
        // child 1.
        int position = table.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1));
        // Clicking a group row expands it, so its parameter rows, name and value, join the list
        // and the wait for "P00.00" and "50.00" can succeed.
        table.performItemClick(table.getChildAt(position - table.getFirstVisiblePosition()), position, 1);
        assertTrue(TestApp.waitFor(() -> RealTimeActivityTest.shows(table, "P00.00") && RealTimeActivityTest.shows(table, "50.00"), 20000));
    }

    @Test
    public void onlyTheCheckedPageButtonLooksSelected() throws Exception {
        View realTime = activity.findViewById(R.id.real_time_page_btn), table = activity.findViewById(R.id.param_table_page_btn);
        table.performClick();
        // selectedLayerTarget gives the alpha each button's background is heading to: 0 for the
        // unchecked real-time button and 255 for the checked table button.
        assertEquals(0, selectedLayerTarget(realTime));
        assertEquals(255, selectedLayerTarget(table));
        ((RadioGroup) activity.findViewById(R.id.real_time_page_switch)).clearCheck();
        assertEquals(0, selectedLayerTarget(table));
    }

    /** The alpha a segment button's background is turning its selected layer to: 255 selected, 0 not. */
    private static int selectedLayerTarget(View button) {
        // Reading the private mTo field of the background's current drawable shows where the fade
        // is going without stepping the animation to its end.
        return ReflectionHelpers.getField(button.getBackground().getCurrent(), "mTo");
    }

    @Test
    public void eachSectionLeadsWhereItsCodeSays() throws Exception {
        // The RMS carousel fills only once data has arrived, so the test waits for its first row
        // before tapping anything.
        RecyclerView rms = activity.findViewById(R.id.real_time_rms_view);
        assertTrue(TestApp.waitFor(() -> rms.getChildCount() > 0, 20000));
        // The input and output sections are found by class because both contain
        // other_param_power_layout; a findViewById on the whole window could return the wrong one.
        View input = RealTimeActivityTest.find(activity.getWindow().getDecorView(), RealTimeChildInput.class);
        View output = RealTimeActivityTest.find(activity.getWindow().getDecorView(), RealTimeChildOutput.class);
        // The eight chart sections lead to InverterChartsActivity with KeyParamNamesType 1 through
        // 8 in the order below, and all of them carry a device of type 3.
        RealTimeActivityTest.leads(input.findViewById(R.id.other_param_a_layout), InverterChartsActivity.class, "KeyParamNamesType", 1, 3);
        RealTimeActivityTest.leads(input.findViewById(R.id.other_param_power_layout), InverterChartsActivity.class, "KeyParamNamesType", 2, 3);
        RealTimeActivityTest.leads(output.findViewById(R.id.other_param_b_layout), InverterChartsActivity.class, "KeyParamNamesType", 3, 3);
        RealTimeActivityTest.leads(output.findViewById(R.id.other_param_power_layout), InverterChartsActivity.class, "KeyParamNamesType", 4, 3);
        RealTimeActivityTest.leads(RealTimeActivityTest.find(activity.getWindow().getDecorView(), RealTimeChildMotor.class), InverterChartsActivity.class, "KeyParamNamesType", 5, 3);
        RealTimeActivityTest.leads(RealTimeActivityTest.find(activity.getWindow().getDecorView(), RealTimeChildFreq.class), InverterChartsActivity.class, "KeyParamNamesType", 6, 3);
        RealTimeActivityTest.leads(activity.findViewById(R.id.other_temperature_a_layout), InverterChartsActivity.class, "KeyParamNamesType", 7, 3);
        RealTimeActivityTest.leads(activity.findViewById(R.id.other_wind_speed_layout), InverterChartsActivity.class, "KeyParamNamesType", 8, 3);
        // The two work-time rows lead to HVRecordsActivity instead, with KeyHVRecordsType 4 and 5.
        RealTimeActivityTest.leads(activity.findViewById(R.id.cumulative_work_time_layout), HVRecordsActivity.class, "KeyHVRecordsType", 4, 3);
        RealTimeActivityTest.leads(activity.findViewById(R.id.this_time_work_time_layout), HVRecordsActivity.class, "KeyHVRecordsType", 5, 3);
        // A vibration row passes no key, so only the screen, server address and device type 1 are
        // checked; the returned intent is then read for the index list, which must hold 2 entries.
        Intent vibr = RealTimeActivityTest.leads(rms.getChildAt(0), VibrChartsActivity.class, null, 0, 1);
        assertEquals(2, vibr.getParcelableArrayListExtra("KeyParaIndexs").size());

        // Tapping the title opens a popup menu, and the shadow application keeps the latest popup
        // so that its entries can be tapped.
        activity.findViewById(R.id.title_title).performClick();
        View menu = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Only the motor-alarm entry carries device type 1, and the other entries carry type 3;
        // maintenance and contacts are checked without an int extra.
        RealTimeActivityTest.leads(menu.findViewById(R.id.real_time_menu_motor_alarm_tv), AlarmHistoryActivity.class, "KeyAlarmHistoryType", 0, 1);
        RealTimeActivityTest.leads(menu.findViewById(R.id.real_time_menu_inverter_fault_tv), AlarmHistoryActivity.class, "KeyAlarmHistoryType", 1, 3);
        RealTimeActivityTest.leads(menu.findViewById(R.id.real_time_menu_inverter_alert_tv), AlarmHistoryActivity.class, "KeyAlarmHistoryType", 2, 3);
        RealTimeActivityTest.leads(menu.findViewById(R.id.real_time_menu_maintenance_tv), MaintenanceActivity.class, null, 0, 3);
        RealTimeActivityTest.leads(menu.findViewById(R.id.real_time_menu_fae_contact_tv), ContactsActivity.class, null, 0, 3);
    }
}
