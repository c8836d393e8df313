/*
 * Lists device accounts as swipeable rows: tapping the content opens the account editor, and
 * tapping the swiped-out menu deletes the account. Rows are diffed by address, registered flag and
 * alias, with null aliases read as empty. The adapter remembers the swipe layout it last saw
 * opened and closes it when another row opens, so swipes reported through this listener leave one
 * menu open. Deleting copies the current list and drops the account, then unregisters and removes
 * it. It then either submits the shorter list or, when no accounts remain, publishes an event to
 * return to login.
 */
package com.obbefen.mv510.adapter;

import android.content.Intent;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.AddDeviceActivity;
import com.obbefen.mv510.activity.view.DeviceListItemView;
import com.obbefen.mv510.app.AppMV510;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.events.BackToLoginPageEvent;
import com.obbefen.mv510.utils.AccountUtils;
import com.obbefen.mv510.utils.CommonUtils;
import com.obbefen.mv510.utils.UIUtils;
import com.obbefen.mv510.widget.MySwipeLayout;

import java.util.ArrayList;
import java.util.List;

public class DevicesManagerAdapter extends
        AbstractRVAdapter<SimpleAccount, DevicesManagerAdapter.DevicesManagerViewHolder> {
    //通过记录当前被打开的swipeLayout的方式来实现打开一条后，其余关闭
    private MySwipeLayout mSwipeLayout;

    public DevicesManagerAdapter() {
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

    @NonNull
    @Override
    public DevicesManagerViewHolder _onCreateViewHolder(@NonNull View itemView, int viewType) {
        return new DevicesManagerViewHolder(itemView);
    }

    /**
     * A new listener is set on every bind, so its callbacks act on the item now bound to this row,
     * not on one from an earlier bind of the recycled holder.
     */
    @Override
    public void _onBindViewHolder(@NonNull DevicesManagerViewHolder holder, @NonNull SimpleAccount itemData, int position) {
        //  1、设置Item的点击事件
        //swipeLayout添加监听
        holder.swipeLayout.setOnSwipeListener(new MySwipeLayout.OnSwipeListener() {
            //用于关闭已经处于打开状态的swipeLayout
            @Override
            public void onSwipe(boolean swipeUp, MySwipeLayout swipeLayout) {
                keepOneSwipeLayoutOpen(swipeUp, swipeLayout);
            }

            @Override
            public void onContentClick(MySwipeLayout swipeLayout) {
                openModifyAccountActivity(itemData);
            }

            @Override
            public void onMenuClick(MySwipeLayout swipeLayout, View menuView) {
                removeSimpleAccount(itemData);
            }
        });

        //  2、设置TheDeviceKeyInfo内容
        holder.deviceListItemView.setTheDeviceKeyInfo(itemData);
    }

    /******
     * 关闭已经打开的swipeLayout
     */
    private void closeOpenedSwipeLayout() {
        // The reference is cleared after closing, so the same layout is not closed twice and a
        // recycled row is not kept as the open one.
        if (mSwipeLayout != null) {
            mSwipeLayout.closeMenu();
            mSwipeLayout = null;
        }
    }

    /**
     * Trace: row A opens, so A is recorded; row B opens, so A is closed and B is recorded; a swipe
     * with swipeUp false changes nothing; reopening the recorded row does not close it.
     */
    private void keepOneSwipeLayoutOpen(boolean swipeUp, MySwipeLayout swipeLayout) {
        if (swipeLayout != mSwipeLayout && swipeUp) {
            closeOpenedSwipeLayout();
        }

        if (swipeUp) {
            mSwipeLayout = swipeLayout;
        }
    }

    /******
     * Click事件触发
     */
    private void openModifyAccountActivity(@NonNull SimpleAccount itemData) {
        Intent intent = new Intent(AppMV510.getContext(), AddDeviceActivity.class);
        intent.putExtra("KeyTitle", UIUtils.getString(R.string.nav_menu_edit_account));
        intent.putExtra("keyAccount", (Parcelable) itemData);
        UIUtils.startActivityByTopActivity(intent);
    }

    private void removeSimpleAccount(@NonNull SimpleAccount itemData) {
        // getItems returns the differ's current list, which is read-only, and the differ skips a
        // list instance it already holds, so a fresh copy is edited and submitted.
        List<SimpleAccount> items = new ArrayList<>(getItems());
        // remove matches by equals; if no equal account is in the current list, nothing is
        // unregistered or removed.
        if (items.remove(itemData)) {
            DataManager.getInstance().unregister(itemData.getAddress());
            AccountUtils.removeAccount(itemData);
            // 若列表清空，返回登录页面
            if (CommonUtils.isEmpty(items)) {
                EventBusPublisher.instance().publish(new BackToLoginPageEvent());
            } else {
                super.submitList(items);
            }
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_device_manager_item;
    }

    class DevicesManagerViewHolder extends RecyclerView.ViewHolder {
        private MySwipeLayout swipeLayout;
        private DeviceListItemView deviceListItemView;

        DevicesManagerViewHolder(View itemView) {
            super(itemView);

            swipeLayout = itemView.findViewById(R.id.swipeLayout);
            //  设备属性显示
            deviceListItemView = itemView.findViewById(R.id.swipe_content_layout);
            deviceListItemView.setFocusable(true);
            deviceListItemView.setClickable(true);
        }
    }
}
