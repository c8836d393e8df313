/*
 * Shows the output A, B and C phase voltage and current, plus output power and power factor, as
 * text. onFinishInflate finds four row layouts by id and binds two value views inside each.
 * updateRealTimeItems fills all eight through the inherited two-argument updateRealTimeItem, each
 * keyed by its parameter code. Only the four rows are clickable. The three phase rows open the
 * voltage chart, and the power row opens the power chart, for the inverter in deviceListWrap.
 */
package com.obbefen.mv510.activity.view;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.InverterChartsActivity;
import com.obbefen.mv510.beans.ParamNamesType;
import com.obbefen.mv510.utils.UIUtils;

/**
 * @Describe 输出参数视图
 */

public class RealTimeChildOutput extends RealTimeChildBase implements View.OnClickListener {

    private TextView voltageATV, currentATV;// 输出A相电压电流
    private TextView voltageBTV, currentBTV;// 输出B相电压电流
    private TextView voltageCTV, currentCTV;// 输出C相电压电流
    private TextView powerTV, powerFactorTV;// 输出功率功率因数

    public RealTimeChildOutput(Context context) {
        super(context);
    }

    public RealTimeChildOutput(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RealTimeChildOutput(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Value views are looked up inside their row layout rather than across the whole view, so
        // ids only need to be unique within each row.
        final View paramALayout = findViewById(R.id.other_param_a_layout);
        voltageATV = paramALayout.findViewById(R.id.other_voltage_a_value_tv);
        currentATV = paramALayout.findViewById(R.id.other_current_a_value_tv);

        final View paramBLayout = findViewById(R.id.other_param_b_layout);
        voltageBTV = paramBLayout.findViewById(R.id.other_voltage_b_value_tv);
        currentBTV = paramBLayout.findViewById(R.id.other_current_b_value_tv);

        final View paramCLayout = findViewById(R.id.other_param_c_layout);
        voltageCTV = paramCLayout.findViewById(R.id.other_voltage_c_value_tv);
        currentCTV = paramCLayout.findViewById(R.id.other_current_c_value_tv);

        final View paramPowerLayout = findViewById(R.id.other_param_power_layout);
        powerTV = paramPowerLayout.findViewById(R.id.other_power_value_tv);
        powerFactorTV = paramPowerLayout.findViewById(R.id.other_power_factor_value_tv);

        // The same listener serves all four rows; onClick tells them apart by view id.
        paramALayout.setOnClickListener(this);
        paramBLayout.setOnClickListener(this);
        paramCLayout.setOnClickListener(this);
        paramPowerLayout.setOnClickListener(this);
    }

    @Override
    protected void updateRealTimeItems() {
        // set item child value
        updateRealTimeItem(voltageATV, "output_voltage_a");
        // Each call pairs a view with the parameter code whose value it shows; a code missing from
        // the data leaves that view on whatever the inherited update writes for a missing entry.
        updateRealTimeItem(currentATV, "output_current_a");

        updateRealTimeItem(voltageBTV, "output_voltage_b");
        updateRealTimeItem(currentBTV, "output_current_b");

        updateRealTimeItem(voltageCTV, "output_voltage_c");
        updateRealTimeItem(currentCTV, "output_current_c");

        updateRealTimeItem(powerTV, "output_power");
        updateRealTimeItem(powerFactorTV, "output_power_factor");
    }

    @Override
    public void onClick(View view) {
        // Rows A, B and C fall through to one branch, so all three open the same output-voltage
        // chart; a click from any other id starts nothing.
        switch (view.getId()) {
            case R.id.other_param_a_layout:
            case R.id.other_param_b_layout:
            case R.id.other_param_c_layout:
            {
                final Intent intent = new Intent(getContext(), InverterChartsActivity.class);
                intent.putExtra("KeyDeviceInfo", (Parcelable) deviceListWrap.getDeviceInverter());
                intent.putExtra("keyServerAddress", deviceListWrap.getServerAddress());
                intent.putExtra("KeyParamNamesType", ParamNamesType.InverterOutputVoltage);
                UIUtils.startActivityByTopActivity(intent);
                break;
            }

            // The power row carries the same device and server extras but asks for the
            // InverterOutputPower chart type.
            case R.id.other_param_power_layout:
            {
                final Intent intent = new Intent(getContext(), InverterChartsActivity.class);
                intent.putExtra("KeyDeviceInfo", (Parcelable) deviceListWrap.getDeviceInverter());
                intent.putExtra("keyServerAddress", deviceListWrap.getServerAddress());
                intent.putExtra("KeyParamNamesType", ParamNamesType.InverterOutputPower);
                UIUtils.startActivityByTopActivity(intent);
                break;
            }
        }
    }
}
