/*
 * Feeds an ExpandableListView with six fixed sections of live device readings. Each section is a
 * group header with exactly one child view, built for that section's type and bound to the shared
 * DeviceListWrap. On first attach, an idle callback pre-builds the first four children and posts
 * them through the handler. handleMessage then stores them, sets this adapter on the list and
 * expands every group. getChildView hands out each pre-built view once, else inflates a new one;
 * the motor child also carries a horizontal, snapping pager of vibration groups backed by
 * RealTimeRMSAdapter.
 */
package com.obbefen.mv510.adapter;

import android.content.Context;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarel.sdk.utils.Handler;
import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.view.RealTimeChildCabinet;
import com.obbefen.mv510.activity.view.RealTimeChildFreq;
import com.obbefen.mv510.activity.view.RealTimeChildInput;
import com.obbefen.mv510.activity.view.RealTimeChildMotor;
import com.obbefen.mv510.activity.view.RealTimeChildOutput;
import com.obbefen.mv510.activity.view.RealTimeChildReport;
import com.obbefen.mv510.activity.view.RealTimeRMSView;
import com.obbefen.mv510.app.AppMV510;
import com.obbefen.mv510.beans.RealTimeType;
import com.obbefen.mv510.data.model.DeviceListWrap;
import com.obbefen.mv510.utils.UIUtils;
import com.obbefen.mv510.widget.RecyclerViewIndicator;

import java.util.Arrays;
import java.util.List;

public class RealTimeAdapter extends BaseExpandableListAdapter implements Handler.HandlerCallBack{

    private ExpandableListView expandableListView;
    private DeviceListWrap deviceListWrap;

    /**
     * Pre-built child views keyed by section type value. It stays null until handleMessage fills
     * it, and getChildView dereferences it, so no child may be requested before then.
     * handleMessage sets the adapter only after assigning this field.
     */
    private SparseArray<View> mRealTimeViews = null;
    // input, output, freq, motor, cabinet, report
    private List<Integer> mRealTimeTypes = Arrays.asList(RealTimeType.PowerInput, RealTimeType.InverterOutput, RealTimeType.InverterFreq,
            RealTimeType.MotorWork, RealTimeType.InverterCabinet, RealTimeType.InverterReport);
    /**
     * Built with this as its callback, so messages sent through it arrive in handleMessage.
     */
    private Handler mHandler = new Handler(this);

    public RealTimeAdapter(@NonNull DeviceListWrap deviceListWrap) {
        this.deviceListWrap = deviceListWrap;
    }

    @Override
    public void handleMessage(Message msg) {
        // The object is the SparseArray built by the idle callback in setExpandableListView.
        mRealTimeViews = (SparseArray<View>) msg.obj;
        if (null != expandableListView) {
            // Setting the adapter here rather than at attach time means the cache above already
            // exists when the list first asks for children.
            expandableListView.setAdapter(this);
            // Expands every group without animation, walking from the last position to the first;
            // with six types that is positions 5 down to 0.
            for (int position = getGroupCount() - 1; position >=0; position--) {
                expandableListView.expandGroup(position, false);
            }
        }
    }

    public void setExpandableListView(@NonNull ExpandableListView expandableListView) {
        // Only the first attach schedules pre-building. Later calls just replace the reference,
        // and the message then sets the adapter on whichever list is current when it arrives.
        if (null == this.expandableListView) {
            // Pre-create the first child views while the main thread is idle
            mHandler.addIdleHandler(() -> {
                SparseArray<View> views = new SparseArray<>();
                // Only indexes 0 to 3 (input, output, freq, motor) are pre-built; cabinet and
                // report children are inflated on demand in getChildView.
                for (int index = 0; index < 4; index++) {
                    int realTimeType = mRealTimeTypes.get(index);
                    views.put(realTimeType, createRealTimeView(realTimeType));
                }
                mHandler.sendMessage(0, views);
                return false;
            });
        }
        // Assigned after the check, so the null test above only passes on the first call.
        this.expandableListView = expandableListView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children carry no data object; their views are built from the section type alone.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every section has exactly one child view.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition >= 0 && groupPosition < mRealTimeTypes.size()) {
            return mRealTimeTypes.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return mRealTimeTypes.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildTypeCount() {
        // One view type per section, so a recycled child view is only offered back to its own
        // section.
        return mRealTimeTypes.size();
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The section type value itself is used both as the view type and as the key into
        // mRealTimeViews.
        return mRealTimeTypes.get(groupPosition);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions in a fixed list, so they never change between calls.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        RealTimeGroupHolder holder;
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.layout_real_time_group, parent, false);
            holder = new RealTimeGroupHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RealTimeGroupHolder) convertView.getTag();
        }
        // The title is reset on every call because a recycled header may hold another section's
        // text.
        switch (mRealTimeTypes.get(groupPosition)) {
            case RealTimeType.PowerInput:
                holder.titleTV.setText(R.string.real_time_power_input);
                break;
            case RealTimeType.InverterOutput:
                holder.titleTV.setText(R.string.real_time_inverter_output);
                break;
            case RealTimeType.InverterFreq:
                holder.titleTV.setText(R.string.real_time_inverter_freq);
                break;
            case RealTimeType.MotorWork:
                holder.titleTV.setText(R.string.real_time_motor_work);
                break;
            case RealTimeType.InverterCabinet:
                holder.titleTV.setText(R.string.real_time_inverter_cabinet);
                break;
            case RealTimeType.InverterReport:
                holder.titleTV.setText(R.string.real_time_report_info);
                break;
        }
        if (isExpanded) {
            holder.indicatorIV.setImageResource(R.mipmap.list_group_arrow_down);
        } else {
            holder.indicatorIV.setImageResource(R.mipmap.list_group_arrow_right);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // A recycled view of this child type already holds a bound view for that section, so it is
        // returned unchanged.
        if (convertView != null) return convertView;

        int realTimeType = getChildType(groupPosition, childPosition);
        View view = mRealTimeViews.get(realTimeType);
        // A pre-built view is returned once and then removed from the cache, so a later request
        // for the same type inflates a fresh view instead.
        if (null != view) {
            mRealTimeViews.remove(realTimeType);
            return view;
        }
        return createRealTimeView(realTimeType);
    }

    /**
     * Picks the layout by section type and binds it to deviceListWrap. Any unmatched type,
     * including PowerInput, falls to the input layout. Each cast assumes the layout's root is the
     * matching custom view class.
     */
    private View createRealTimeView(@RealTimeType int realTimeType) {
        View layout;
        if (realTimeType == RealTimeType.InverterOutput) {
            layout = UIUtils.inflate(R.layout.layout_real_time_output);
            RealTimeChildOutput view = (RealTimeChildOutput) layout;
            view.setDeviceKeyInfo(deviceListWrap);
        } else if (realTimeType == RealTimeType.InverterFreq) {
            layout = UIUtils.inflate(R.layout.layout_real_time_freq);
            RealTimeChildFreq view = (RealTimeChildFreq) layout;
            view.setDeviceKeyInfo(deviceListWrap);
        } else if (realTimeType == RealTimeType.MotorWork) {
            layout = UIUtils.inflate(R.layout.layout_real_time_motor);
            // Within the motor layout, the RMS pager is configured and bound before the motor view
            // itself.
            RealTimeRMSView rtRMSView = layout.findViewById(R.id.real_time_rms_view);
            setupTheRMSRecyclerView(AppMV510.getContext(), rtRMSView);
            rtRMSView.setDeviceKeyInfo(deviceListWrap);

            RealTimeChildMotor view = (RealTimeChildMotor) layout;
            view.setDeviceKeyInfo(deviceListWrap);
        } else if (realTimeType == RealTimeType.InverterCabinet) {
            layout = UIUtils.inflate(R.layout.layout_real_time_cabinet);
            RealTimeChildCabinet view = (RealTimeChildCabinet) layout;
            view.setDeviceKeyInfo(deviceListWrap);
        } else if (realTimeType == RealTimeType.InverterReport) {
            layout = UIUtils.inflate(R.layout.layout_real_time_report);
            RealTimeChildReport view = (RealTimeChildReport) layout;
            view.setDeviceKeyInfo(deviceListWrap);
        } else {
            layout = UIUtils.inflate(R.layout.layout_real_time_input);
            RealTimeChildInput view = (RealTimeChildInput) layout;
            view.setDeviceKeyInfo(deviceListWrap);
        }
        return layout;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    class RealTimeGroupHolder {
        TextView titleTV;
        ImageView indicatorIV;

        RealTimeGroupHolder(View itemView) {
            titleTV = itemView.findViewById(R.id.real_time_title_tv);
            indicatorIV = itemView.findViewById(R.id.real_time_arrow_iv);
        }
    }

    /**
     * The horizontal manager plus PagerSnapHelper make the list settle one vibration group per
     * page. The decoration draws page markers, and the adapter shares this adapter's
     * deviceListWrap.
     */
    private void setupTheRMSRecyclerView(@NonNull Context context, @NonNull RealTimeRMSView rmsView) {
        LinearLayoutManager llManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
                false);
        addCircleIndicatorForRecyclerView(rmsView);
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(rmsView);
        rmsView.setLayoutManager(llManager);
        rmsView.setAdapter(new RealTimeRMSAdapter(deviceListWrap));
    }

    private void addCircleIndicatorForRecyclerView(@NonNull RecyclerView recyclerView) {
        RecyclerViewIndicator indicator = new RecyclerViewIndicator();
        // Indicator sizes come from dimension resources in pixels.
        indicator.setIndicatorHeight((int) UIUtils.getDimensionPixelSize(R.dimen.x45));
        indicator.setIndicatorItemPadding(UIUtils.getDimensionPixelSize(R.dimen.x20));
        indicator.setIndicatorStrokeWidth(UIUtils.getDimensionPixelSize(R.dimen.x10));
        recyclerView.addItemDecoration(indicator);
    }
}
