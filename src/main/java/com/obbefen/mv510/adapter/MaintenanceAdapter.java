/*
 * Shows a list of alarm history items as an expandable list. Each item is one group, headed by its
 * time, with exactly three child rows: appearance, analysis and solution. submitList replaces the
 * whole backing list and refreshes the view. The getters read that list by group position, and a
 * child's position decides which of the item's three text fields it shows. A flag kept between
 * calls makes submitList expand every group the first time a non-empty list arrives after the list
 * was new or empty.
 */
package com.obbefen.mv510.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response.AlarmHistoryInfoItem;
import com.obbefen.mv510.R;
import com.obbefen.mv510.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class MaintenanceAdapter extends BaseExpandableListAdapter {

    /**
     * Owned by the adapter: submitList copies the given items into it and does not keep the
     * caller's list, so later changes to that list only show after the next submit.
     */
    private List<AlarmHistoryInfoItem> maintenanceItemList;
    /**
     * True until a non-empty list has been expanded once. It is set back to true whenever the list
     * becomes empty, so the next non-empty list is expanded again.
     */
    private boolean isFirstRenderListView;

    public MaintenanceAdapter() {
        this.maintenanceItemList = new ArrayList<>();
        this.isFirstRenderListView = true;
    }

    public void submitList(List<AlarmHistoryInfoItem> infoItems, ExpandableListView listView) {
        this.maintenanceItemList.clear();
        if (infoItems != null) this.maintenanceItemList.addAll(infoItems);
        // Example: submitting null or an empty list clears the items and re-arms the auto-expand,
        // so a later list of 3 items has all 3 groups opened.
        if (this.maintenanceItemList.isEmpty()) this.isFirstRenderListView = true;
        // The refresh comes before any expanding, so the list view sees the new group count before
        // expandGroup uses those positions.
        this.notifyDataSetChanged();
        // With a null list view the data is still refreshed, but no group is expanded and the flag
        // stays as it is.
        if (listView == null) return;
        if (this.isFirstRenderListView && !this.maintenanceItemList.isEmpty()) {
            this.isFirstRenderListView = false;
            // Walks from the last group down to 0; with 3 items it expands groups 2, 1 and then 0.
            for (int g = maintenanceItemList.size() - 1; g >= 0; g--) {
                listView.expandGroup(g);
            }
        }
    }

    @Override
    public int getGroupCount() {
        return this.maintenanceItemList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // This fixed count matches the three child position constants below; every group shows the
        // same three fields of its item.
        return 3;
    }

    @Override
    public Object getGroup(int groupPosition) {
        int groupCount = this.maintenanceItemList.size();
        // An out-of-range position gives null instead of throwing, and getGroupId turns that null
        // into -1.
        if (groupPosition < 0 || groupPosition >= groupCount) {
            return null;
        }
        return this.maintenanceItemList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Every child of a group maps to the whole item; the child position only picks which field
        // getChildView shows.
        return this.getGroup(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        AlarmHistoryInfoItem item = (AlarmHistoryInfoItem) this.getGroup(groupPosition);
        // Group ids come from the item's own index field, not its position; -1 marks a position
        // outside the list.
        return item == null ? -1 : item.index;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are 0, 1 or 2 and only mean something within their own group.
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MaintenanceGroupHolder groupHolder;
        // A holder is created and tagged only for a newly inflated row; a recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.layout_real_time_group, parent, false);
            groupHolder = new MaintenanceGroupHolder(convertView);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (MaintenanceGroupHolder) convertView.getTag();
        }
        AlarmHistoryInfoItem item = this.maintenanceItemList.get(groupPosition);
        // Dashes in the time text become slashes, so "12-34" shows as "12/34".
        String date = item.time.replace("-","/");
        groupHolder.titleTV.setText(date);
        // The arrow is set on every bind because a recycled row may still show the other state.
        if (isExpanded) {
            groupHolder.indicatorIV.setImageResource(R.mipmap.list_group_arrow_down);
        } else {
            groupHolder.indicatorIV.setImageResource(R.mipmap.list_group_arrow_right);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        MaintenanceChildHolder childHolder;
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.layout_maintenance_item, parent, false);
            childHolder = new MaintenanceChildHolder(convertView);
            convertView.setTag(childHolder);
        } else {
            childHolder = (MaintenanceChildHolder) convertView.getTag();
        }
        AlarmHistoryInfoItem item = this.maintenanceItemList.get(groupPosition);
        // Positions 0, 1 and 2 select appearance, analysis and solution. Because getChildrenCount
        // returns 3, no other position reaches this chain.
        if (childPosition == MaintenanceAdapter.ChildAppearancePosition) {
            childHolder.labelTV.setText(R.string.maintenance_appearance_label);
            childHolder.valueTV.setText(item.appearance);
        } else if (childPosition == MaintenanceAdapter.ChildAnalysisPosition) {
            childHolder.labelTV.setText(R.string.maintenance_analysis_label);
            childHolder.valueTV.setText(item.analysis);
        } else if (childPosition == MaintenanceAdapter.ChildSolutionPosition) {
            childHolder.labelTV.setText(R.string.maintenance_solution_label);
            childHolder.valueTV.setText(item.solution);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows are for display only and can't be selected.
        return false;
    }

    /**
     * Caches the title and arrow views of a group row, so they are looked up once for each
     * inflated view.
     */
    class MaintenanceGroupHolder {
        TextView titleTV;
        ImageView indicatorIV;

        MaintenanceGroupHolder(View itemView) {
            this.titleTV = itemView.findViewById(R.id.real_time_title_tv);
            this.indicatorIV = itemView.findViewById(R.id.real_time_arrow_iv);
        }
    }

    /**
     * Caches the label and value views of a child row.
     */
    class MaintenanceChildHolder {
        TextView labelTV;
        TextView valueTV;

        MaintenanceChildHolder(View itemView) {
            this.labelTV = itemView.findViewById(R.id.maintenance_item_label_tv);
            this.valueTV = itemView.findViewById(R.id.maintenance_item_value_tv);
        }
    }

    /**
     * Child positions within each group; getChildrenCount must stay in step with these three
     * values.
     */
    private static final int ChildAppearancePosition = 0;
    private static final int ChildAnalysisPosition = 1;
    private static final int ChildSolutionPosition = 2;

}
