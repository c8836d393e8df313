/*
 * Follows a motor alarm record into the interactive diagnosis and through to its results. The tall
 * screen qualifier (4000dp) lets every row of each list be laid out, so the rows can be reached by
 * child index. Cause 2 is answered through its analysis page, whose result is delivered back by
 * hand. The other causes are answered with the radio buttons in the list. The results page must
 * then list exactly the two causes answered yes, 2 and 4, in that order, each with its check text.
 */
package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/**
 * A motor record opens the interactive diagnosis: the last alarm info, a yes/no per cause, the
 * analysis of a cause with its chart, and the results.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class InteractiveActivityTest {

    @Test
    public void motorRecordLeadsThroughTheDiagnosisToTheResults() throws Exception {
        AlarmHistoryActivity motor = AlarmSteps.menu(AlarmSteps.openRealTime(), R.id.real_time_menu_motor_alarm_tv,
                AlarmHistoryActivity.class);
        // The third of the three motor rows is the record that opens the diagnosis.
        AlarmSteps.rows(motor, R.id.recycler_view, 3).getChildAt(2).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof InteractiveActivity, 5000));
        InteractiveActivity interactive = (InteractiveActivity) TestApp.top();

        // The detail list has two rows: the alarm time, then the measured kurtosis line, which is
        // matched only by its start.
        RecyclerView detail = AlarmSteps.rows(interactive, R.id.interactive_detail_list_view, 2);
        assertEquals("Alarm time: 2026-12-08 11:20:30", TestApp.texts(detail.getChildAt(0)).get(0));
        assertTrue(TestApp.texts(detail.getChildAt(1)).get(0).startsWith("Kurtosis 1-Z Kurtosis measured value: 5.6"));
        RecyclerView causes = AlarmSteps.rows(interactive, R.id.interactive_diagnosis_list_view, 5);
        // The adapter count is checked too, so a sixth cause that is not laid out would still fail
        // the test.
        assertEquals(5, causes.getAdapter().getItemCount());
        assertEquals("Alarm 128, question 2", TestApp.texts(causes.getChildAt(1)).get(0));

        // the analysis of cause 2 charts the alarmed RMS and takes the answer back to the list
        causes.getChildAt(1).findViewById(R.id.interactive_diagnosis_analysis_btn).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof InteractiveAnalysisActivity, 5000));
        InteractiveAnalysisActivity analysis = (InteractiveAnalysisActivity) TestApp.top();
        assertEquals("Alarm 128, question 2", ((TextView) analysis.findViewById(R.id.interactive_analysis_question_tv)).getText().toString());
        assertEquals("Alarm 128, cause 2", ((TextView) analysis.findViewById(R.id.interactive_analysis_reason_tv)).getText().toString());
        View charts = analysis.findViewById(R.id.interactive_analysis_charts_layout);
        // Polls for up to 15 seconds until a chart exists inside the charts layout and holds at
        // least one entry.
        assertTrue(TestApp.waitFor(() -> {
            LineChart chart = charts.findViewById(R.id.chart_id);
            return chart != null && chart.getData() != null && chart.getData().getEntryCount() > 0;
        }, 15000));
        // The yes answer is clicked before finish, so the result is already set when the activity
        // closes.
        analysis.findViewById(R.id.interactive_analysis_active_btn).performClick();
        analysis.finish();
        ShadowActivity shadow = shadowOf(analysis);
        assertTrue(TestApp.waitFor(() -> TestApp.top() == interactive, 5000));
        // The result is delivered by hand with receiveResult, using the result code and intent
        // that the shadow recorded for the finished analysis.
        shadowOf(interactive).receiveResult(analysis.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        // Runs the queued main-thread work, so the list row shows the returned answer before it is
        // read.
        TestApp.idle();
        assertTrue(((RadioButton) causes.getChildAt(1).findViewById(R.id.interactive_diagnosis_active_btn)).isChecked());

        // the other causes answered in the list: only cause 4 also holds
        int[] answers = {R.id.interactive_diagnosis_inactive_btn, 0, R.id.interactive_diagnosis_inactive_btn,
                R.id.interactive_diagnosis_active_btn, R.id.interactive_diagnosis_inactive_btn};
        // An entry of 0 skips index 1, because cause 2 already got its answer from the analysis
        // page. For example, i=3 clicks the active button, so cause 4 is answered yes.
        for (int i = 0; i < answers.length; i++) {
            if (answers[i] != 0) causes.getChildAt(i).findViewById(answers[i]).performClick();
        }
        interactive.findViewById(R.id.interactive_next_step_tbn).performClick();
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof InteractiveResultActivity, 5000));
        RecyclerView results = AlarmSteps.rows(TestApp.top(), R.id.interactive_result_list_view, 2);
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Alarm 128, cause 2", "Alarm 128, check 2"), TestApp.texts(results.getChildAt(0)));
        assertEquals(Arrays.asList("Alarm 128, cause 4", "Alarm 128, check 4"), TestApp.texts(results.getChildAt(1)));
    }
}
