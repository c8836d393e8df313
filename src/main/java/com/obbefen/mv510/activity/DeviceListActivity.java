/*
 * Device list screen on the drawer base layout: it wires a RecyclerView with a divider and hands
 * each list of SimpleAccount items from DeviceListPresenter to the adapter. With the drawer layout
 * the title back button opens the navigation drawer instead of leaving.
 */
package com.obbefen.mv510.activity;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.obbefen.mv510.R;
import com.obbefen.mv510.adapter.DeviceListAdapter;
import com.obbefen.mv510.iview.DeviceListView;
import com.obbefen.mv510.presenter.DeviceListPresenter;
import com.obbefen.mv510.utils.UIUtils;

import java.util.List;

public class DeviceListActivity extends BaseActivity<DeviceListPresenter> implements DeviceListView {
    private DeviceListAdapter adapter;

    @Override
    protected DeviceListPresenter createPresenter() {
        return new DeviceListPresenter(this);
    }

    @Override
    protected void _onCreated(Bundle savedInstanceState) {
        // No title text is set here, so the title row keeps its default logo display.
        super._onCreated(savedInstanceState);

        RecyclerView recyclerView = superFindViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(UIUtils.getDrawable(R.drawable.devices_list_divider));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter starts empty; rows appear only when the presenter calls updateDeviceList.
        adapter = new DeviceListAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void updateDeviceList(List<SimpleAccount> deviceList) {
        // The whole list is submitted each time; no loading image or empty tip is shown, even for
        // an empty list.
        adapter.submitList(deviceList);
    }

    @Override
    protected int getBaseLayoutResId() {
        return R.layout.activity_base_drawer;
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_device_list;
    }
}
