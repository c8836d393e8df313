/*
 * Frequency panel showing the set frequency and the output frequency; a tap anywhere on it opens
 * the output frequency chart.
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
public class RealTimeChildFreq extends RealTimeChildBase implements View.OnClickListener {

    private TextView targetFreqTV;
    private TextView outputFreqTV;

    public RealTimeChildFreq(Context context) {
        super(context);
    }

    public RealTimeChildFreq(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RealTimeChildFreq(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each value TextView is found inside its own row layout.
        View targetFreqLayout = findViewById(R.id.other_target_freq_layout);
        targetFreqTV = targetFreqLayout.findViewById(R.id.other_target_freq_value_tv);

        View outputFreqLayout = findViewById(R.id.other_output_freq_layout);
        outputFreqTV = outputFreqLayout.findViewById(R.id.other_output_freq_value_tv);

        // The listener is set on the whole panel rather than on each row, so every tap leads to
        // the same chart.
        setOnClickListener(this);
    }

    @Override
    protected void updateRealTimeItems() {
        // The set frequency is read from "frequency_setting" and the measured output from
        // "output_frequency".
        updateRealTimeItem(targetFreqTV, "frequency_setting");
        updateRealTimeItem(outputFreqTV, "output_frequency");
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getContext(), InverterChartsActivity.class);
        // This needs setDeviceKeyInfo to have run, since deviceListWrap is read without a null
        // check.
        intent.putExtra("KeyDeviceInfo", (Parcelable) deviceListWrap.getDeviceInverter());
        intent.putExtra("keyServerAddress", deviceListWrap.getServerAddress());
        // The chart type is fixed because onClick never looks at which view was tapped.
        intent.putExtra("KeyParamNamesType", ParamNamesType.InverterOutputFreq);
        UIUtils.startActivityByTopActivity(intent);
    }
}
