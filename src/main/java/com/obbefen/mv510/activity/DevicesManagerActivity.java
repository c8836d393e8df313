/*
 * Account management screen that reuses DeviceListPresenter but shows the same SimpleAccount list
 * through DevicesManagerAdapter. It keeps the default activity_base layout; since its content is
 * not activity_real_time, no status bar views are set up and global status updates are ignored.
 */
package com.obbefen.mv510.activity;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.obbefen.mv510.R;
import com.obbefen.mv510.adapter.DevicesManagerAdapter;
import com.obbefen.mv510.iview.DeviceListView;
import com.obbefen.mv510.presenter.DeviceListPresenter;
import com.obbefen.mv510.utils.UIUtils;

import java.util.List;

public class DevicesManagerActivity extends BaseActivity<DeviceListPresenter> implements DeviceListView {
    private DevicesManagerAdapter adapter;

    @Override
    protected DeviceListPresenter createPresenter() {
        // Same presenter type as DeviceListActivity, so both screens receive their data through
        // updateDeviceList.
        return new DeviceListPresenter(this);
    }

    @Override
    protected void _onCreated(Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);

        setTitleText(R.string.nav_menu_accounts_manger);
        // A drawable background for the content area, set here after the base layout is inflated.
        setContentLayoutDrawable(R.drawable.app_background_blue);

        RecyclerView recyclerView = superFindViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(UIUtils.getDrawable(R.drawable.devices_list_divider));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new DevicesManagerAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void updateDeviceList(List<SimpleAccount> deviceList) {
        // Lists are passed straight to the adapter; an empty list shows no tip because
        // showContentOrContentTip is not called.
        adapter.submitList(deviceList);
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_common;
    }
}
