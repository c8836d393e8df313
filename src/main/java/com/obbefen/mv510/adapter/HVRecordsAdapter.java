/*
 * Shows alarm history records as rows, each with a switch-state label and a time. The diff
 * callback treats records with the same index as one item, and redraws a row only when its time or
 * switch status changes. getLayoutResourceId names the row layout, _onCreateViewHolder wraps each
 * inflated row view in a holder, and _onBindViewHolder fills that holder from one record.
 */
package com.obbefen.mv510.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.obbefen.mv510.R;

public class HVRecordsAdapter
    extends AbstractRVAdapter<AG300Response.AlarmHistoryInfoItem, HVRecordsAdapter.HVRecordsViewHolder> {

    public HVRecordsAdapter() {
        super(
                new ItemCallback<AG300Response.AlarmHistoryInfoItem>() {
                    @Override
                    public boolean areItemsTheSame(
                            @NonNull AG300Response.AlarmHistoryInfoItem oldItem,
                            @NonNull AG300Response.AlarmHistoryInfoItem newItem
                    ) {
                        // Identity rests on index alone, so a record that keeps its index but gets
                        // a new time is treated as the same row updated in place, not as a new
                        // row.
                        return oldItem.index == newItem.index;
                    }

                    @Override
                    public boolean areContentsTheSame(
                            @NonNull AG300Response.AlarmHistoryInfoItem oldItem,
                            @NonNull AG300Response.AlarmHistoryInfoItem newItem
                    ) {
                        // Calls equals on the old item's fields, so time and switch_status must be
                        // non-null there or this throws NullPointerException.
                        return oldItem.time.equals(newItem.time)
                                && oldItem.switch_status.equals(newItem.switch_status);
                    }
                });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_hv_records_item;
    }

    @Override
    @NonNull
    public HVRecordsViewHolder _onCreateViewHolder(
            @NonNull View view,
            int viewType
    ) {
        return new HVRecordsViewHolder(view);
    }

    @Override
    public void _onBindViewHolder(
            @NonNull HVRecordsViewHolder holder,
            @NonNull AG300Response.AlarmHistoryInfoItem historyInfoItem,
            int position
    ) {
        // A switch on a String throws NullPointerException when switch_status is null. The two
        // known values map to localized labels, and any other value is shown as it arrives.
        switch (historyInfoItem.switch_status) {
            case "switch_open":
                holder.typeTV.setText(R.string.hv_records_switch_open);
                break;
            case "switch_close":
                holder.typeTV.setText(R.string.hv_records_switch_close);
                break;
            default:
                holder.typeTV.setText(historyInfoItem.switch_status);
        }
        holder.timeTV.setText(historyInfoItem.time);
    }

    /**
     * Looks up both text views once, so binding a recycled row does no further view searches.
     */
    class HVRecordsViewHolder extends RecyclerView.ViewHolder {

        TextView typeTV;
        TextView timeTV;

        HVRecordsViewHolder(@NonNull View itemView) {
            super(itemView);
            typeTV = itemView.findViewById(R.id.hv_records_type_tv);
            timeTV = itemView.findViewById(R.id.hv_records_time_tv);
        }
    }
}
