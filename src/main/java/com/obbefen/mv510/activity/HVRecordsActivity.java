/*
 * Shows alarm history records of one of two types, picked with a radio group, together with close
 * and open times text. Checking either radio button hides the list and both times, shows content
 * loading and asks the presenter for that type. This includes the initial button set through
 * initSubscriberHVRBtnChecked or initInverterHVRBtnChecked. The presenter, built from the launch
 * intent, answers through updateHVRecordsHistory and updateHVRecordsTimes, and each of these makes
 * its own views visible again.
 */
package com.obbefen.mv510.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.obbefen.mv510.R;
import com.obbefen.mv510.adapter.HVRecordsAdapter;
import com.obbefen.mv510.beans.AlarmHistoryType;
import com.obbefen.mv510.iview.HVRecordsView;
import com.obbefen.mv510.presenter.HVRecordsPresenter;
import com.obbefen.mv510.utils.UIUtils;

import java.util.List;

public class HVRecordsActivity extends BaseActivity<HVRecordsPresenter>
        implements HVRecordsView, RadioGroup.OnCheckedChangeListener {

    /**
     * Kept as fields so the init methods can check them later, which fires the group listener and
     * starts the first request.
     */
    private RadioButton subscriberHVRBtn, inverterHVRBtn;
    private Button closeTimesTV, openTimesTV;
    private RecyclerView hvRecordsListView;

    private HVRecordsAdapter adapter;

    @Override
    protected HVRecordsPresenter createPresenter() {
        return new HVRecordsPresenter(this, getIntent());
    }

    /**
     * Uses the status base layout, the same one InteractiveActivity uses, in place of the default
     * one.
     */
    @Override
    protected int getBaseLayoutResId() {
        return R.layout.activity_base_status;
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_hv_records;
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        setTitleText(R.string.hv_records_title_text);

        RadioGroup rg = superFindViewById(R.id.hv_records_rg);
        subscriberHVRBtn = rg.findViewById(R.id.hv_records_subscriber_btn);
        inverterHVRBtn = rg.findViewById(R.id.hv_records_inverter_btn);
        rg.setOnCheckedChangeListener(this);

        closeTimesTV = superFindViewById(R.id.hv_records_close_tv);
        openTimesTV = superFindViewById(R.id.hv_records_open_tv);

        hvRecordsListView = superFindViewById(R.id.hv_records_list_view);

        // A LayoutManager can belong to only one RecyclerView, so a fresh one is created for this
        // list.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(UIUtils.getDrawable(R.drawable.devices_list_divider));

        hvRecordsListView.setLayoutManager(layoutManager);
        hvRecordsListView.addItemDecoration(itemDecoration);
        adapter = new HVRecordsAdapter();
        hvRecordsListView.setAdapter(adapter);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any other id is ignored without a request, including -1 when the group is cleared.
        switch (checkedId) {
            case R.id.hv_records_inverter_btn:
                showLoadingRequestRecords();
                mPresenter.onHVRecordsTypeChanged(AlarmHistoryType.InverterHV);
                break;
            case R.id.hv_records_subscriber_btn:
                showLoadingRequestRecords();
                mPresenter.onHVRecordsTypeChanged(AlarmHistoryType.SubscriberHV);
                break;
        }
    }

    private void showLoadingRequestRecords() {
        // INVISIBLE keeps the views' space in the layout, so the screen doesn't reflow while
        // loading. They stay hidden until the matching update method runs.
        hvRecordsListView.setVisibility(View.INVISIBLE);
        closeTimesTV.setVisibility(View.INVISIBLE);
        openTimesTV.setVisibility(View.INVISIBLE);
        showContentLoading();
    }

    @Override
    public void initSubscriberHVRBtnChecked() {
        // setChecked fires onCheckedChanged only if the button wasn't already checked, so calling
        // this twice in a row triggers a single request.
        subscriberHVRBtn.setChecked(true);
    }

    @Override
    public void initInverterHVRBtnChecked() {
        inverterHVRBtn.setChecked(true);
    }

    @Override
    public void updateHVRecordsHistory(List<AG300Response.AlarmHistoryInfoItem> items) {
        // Restores only the list; the close and open times stay hidden until updateHVRecordsTimes
        // runs.
        hvRecordsListView.setVisibility(View.VISIBLE);
        showContentOrContentTip(items);

        adapter.submitList(items);
    }

    @Override
    public void updateHVRecordsTimes(String closeTimes, String openTimes) {
        // update records times.
        closeTimesTV.setText(UIUtils.getString(R.string.hv_records_close_format, closeTimes));
        // Each raw value is inserted into its own format resource before display, and visibility
        // is restored only after both texts are set.
        openTimesTV.setText(UIUtils.getString(R.string.hv_records_open_format, openTimes));
        closeTimesTV.setVisibility(View.VISIBLE);
        openTimesTV.setVisibility(View.VISIBLE);
    }
}
