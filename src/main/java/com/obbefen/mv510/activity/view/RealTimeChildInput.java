/*
 * Input panel showing voltage and current for phases A, B and C, plus input power and power
 * factor. Four row layouts are click targets. The three phase rows open the input voltage chart
 * and the power row opens the input power chart, each with the device's inverter info and server
 * address.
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
 * @Package com.obbefen.mv510.activity.view
 */
public class RealTimeChildInput extends RealTimeChildBase implements View.OnClickListener {

    /**
     * Set in onFinishInflate: two values per phase row and two in the power row.
     */
    private TextView voltageATV;
    private TextView currentATV;
    private TextView voltageBTV;
    private TextView currentBTV;
    private TextView voltageCTV;
    private TextView currentCTV;
    private TextView powerTV;
    private TextView powerFactorTV;

    public RealTimeChildInput(Context context) {
        super(context);
    }

    public RealTimeChildInput(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RealTimeChildInput(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each row layout holds two value TextViews, so both lookups go through the same row.
        View paramALayout = findViewById(R.id.other_param_a_layout);
        voltageATV = paramALayout.findViewById(R.id.other_voltage_a_value_tv);
        currentATV = paramALayout.findViewById(R.id.other_current_a_value_tv);

        View paramBLayout = findViewById(R.id.other_param_b_layout);
        voltageBTV = paramBLayout.findViewById(R.id.other_voltage_b_value_tv);
        currentBTV = paramBLayout.findViewById(R.id.other_current_b_value_tv);

        View paramCLayout = findViewById(R.id.other_param_c_layout);
        voltageCTV = paramCLayout.findViewById(R.id.other_voltage_c_value_tv);
        currentCTV = paramCLayout.findViewById(R.id.other_current_c_value_tv);

        View paramPowerLayout = findViewById(R.id.other_param_power_layout);
        powerTV = paramPowerLayout.findViewById(R.id.other_power_value_tv);
        powerFactorTV = paramPowerLayout.findViewById(R.id.other_power_factor_value_tv);

        // Only the four row layouts are clickable; the TextViews inside them are not given
        // listeners.
        paramALayout.setOnClickListener(this);
        paramBLayout.setOnClickListener(this);
        paramCLayout.setOnClickListener(this);
        paramPowerLayout.setOnClickListener(this);
    }

    @Override
    protected void updateRealTimeItems() {
        // The ids come in pairs per phase, then power and power factor; a missing id shows the
        // default value.
        updateRealTimeItem(voltageATV, "input_voltage_a");
        updateRealTimeItem(currentATV, "input_current_a");
        updateRealTimeItem(voltageBTV, "input_voltage_b");
        updateRealTimeItem(currentBTV, "input_current_b");
        updateRealTimeItem(voltageCTV, "input_voltage_c");
        updateRealTimeItem(currentCTV, "input_current_c");
        updateRealTimeItem(powerTV, "input_power");
        updateRealTimeItem(powerFactorTV, "input_power_factor");
    }

    @Override
    public void onClick(View view) {

        // Each case builds its own Intent inside braces, so a click on an id not listed here
        // starts nothing.
        switch (view.getId()) {
            case R.id.other_param_a_layout:
            case R.id.other_param_b_layout:
            case R.id.other_param_c_layout: {
                Intent intent = new Intent(getContext(), InverterChartsActivity.class);
                // deviceListWrap must already be set, and the inverter info must be Parcelable, or
                // this cast throws.
                intent.putExtra("KeyDeviceInfo", (Parcelable) deviceListWrap.getDeviceInverter());
                intent.putExtra("keyServerAddress", deviceListWrap.getServerAddress());
                // All three phase rows open the same input voltage chart.
                intent.putExtra("KeyParamNamesType", ParamNamesType.InverterInputVoltage);
                UIUtils.startActivityByTopActivity(intent);
            }
            break;

            case R.id.other_param_power_layout: {
                Intent intent = new Intent(getContext(), InverterChartsActivity.class);
                intent.putExtra("KeyDeviceInfo", (Parcelable) deviceListWrap.getDeviceInverter());
                intent.putExtra("keyServerAddress", deviceListWrap.getServerAddress());
                // The power row opens the input power chart, which also covers the power factor
                // shown in that row.
                intent.putExtra("KeyParamNamesType", ParamNamesType.InverterInputPower);
                UIUtils.startActivityByTopActivity(intent);
            }
            break;
        }
    }
}
