/*
 * Shows a parameter table as an expandable list. Group 0 is a device information group whose
 * single child is a RecyclerView of device details. Each later group is one parameter group, whose
 * children are a header row followed by that group's parameters. setExpandableListView attaches
 * the adapter and seeds group 0, submitList supplies the group items, and submitSubList supplies
 * each group's parameters keyed by the group's index field, not its position. Opening a parameter
 * group collapses the one opened before it and publishes a ParamTableActiveEvent for the new one.
 */
package com.obbefen.mv510.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response.ParamGroupInfoItem;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.view.ParamTableDeviceView;
import com.obbefen.mv510.data.model.DeviceListWrap;
import com.obbefen.mv510.events.ParamTableActiveEvent;
import com.obbefen.mv510.utils.DataNames;
import com.obbefen.mv510.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ParamTableAdapter extends BaseExpandableListAdapter {

    /**
     * Parameter lists keyed by the group item's index field; a group with no entry here has no
     * children.
     */
    private SparseArray<List<ParamGroupInfoItem>> mParamGroupInfo;
    /**
     * Group items by list position; position 0 holds a DeviceInfoGroup once setExpandableListView
     * or submitList has run.
     */
    private ArrayList<ParamGroupInfoItem> mParamTableInfo;
    private DeviceListWrap deviceListWrap;
    /**
     * Set by setExpandableListView; while it is null, the expand and collapse hooks do nothing.
     */
    private ExpandableListView expandableListView;
    /**
     * Position of the parameter group tracked as expanded, or -1 for none; group 0 is never stored
     * here.
     */
    private int expandedGroupIndex = -1;

    public ParamTableAdapter(@NonNull DeviceListWrap deviceListWrap) {
        this.mParamGroupInfo = new SparseArray<>();
        this.mParamTableInfo = new ArrayList<>();
        this.deviceListWrap = deviceListWrap;
    }

    public void setExpandableListView(ExpandableListView listView) {
        if (listView == null) {
            this.expandedGroupIndex = -1;
        } else {
            // The device information group is added before the adapter is attached, so the list
            // has group 0 right away and can open it.
            this.mParamTableInfo.add(new DeviceInfoGroup());
            listView.setAdapter(this);
            if (this.getGroupCount() > 0) {
                // Group 0 is expanded on attach, so the device details are visible without a tap.
                listView.expandGroup(0);
            }
        }
        // Stored after the list is set up; a null argument turns off the hooks and clears the
        // tracked group.
        this.expandableListView = listView;
    }

    public void submitList(List<ParamGroupInfoItem> groupInfoItems) {
        if (groupInfoItems == null || groupInfoItems.isEmpty()) {
            // If only the device group is left there is nothing to remove, so the refresh is
            // skipped; otherwise the table is reset to just group 0.
            if (mParamTableInfo.size() == 1) return;
            this.mParamTableInfo.clear();
            this.mParamTableInfo.add(new DeviceInfoGroup());
        } else {
            // The list is rebuilt with the device group first, so the given groups shift by one: 3
            // items become positions 1 to 3, making 4 groups in all.
            this.mParamTableInfo.clear();
            this.mParamTableInfo.add(new DeviceInfoGroup());
            this.mParamTableInfo.addAll(groupInfoItems);
        }
        this.notifyDataSetChanged();
    }

    public void submitSubList(List<ParamGroupInfoItem> subList, int groupIndex) {
        // This is an identity check. Passing the same list object again skips the refresh, so a
        // list changed in place is only redrawn once a different list object is submitted.
        if (mParamGroupInfo.get(groupIndex) == subList) return;
        // groupIndex must be the group item's index field, because getChildrenCount and getChild
        // look lists up by that value.
        this.mParamGroupInfo.put(groupIndex, subList);
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return this.mParamTableInfo.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The device group always has exactly one child, the device details view.
        if (groupPosition == ParamTableAdapter.ParamGroupDeviceInfoViewPosition) {
            return 1;
        }
        ParamGroupInfoItem tableInfoItem = this.mParamTableInfo.get(groupPosition);
        List<ParamGroupInfoItem> paramList = this.mParamGroupInfo.get(tableInfoItem.index);
        // A parameter group has a header row plus one row per parameter. With 4 parameters it has
        // 5 children; with no list, or an empty one, it has none.
        return paramList == null || paramList.isEmpty() ? 0 : paramList.size() + 1;
    }

    @Override
    public ParamGroupInfoItem getGroup(int groupPosition) {
        // An out-of-range position gives null, and getChild then returns null as the child.
        if (groupPosition < 0 || groupPosition >= this.mParamTableInfo.size()) {
            return null;
        }
        return this.mParamTableInfo.get(groupPosition);
    }

    @Override
    public List<ParamGroupInfoItem> getChild(int groupPosition, int childPosition) {
        ParamGroupInfoItem groupInfoItem = this.getGroup(groupPosition);
        if (groupInfoItem != null) {
            // Every child of a group returns the group's whole parameter list, not a single row.
            return this.mParamGroupInfo.get(groupInfoItem.index);
        } else {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        RealTimeGroupHolder groupHolder;
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.layout_real_time_group, parent, false);
            groupHolder = new RealTimeGroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (RealTimeGroupHolder) convertView.getTag();
        }
        // Titles are numbered from 1: group 0 reads "1." plus the power input label, and group 2
        // reads "3." plus its mapped group name.
        groupHolder.titleTV.setText(String.valueOf(groupPosition + 1));
        groupHolder.titleTV.append(".");
        if (groupPosition == ParamTableAdapter.ParamGroupDeviceInfoViewPosition) {
            groupHolder.titleTV.append(UIUtils.getString(R.string.real_time_power_input));
        } else {
            ParamGroupInfoItem parent_info = this.mParamTableInfo.get(groupPosition);
            // Group names go through DataNames.getInverterGroupName before they are shown.
            groupHolder.titleTV.append(DataNames.getInverterGroupName(parent_info.name));
        }
        // The arrow is set on every bind, so a recycled row doesn't keep the previous state.
        if (isExpanded) {
            groupHolder.indicatorIV.setImageResource(R.mipmap.list_group_arrow_down);
        } else {
            groupHolder.indicatorIV.setImageResource(R.mipmap.list_group_arrow_right);
        }
        return convertView;
    }

    @Override
    public int getChildTypeCount() {
        // There are two child layouts, so the list only passes getChildView a recycled view of the
        // same type.
        return 2;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The type depends on the group alone: every child of group 0 is the device view, and
        // every other child uses the table row layout.
        if (groupPosition == ParamTableAdapter.ParamGroupDeviceInfoViewPosition) {
            return ParamTableAdapter.ParamTable_ChildType_DeviceInfo;
        } else {
            return ParamTableAdapter.ParamTable_ChildType_Table;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ParamTableParamHolder paramHolder;
        if (this.getChildType(groupPosition, childPosition) == ParamTableAdapter.ParamTable_ChildType_DeviceInfo) {
            // The device view is built once and then reused unchanged. It was given deviceListWrap
            // when it was created, so nothing is rebound here.
            if (convertView == null) {
                convertView = this.generateParamTableDeviceView(parent.getContext());
            }
            return convertView;
        } else {
            if (convertView == null) {
                convertView = UIUtils.inflate(R.layout.layout_param_table_other_item, parent, false);
                paramHolder = new ParamTableParamHolder(convertView);
                convertView.setTag(paramHolder);
            } else {
                paramHolder = (ParamTableParamHolder) convertView.getTag();
            }
            ParamGroupInfoItem parent_info = this.mParamTableInfo.get(groupPosition);
            // Child 0 of a parameter group is the header row; parameter rows start at child 1.
            if (childPosition == ParamTableAdapter.ParamTableHeaderViewPosition) {
                paramHolder.paramIndexTV.setText(R.string.param_table_header_number);
                paramHolder.paramNameTV.setText(R.string.param_table_header_name);
                // The enable status group has no unit column, so its header says status and hides
                // the unit cell. Other groups show value and unit headers and make the unit cell
                // visible again, because a recycled row may have hidden it.
                if (parent_info.name.equals(ParamTableAdapter.ParamTableGroupEnableStatus)) {
                    paramHolder.paramValueTV.setText(R.string.param_table_header_status);
                    paramHolder.paramUnitTV.setVisibility(View.GONE);
                } else {
                    paramHolder.paramValueTV.setText(R.string.param_table_header_value);
                    paramHolder.paramUnitTV.setText(R.string.param_table_header_unit);
                    paramHolder.paramUnitTV.setVisibility(View.VISIBLE);
                }
            } else {
                // Child n shows parameter n - 1 of the group's list, so child 1 shows the first
                // parameter.
                ParamGroupInfoItem param_info = this.mParamGroupInfo.get(parent_info.index).get(childPosition - 1);
                String param_name = DataNames.getInverterGroupName(param_info.name);
                paramHolder.paramIndexTV.setText(String.valueOf(param_info.index));
                paramHolder.paramNameTV.setText(param_name);
                if (parent_info.name.equals(ParamTableAdapter.ParamTableGroupEnableStatus)) {
                    // Known state codes of the enable status group map to localized words; any
                    // other value is shown unchanged.
                    switch (param_info.value) {
                        case ParamTableAdapter.ParamValueMeanForward:
                            paramHolder.paramValueTV.setText(R.string.param_table_value_mean_forward);
                            break;
                        case ParamTableAdapter.ParamValueMeanReverse:
                            paramHolder.paramValueTV.setText(R.string.param_table_value_mean_reverse);
                            break;
                        case ParamTableAdapter.ParamValueMeanYes:
                            paramHolder.paramValueTV.setText(R.string.param_table_value_mean_yes);
                            break;
                        case ParamTableAdapter.ParamValueMeanNo:
                            paramHolder.paramValueTV.setText(R.string.param_table_value_mean_no);
                            break;
                        default:
                            paramHolder.paramValueTV.setText(param_info.value);
                            break;
                    }
                    paramHolder.paramUnitTV.setVisibility(View.GONE);
                } else {
                    // Other groups show the raw value together with its unit.
                    paramHolder.paramValueTV.setText(param_info.value);
                    paramHolder.paramUnitTV.setText(param_info.unit);
                    paramHolder.paramUnitTV.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Overrides the BaseExpandableListAdapter hook with the same signature. Opening the device
     * group changes nothing here. Opening a parameter group collapses the group tracked before it,
     * then tracks and announces the new one.
     */
    public void onGroupExpanded(int groupPosition) {
        if (this.expandableListView == null) return;
        if (groupPosition != ParamTableAdapter.ParamGroupDeviceInfoViewPosition) {
            // Only positions above 0 are collapsed, so -1 (none) and the device group are both
            // skipped.
            if (this.expandedGroupIndex > 0) {
                this.expandableListView.collapseGroup(this.expandedGroupIndex);
            }
            // This is assigned after the collapse, so if onGroupCollapsed reset the field to -1
            // during that call, the new position overwrites it.
            this.expandedGroupIndex = groupPosition;
            this.onGroupExpandedCollapsed(groupPosition);
        }
    }

    public void onGroupCollapsed(int groupPosition) {
        if (this.expandableListView == null) return;
        // The tracked group is cleared only when it is the one being collapsed; collapsing any
        // other group, including group 0, leaves it as it is.
        if (this.expandedGroupIndex == groupPosition) {
            this.expandedGroupIndex = -1;
        }
    }

    private void onGroupExpandedCollapsed(int groupPosition) {
        ParamGroupInfoItem param_info = this.getGroup(groupPosition);
        // Publishes the expanded group's item through the EventBusPublisher singleton.
        EventBusPublisher.instance().publish(new ParamTableActiveEvent(param_info));
    }

    private ParamTableDeviceView generateParamTableDeviceView(@NonNull Context context) {
        // The view is built in code, not inflated, so its layout params are set here before it
        // goes into the list.
        ParamTableDeviceView recyclerView = new ParamTableDeviceView(context);
        this.setupLayoutParamsForRecyclerView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        // Rows are separated by a vertical divider drawn with the device list divider drawable.
        divider.setDrawable(UIUtils.getDrawable(R.drawable.devices_list_divider));
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(new ParamTableDeviceAdapter());
        // Passes on the wrapper that was given to this adapter's constructor.
        recyclerView.setDeviceKeyInfo(this.deviceListWrap);
        return recyclerView;
    }

    private void setupLayoutParamsForRecyclerView(@NonNull RecyclerView recyclerView) {
        // Whether or not the view already has layout params, it ends up full width and as tall as
        // its content.
        ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        recyclerView.setLayoutParams(layoutParams);
        // Overscroll effects and scroll bars are turned off for this view, which sits inside the
        // outer list as a child row.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Values returned by getChildType; they must stay between 0 and getChildTypeCount() - 1.
     */
    private static final int ParamTable_ChildType_DeviceInfo = 0;
    private static final int ParamTable_ChildType_Table = 1;

    /**
     * Name of the parameter group whose values are state codes, not numbers with units.
     */
    private static final String ParamTableGroupEnableStatus = "enable_status";
    private static final String ParamValueMeanForward = "mean_forward";
    private static final String ParamValueMeanReverse = "mean_reverse";
    private static final String ParamValueMeanYes = "mean_yes";
    private static final String ParamValueMeanNo = "mean_no";

    /**
     * Same value as ParamGroupDeviceInfoViewPosition, but this one is a child position inside a
     * parameter group, not a group position.
     */
    private static final int ParamTableHeaderViewPosition = 0;
    private static final int ParamGroupDeviceInfoViewPosition = 0;

    /**
     * Caches the title and arrow views of a group row.
     */
    class RealTimeGroupHolder {
        TextView titleTV;
        ImageView indicatorIV;

        RealTimeGroupHolder(View itemView) {
            this.titleTV = itemView.findViewById(R.id.real_time_title_tv);
            this.indicatorIV = itemView.findViewById(R.id.real_time_arrow_iv);
        }
    }

    /**
     * Caches the four cells of a header row or parameter row.
     */
    class ParamTableParamHolder {
        TextView paramIndexTV;
        TextView paramNameTV;
        TextView paramValueTV;
        TextView paramUnitTV;

        ParamTableParamHolder(View itemView) {
            this.paramIndexTV = itemView.findViewById(R.id.param_table_index_tv);
            this.paramNameTV = itemView.findViewById(R.id.param_table_name_tv);
            this.paramValueTV = itemView.findViewById(R.id.param_table_value_tv);
            this.paramUnitTV = itemView.findViewById(R.id.param_table_unit_tv);
        }
    }

    /**
     * Fills group position 0 in mParamTableInfo so that list positions equal group positions.
     * getGroupView and getChildrenCount branch on position 0 before reading its fields.
     */
    private static class DeviceInfoGroup extends ParamGroupInfoItem {
        DeviceInfoGroup() { }
    }

}
