/*
 * Lists the alarm history of one device in a vertical list with dividers. The presenter is built
 * from the launching intent and calls back to create the adapter, set the title and supply the
 * items. setupAlarmHistoryAdapter must run before updateAlarmHistory, or the items never reach a
 * list. Until updateAlarmHistory runs, the screen stays in its loading state.
 */
package com.obbefen.mv510.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.obbefen.mv510.R;
import com.obbefen.mv510.adapter.AlarmHistoryAdapter;
import com.obbefen.mv510.beans.AlarmHistoryType;
import com.obbefen.mv510.iview.AlarmHistoryView;
import com.obbefen.mv510.presenter.AlarmHistoryPresenter;
import com.obbefen.mv510.utils.UIUtils;

import java.util.List;

public class AlarmHistoryActivity extends BaseActivity<AlarmHistoryPresenter> implements AlarmHistoryView{

    private AlarmHistoryAdapter adapter;
    private RecyclerView alarmHistoryView;

    @Override
    protected AlarmHistoryPresenter createPresenter() {
        return new AlarmHistoryPresenter(this,getIntent());
    }

    @Override
    protected int getBaseLayoutResId() {
        return R.layout.activity_base_status;
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_common;
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        // The first title comes from KeyTitle. updateAlarmHistoryTitle can replace it later.
        setTitleText(getString("KeyTitle"));
        setContentLayoutDrawable(R.drawable.app_background_blue);
        alarmHistoryView = superFindViewById(R.id.recycler_view);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        // The divider uses the app's own drawable rather than the default one.
        dividerItemDecoration.setDrawable(UIUtils.getDrawable(R.drawable.devices_list_divider));
        alarmHistoryView.setLayoutManager(manager);
        alarmHistoryView.addItemDecoration(dividerItemDecoration);

    }

    @Override
    public void setupAlarmHistoryAdapter(@NonNull String serverAddress, @AlarmHistoryType int historyType, @NonNull AG300Response.DeviceDetailInfo deviceInfo) {
        // Creates a new adapter on each call, replacing any earlier one along with the list it
        // held.
        adapter = new AlarmHistoryAdapter(historyType,deviceInfo,serverAddress);
        alarmHistoryView.setAdapter(adapter);
        // The loading state stays until updateAlarmHistory hands over the items.
        showContentLoading();
    }

    @Override
    public void updateAlarmHistoryTitle(String title) {
        setTitleText(title);
    }

    @Override
    public void updateAlarmHistory(List<AG300Response.AlarmHistoryInfoItem> alarmHistoryItems) {
        // Runs before the adapter check, so the screen leaves the loading state even when no
        // adapter was set up.
        showContentOrContentTip(alarmHistoryItems,R.color.text_white);
        if(adapter != null){
            adapter.submitList(alarmHistoryItems);
        }
    }

}
