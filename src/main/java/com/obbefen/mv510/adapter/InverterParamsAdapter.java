/*
 * Shows one fixed group of inverter or motor readings as name and value rows. The public
 * submitList takes a group type and a map of readings keyed by parameter name; the type selects a
 * hard-coded list of keys, and that list becomes the adapter's items. Binding then looks each key
 * up in the stored map for its value and unit, so a key missing from the map still gets a row
 * showing the default value.
 */
package com.obbefen.mv510.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obbefen.mv510.R;
import com.obbefen.mv510.beans.ParaIndex;
import com.obbefen.mv510.beans.ParamNamesType;
import com.obbefen.mv510.utils.DataNames;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class InverterParamsAdapter extends AbstractRVAdapter<String, InverterParamsAdapter.InverterParamsViewHolder> {

    /**
     * Starts at 0. Because paraIndexMap starts null, the first call with a non-null map passes the
     * change check in any case.
     */
    private @ParamNamesType
    int paramNamesType = 0;

    /**
     * Kept by reference, not copied; binding reads whatever the map holds at the time a row binds.
     */
    private Map<String, ParaIndex> paraIndexMap;

    public InverterParamsAdapter() {
        super(
                new ItemCallback<String>() {
                    @Override
                    public boolean areItemsTheSame(
                            @NonNull String oldItem,
                            @NonNull String newItem
                    ) {
                        return oldItem.equals(newItem);
                    }
                });
    }

    public void submitList(
            @ParamNamesType int paramNamesType,
            @NonNull Map<String, ParaIndex> params
    ) {
        // The map is compared by reference, so passing the same map instance with changed contents
        // and the same type submits nothing and triggers no rebind here.
        if (this.paramNamesType != paramNamesType
                || this.paraIndexMap != params) {
            this.paramNamesType = paramNamesType;
            this.paraIndexMap = params;
            // An int argument selects the private overload below rather than the inherited
            // list-taking submitList.
            submitList(paramNamesType);
        }
    }

    private void submitList(@ParamNamesType int paramNamesType) {
        // Stays null for a type matching no case, and that null is what gets submitted.
        List<String> paramList = null;
        switch (paramNamesType) {
            case ParamNamesType.InverterInputVoltage:
                paramList = Arrays.asList(
                        "input_voltage_a",
                        "input_voltage_b",
                        "input_voltage_c",
                        "input_current_a",
                        "input_current_b",
                        "input_current_c"
                );
                break;
            case ParamNamesType.InverterInputPower:
                paramList = Arrays.asList(
                        "input_power",
                        "input_power_factor"
                );
                break;
            case ParamNamesType.InverterOutputVoltage:
                paramList = Arrays.asList(
                        "output_voltage_a",
                        "output_voltage_b",
                        "output_voltage_c",
                        "output_current_a",
                        "output_current_b",
                        "output_current_c"
                );
                break;
            case ParamNamesType.InverterOutputPower:
                paramList = Arrays.asList(
                        "output_power",
                        "output_power_factor"
                );
                break;
            case ParamNamesType.MotorTemperature:
                paramList = Arrays.asList(
                        "motor_winding_1_temperature",
                        "motor_winding_2_temperature",
                        "motor_winding_3_temperature",
                        "motor_winding_4_temperature",
                        "motor_winding_5_temperature",
                        "motor_winding_6_temperature",
                        "motor_bearing_1_temperature",
                        "motor_bearing_2_temperature"
                );
                break;
            case ParamNamesType.InverterOutputFreq:
                paramList = Arrays.asList(
                        "frequency_setting",
                        "output_frequency"
                );
                break;
            case ParamNamesType.InverterTransformerTemp:
                paramList = Arrays.asList(
                        "transformer_temperature_a",
                        "transformer_temperature_b",
                        "transformer_temperature_c"
                );
                break;
            case ParamNamesType.InverterOtherCabinetInfo:
                paramList = Arrays.asList(
                        "wind_speed",
                        "cell_cabinet_temperature",
                        "cell_cabinet_humidity"
                );
                break;
        }
        // The item list holds only key strings; values are fetched from paraIndexMap when each row
        // binds.
        super.submitList(paramList);
    }

    @Override
    @NonNull
    public InverterParamsViewHolder _onCreateViewHolder(
            @NonNull View view,
            int viewType
    ) {
        return new InverterParamsViewHolder(view);
    }

    @Override
    public void _onBindViewHolder(
            @NonNull InverterParamsViewHolder holder,
            @NonNull String param,
            int position
    ) {
        // The label comes from the key through DataNames, not from the map entry.
        holder.paramNameTV.setText(DataNames.getInverterParamName(param));

        // Guards a bind that runs before any map has been supplied.
        ParaIndex paraIndex = (paraIndexMap == null) ? null : paraIndexMap.get(param);

        // Three outcomes: no entry shows only the default text; an entry with an empty value shows
        // the default text plus the unit; otherwise the value plus the unit, e.g. value "380" and
        // unit "V" give "380V".
        if (paraIndex == null) {
            holder.paramValueTV.setText(R.string.default_value);
        } else if (TextUtils.isEmpty(paraIndex.getValue())) {
            holder.paramValueTV.setText(R.string.default_value);
            holder.paramValueTV.append(paraIndex.getUnit());
        } else {
            holder.paramValueTV.setText(paraIndex.getValue());
            holder.paramValueTV.append(paraIndex.getUnit());
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_inverter_params_item;
    }

    /**
     * Caches the name and value views found once when the holder is built.
     */
    class InverterParamsViewHolder extends RecyclerView.ViewHolder {

        TextView paramNameTV;
        TextView paramValueTV;

        InverterParamsViewHolder(@NonNull View itemView) {
            super(itemView);
            paramNameTV = itemView.findViewById(R.id.layout_inverter_param_name_tv);
            paramValueTV = itemView.findViewById(R.id.layout_inverter_param_value_tv);
        }
    }
}
