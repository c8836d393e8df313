/*
 * Drives the screen where a user reviews one vibration measurement and marks an alarm as active or
 * inactive; the activity handles the views and the presenter handles the data. Control goes in a
 * loop: the user flips the time/frequency switch or the axis box, the presenter is told, and it
 * calls back one of the setupTheVibration…UI methods. That method resets the values panel and puts
 * a loading view in the chart container; data then arrives through updateLineChart, updateBarChart
 * or the update…AxisNameValues methods. Both chart delegates are created once on first use and are
 * kept for reuse. On finish, the chosen active/inactive state goes back to the caller as the
 * activity result.
 */
package com.obbefen.mv510.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.obbefen.mv510.R;
import com.obbefen.mv510.beans.AnalysisType;
import com.obbefen.mv510.beans.ChartDataSet;
import com.obbefen.mv510.beans.DiagnosisCode;
import com.obbefen.mv510.beans.ParamType;
import com.obbefen.mv510.chart.DashBoardAnimUtils;
import com.obbefen.mv510.chart.LineChartDelegate;
import com.obbefen.mv510.chart.TecoACChartSimples;
import com.obbefen.mv510.iview.InteractiveAnalysisView;
import com.obbefen.mv510.presenter.InteractiveAnalysisPresenter;
import com.obbefen.mv510.utils.UIUtils;

import pl.droidsonroids.gif.GifImageView;

public class InteractiveAnalysisActivity extends BaseActivity<InteractiveAnalysisPresenter> implements InteractiveAnalysisView, RadioGroup.OnCheckedChangeListener {

    private FrameLayout chartContainerFL;
    private TextView mChartTitleTV;
    private FrameLayout mChartsValuesLayout;
    private TextView mChartBottomUnitTV;
    private TextView analysisQuestionTV;
    private TextView analysisReasonTV;
    private CheckBox mXAxisCB;
    private ImageView mVibrXBGIV;

    private TextView mVibrXValueTV;
    private TextView mVibrXNameTV;
    private TextView mKurtXValueTV;

    private GifImageView mLoadingView;
    private RadioGroup analysisActiveRG;
    private RadioGroup switchTimeFreqRG;
    private RadioButton switchTimeRBtn;
    private RadioButton switchFreqRBtn;

    private ConstraintLayout mVibrValuesLayout;
    private ConstraintLayout mKurtValuesLayout;
    private View mKurtXLineView;
    private DashBoardAnimUtils mKurXAxisDashBoard;

    private LineChartDelegate mLineChartDelegate;

    @Override
    protected InteractiveAnalysisPresenter createPresenter() {
        // The presenter gets the launching Intent, so it can read the extras this screen was
        // started with.
        return new InteractiveAnalysisPresenter(this, getIntent());
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        setStatusTextColor(R.color.text_white);
        setStatusLayoutColor(R.color.vibr_charts_bg);
        setContentLayoutColor(R.color.vibr_charts_bg);
        setTitleText(R.string.alarm_detail_title_text);
        analysisQuestionTV = superFindViewById(R.id.interactive_analysis_question_tv);
        analysisReasonTV = superFindViewById(R.id.interactive_analysis_reason_tv);
        switchTimeFreqRG = superFindViewById(R.id.analysis_switch_chart_group);
        analysisActiveRG = superFindViewById(R.id.interactive_analysis_group);
        // The two switch buttons are looked up inside their own RadioGroup; onCheckedChanged later
        // shows and hides them.
        switchTimeRBtn = switchTimeFreqRG.findViewById(R.id.interactive_analysis_time_btn);
        switchFreqRBtn = switchTimeFreqRG.findViewById(R.id.interactive_analysis_freq_btn);
        // init chart view
        chartContainerFL = superFindViewById(R.id.interactive_analysis_charts_layout);
        ConstraintLayout chartsLayouts = superFindViewById(R.id.interactive_charts_layout);
        mChartTitleTV = chartsLayouts.findViewById(R.id.interactive_analysis_charts_title_tv);
        mChartBottomUnitTV = chartsLayouts.findViewById(R.id.interactive_analysis_charts_bottom_unit_tv);
        mXAxisCB = chartsLayouts.findViewById(R.id.interactive_analysis_charts_axis_cb);
        mChartsValuesLayout = chartsLayouts.findViewById(R.id.interactive_analysis_charts_values_layout);
        mVibrValuesLayout = mChartsValuesLayout.findViewById(R.id.interactive_analysis_charts_vibrs_layout);
        mVibrXBGIV = mVibrValuesLayout.findViewById(R.id.vibr_x_axis_bg_iv);
        mVibrXValueTV = mVibrValuesLayout.findViewById(R.id.vibr_x_axis_value_tv);
        mVibrXNameTV = mVibrValuesLayout.findViewById(R.id.vibr_x_axis_name_tv);
        mKurtValuesLayout = mChartsValuesLayout.findViewById(R.id.interactive_analysis_charts_kurtosis_layout);
        mKurtXValueTV = mKurtValuesLayout.findViewById(R.id.kurtosis_x_axis_value_tv);
        mKurtXLineView = mKurtValuesLayout.findViewById(R.id.kurtosis_x_axis_line_iv);
        // init listener
        switchTimeFreqRG.setOnCheckedChangeListener(this);
        // The activity itself is registered as the click listener; the click handling for this box
        // is in _onClick below.
        mXAxisCB.setOnClickListener(this);
    }

    /**
     * A result is set only when the launch extras hold a "KeyDiagnosisCode". The same code object
     * is sent back with the chosen AnalysisType and result code 1000. If neither radio is checked,
     * getCheckedRadioButtonId returns -1 and the default branch sends AnalysisType.None.
     */
    private void setResultOnFinish() {
        DiagnosisCode fromCode = getParcelable("KeyDiagnosisCode");
        if (fromCode != null) {
            Intent intent = new Intent();
            switch (analysisActiveRG.getCheckedRadioButtonId()) {
                case R.id.interactive_analysis_active_btn:
                    intent.putExtra("KeyAnalysisType", AnalysisType.Active);
                    break;
                case R.id.interactive_analysis_inactive_btn:
                    intent.putExtra("KeyAnalysisType", AnalysisType.InActive);
                    break;
                default:
                    intent.putExtra("KeyAnalysisType", AnalysisType.None);
                    break;
            }
            intent.putExtra("KeyDiagnosisCode", fromCode);
            setResult(1000, intent);
        }
    }

    @Override
    public void finish() {
        // setResult must run before super.finish for the result to reach the caller. Doing it here
        // covers every way the screen closes, including the back key.
        setResultOnFinish();
        super.finish();
    }

    private void setupSwitchTimeFreqButtons(int timeVisibility, int freqVisibility) {
        switchTimeRBtn.setVisibility(timeVisibility);
        switchFreqRBtn.setVisibility(freqVisibility);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the option that is not selected stays visible, so the group acts as a toggle. For
        // example, choosing time hides the time button, shows the frequency button, and asks for
        // SpeedRMS. Other ids are ignored.
        switch (checkedId) {
            case R.id.interactive_analysis_time_btn:
                setupSwitchTimeFreqButtons(View.GONE, View.VISIBLE);
                mPresenter.onTargetParamTypeChanged(ParamType.SpeedRMS);
                break;
            case R.id.interactive_analysis_freq_btn:
                setupSwitchTimeFreqButtons(View.VISIBLE, View.GONE);
                mPresenter.onTargetParamTypeChanged(ParamType.SpeedFFT);
                break;
        }
    }

    @Override
    protected void _onClick(View view) {
        switch (view.getId()) {
            case R.id.interactive_analysis_charts_axis_cb:
                // Only the box's checked state is passed on; the presenter decides what to load
                // next.
                mPresenter.onSelectedAxisTypesChanged(mXAxisCB.isChecked());
                break;
        }
    }

    @Override
    public void initAnalysisViewDebugAndReason(String question, String reason) {
        analysisQuestionTV.setText(question);
        analysisReasonTV.setText(reason);
    }

    @Override
    public void initAnalysisViewShowTimeFreqRG() {
        switchTimeFreqRG.setVisibility(View.VISIBLE);
    }

    @Override
    public void initAnalysisViewCheckActive() {
        // Calling check() fires the group's own change listeners. This group has no listener set
        // here, so only the visible selection changes.
        analysisActiveRG.check(R.id.interactive_analysis_active_btn);
    }

    @Override
    public void initAnalysisViewCheckInActive() {
        analysisActiveRG.check(R.id.interactive_analysis_inactive_btn);
    }

    /**
     * kurtosisColor and axisColor are resolved colour ints, while axisButton and vibrBackground are
     * resource ids. The X, Y and Z variants pass the matching set for one axis.
     */
    private void initAnalysisViewAxisType(@ColorInt int kurtosisColor, @ColorInt int axisColor, @DrawableRes int axisButton, @DrawableRes int vibrBackground) {
        mKurtXValueTV.setTextColor(kurtosisColor);
        mXAxisCB.setTextColor(axisColor);
        mXAxisCB.setButtonDrawable(axisButton);
        mVibrXBGIV.setImageResource(vibrBackground);
    }

    @Override
    public void initAnalysisViewAxisTypeX() {
        // UIUtils.getColor turns the colour resources into colour ints, as the @ColorInt
        // parameters require; the drawable ids are passed through as they are.
        initAnalysisViewAxisType(UIUtils.getColor(R.color.vibr_x_axis),
                UIUtils.getColor(R.color.selected_x_axis), R.drawable.selected_x_axis, R.mipmap.vibr_x_axis_bg);
    }

    @Override
    public void initAnalysisViewAxisTypeY() {
        initAnalysisViewAxisType(UIUtils.getColor(R.color.vibr_y_axis),
                UIUtils.getColor(R.color.selected_y_axis), R.drawable.selected_y_axis, R.mipmap.vibr_y_axis_bg);
    }

    @Override
    public void initAnalysisViewAxisTypeZ() {
        initAnalysisViewAxisType(UIUtils.getColor(R.color.vibr_z_axis),
                UIUtils.getColor(R.color.selected_z_axis), R.drawable.selected_z_axis, R.mipmap.vibr_z_axis_bg);
    }

    /**
     * addLoading receives the current loading view and returns the one to keep, so the same field
     * is reused on later calls instead of each call starting from null.
     */
    private void showLoadingInChartContainer() {
        mLoadingView = UIUtils.addLoading(chartContainerFL, mLoadingView);
    }

    @Override
    public void resetActivityLoadingChart() {
        // Both delegates may still be null if no chart has been drawn yet;
        // resetLineChartAnimateable skips null ones.
        resetLineChartAnimateable(mLineChartDelegate);
        resetLineChartAnimateable(mFFTChartDelegate);
        showLoadingInChartContainer();
    }

    @Override
    public void clearTheChartContainer() {
        resetLineChartAnimateable(mLineChartDelegate);
        resetLineChartAnimateable(mFFTChartDelegate);
        // This removes the chart views from the container, but the delegate fields are left as
        // they are.
        chartContainerFL.removeAllViews();
    }

    private void resetTheChartTitleText(String title, String bottomUnit) {
        mChartTitleTV.setText(title);
        mChartBottomUnitTV.setText(bottomUnit);
        mChartTitleTV.setVisibility(View.VISIBLE);
        mChartBottomUnitTV.setVisibility(View.VISIBLE);
    }

    private void resetTheChartAxisLabel(String label) {
        mXAxisCB.setText(label);
        // setChecked does not fire the OnClickListener, so re-checking the box here does not call
        // onSelectedAxisTypesChanged.
        mXAxisCB.setChecked(true);
    }

    /**
     * The children are set before the parent container. INVISIBLE keeps the container's space in
     * the layout, while GONE removes it.
     */
    private void setupChartsValuesLayoutUI(int valuesVisibility, int vibrVisibility, int kurtVisibility) {
        mVibrValuesLayout.setVisibility(vibrVisibility);
        mKurtValuesLayout.setVisibility(kurtVisibility);
        mChartsValuesLayout.setVisibility(valuesVisibility);
    }

    @Override
    public void setupTheVibrationSpeedRMSUI(String label) {
        // RMS mode shows the vibration values and hides the kurtosis values. The value is cleared
        // until updateVibrRMSAxisNameValues supplies it.
        setupChartsValuesLayoutUI(View.VISIBLE, View.VISIBLE, View.GONE);
        resetTheChartTitleText(UIUtils.getString(R.string.unit_speed_rms), "");
        resetTheChartAxisLabel(label);
        mVibrXNameTV.setText(label);
        mVibrXValueTV.setText("");
        resetActivityLoadingChart();
    }

    @Override
    public void setupTheVibrationKurtosisUI(String label) {
        setupChartsValuesLayoutUI(View.VISIBLE, View.GONE, View.VISIBLE);
        resetTheChartTitleText(UIUtils.getString(R.string.unit_kurtosis), "");
        resetTheChartAxisLabel(label);
        mKurtXValueTV.setText("");
        resetActivityLoadingChart();
    }

    @Override
    public void setupTheVibrationSpeedFFTUI(String label) {
        // FFT mode has no per-axis value readout: the container is INVISIBLE and both children are
        // GONE. The bottom label shows the frequency unit.
        setupChartsValuesLayoutUI(View.INVISIBLE, View.GONE, View.GONE);
        resetTheChartTitleText(UIUtils.getString(R.string.unit_speed_fft), UIUtils.getString(R.string.unit_frequency));
        resetTheChartAxisLabel(label);
        resetActivityLoadingChart();
    }

    @Override
    public void updateVibrRMSAxisNameValues(String name, String value) {
        mVibrXValueTV.setText(value);
        mVibrXNameTV.setText(name);
        // The axis check box label follows the axis name, so the box and the value panel show the
        // same name.
        mXAxisCB.setText(name);
    }

    private void updateKurtosisDashBoard(String value) {
        // The dashboard is built on first use and is bound to mKurtXLineView for the rest of the
        // activity's life.
        if (mKurXAxisDashBoard == null) {
            mKurXAxisDashBoard = new DashBoardAnimUtils(mKurtXLineView);
        }
        mKurXAxisDashBoard.updateValue(value);
    }

    @Override
    public void updateVibrKurtosisAxisNameValues(String name, String value) {
        updateKurtosisDashBoard(value);
        mKurtXValueTV.setText(value);
        mXAxisCB.setText(name);
    }

    private void resetLineChartAnimateable(LineChartDelegate chart) {
        if (chart != null) {
            // The zoom is reset as well as the animation, so a zoom applied by updateBarChart does
            // not carry over into the next data load.
            chart.resetZoomChart();
            chart.resetAnimateable();
        }
    }

    @Override
    public void updateLineChart(@NonNull ChartDataSet<Entry> dataSet) {
        if (mLineChartDelegate == null) {
            // The chart is built inside chartContainerFL on first data. Later calls only replace
            // its data.
            mLineChartDelegate = TecoACChartSimples.createLineChart(chartContainerFL);
            mLineChartDelegate.setXAxisLabelFormat(new IndexAxisValueFormatter());
        }
        mLineChartDelegate.setData(dataSet);
    }

    private LineChartDelegate mFFTChartDelegate;

    @Override
    public void updateBarChart(@NonNull ChartDataSet<Entry> dataSet) {
        if (mFFTChartDelegate == null) {
            mFFTChartDelegate = TecoACChartSimples.createFFTLineChart(chartContainerFL);
        }
        mFFTChartDelegate.setData(dataSet);
        // The zoom (3.66 on X, 1 on Y) is applied again after every setData.
        // resetLineChartAnimateable undoes it before a new load.
        mFFTChartDelegate.zoomChart(3.66f, 1.f);
    }

    @Override
    protected int getBaseLayoutResId() {
        return R.layout.activity_base_status;
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_interactive_analysis;
    }
}
