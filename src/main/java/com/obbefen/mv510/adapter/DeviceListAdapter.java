/*
 * Lists device accounts, where each row is a DeviceListItemView filled from its account and wired
 * for clicks. Rows are matched by address and count as changed when the registered flag or the
 * alias differs.
 */
package com.obbefen.mv510.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.view.DeviceListItemView;

public class DeviceListAdapter extends AbstractRVAdapter<SimpleAccount, DeviceListAdapter.DeviceListHolder> {
    public DeviceListAdapter() {
        super(new ItemCallback<SimpleAccount>() {
            @Override
            public boolean areItemsTheSame(@NonNull SimpleAccount oldItem, @NonNull SimpleAccount newItem) {
                return oldItem.getAddress().equals(newItem.getAddress());
            }

            @Override
            public boolean areContentsTheSame(@NonNull SimpleAccount oldItem, @NonNull SimpleAccount newItem) {
                if (oldItem.isRegistered() != newItem.isRegistered()) {
                    // 这个是设备链接状态
                    return false;
                }

                // A null alias is treated as empty, so null and an empty alias compare equal and
                // neither side can throw; e.g. old alias null and new alias empty, with the same
                // registered flag, counts as unchanged.
                String oldAlias = oldItem.getAlias();
                if (oldAlias == null) oldAlias = "";

                String newAlias = newItem.getAlias();
                if (newAlias == null) newAlias = "";

                if (!oldAlias.equals(newAlias)) {
                    return false;
                }

                return true;
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_device_list_item;
    }

    @NonNull
    @Override
    public DeviceListHolder _onCreateViewHolder(@NonNull View itemView, int viewType) {
        return new DeviceListHolder(itemView);
    }

    @Override
    public void _onBindViewHolder(@NonNull DeviceListHolder holder, @NonNull SimpleAccount item, int position) {
        holder.deviceListItemView.setTheDeviceKeyInfo(item);
        holder.deviceListItemView.setOnClickListener();
    }

    class DeviceListHolder extends RecyclerView.ViewHolder {
        DeviceListItemView deviceListItemView;

        DeviceListHolder(@NonNull View itemView) {
            super(itemView);

            // The row layout's root must itself be a DeviceListItemView, because itemView is cast
            // directly and any other root throws ClassCastException.
            deviceListItemView = (DeviceListItemView) itemView;
        }
    }
}
