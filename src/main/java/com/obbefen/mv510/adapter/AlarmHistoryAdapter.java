/*
 * Lists alarm history records in one of three modes chosen at construction. None shows node alarms
 * with a status colour, while Fault and Alert show an alarm code with its name, the time it
 * occurred and the time it was resumed. The mode picks the row layout, which views the holder
 * looks up, how rows are bound, how the differ compares contents and which activity a tapped row
 * opens. The device info and server address are only passed on to that activity, together with the
 * tapped record.
 */
package com.obbefen.mv510.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response.AlarmHistoryInfoItem;
import com.ralrarel.sdk.app.ag300.AG300Response.DeviceDetailInfo;
import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.AlarmDetailActivity;
import com.obbefen.mv510.activity.InteractiveActivity;
import com.obbefen.mv510.app.AppMV510;
import com.obbefen.mv510.beans.AlarmHistoryType;
import com.obbefen.mv510.beans.AlarmType;
import com.obbefen.mv510.utils.DataNames;
import com.obbefen.mv510.utils.ParamUtils;
import com.obbefen.mv510.utils.StatusUtils;
import com.obbefen.mv510.utils.UIUtils;

public class AlarmHistoryAdapter extends AbstractRVAdapter<AlarmHistoryInfoItem, AlarmHistoryAdapter.AlarmHistoryViewHolder> {
    private int alarmHistoryType = 0;
    private DeviceDetailInfo deviceDetailInfo;
    private String serverAddress;

    public AlarmHistoryAdapter(@AlarmHistoryType int pAlarmHistoryType, DeviceDetailInfo pDeviceDetailInfo, @NonNull String pServerAddress) {
        super(new ItemCallback<AlarmHistoryInfoItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull AlarmHistoryInfoItem oldItem, @NonNull AlarmHistoryInfoItem newItem) {
                // Records are matched by their index field, so two records with the same index
                // count as the same row across submitted lists.
                return oldItem.index == newItem.index;
            }

            @Override
            public boolean areContentsTheSame(@NonNull AlarmHistoryInfoItem oldItem, @NonNull AlarmHistoryInfoItem newItem) {
                // Content checks depend on the mode. None compares node type, alarm status and
                // time; Fault and Alert compare code, time and resume text; any other mode returns
                // false, so every matched record is rebound.
                if (pAlarmHistoryType == AlarmHistoryType.None) {
                    // 判断设备类型和状态是否相同
                    return oldItem.node_type == newItem.node_type
                            && oldItem.alarm_status == newItem.alarm_status
                            && oldItem.time.equals(newItem.time);
                } else if (pAlarmHistoryType == AlarmHistoryType.Fault
                        || pAlarmHistoryType == AlarmHistoryType.Alert) {
                    return oldItem.code.equals(newItem.code)
                            && oldItem.time.equals(newItem.time)
                            && oldItem.resume.equals(newItem.resume);
                }

                return false;
            }
        });
        alarmHistoryType = pAlarmHistoryType;
        deviceDetailInfo = pDeviceDetailInfo;
        serverAddress = pServerAddress;
    }

    @Override
    public int getLayoutResourceId() {
        // Every mode other than None shares the second layout, which must contain the code and
        // resume text views that the holder looks up.
        if (alarmHistoryType == AlarmHistoryType.None) {
            return R.layout.layout_alarm_history_item_motor;
        } else {
            return R.layout.layout_alarm_history_item;
        }
    }

    @NonNull
    @Override
    public AlarmHistoryViewHolder _onCreateViewHolder(@NonNull View itemView, int viewType) {
        return new AlarmHistoryViewHolder(itemView, alarmHistoryType);
    }

    @Override
    public void _onBindViewHolder(@NonNull AlarmHistoryViewHolder holder, @NonNull AlarmHistoryInfoItem item, int position) {
        if (alarmHistoryType == AlarmHistoryType.None) {
            bindViewForAlarmHistoryTypeNone(holder, item);
        } else {
            bindViewForAlarmHistoryTypeOther(holder, item);
        }
    }

    private void bindViewForAlarmHistoryTypeNone(@NonNull AlarmHistoryViewHolder holder, @NonNull AlarmHistoryInfoItem itemData) {
        //  1、设置点击事件，启动对应的Activity
        holder.itemView.setOnClickListener(v -> startActivityAlarmInfo(itemData));

        //  2、设置报警颜色
        holder.alarmName.setBackgroundColor(StatusUtils.getAlarmStatusColor(itemData.alarm_status));

        //  3、设置报警内容
        holder.alarmName.setText(ParamUtils.getNodeName(itemData.node_type));
        // Up and down early-warning statuses get black text and every other status gets white
        // text, paired with the background colour set just above from the same status.
        if (itemData.alarm_status == AlarmType.UpEarlyWarning || itemData.alarm_status == AlarmType.DownEarlyWarning) {
            holder.alarmName.setTextColor(UIUtils.getColor(R.color.text_black));
        } else {
            holder.alarmName.setTextColor(UIUtils.getColor(R.color.text_white));
        }

        //  4、显示发生时间内容
        holder.alarmTime.setText(itemData.time);
    }

    private void bindViewForAlarmHistoryTypeOther(@NonNull AlarmHistoryViewHolder holder, @NonNull AlarmHistoryInfoItem itemData) {
        //  1、设置点击事件，启动对应的Activity
        holder.itemView.setOnClickListener(v -> startActivityAlarmInfo(itemData));

        //  2、设置报警内容
        if (alarmHistoryType == AlarmHistoryType.Alert) {
            holder.alarmTime.setText(UIUtils.getString(R.string.alarm_history_alert_time, itemData.time));
        } else {
            holder.alarmTime.setText(UIUtils.getString(R.string.alarm_history_fault_time, itemData.time));
        }
        holder.alarmResume.setText(UIUtils.getString(R.string.alarm_history_resume_time, itemData.resume));
        holder.alarmName.setText(DataNames.getInverterAlarmName(itemData.code));
        holder.alarmCode.setText(itemData.code);
    }

    private void startActivityAlarmInfo(@NonNull AlarmHistoryInfoItem itemData) {
        Intent intent = new Intent();
        // None opens the interactive screen and every other mode opens the alarm detail screen;
        // both get the same three extras.
        if (alarmHistoryType == AlarmHistoryType.None) {
            intent.setClass(AppMV510.getContext(), InteractiveActivity.class);
        } else {
            intent.setClass(AppMV510.getContext(), AlarmDetailActivity.class);
        }
        // The casts need both objects to be Parcelable at runtime, or a ClassCastException is
        // thrown here; the keys must match what the receiving activity reads.
        intent.putExtra("KeyAlarmHistoryItem", (Parcelable) itemData);
        intent.putExtra("KeyDeviceInfo", (Parcelable) deviceDetailInfo);
        intent.putExtra("keyServerAddress", serverAddress);
        UIUtils.startActivityByTopActivity(intent);
    }

    class AlarmHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView alarmCode, alarmName, alarmResume, alarmTime;

        AlarmHistoryViewHolder(@NonNull View itemView, @AlarmHistoryType int pAlarmHistoryType) {
            super(itemView);

            // The code and resume views exist only in the non-None layout. In None mode these
            // fields stay null, and only the None binder runs, which never touches them.
            if (pAlarmHistoryType != AlarmHistoryType.None) {
                alarmCode = itemView.findViewById(R.id.alarm_history_code_tv);
                alarmResume = itemView.findViewById(R.id.alarm_history_resume_tv);
            }
            alarmName = itemView.findViewById(R.id.alarm_history_name_tv);
            alarmTime = itemView.findViewById(R.id.alarm_history_time_tv);
        }
    }
}
