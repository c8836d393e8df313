/*
 * Lists the entries of one alarm event under an extra header row that shows the alarm time.
 * submitList copies the caller's list and puts an AlarmTimeItem in front of it, so each adapter
 * position is one more than the matching index in the caller's list; getRealItem reverses that
 * shift. Binding recognises the header by its type and builds the text of every other row from the
 * alarm status and the node type.
 */
package com.obbefen.mv510.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.obbefen.mv510.R;
import com.obbefen.mv510.beans.AlarmType;
import com.obbefen.mv510.beans.ParamType;
import com.obbefen.mv510.utils.ParamUtils;
import com.obbefen.mv510.utils.UIUtils;
import com.obbefen.mv510.utils.UnitUtils;

import java.util.ArrayList;
import java.util.List;

public class InteractiveDetailAdapter
    extends AbstractRVAdapter<AG300Response.AlarmInfoItem, InteractiveDetailAdapter.InteractiveDetailViewHolder> {

    public InteractiveDetailAdapter() {
        super(
                new ItemCallback<AG300Response.AlarmInfoItem>() {
                    @Override
                    public boolean areItemsTheSame(
                            @NonNull AG300Response.AlarmInfoItem oldItem,
                            @NonNull AG300Response.AlarmInfoItem newItem
                    ) {
                        // Two entries are the same row when both node type and node index match,
                        // so an alarm on the same node with new values is updated in place.
                        return (oldItem.node_type == newItem.node_type)
                                && (oldItem.node_index == newItem.node_index);
                    }
                });
    }

    public AG300Response.AlarmInfoItem getRealItem(int position) {
        // Adds one to skip the time header at position 0, e.g. the caller's third entry (index 2)
        // is read from adapter position 3. Valid indexes run from 0 to the caller's list size
        // minus 1.
        return super.getItem(position + 1);
    }

    @Override
    public void submitList(List<AG300Response.AlarmInfoItem> list) {
        List<AG300Response.AlarmInfoItem> newList = list;
        // A null or empty list is passed on unchanged, so no header row appears when there are no
        // alarms.
        if (list != null && !list.isEmpty()) {
            // alarm time item.
            AG300Response.AlarmInfoItem alarmTimeItem = new AlarmTimeItem();
            // The header's time comes from the first entry only; alarm_time on later entries is
            // not shown by this row.
            alarmTimeItem.alarm_time = list.get(0).alarm_time;

            // Builds a new list one larger than the input, so the caller's list is left
            // unmodified.
            newList = new ArrayList<>(list.size() + 1);
            newList.add(alarmTimeItem); // add alarm time item
            newList.addAll(list);
        }
        super.submitList(newList);
    }

    @Override
    @NonNull
    public InteractiveDetailViewHolder _onCreateViewHolder(@NonNull View view, int viewType) {
        return new InteractiveDetailViewHolder(view);
    }

    @Override
    public void _onBindViewHolder(
            @NonNull InteractiveDetailViewHolder holder,
            @NonNull AG300Response.AlarmInfoItem alarmInfoItem,
            int position
    ) {
        // Only submitList creates AlarmTimeItem, and the class is private, so this type check
        // finds exactly the header row.
        if (alarmInfoItem instanceof AlarmTimeItem) {
            holder.interactiveDetailTV.setText(UIUtils.getString(
                    R.string.interactive_alarm_time_format, alarmInfoItem.alarm_time
            ));
        } else {
            StringBuilder builder = new StringBuilder(30);
            // node name
            String nodeName = ParamUtils.getNodeName(alarmInfoItem.node_type);
            String valueUnit = UnitUtils.getParamUnit(alarmInfoItem.node_type);
            // An alarm_status other than these three adds nothing here, so the row may show only
            // the extra reading appended below, or be empty.
            switch (alarmInfoItem.alarm_status) {
                case AlarmType.UpWarning:
                    // value over limit.
                    // actual value : unit, threshold : unit
                    builder.append(UIUtils.getString(
                            R.string.alarm_param_measured_value_format,
                            alarmInfoItem.name, nodeName, alarmInfoItem.alarm_value, valueUnit
                    ));
                    builder.append(UIUtils.getString(
                            R.string.alarm_param_warning_limit_format, alarmInfoItem.limit, valueUnit
                    ));
                    break;
                case AlarmType.UpEarlyWarning:
                    // value beyond the early warning limit.
                    // actual value : unit, pre-warning value : unit
                    builder.append(UIUtils.getString(
                            R.string.alarm_param_measured_value_format,
                            alarmInfoItem.name, nodeName, alarmInfoItem.alarm_value, valueUnit
                    ));
                    builder.append(UIUtils.getString(
                            R.string.alarm_param_early_warning_limit_format,
                            alarmInfoItem.limit, valueUnit
                    ));
                    break;
                case AlarmType.JumpWarning:
                    // value changes too fast
                    // actual measured value : unit
                    builder.append(UIUtils.getString(
                            R.string.alarm_param_value_change_fast, alarmInfoItem.name, nodeName
                    ));
                    // Blank name and node-name arguments let the measured-value format add only
                    // the value and its unit after the change-too-fast sentence.
                    builder.append(UIUtils.getString(
                            R.string.alarm_param_measured_value_format, "", "", alarmInfoItem.alarm_value, valueUnit
                    ));
                    break;
            }
            // append some data.
            switch (alarmInfoItem.node_type) {
                case ParamType.Kurtosis:
                    if (!TextUtils.isEmpty(alarmInfoItem.vibration)) {
                        String kurtosisUnit = UIUtils.getString(R.string.unit_speed_rms);
                        String nodeNameKVC = UIUtils.getString(R.string.node_name_speed_rms);
                        builder.append(UIUtils.getString(
                                R.string.alarm_param_measured_value_format,
                                alarmInfoItem.name, nodeNameKVC, alarmInfoItem.vibration, kurtosisUnit
                        ));
                    }
                    break;
                case ParamType.SpeedRMS:
                case ParamType.AcceleRMS:
                case ParamType.Displacement:
                    if (!TextUtils.isEmpty(alarmInfoItem.kurtosis)) {
                        String kurtosisUnit = UIUtils.getString(R.string.unit_kurtosis);
                        String nodeNameKVC = UIUtils.getString(R.string.node_name_kurtosis);
                        builder.append(UIUtils.getString(
                                R.string.alarm_param_measured_value_format,
                                alarmInfoItem.name, nodeNameKVC, alarmInfoItem.kurtosis, kurtosisUnit
                        ));
                    }
                    break;
            }
            holder.interactiveDetailTV.setText(builder.toString());
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_interactive_detail_item;
    }

    /**
     * A marker type with no members of its own; its class is what tells the header row apart from
     * real alarm entries.
     */
    private static class AlarmTimeItem extends AG300Response.AlarmInfoItem {
    }

    class InteractiveDetailViewHolder extends RecyclerView.ViewHolder {

        TextView interactiveDetailTV;

        InteractiveDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            interactiveDetailTV = itemView.findViewById(R.id.interactive_detail_tv);
        }
    }
}
