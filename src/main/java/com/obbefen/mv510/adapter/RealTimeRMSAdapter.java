/*
 * Shows each ParaGroup as one page of up to three axis readings (x, y, z), coloured by alarm
 * limits, with an axis hidden when its reading is absent. The base AbstractRVAdapter receives the
 * layout id, the holder creation and the per-item bind through the overridden hooks and provides
 * getItems(). Tapping a page opens VibrChartsActivity with the server address, the device, the
 * full group list and the tapped group.
 */
package com.obbefen.mv510.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.VibrChartsActivity;
import com.obbefen.mv510.app.AppMV510;
import com.obbefen.mv510.beans.ParaGroup;
import com.obbefen.mv510.beans.ParaIndex;
import com.obbefen.mv510.data.model.DeviceListWrap;
import com.obbefen.mv510.utils.CommonUtils;
import com.obbefen.mv510.utils.UIUtils;

import java.util.ArrayList;

public class RealTimeRMSAdapter extends AbstractRVAdapter<ParaGroup, RealTimeRMSAdapter.RealTimeRMSViewHolder>{

    private DeviceListWrap deviceListWrap;

    public RealTimeRMSAdapter(@NonNull DeviceListWrap deviceListWrap) {
        super(new AbstractRVAdapter.ItemCallback<ParaGroup>() {
            @Override
            public boolean areItemsTheSame(@NonNull ParaGroup oldItem, @NonNull ParaGroup newItem) {
                // Item identity rests on ParaGroup.equals, so what counts as the same item is
                // decided there.
                return oldItem.equals(newItem);
            }
        });
        // Used only to fill the chart screen's extras when a page is tapped.
        this.deviceListWrap = deviceListWrap;
    }

    @NonNull
    @Override
    public RealTimeRMSViewHolder _onCreateViewHolder(@NonNull View itemView, int viewType) {
        return new RealTimeRMSViewHolder(itemView);
    }

    @Override
    public void _onBindViewHolder(@NonNull RealTimeRMSViewHolder holder, @NonNull ParaGroup item,
                                  int position) {
        // Each axis is handled on its own, so a group with no y reading still shows x and z.
        setupAxisViewContent(holder.xAxisLayout, holder.xAxisValueTV,
                holder.xAxisNameTV, item.getXParaIndex());
        setupAxisViewContent(holder.yAxisLayout, holder.yAxisValueTV,
                holder.yAxisNameTV, item.getYParaIndex());
        setupAxisViewContent(holder.zAxisLayout, holder.zAxisValueTV,
                holder.zAxisNameTV, item.getZParaIndex());

        bindViewHolderOnClickListener(holder, item);
    }

    private void setupAxisViewContent(@NonNull View axisLayout, @NonNull TextView axisValueTV,
                                      @NonNull TextView axisNameTV, ParaIndex paraIndex) {
        if (null != paraIndex) {
            // Value above or below the alarm limits
            if (paraIndex.getValueD() > paraIndex.getHighWarn()
                    || paraIndex.getValueD() < paraIndex.getLow()) {
                axisValueTV.setTextColor(Color.RED);
                axisNameTV.setTextColor(Color.RED);
            } else if (paraIndex.getValueD() > paraIndex.getHighEarlyWarn()) {
                // Value above the pre-alarm limit
                axisValueTV.setTextColor(Color.YELLOW);
                axisNameTV.setTextColor(Color.YELLOW);
            } else {
                axisValueTV.setTextColor(Color.WHITE);
                axisNameTV.setTextColor(Color.WHITE);
            }
            // Visibility is restored because a recycled holder may have been made INVISIBLE by an
            // earlier group lacking this axis.
            axisLayout.setVisibility(View.VISIBLE);
            axisNameTV.setText(paraIndex.getName());
            axisValueTV.setText(CommonUtils.emptyValue(paraIndex.getValue()));
        } else {
            // INVISIBLE rather than GONE keeps the slot's space, so the remaining axes do not
            // shift position.
            axisLayout.setVisibility(View.INVISIBLE);
            axisValueTV.setText("");
            axisNameTV.setText("");
        }
    }

    private void bindViewHolderOnClickListener(@NonNull RealTimeRMSViewHolder holder,
                                               @NonNull ParaGroup item) {
        // The click reads getItems() when tapped, not when bound, so the chart screen
        // receives the current list plus the tapped group. The extra key names must match those
        // read by VibrChartsActivity.
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(AppMV510.getContext(), VibrChartsActivity.class);
            intent.putExtra("keyServerAddress", deviceListWrap.getServerAddress());
            intent.putExtra("KeyDeviceInfo", (Parcelable) deviceListWrap.getDeviceMotor());
            // The list is copied into a new ArrayList because the extra requires that type; it is
            // read at tap time, so it holds the items current then.
            intent.putParcelableArrayListExtra("KeyParaIndexs", new ArrayList<>(getItems()));
            intent.putExtra("KeyParaIndex", item);
            UIUtils.startActivityByTopActivity(intent);
        });
    }

    @Override
    public int getLayoutResourceId() {
        // Inflated once per page of the RMS pager.
        return R.layout.layout_real_time_vibr_item;
    }

    class RealTimeRMSViewHolder extends RecyclerView.ViewHolder {

        View xAxisLayout;
        TextView xAxisValueTV;
        TextView xAxisNameTV;

        View yAxisLayout;
        TextView yAxisValueTV;
        TextView yAxisNameTV;

        View zAxisLayout;
        TextView zAxisValueTV;
        TextView zAxisNameTV;

        /**
         * Each axis's text views are looked up inside that axis layout, so their ids must be
         * nested under it.
         */
        RealTimeRMSViewHolder(@NonNull View itemView) {
            super(itemView);

            xAxisLayout = itemView.findViewById(R.id.vibr_x_axis_layout);
            xAxisValueTV = xAxisLayout.findViewById(R.id.vibr_x_axis_value_tv);
            xAxisNameTV = xAxisLayout.findViewById(R.id.vibr_x_axis_name_tv);

            yAxisLayout = itemView.findViewById(R.id.vibr_y_axis_layout);
            yAxisValueTV = yAxisLayout.findViewById(R.id.vibr_y_axis_value_tv);
            yAxisNameTV = yAxisLayout.findViewById(R.id.vibr_y_axis_name_tv);

            zAxisLayout = itemView.findViewById(R.id.vibr_z_axis_layout);
            zAxisValueTV = zAxisLayout.findViewById(R.id.vibr_z_axis_value_tv);
            zAxisNameTV = zAxisLayout.findViewById(R.id.vibr_z_axis_name_tv);
        }
    }
}
