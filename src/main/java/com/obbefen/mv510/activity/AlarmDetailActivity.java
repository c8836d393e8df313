/*
 * Shows one alarm's details, cause and solution, and offers a button that opens a maintenance
 * dialog. The presenter gets the launching intent and pushes the text back through
 * updateAlarmDetailInfo. The dialog is built on first click, reused for later clicks, and
 * dismissed when the activity is destroyed.
 */
package com.obbefen.mv510.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.view.NewMaintenanceDialog;
import com.obbefen.mv510.iview.AlarmDetailView;
import com.obbefen.mv510.presenter.AlarmDetailPresenter;

public class AlarmDetailActivity extends BaseActivity<AlarmDetailPresenter> implements AlarmDetailView{

    private TextView alarmDetailTV;
    private TextView alarmCauseTV;
    private TextView alarmSolutionTV;

    private NewMaintenanceDialog newMaintenanceDialog;

    @Override
    protected AlarmDetailPresenter createPresenter() {
        // The presenter receives the intent so it can read the alarm data from its extras.
        return new AlarmDetailPresenter(this,getIntent());
    }

    @Override
    protected int getBaseLayoutResId() {
        return R.layout.activity_base_status;
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_alarm_detail;
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        setTitleText(R.string.alarm_detail_title_text);
        alarmDetailTV = superFindViewById(R.id.alarm_detail_detail_tv);
        alarmCauseTV = superFindViewById(R.id.alarm_detail_cause_tv);
        alarmSolutionTV = superFindViewById(R.id.alarm_detail_solution_tv);
        // Kept as a local because it is the only click target here, so _onClick needs no id check.
        Button maintenanceBtn = superFindViewById(R.id.alarm_detail_maintenance_btn);
        maintenanceBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog from staying attached to the window of a destroyed
        // activity.
        if(newMaintenanceDialog != null){
            newMaintenanceDialog.dismiss();
            newMaintenanceDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void _onClick(View view) {
        // Built lazily on the first click, so the device info from KeyDeviceInfo is read only
        // once. Later clicks show the same dialog with the same info.
        if(newMaintenanceDialog == null){
            newMaintenanceDialog = new NewMaintenanceDialog(this,R.style.AlarmNotifyDialog);
            AG300Response.DeviceDetailInfo deviceInfo = getParcelable("KeyDeviceInfo");
            newMaintenanceDialog.setDeviceKeyInfo(deviceInfo);
            newMaintenanceDialog.setOwnerActivity(this);
        }
        newMaintenanceDialog.show();
    }

    @Override
    public void updateAlarmDetailInfo(String alarmContents, String alarmMoreInfo, String alarmCause, String alarmSolution) {
        alarmDetailTV.setText(alarmContents);
        // The extra info goes on its own line below the alarm contents in the same text view.
        alarmDetailTV.append("\n"+alarmMoreInfo);
        alarmCauseTV.setText(alarmCause);
        alarmSolutionTV.setText(alarmSolution);
    }
}
