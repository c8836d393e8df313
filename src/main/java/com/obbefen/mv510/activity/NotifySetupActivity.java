/*
 * Lists accounts for notification settings in an expandable list on a blue background. The
 * presenter can replace the whole list through updateDeviceList or refresh one entry through
 * updateDevice.
 */
package com.obbefen.mv510.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ExpandableListView;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.obbefen.mv510.R;
import com.obbefen.mv510.adapter.NotifySetupAdapter;
import com.obbefen.mv510.iview.NotifySetupView;
import com.obbefen.mv510.presenter.NotifySetupPresenter;

import java.util.List;

public class NotifySetupActivity extends BaseActivity<NotifySetupPresenter> implements NotifySetupView {

    private NotifySetupAdapter adapter;
    private ExpandableListView notifySetupELV;

    @Override
    protected NotifySetupPresenter createPresenter() {
        // The presenter is built without the Intent, so this screen reads no launch extras.
        return new NotifySetupPresenter(this);
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        setTitleText(R.string.nav_menu_notifies_setup);
        setContentLayoutDrawable(R.drawable.app_background_blue);
        notifySetupELV = superFindViewById(R.id.expandable_list_view);
        adapter = new NotifySetupAdapter();
        notifySetupELV.setAdapter(adapter);
    }

    @Override
    public void updateDeviceList(List<SimpleAccount> data) {
        // The list view is passed with the data so the adapter can act on the expandable list when
        // it replaces its contents.
        adapter.submitList(data, notifySetupELV);
    }

    @Override
    public void updateDevice(@NonNull SimpleAccount data) {
        // Only the single account given is passed on; how the adapter finds and refreshes its
        // entry is left to the adapter.
        adapter.updateDevice(data, notifySetupELV);
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_notify_setup;
    }
}
