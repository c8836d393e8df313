/*
 * Binds device detail items, each a name and a value, to the rows of the RecyclerView shown in the
 * parameter table's device group. The callback passed to AbstractRVAdapter treats two items as the
 * same entry when their info_name matches, and as unchanged when their info text matches. Each row
 * shows the mapped display name and the raw value.
 */
package com.obbefen.mv510.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response.DeviceDetailInfoItem;
import com.obbefen.mv510.R;
import com.obbefen.mv510.utils.DataNames;

public class ParamTableDeviceAdapter extends AbstractRVAdapter<DeviceDetailInfoItem, ParamTableDeviceAdapter.ParamTableOtherViewHolder> {

    public ParamTableDeviceAdapter() {
        super(new ItemCallback<DeviceDetailInfoItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull DeviceDetailInfoItem oldItem, @NonNull DeviceDetailInfoItem newItem) {
                return oldItem.info_name.equals(newItem.info_name);
            }
            @Override
            public boolean areContentsTheSame(@NonNull DeviceDetailInfoItem oldItem, @NonNull DeviceDetailInfoItem newItem) {
                return oldItem.info.equals(newItem.info);
            }
        });
    }

    @NonNull
    @Override
    public ParamTableOtherViewHolder _onCreateViewHolder(@NonNull View itemView, int viewType) {
        return new ParamTableOtherViewHolder(itemView);
    }

    @Override
    public void _onBindViewHolder(@NonNull ParamTableOtherViewHolder holder, @NonNull DeviceDetailInfoItem detailInfoItem, int position) {
        // The raw key is mapped to a display name through DataNames, while the value text is shown
        // exactly as received.
        String name = DataNames.getDeviceInfoName(detailInfoItem.info_name);
        holder.paramNameTV.setText(name);
        holder.paramValueTV.setText(detailInfoItem.info);
    }

    @Override
    public int getLayoutResourceId() {
        // Row layout for each detail item; it must contain the two ids that the holder looks up.
        return R.layout.layout_param_table_device_item;
    }

    /**
     * Holds the name and value cells of one detail row.
     */
    class ParamTableOtherViewHolder extends RecyclerView.ViewHolder {
        // R.id.param_table_name_tv
        TextView paramNameTV;
        // R.id.param_table_value_tv
        TextView paramValueTV;

        ParamTableOtherViewHolder(@NonNull View itemView) {
            super(itemView);
            this.paramNameTV = itemView.findViewById(R.id.param_table_name_tv);
            this.paramValueTV = itemView.findViewById(R.id.param_table_value_tv);
        }
    }

}
