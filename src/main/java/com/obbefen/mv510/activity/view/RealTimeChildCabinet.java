/*
 * Cabinet panel showing the three transformer phase temperatures, the cabinet temperature, the
 * cabinet humidity and the wind speed. Each value sits inside a row layout. Tapping a row opens
 * InverterChartsActivity with the device's inverter info, its server address and a chart type
 * chosen by which row was tapped.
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
public class RealTimeChildCabinet extends RealTimeChildBase implements View.OnClickListener {

    /**
     * Set in onFinishInflate from inside their row layouts, and filled by updateRealTimeItems.
     */
    private TextView windSpeedTV;
    private TextView temperatureTV;
    private TextView humidityTV;
    private TextView temperatureATV;
    private TextView temperatureBTV;
    private TextView temperatureCTV;

    public RealTimeChildCabinet(Context context) {
        super(context);
    }

    public RealTimeChildCabinet(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RealTimeChildCabinet(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each value TextView is looked up inside its own row layout, so the value ids only need
        // to be unique within a row.
        View windSpeedLayout = findViewById(R.id.other_wind_speed_layout);
        windSpeedTV = windSpeedLayout.findViewById(R.id.other_wind_speed_value_tv);

        View temperatureLayout = findViewById(R.id.other_temperature_layout);
        temperatureTV = temperatureLayout.findViewById(R.id.other_temperature_value_tv);

        View humidityLayout = findViewById(R.id.other_humidity_layout);
        humidityTV = humidityLayout.findViewById(R.id.other_humidity_value_tv);

        View temperatureALayout = findViewById(R.id.other_temperature_a_layout);
        temperatureATV = temperatureALayout.findViewById(R.id.other_temperature_a_value_tv);

        View temperatureBLayout = findViewById(R.id.other_temperature_b_layout);
        temperatureBTV = temperatureBLayout.findViewById(R.id.other_temperature_b_value_tv);

        View temperatureCLayout = findViewById(R.id.other_temperature_c_layout);
        temperatureCTV = temperatureCLayout.findViewById(R.id.other_temperature_c_value_tv);

        // The row layouts, not the TextViews, are the click targets, so onClick switches on the
        // layout ids.
        windSpeedLayout.setOnClickListener(this);
        temperatureLayout.setOnClickListener(this);
        humidityLayout.setOnClickListener(this);
        temperatureALayout.setOnClickListener(this);
        temperatureBLayout.setOnClickListener(this);
        temperatureCLayout.setOnClickListener(this);
    }

    @Override
    protected void updateRealTimeItems() {
        // These ids must match the keys of the parameter map; an id that is not found shows the
        // default value.
        updateRealTimeItem(temperatureATV, "transformer_temperature_a");
        updateRealTimeItem(temperatureBTV, "transformer_temperature_b");
        updateRealTimeItem(temperatureCTV, "transformer_temperature_c");
        updateRealTimeItem(temperatureTV, "cell_cabinet_temperature");
        updateRealTimeItem(humidityTV, "cell_cabinet_humidity");
        updateRealTimeItem(windSpeedTV, "wind_speed");
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(getContext(), InverterChartsActivity.class);
        // deviceListWrap is read without a null check, so this needs setDeviceKeyInfo to have run.
        // The cast throws if the inverter info object is not Parcelable.
        intent.putExtra("KeyDeviceInfo", (Parcelable) deviceListWrap.getDeviceInverter());
        intent.putExtra("keyServerAddress", deviceListWrap.getServerAddress());
        // The three transformer rows open the transformer temperature chart. Cabinet temperature,
        // humidity and wind speed open the other-cabinet-info chart. All six registered rows are
        // covered.
        switch (view.getId()) {
            case R.id.other_temperature_a_layout:
            case R.id.other_temperature_b_layout:
            case R.id.other_temperature_c_layout:
                intent.putExtra("KeyParamNamesType", ParamNamesType.InverterTransformerTemp);
                break;
            case R.id.other_temperature_layout:
            case R.id.other_humidity_layout:
            case R.id.other_wind_speed_layout:
                intent.putExtra("KeyParamNamesType", ParamNamesType.InverterOtherCabinetInfo);
                break;
        }
        // The activity is started from the top activity, not from this view's own context.
        UIUtils.startActivityByTopActivity(intent);
    }
}
