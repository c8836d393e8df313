/*
 * Opens with a loading state, then the presenter, started from the launch Intent, delivers the
 * records through updateMaintenanceInfo. The list then shows either the records or a tip. The
 * title bar's home button shows an add icon and opens a dialog for entering a new record for the
 * device passed in "KeyDeviceInfo".
 */
package com.obbefen.mv510.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ExpandableListView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.view.NewMaintenanceDialog;
import com.obbefen.mv510.adapter.MaintenanceAdapter;
import com.obbefen.mv510.iview.MaintenanceView;
import com.obbefen.mv510.presenter.MaintenancePresenter;

import java.util.List;

/**
 * maintenance record activity class, This activity shows the details of
 * the device maintenance history list.
 */
public class MaintenanceActivity extends BaseActivity<MaintenancePresenter> implements MaintenanceView {

    private ExpandableListView maintenanceListView;
    private NewMaintenanceDialog newMaintenanceDialog;
    private MaintenanceAdapter adapter;

    @Override
    protected MaintenancePresenter createPresenter() {
        return new MaintenancePresenter(this, getIntent());
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        setTitleText(R.string.poppup_menu_maintenance_record);
        setTitleHomeDrawable(R.mipmap.header_add_icon);
        // Both title buttons are made visible so the add icon can be tapped; onTitleHomeClick
        // handles the tap.
        setTitleBtnVisibility(View.VISIBLE, View.VISIBLE);
        // init and config the maintenance history list
        maintenanceListView = findViewById(R.id.maintenance_list_view);
        adapter = new MaintenanceAdapter();
        maintenanceListView.setAdapter(adapter);
        // The loading state stays until updateMaintenanceInfo switches to content or a tip.
        showContentLoading();
    }

    @Override
    protected void onDestroy() {
        if (newMaintenanceDialog != null) {
            // The dialog is dismissed before the activity is destroyed, so its window does not
            // outlive the activity.
            newMaintenanceDialog.dismiss();
            newMaintenanceDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onTitleHomeClick() {
        // The dialog and its device info are set up only on the first tap. Later taps show the
        // same instance again.
        if (newMaintenanceDialog == null) {
            newMaintenanceDialog = new NewMaintenanceDialog(this, R.style.AlarmNotifyDialog);
            newMaintenanceDialog.setDeviceKeyInfo(this.<AG300Response.DeviceDetailInfo>getParcelable("KeyDeviceInfo"));
        }
        newMaintenanceDialog.show();
    }

    @Override
    public void updateMaintenanceInfo(List<AG300Response.AlarmHistoryInfoItem> maintenanceInfo) {
        // The adapter is given the list view along with the data, so it can act on the view when
        // the data changes.
        adapter.submitList(maintenanceInfo, maintenanceListView);
        // The same list decides whether the content or the tip is shown.
        showContentOrContentTip(maintenanceInfo);
    }

    @Override
    protected int getBaseLayoutResId() {
        return R.layout.activity_base_status;
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_maintenance;
    }
}
