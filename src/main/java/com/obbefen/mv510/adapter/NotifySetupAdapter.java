/*
 * Lists registered accounts as expandable groups, each with exactly one child row that holds that
 * account's notification settings view. submitList and updateDevice both change the backing list.
 * Both then go through the private notifyDataSetChanged overload, which refreshes the list and
 * expands only the first group the first time the list turns non-empty. Accounts whose
 * isRegistered returns false are filtered out on submit and removed on update, so neither path
 * adds an unregistered account.
 */
package com.obbefen.mv510.adapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.view.DeviceListItemView;
import com.obbefen.mv510.activity.view.NotifySetupItemView;
import com.obbefen.mv510.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class NotifySetupAdapter extends BaseExpandableListAdapter {

    /**
     * Holds the accounts in display order; an account's position in this list is its group
     * position.
     */
    private List<SimpleAccount> mAccounts;
    /**
     * Re-armed whenever the list is empty, so the next non-empty list opens its first group again.
     */
    private boolean isFirstRenderListView;

    public NotifySetupAdapter() {
        this.mAccounts = new ArrayList<>();
        this.isFirstRenderListView = true;
    }

    public void submitList(List<SimpleAccount> accounts, ExpandableListView listView) {
        // Null and empty input both just clear the list. Otherwise only registered accounts are
        // copied: 3 accounts with 1 unregistered give 2 groups.
        if (accounts == null || accounts.isEmpty()) {
            this.mAccounts.clear();
        } else {
            this.mAccounts.clear();
            for (SimpleAccount account : accounts) {
                if (account.isRegistered()) {
                    this.mAccounts.add(account);
                }
            }
        }
        this.notifyDataSetChanged(listView);
    }

    /**
     * Both mutators call this method, so the auto-expand rule lives in one place. It opens group 0
     * only, not every group.
     */
    private void notifyDataSetChanged(ExpandableListView listView) {
        if (this.mAccounts.isEmpty()) this.isFirstRenderListView = true;
        this.notifyDataSetChanged();
        // Without a list view only the data refresh happens, and the flag stays set.
        if (listView == null) return;
        if (this.isFirstRenderListView && !this.mAccounts.isEmpty()) {
            this.isFirstRenderListView = false;
            listView.expandGroup(0);
        }
    }

    public void updateDevice(@NonNull SimpleAccount simpleAccount, ExpandableListView listView) {
        // The lookup uses List.indexOf, so finding an existing entry depends on SimpleAccount's
        // equals.
        int index = this.mAccounts.indexOf(simpleAccount);
        // An account that is no longer registered is removed if it is in the list. If it was not
        // in the list, nothing changes and no refresh is sent.
        if (!simpleAccount.isRegistered()) {
            if (index >= 0) {
                this.mAccounts.remove(index);
                this.notifyDataSetChanged(listView);
            }
        } else {
            // A registered account either replaces its matching entry in place, keeping its group
            // position, or is added as the new last group.
            if (index >= 0) {
                this.mAccounts.set(index, simpleAccount);
            } else {
                this.mAccounts.add(simpleAccount);
            }
            this.notifyDataSetChanged(listView);
        }
    }

    @Override
    public int getGroupCount() {
        return this.mAccounts.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per account: the notification settings view for that account.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.mAccounts.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The single child is the account itself.
        return this.mAccounts.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are the account's hashCode, so an id follows the account object and not its
        // position.
        return this.mAccounts.get(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return this.mAccounts.get(groupPosition).hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        NotifySetupGroupViewHolder groupViewHolder;
        if (convertView == null) {
            // The root of this layout must be a DeviceListItemView, because the holder casts it to
            // that type.
            convertView = UIUtils.inflate(R.layout.layout_device_list_item, parent, false);
            groupViewHolder = new NotifySetupGroupViewHolder(convertView);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (NotifySetupGroupViewHolder) convertView.getTag();
        }
        // The account is bound to the row on every call. The arrow is also set every time, so a
        // recycled row doesn't keep a stale arrow.
        groupViewHolder.deviceListItemView.setTheDeviceKeyInfo(this.mAccounts.get(groupPosition));
        if (isExpanded) {
            groupViewHolder.indicatorIV.setImageResource(R.mipmap.list_group_arrow_down);
        } else {
            groupViewHolder.indicatorIV.setImageResource(R.mipmap.list_group_arrow_right);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        NotifySetupChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = UIUtils.inflate(R.layout.layout_notify_setup_item, parent, false);
            childViewHolder = new NotifySetupChildViewHolder(convertView);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (NotifySetupChildViewHolder) convertView.getTag();
        }
        // The child's settings view is bound to the same account as its group.
        childViewHolder.notifySetupItemView.setTheDeviceKeyInfo(this.mAccounts.get(groupPosition));
        return convertView;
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
     * Holds the group row, which is itself the DeviceListItemView, together with its arrow.
     */
    class NotifySetupGroupViewHolder {

        DeviceListItemView deviceListItemView;
        ImageView indicatorIV;

        NotifySetupGroupViewHolder(View itemView) {
            this.deviceListItemView = (DeviceListItemView) itemView;
            this.indicatorIV = itemView.findViewById(R.id.main_device_arrow_iv);
            // The status icon and status text of the shared device row layout are hidden once,
            // when the row is created, and nothing in this adapter shows them again.
            ImageView statusIV = itemView.findViewById(R.id.main_device_status_iv);
            TextView statusTV = itemView.findViewById(R.id.main_device_status_tv);
            statusIV.setVisibility(View.GONE);
            statusTV.setVisibility(View.GONE);
        }
    }

    class NotifySetupChildViewHolder {

        NotifySetupItemView notifySetupItemView;

        NotifySetupChildViewHolder(View itemView) {
            // The root of the inflated child layout must be a NotifySetupItemView for this cast to
            // succeed.
            this.notifySetupItemView = (NotifySetupItemView) itemView;
        }
    }

}
