/*
 * An Android screen that shows inverter readings as up to three stacked line charts (top, centre,
 * bottom) next to a parameter list, using one of five layouts chosen from an integer extra.
 * getContentLayoutResId picks the layout, and _onCreated then binds only the views that layout
 * contains. The InverterChartsView callbacks set titles, units, check box visibility and loading
 * animations; the presenter, built with this activity and the launching Intent, drives them. Check
 * box clicks send a series key and its checked state to the presenter, grouped by the chart that
 * draws the series. Data comes back through the update methods, which create each chart delegate
 * on first use and reuse it afterwards. On layouts with a gesture detector, horizontal flings on
 * the root view are passed to the presenter as a direction flag.
 */
package com.obbefen.mv510.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.obbefen.mv510.R;
import com.obbefen.mv510.adapter.InverterParamsAdapter;
import com.obbefen.mv510.beans.ChartDataSet;
import com.obbefen.mv510.beans.ParaIndex;
import com.obbefen.mv510.beans.ParamNamesType;
import com.obbefen.mv510.chart.LineChartDelegate;
import com.obbefen.mv510.chart.TecoACChartSimples;
import com.obbefen.mv510.iview.InverterChartsView;
import com.obbefen.mv510.presenter.InverterChartsPresenter;
import com.obbefen.mv510.utils.UIUtils;

import java.util.Map;

import pl.droidsonroids.gif.GifImageView;

/**
 * 查看图表界面
 */
public class InverterChartsActivity extends BaseActivity<InverterChartsPresenter>
        implements InverterChartsView, CompoundButton.OnCheckedChangeListener, View.OnTouchListener, GestureDetector.OnGestureListener {
    /** 参数列表显示 */
    private InverterParamsAdapter paramsAdapter;

    /** 上面图表的布局 */
    private FrameLayout topChartsLayout;
    /** 中间图表的布局 */
    private FrameLayout centerChartsLayout;
    /** 下面图表的布局 */
    private FrameLayout bottomChartsLayout;

    /** 上面图表的顶层标题 */
    private TextView topChartTopTitleTV;
    /** 中间图表的顶层标题 */
    private TextView centerChartTopTitleTV;
    /** 下面图表的顶层标题 */
    private TextView bottomChartTopTitleTV;

    /** 上面图表的顶层单位 */
    private TextView topChartTopUnitTV;
    /** 中间图表的顶层单位 */
    private TextView centerChartTopUnitTV;
    /** 下面图表的顶层单位 */
    private TextView bottomChartTopUnitTV;

    /** 三相电压A */
    private CheckBox voltageACB;
    /** 三相电压B */
    private CheckBox voltageBCB;
    /** 三相电压C */
    private CheckBox voltageCCB;

    /** 三相电流A */
    private CheckBox currentACB;
    /** 三相电流B */
    private CheckBox currentBCB;
    /** 三相电流C */
    private CheckBox currentCCB;

    /** 输入功率/输出功率 */
    private CheckBox powerCB;
    /** 输入功率因数/输出功率因数 */
    private CheckBox powerFactorCB;

    /** 变频器变压器温度A */
    private CheckBox transTempACB;
    /** 变频器变压器温度B */
    private CheckBox transTempBCB;
    /** 变频器变压器温度C */
    private CheckBox transTempCCB;
    /** 风机风速 */
    private CheckBox windSpeedCB;
    /** 功率单元柜温度 */
    private CheckBox cellTempCB;
    /** 功率单元柜湿度 */
    private CheckBox cellHumidityCB;

    /** 上面图表的加载动画 */
    private GifImageView topLoadingView;
    /** 中间图表的加载动画 */
    private GifImageView centerLoadingView;
    /** 下面图表的加载动画 */
    private GifImageView bottomLoadingView;

    /** 上面图表的代理类 */
    private LineChartDelegate mTopLineChartDelegate;
    /** 中间图表的代理类 */
    private LineChartDelegate mCenterLineChartDelegate;
    /** 下面图表的代理类 */
    private LineChartDelegate mBottomLineChartDelegate;

    /** 手势管理类 */
    private GestureDetectorCompat mGestureDetector;

    @Override
    protected InverterChartsPresenter createPresenter() {
        // The presenter gets this activity as its view and the launching Intent, so it can call
        // the InverterChartsView methods below.
        return new InverterChartsPresenter(this, getIntent());
    }

    @Override
    protected int getContentLayoutResId() {
        int layoutId;
        // The type is read with getInt under "KeyParamNamesType", falling back to -1. A -1 or any
        // unlisted type falls through to the base layout, and then no branch of
        // findViewsByContentLayoutResId matches, so no chart, title or check box field is bound.
        @ParamNamesType int type = getInt("KeyParamNamesType", -1);
        switch (type) {
            // Input voltage and input power share one layout; setupTheInputVoltageCurrentUI and
            // setupTheInputPowerPowerFactorUI then choose which check boxes are shown.
            case ParamNamesType.InverterInputVoltage:
            case ParamNamesType.InverterInputPower:
                layoutId = R.layout.activity_input_elect_charts;
                break;

            // The output pair mirrors the input pair. It uses a separate layout whose check boxes
            // have output ids, so onCheckedChanged sends output_* keys.
            case ParamNamesType.InverterOutputVoltage:
            case ParamNamesType.InverterOutputPower:
                layoutId = R.layout.activity_output_elect_charts;
                break;

            case ParamNamesType.MotorTemperature:
                layoutId = R.layout.activity_motor_temp_charts;
                break;

            case ParamNamesType.InverterOutputFreq:
                layoutId = R.layout.activity_freq_info_charts;
                break;

            // Transformer temperature and other cabinet info share the three-chart cabinet layout.
            // The two setup methods for these types switch which charts and check boxes are
            // visible.
            case ParamNamesType.InverterTransformerTemp:
            case ParamNamesType.InverterOtherCabinetInfo:
                layoutId = R.layout.activity_cabinet_info_charts;
                break;

            // The base class supplies the layout for any other type.
            default:
                layoutId = super.getContentLayoutResId();
                break;
        }
        return layoutId;
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        setStatusTextColor(R.color.text_white);
        setStatusLayoutColor(R.color.vibr_charts_bg);
        setContentLayoutColor(R.color.vibr_charts_bg);
        // Must run after the colours and base setup. Until it runs, every chart container, title,
        // unit and check box field is null, and the InverterChartsView callbacks depend on these
        // fields.
        findViewsByContentLayoutResId();
    }

    /**
     * 按照内容布局的资源ID来查找视图
     */
    private void findViewsByContentLayoutResId() {
        // getContentLayoutResId is called again for each comparison, so the extra is read again
        // each time. Each branch binds only the fields that exist in its layout and leaves the
        // rest null. For example, setupTheInverterCabinetCheckBox applies only after the cabinet
        // branch, and the electricity setup methods only after the input or output branch.
        if (getContentLayoutResId() == R.layout.activity_input_elect_charts) {
            // 输入电表图表的布局

            topChartsLayout = superFindViewById(R.id.voltage_charts_layout);
            // Electricity layouts have no centre chart, so only the top and bottom container,
            // title and unit fields are bound here; centre-chart callbacks have nothing to act on.
            bottomChartsLayout = superFindViewById(R.id.current_charts_layout);

            topChartTopTitleTV = superFindViewById(R.id.voltage_charts_top_title);
            bottomChartTopTitleTV = superFindViewById(R.id.current_charts_top_title);

            topChartTopUnitTV = superFindViewById(R.id.voltage_charts_top_unit);
            bottomChartTopUnitTV = superFindViewById(R.id.current_charts_top_unit);

            voltageACB = superFindViewById(R.id.charts_input_voltage_a_cb);
            voltageBCB = superFindViewById(R.id.charts_input_voltage_b_cb);
            voltageCCB = superFindViewById(R.id.charts_input_voltage_c_cb);

            currentACB = superFindViewById(R.id.charts_input_current_a_cb);
            currentBCB = superFindViewById(R.id.charts_input_current_b_cb);
            currentCCB = superFindViewById(R.id.charts_input_current_c_cb);

            powerCB = superFindViewById(R.id.charts_input_power_cb);
            powerFactorCB = superFindViewById(R.id.charts_input_power_factor_cb);
            // These are click listeners, not OnCheckedChangeListener. A user tap reaches _onClick,
            // while the setChecked calls in setupTheElectricityCheckBox fire no click, so defaults
            // are applied without notifying the presenter.
            voltageACB.setOnClickListener(this);
            voltageBCB.setOnClickListener(this);
            voltageCCB.setOnClickListener(this);

            currentACB.setOnClickListener(this);
            currentBCB.setOnClickListener(this);
            currentCCB.setOnClickListener(this);

            powerCB.setOnClickListener(this);
            powerFactorCB.setOnClickListener(this);

            // Both the parameter list and the fling detector are set up for this layout.
            setupTheInverterParamsRecyclerView();
            setupTheLayoutGestureDetector();

        } else if (getContentLayoutResId() == R.layout.activity_output_elect_charts) {
            // 输出电表图表的布局

            topChartsLayout = superFindViewById(R.id.voltage_charts_layout);
            bottomChartsLayout = superFindViewById(R.id.current_charts_layout);

            topChartTopTitleTV = superFindViewById(R.id.voltage_charts_top_title);
            bottomChartTopTitleTV = superFindViewById(R.id.current_charts_top_title);

            topChartTopUnitTV = superFindViewById(R.id.voltage_charts_top_unit);
            bottomChartTopUnitTV = superFindViewById(R.id.current_charts_top_unit);

            voltageACB = superFindViewById(R.id.charts_output_voltage_a_cb);
            voltageBCB = superFindViewById(R.id.charts_output_voltage_b_cb);
            voltageCCB = superFindViewById(R.id.charts_output_voltage_c_cb);

            currentACB = superFindViewById(R.id.charts_output_current_a_cb);
            currentBCB = superFindViewById(R.id.charts_output_current_b_cb);
            currentCCB = superFindViewById(R.id.charts_output_current_c_cb);

            powerCB = superFindViewById(R.id.charts_output_power_cb);
            powerFactorCB = superFindViewById(R.id.charts_output_power_factor_cb);

            voltageACB.setOnClickListener(this);
            voltageBCB.setOnClickListener(this);
            voltageCCB.setOnClickListener(this);

            currentACB.setOnClickListener(this);
            currentBCB.setOnClickListener(this);
            currentCCB.setOnClickListener(this);

            powerCB.setOnClickListener(this);
            powerFactorCB.setOnClickListener(this);

            // Both the parameter list and swipe handling are set up here too.
            setupTheInverterParamsRecyclerView();
            setupTheLayoutGestureDetector();

        } else if (getContentLayoutResId() == R.layout.activity_motor_temp_charts) {
            // 电机温度的图表布局

            setTitleText(R.string.common_charts_motor_temp_title);

            // The motor temperature layout has only a top chart and binds no title or unit text
            // views. Its eight check boxes are locals because no later method changes their
            // visibility or state.
            topChartsLayout = superFindViewById(R.id.temperature_charts_layout);

            // 电机绕组温度 1~6号
            CheckBox windingOneCB = superFindViewById(R.id.charts_winding_1_temp_cb);
            CheckBox windingTwoCB = superFindViewById(R.id.charts_winding_2_temp_cb);
            CheckBox windingThreeCB = superFindViewById(R.id.charts_winding_3_temp_cb);
            CheckBox windingFourCB = superFindViewById(R.id.charts_winding_4_temp_cb);
            CheckBox windingFiveCB = superFindViewById(R.id.charts_winding_5_temp_cb);
            CheckBox windingSixCB = superFindViewById(R.id.charts_winding_6_temp_cb);

            // 轴承1、2号的温度
            CheckBox bearingOneCB = superFindViewById(R.id.charts_bearing_1_temp_cb);
            CheckBox bearingTwoCB = superFindViewById(R.id.charts_bearing_2_temp_cb);

            windingOneCB.setOnClickListener(this);
            windingTwoCB.setOnClickListener(this);
            windingThreeCB.setOnClickListener(this);
            windingFourCB.setOnClickListener(this);
            windingFiveCB.setOnClickListener(this);
            windingSixCB.setOnClickListener(this);

            bearingOneCB.setOnClickListener(this);
            bearingTwoCB.setOnClickListener(this);

            // No gesture detector is set up, so mGestureDetector stays null and flings are never
            // handled on this layout.
            setupTheInverterParamsRecyclerView();

        } else if (getContentLayoutResId() == R.layout.activity_freq_info_charts) {
            // 频率信息的图表布局

            setTitleText(R.string.common_charts_frequency_title);

            // The frequency layout uses one top chart, with two series driven by locally held
            // check boxes.
            topChartsLayout = superFindViewById(R.id.frequency_charts_layout);

            // 目标频率/输出频率
            CheckBox targetFreqCB = superFindViewById(R.id.charts_target_freq_cb);
            CheckBox outputFreqCB = superFindViewById(R.id.charts_output_freq_cb);

            targetFreqCB.setOnClickListener(this);
            outputFreqCB.setOnClickListener(this);

            // Like the motor layout, this one gets the parameter list but no fling handling.
            setupTheInverterParamsRecyclerView();

        } else if (getContentLayoutResId() == R.layout.activity_cabinet_info_charts) {
            // 变频器柜信息的图表布局

            topChartsLayout = superFindViewById(R.id.temperature_charts_layout);
            // The cabinet layout is the only one that binds all three chart containers and their
            // titles and units. This lets setupTheInverterInfoChartsLayout toggle the centre and
            // bottom charts.
            centerChartsLayout = superFindViewById(R.id.cell_temperature_charts_layout);
            bottomChartsLayout = superFindViewById(R.id.cell_humidity_charts_layout);

            topChartTopTitleTV = superFindViewById(R.id.temperature_charts_top_title);
            centerChartTopTitleTV = superFindViewById(R.id.cell_temperature_charts_top_title);
            bottomChartTopTitleTV = superFindViewById(R.id.cell_humidity_charts_top_title);

            topChartTopUnitTV = superFindViewById(R.id.temperature_charts_top_unit);
            centerChartTopUnitTV = superFindViewById(R.id.cell_temperature_charts_top_unit);
            bottomChartTopUnitTV = superFindViewById(R.id.cell_humidity_charts_top_unit);

            // These six boxes are kept in fields because setupTheInverterCabinetCheckBox shows one
            // group of three and hides the other.
            transTempACB = superFindViewById(R.id.charts_transformer_temp_a_cb);
            transTempBCB = superFindViewById(R.id.charts_transformer_temp_b_cb);
            transTempCCB = superFindViewById(R.id.charts_transformer_temp_c_cb);

            windSpeedCB = superFindViewById(R.id.charts_wind_speed_cb);
            cellTempCB = superFindViewById(R.id.charts_cell_temperature_cb);
            cellHumidityCB = superFindViewById(R.id.charts_cell_humidity_cb);

            transTempACB.setOnClickListener(this);
            transTempBCB.setOnClickListener(this);
            transTempCCB.setOnClickListener(this);
            windSpeedCB.setOnClickListener(this);
            cellTempCB.setOnClickListener(this);
            cellHumidityCB.setOnClickListener(this);

            // The parameter list and fling handling are set up, as in the electricity layouts.
            setupTheInverterParamsRecyclerView();
            setupTheLayoutGestureDetector();
        }
    }

    /**
     * 设置参数列表的展示
     */
    private void setupTheInverterParamsRecyclerView() {
        // Every layout that binds views contains this list id, since each branch calls this
        // method.
        RecyclerView recyclerView = superFindViewById(R.id.common_charts_params_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // Replaces the divider's default drawable with the app's own before the decoration is
        // attached.
        divider.setDrawable(UIUtils.getDrawable(R.drawable.inverter_params_divider));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(divider);

        // One adapter per activity, filled only by updateParamList. This setup must therefore run
        // before the presenter delivers parameters, or paramsAdapter is null.
        paramsAdapter = new InverterParamsAdapter();
        recyclerView.setAdapter(paramsAdapter);
    }

    /**
     * 设置布局的手势控制器
     */
    private void setupTheLayoutGestureDetector() {
        // The whole chart layout receives touches. onTouch passes each event to the detector, so a
        // swipe anywhere on the page can become a fling.
        ViewGroup viewGroup = superFindViewById(R.id.inverter_charts_layout);
        // The activity serves as both the context and the gesture listener, so the detector calls
        // onFling and the other callbacks below.
        mGestureDetector = new GestureDetectorCompat(this, this);
        viewGroup.setOnTouchListener(this);
        viewGroup.setFocusable(true);
        // onDown returns false, so the detector does not claim ACTION_DOWN. Making the view
        // clickable lets its own touch handling accept the down event, so the following move and
        // up events, which the detector needs to see a fling, keep arriving.
        viewGroup.setClickable(true);
    }

    @Override
    public void _onClick(View v) {
        // Every view given this click listener in findViewsByContentLayoutResId is a CheckBox,
        // which the cast relies on. By the time the click listener runs, the box has already
        // toggled, so isChecked is the new state.
        CompoundButton button = (CompoundButton) v;
        onCheckedChanged(button, button.isChecked());
    }

    /**
     * 当选中状态改变时
     * @param buttonView 按钮
     * @param isChecked 是否选中
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Maps each check box id to a series key and the chart that draws it. Voltages, powers,
        // transformer temperatures, wind speed, frequencies and motor temperatures go to the top
        // chart; currents, power factors and cell humidity go to the bottom chart; cell
        // temperature goes to the centre. For example, unchecking output current C sends
        // ("output_current_c", false) to the bottom handler.
        switch (buttonView.getId()) {
            case R.id.charts_input_voltage_a_cb:
                mPresenter.onTopSelectedAxisTypesChanged("input_voltage_a", isChecked);
                break;

            case R.id.charts_output_current_c_cb:
                mPresenter.onBottomSelectedAxisTypesChanged("output_current_c", isChecked);
                break;

            case R.id.charts_input_voltage_b_cb:
                mPresenter.onTopSelectedAxisTypesChanged("input_voltage_b", isChecked);
                break;

            case R.id.charts_input_voltage_c_cb:
                mPresenter.onTopSelectedAxisTypesChanged("input_voltage_c", isChecked);
                break;

            case R.id.charts_input_current_a_cb:
                mPresenter.onBottomSelectedAxisTypesChanged("input_current_a", isChecked);
                break;

            case R.id.charts_input_current_b_cb:
                mPresenter.onBottomSelectedAxisTypesChanged("input_current_b", isChecked);
                break;

            case R.id.charts_input_current_c_cb:
                mPresenter.onBottomSelectedAxisTypesChanged("input_current_c", isChecked);
                break;

            // Input power goes to the top chart and its power factor to the bottom one, matching
            // the titles set in setupTheInputPowerPowerFactorUI.
            case R.id.charts_input_power_cb:
                mPresenter.onTopSelectedAxisTypesChanged("input_power", isChecked);
                break;

            case R.id.charts_input_power_factor_cb:
                mPresenter.onBottomSelectedAxisTypesChanged("input_power_factor", isChecked);
                break;

            case R.id.charts_output_voltage_a_cb:
                mPresenter.onTopSelectedAxisTypesChanged("output_voltage_a", isChecked);
                break;

            case R.id.charts_output_voltage_b_cb:
                mPresenter.onTopSelectedAxisTypesChanged("output_voltage_b", isChecked);
                break;

            case R.id.charts_output_voltage_c_cb:
                mPresenter.onTopSelectedAxisTypesChanged("output_voltage_c", isChecked);
                break;

            case R.id.charts_output_current_a_cb:
                mPresenter.onBottomSelectedAxisTypesChanged("output_current_a", isChecked);
                break;

            case R.id.charts_output_current_b_cb:
                mPresenter.onBottomSelectedAxisTypesChanged("output_current_b", isChecked);
                break;

            case R.id.charts_output_power_cb:
                mPresenter.onTopSelectedAxisTypesChanged("output_power", isChecked);
                break;

            case R.id.charts_output_power_factor_cb:
                mPresenter.onBottomSelectedAxisTypesChanged("output_power_factor", isChecked);
                break;

            case R.id.charts_transformer_temp_a_cb:
                mPresenter.onTopSelectedAxisTypesChanged("transformer_temperature_a", isChecked);
                break;

            case R.id.charts_transformer_temp_b_cb:
                mPresenter.onTopSelectedAxisTypesChanged("transformer_temperature_b", isChecked);
                break;

            case R.id.charts_transformer_temp_c_cb:
                mPresenter.onTopSelectedAxisTypesChanged("transformer_temperature_c", isChecked);
                break;

            case R.id.charts_wind_speed_cb:
                mPresenter.onTopSelectedAxisTypesChanged("wind_speed", isChecked);
                break;

            // Cell temperature is the only series routed to the centre chart, which only the other
            // cabinet info view shows.
            case R.id.charts_cell_temperature_cb:
                mPresenter.onCenterSelectedAxisTypesChanged("cell_cabinet_temperature", isChecked);
                break;

            case R.id.charts_cell_humidity_cb:
                mPresenter.onBottomSelectedAxisTypesChanged("cell_cabinet_humidity", isChecked);
                break;

            case R.id.charts_target_freq_cb:
                mPresenter.onTopSelectedAxisTypesChanged("frequency_setting", isChecked);
                break;

            case R.id.charts_output_freq_cb:
                mPresenter.onTopSelectedAxisTypesChanged("output_frequency", isChecked);
                break;

            case R.id.charts_bearing_1_temp_cb:
                mPresenter.onTopSelectedAxisTypesChanged("motor_bearing_1_temperature", isChecked);
                break;

            case R.id.charts_bearing_2_temp_cb:
                mPresenter.onTopSelectedAxisTypesChanged("motor_bearing_2_temperature", isChecked);
                break;

            case R.id.charts_winding_1_temp_cb:
                mPresenter.onTopSelectedAxisTypesChanged("motor_winding_1_temperature", isChecked);
                break;

            case R.id.charts_winding_2_temp_cb:
                mPresenter.onTopSelectedAxisTypesChanged("motor_winding_2_temperature", isChecked);
                break;

            case R.id.charts_winding_3_temp_cb:
                mPresenter.onTopSelectedAxisTypesChanged("motor_winding_3_temperature", isChecked);
                break;

            case R.id.charts_winding_4_temp_cb:
                mPresenter.onTopSelectedAxisTypesChanged("motor_winding_4_temperature", isChecked);
                break;

            case R.id.charts_winding_5_temp_cb:
                mPresenter.onTopSelectedAxisTypesChanged("motor_winding_5_temperature", isChecked);
                break;

            case R.id.charts_winding_6_temp_cb:
                mPresenter.onTopSelectedAxisTypesChanged("motor_winding_6_temperature", isChecked);
                break;

            // Ids with no case are ignored, so a new check box needs its own case here or its
            // clicks reach no chart.
            default:break;
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false leaves ACTION_DOWN unconsumed by the detector. The root view's clickable
        // flag then keeps the gesture stream flowing.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Taps are reported as consumed but trigger nothing.
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // UIUtils.onFlingRight gives a three-way answer. Null means no direction was decided and
        // the fling is left unconsumed; true or false is passed on to the presenter as the page
        // direction and the event counts as handled.
        Boolean isRight = UIUtils.onFlingRight(e1, e2, velocityX, velocityY);
        if (isRight == null) {
            return false;
        } else {
            mPresenter.onInverterChartPageFling(isRight);
            return true;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // This listener is only registered in setupTheLayoutGestureDetector, which creates
        // mGestureDetector first, so it is set whenever this runs.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void clearTopChartContainer() {
        // Removes every child of the top container, including any chart and loading animation. The
        // delegate field still refers to its chart afterwards.
        topChartsLayout.removeAllViews();
    }

    @Override
    public void clearCenterChartContainer() {
        // centerChartsLayout is only bound by the cabinet layout.
        centerChartsLayout.removeAllViews();
    }

    @Override
    public void clearBottomChartContainer() {
        bottomChartsLayout.removeAllViews();
    }

    @Override
    public void resetTopContainerLoadingChart() {
        // Before the next data set, restarts the chart's animation and zoom state. This is skipped
        // while no chart has been created yet. addLoading is given the previous loading view and
        // its result is stored, so the same view can be passed back on the next reset.
        resetLineChartAnimateable(mTopLineChartDelegate);
        topLoadingView = UIUtils.addLoading(topChartsLayout, topLoadingView);
    }

    @Override
    public void resetCenterContainerLoadingChart() {
        resetLineChartAnimateable(mCenterLineChartDelegate);
        // Same sequence as the top chart, for the centre container and its delegate.
        centerLoadingView = UIUtils.addLoading(centerChartsLayout, centerLoadingView);
    }

    @Override
    public void resetBottomContainerLoadingChart() {
        resetLineChartAnimateable(mBottomLineChartDelegate);
        // Same sequence for the bottom container.
        bottomLoadingView = UIUtils.addLoading(bottomChartsLayout, bottomLoadingView);
    }

    /**
     * 设置电表的页面UI（后面代码针对输入/输出均有用）
     * @param voltVisible -- 电压/电流的可见性
     * @param powerVisible -- 功率/功率因数的可见性
     */
    private void setupTheElectricityCheckBox(int voltVisible, int powerVisible) {
        // voltVisible controls both the voltage and current groups, because the two appear
        // together on one page. powerVisible controls power and power factor.
        voltageACB.setVisibility(voltVisible);
        voltageBCB.setVisibility(voltVisible);
        voltageCCB.setVisibility(voltVisible);

        currentACB.setVisibility(voltVisible);
        currentBCB.setVisibility(voltVisible);
        currentCCB.setVisibility(voltVisible);

        powerCB.setVisibility(powerVisible);
        powerFactorCB.setVisibility(powerVisible);

        // Only the groups being shown are forced to checked. Hidden boxes keep whatever state they
        // had. setChecked fires no click, so the presenter is not told about these defaults.
        if (voltVisible == View.VISIBLE) {
            voltageACB.setChecked(true);
            voltageBCB.setChecked(true);
            voltageCCB.setChecked(true);

            currentACB.setChecked(true);
            currentBCB.setChecked(true);
            currentCCB.setChecked(true);
        }
        if (powerVisible == View.VISIBLE) {
            powerCB.setChecked(true);
            powerFactorCB.setChecked(true);
        }
    }

    /**
     * 设置输入电表和输出电表图表刷新动画
     */
    private void showLoadingInElectricityChartsLayout() {
        // Electricity pages have exactly a top and a bottom chart, so both show a loading
        // animation.
        resetTopContainerLoadingChart();
        resetBottomContainerLoadingChart();
    }

    @Override
    public void setupTheInputVoltageCurrentUI() {
        // Top chart shows voltage, bottom chart shows current.
        setTitleText(R.string.common_charts_input_volt_title);

        topChartTopTitleTV.setText(R.string.common_charts_input_voltage_label);
        bottomChartTopTitleTV.setText(R.string.common_charts_input_current_label);

        topChartTopUnitTV.setText(R.string.unit_voltage);
        bottomChartTopUnitTV.setText(R.string.unit_current);

        // With (VISIBLE, GONE), the six phase boxes are shown and checked, while power and power
        // factor are hidden with their states untouched.
        setupTheElectricityCheckBox(View.VISIBLE, View.GONE);
        // The loading views are placed after the labels and boxes are configured, so the
        // presenter's later update calls replace a page that is already labelled.
        showLoadingInElectricityChartsLayout();
    }

    @Override
    public void setupTheInputPowerPowerFactorUI() {
        // Top chart shows power, bottom chart shows power factor.
        setTitleText(R.string.common_charts_input_power_title);

        topChartTopTitleTV.setText(R.string.common_charts_input_power_label);
        bottomChartTopTitleTV.setText(R.string.common_charts_input_power_factor_label);

        topChartTopUnitTV.setText(R.string.unit_power);
        bottomChartTopUnitTV.setText(R.string.unit_power_factor);

        // With (GONE, VISIBLE), only the power and power factor boxes are shown and checked.
        setupTheElectricityCheckBox(View.GONE, View.VISIBLE);
        showLoadingInElectricityChartsLayout();
    }

    @Override
    public void setupTheOutputVoltageCurrentUI() {
        // Same arrangement as the input voltage page, with output labels.
        setTitleText(R.string.common_charts_output_volt_title);

        topChartTopTitleTV.setText(R.string.common_charts_output_voltage_label);
        bottomChartTopTitleTV.setText(R.string.common_charts_output_current_label);

        topChartTopUnitTV.setText(R.string.unit_voltage);
        bottomChartTopUnitTV.setText(R.string.unit_current);

        setupTheElectricityCheckBox(View.VISIBLE, View.GONE);
        showLoadingInElectricityChartsLayout();
    }

    @Override
    public void setupTheOutputPowerPowerFactorUI() {
        // Same arrangement as the input power page, with output labels.
        setTitleText(R.string.common_charts_output_power_title);

        topChartTopTitleTV.setText(R.string.common_charts_output_power_label);
        bottomChartTopTitleTV.setText(R.string.common_charts_output_power_factor_label);

        topChartTopUnitTV.setText(R.string.unit_power);
        bottomChartTopUnitTV.setText(R.string.unit_power_factor);

        setupTheElectricityCheckBox(View.GONE, View.VISIBLE);
        showLoadingInElectricityChartsLayout();
    }

    /**
     * 设置变频器柜信息页面的可见性（后面代码针对变频器温度和其他信息均有用）
     * @param tempVisible -- 变频器变压器温度A、B、C的可见性
     * @param otherVisible -- 风速、功率单元柜温度、功率单元柜湿度的可见性
     */
    private void setupTheInverterCabinetCheckBox(int tempVisible, int otherVisible) {
        // tempVisible controls the three transformer boxes, and otherVisible controls wind speed,
        // cell temperature and cell humidity.
        transTempACB.setVisibility(tempVisible);
        transTempBCB.setVisibility(tempVisible);
        transTempCCB.setVisibility(tempVisible);

        windSpeedCB.setVisibility(otherVisible);
        cellTempCB.setVisibility(otherVisible);
        cellHumidityCB.setVisibility(otherVisible);

        // As in setupTheElectricityCheckBox, only shown groups are set to checked, and hidden
        // boxes keep their state.
        if (tempVisible == View.VISIBLE) {
            transTempACB.setChecked(true);
            transTempBCB.setChecked(true);
            transTempCCB.setChecked(true);
        }

        if (otherVisible == View.VISIBLE) {
            windSpeedCB.setChecked(true);
            cellTempCB.setChecked(true);
            cellHumidityCB.setChecked(true);
        }
    }

    /**
     * 设置中间图表布局和底部图表布局的可见性（后面代码针对变频器温度和其他信息均有用）
     * @param centerVisible 中间图表
     * @param bottomVisible 底部图表
     */
    private void setupTheInverterInfoChartsLayout(int centerVisible, int bottomVisible) {
        // Each container is hidden or shown together with its title and unit, so a hidden chart
        // leaves no orphaned header.
        centerChartsLayout.setVisibility(centerVisible);
        bottomChartsLayout.setVisibility(bottomVisible);

        centerChartTopTitleTV.setVisibility(centerVisible);
        centerChartTopUnitTV.setVisibility(centerVisible);

        bottomChartTopTitleTV.setVisibility(bottomVisible);
        bottomChartTopUnitTV.setVisibility(bottomVisible);
    }

    @Override
    public void setupTheTransformerTemperatureUI() {
        // Transformer temperature uses only the top chart.
        setTitleText(R.string.common_charts_trans_temp_title);

        setupTheInverterCabinetCheckBox(View.VISIBLE, View.GONE);
        // Centre and bottom charts, titles and units are all GONE on this page.
        setupTheInverterInfoChartsLayout(View.GONE, View.GONE);

        topChartTopTitleTV.setText(R.string.common_charts_transformer_temp_label);
        topChartTopUnitTV.setText(R.string.unit_temperature);

        // Only the top container gets a loading animation, because the other two are hidden.
        resetTopContainerLoadingChart();
    }

    @Override
    public void setupTheInverterOtherCabinetInfoUI() {
        // Other cabinet info uses all three charts: wind speed on top, cell temperature in the
        // centre, cell humidity at the bottom.
        setTitleText(R.string.common_charts_other_inner_info_title);

        // Calling this before the chart layout setup ensures the visible boxes are checked by the
        // time the charts appear.
        setupTheInverterCabinetCheckBox(View.GONE, View.VISIBLE);
        setupTheInverterInfoChartsLayout(View.VISIBLE, View.VISIBLE);

        topChartTopTitleTV.setText(R.string.common_charts_wind_speed_label);
        centerChartTopTitleTV.setText(R.string.common_charts_cell_temperature_label);
        bottomChartTopTitleTV.setText(R.string.common_charts_cell_humidity_label);

        topChartTopUnitTV.setText(R.string.unit_wind_speed);
        centerChartTopUnitTV.setText(R.string.unit_temperature);
        bottomChartTopUnitTV.setText(R.string.unit_humidity);

        // All three containers show loading, because all three are visible on this page.
        resetTopContainerLoadingChart();
        resetCenterContainerLoadingChart();
        resetBottomContainerLoadingChart();
    }

    @Override
    public void updateParamList(@ParamNamesType int paramNamesType, @NonNull Map<String, ParaIndex> paramValues) {
        // The type and value map are passed straight to the adapter created in
        // setupTheInverterParamsRecyclerView.
        paramsAdapter.submitList(paramNamesType, paramValues);
    }

    /**
     * The delegate is null until the first update call for its chart, so a reset before any data
     * does nothing to the chart.
     */
    private void resetLineChartAnimateable(LineChartDelegate delegate) {
        if (delegate != null) {
            delegate.resetAnimateable();
            delegate.resetZoomChart();
        }
    }

    private LineChartDelegate createLineChart(@NonNull FrameLayout parent) {
        // Builds a line chart delegate in the given container. An IndexAxisValueFormatter
        // constructed without labels is set as the x-axis label format.
        LineChartDelegate delegate = TecoACChartSimples.createLineChart(parent);
        delegate.setXAxisLabelFormat(new IndexAxisValueFormatter());
        return delegate;
    }

    @Override
    public void updateTopLineChart(@NonNull ChartDataSet<Entry> chartDataSets) {
        // Lazy creation: the first data set creates the chart in topChartsLayout, and later calls
        // reuse it and only replace the data.
        if (mTopLineChartDelegate == null) mTopLineChartDelegate = createLineChart(topChartsLayout);
        mTopLineChartDelegate.setData(chartDataSets);
    }

    @Override
    public void updateCenterLineChart(@NonNull ChartDataSet<Entry> chartDataSets) {
        // Same lazy pattern for the centre chart, which only the cabinet layout binds a container
        // for.
        if (mCenterLineChartDelegate == null) {
            mCenterLineChartDelegate = createLineChart(centerChartsLayout);
        }
        mCenterLineChartDelegate.setData(chartDataSets);
    }

    @Override
    public void updateBottomLineChart(@NonNull ChartDataSet<Entry> chartDataSets) {
        // Same lazy pattern for the bottom chart.
        if (mBottomLineChartDelegate == null) {
            mBottomLineChartDelegate = createLineChart(bottomChartsLayout);
        }
        mBottomLineChartDelegate.setData(chartDataSets);
    }

    @Override
    protected int getBaseLayoutResId() {
        // Uses the base layout with a status area, which is what the status colour calls in
        // _onCreated style.
        return R.layout.activity_base_status;
    }
}
