/*
 * Shows one server's devices in two expandable lists, a real-time list and a parameter table. A
 * radio group switches between them and also tells the presenter which page is active. The
 * DeviceListWrap read from "KeyDeviceWrap" feeds both adapters, the title, and every intent opened
 * from the menu. Tapping the title shows a popup menu that opens alarm history, maintenance or
 * contact pages for the motor or the inverter, and each of those intents carries the server
 * address. The presenter sends parameter groups and tables back through updateParamGroup and
 * updateParamTable.
 */
package com.obbefen.mv510.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.view.SelectPopuWindow;
import com.obbefen.mv510.adapter.ParamTableAdapter;
import com.obbefen.mv510.adapter.RealTimeAdapter;
import com.obbefen.mv510.beans.AlarmHistoryType;
import com.obbefen.mv510.beans.RealTimePage;
import com.obbefen.mv510.data.model.DeviceListWrap;
import com.obbefen.mv510.iview.RealTimeView;
import com.obbefen.mv510.presenter.RealTimePresenter;
import com.obbefen.mv510.utils.AccountUtils;
import com.obbefen.mv510.utils.UIUtils;

import java.util.List;

/**
 * One server's devices: page 0 shows the real-time sections, page 1 the parameter table. The
 * title opens a menu with the alarm history, maintenance records and FAE contacts.
 */
public class RealTimeActivity extends BaseActivity<RealTimePresenter> implements RealTimeView,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Read once in _onCreated and used there without a null check, so the "KeyDeviceWrap" extra
     * must be present.
     */
    private DeviceListWrap deviceListWrap;
    /**
     * onCheckedChanged keeps exactly one of these two lists visible.
     */
    private ExpandableListView realTimeELV, paramTableELV;
    /**
     * Kept as a field because the presenter's parameter updates are routed to it. The real-time
     * adapter is only bound to its list and not stored.
     */
    private ParamTableAdapter paramTableAdapter;
    /**
     * Created on the first title click and reused after that.
     */
    private SelectPopuWindow mPopuWindow;
    /**
     * Kept so every later show uses the same item views, which still carry the listeners set on
     * the first show.
     */
    private ViewGroup mPopuContentView;

    @Override
    protected RealTimePresenter createPresenter() {
        return new RealTimePresenter(this, getIntent());
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_real_time;
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        deviceListWrap = getParcelable("KeyDeviceWrap");
        // When no saved account matches this address, the raw server address becomes the title.
        SimpleAccount account = AccountUtils.getAccount(deviceListWrap.getServerAddress());
        TextView titleTV = setTitleText(account != null ? account.getServerAlias() : deviceListWrap.getServerAddress());
        Drawable drawable = UIUtils.getDrawable(R.mipmap.down);
        // setCompoundDrawables draws nothing without bounds, so the arrow is given a square of
        // this size in pixels.
        int size = (int) UIUtils.getDimensionPixelSize(R.dimen.x100);
        drawable.setBounds(0, 0, size, size);
        titleTV.setCompoundDrawables(null, null, drawable, null);

        realTimeELV = superFindViewById(R.id.real_time_list_view);
        paramTableELV = superFindViewById(R.id.param_table_list_view);
        new RealTimeAdapter(deviceListWrap).setExpandableListView(realTimeELV);
        paramTableAdapter = new ParamTableAdapter(deviceListWrap);
        paramTableAdapter.setExpandableListView(paramTableELV);

        RadioGroup pageSwitch = superFindViewById(R.id.real_time_page_switch);
        // Registered after both lists are bound, so a page switch always finds both lists and
        // their adapters in place.
        pageSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than the real-time button selects the parameter table.
        boolean realTime = checkedId == R.id.real_time_page_btn;
        realTimeELV.setVisibility(realTime ? View.VISIBLE : View.GONE);
        paramTableELV.setVisibility(realTime ? View.GONE : View.VISIBLE);
        mPresenter.setupThePageType(realTime ? RealTimePage.RealTime : RealTimePage.ParamTable);
    }

    @Override
    protected void onTitleTitleClick() {
        if (mPopuWindow == null) {
            mPopuWindow = new SelectPopuWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopuContentView = (ViewGroup) UIUtils.inflate(R.layout.layout_real_time_menu);
            mPopuWindow.showPopuWindow(findViewById(R.id.title_layout), mPopuContentView);
            // The popup puts its dismiss listener on the items when first shown; this one replaces
            // it and dismisses too.
            for (int i = 0; i < mPopuContentView.getChildCount(); i++) {
                mPopuContentView.getChildAt(i).setOnClickListener(this);
            }
        } else {
            // Shows the same popup and content again, without re-adding listeners.
            mPopuWindow.showPopuWindow(findViewById(R.id.title_layout), mPopuContentView);
        }
    }

    @Override
    protected void _onClick(View v) {
        // Dismisses first, so the menu closes even for a view id that the switch does not handle.
        mPopuWindow.dismissPopuWindow();
        AG300Response.DeviceDetailInfo inverter = deviceListWrap.getDeviceInverter();
        Intent intent;
        switch (v.getId()) {
            case R.id.real_time_menu_motor_alarm_tv:
                // Motor alarms use type None with the motor device. The two inverter entries share
                // the inverter and differ only in Fault or Alert.
                intent = alarmHistoryIntent(R.string.poppup_menu_motor_alarm, AlarmHistoryType.None, deviceListWrap.getDeviceMotor());
                break;
            case R.id.real_time_menu_inverter_fault_tv:
                intent = alarmHistoryIntent(R.string.poppup_menu_inverter_fault, AlarmHistoryType.Fault, inverter);
                break;
            case R.id.real_time_menu_inverter_alert_tv:
                intent = alarmHistoryIntent(R.string.poppup_menu_inverter_alert, AlarmHistoryType.Alert, inverter);
                break;
            case R.id.real_time_menu_maintenance_tv:
                intent = new Intent(this, MaintenanceActivity.class);
                // Passed as a Parcelable so the target page's presenter can read it back with
                // getParcelable("KeyDeviceInfo").
                intent.putExtra("KeyDeviceInfo", (Parcelable) inverter);
                break;
            case R.id.real_time_menu_fae_contact_tv:
                intent = new Intent(this, ContactsActivity.class);
                intent.putExtra("KeyDeviceInfo", (Parcelable) inverter);
                break;
            default:
                return;
        }
        // Every intent reaching this line gets the server address, because the default case
        // returns before it.
        intent.putExtra("keyServerAddress", deviceListWrap.getServerAddress());
        startActivity(intent);
    }

    private Intent alarmHistoryIntent(int titleId, int alarmHistoryType, AG300Response.DeviceDetailInfo device) {
        Intent intent = new Intent(this, AlarmHistoryActivity.class);
        // The title string is resolved here, so the target receives text rather than a resource
        // id.
        intent.putExtra("KeyTitle", getString(titleId));
        // AlarmHistoryPresenter reads this key, defaulting to 0, and ignores history events of any
        // other type.
        intent.putExtra("KeyAlarmHistoryType", alarmHistoryType);
        intent.putExtra("KeyDeviceInfo", (Parcelable) device);
        return intent;
    }

    @Override
    protected void onDestroy() {
        // A popup still showing when the activity is destroyed would leak its window.
        if (mPopuWindow != null) {
            mPopuWindow.dismissPopuWindow();
        }
        super.onDestroy();
    }

    @Override
    public void updateParamGroup(List<AG300Response.ParamGroupInfoItem> paramGroupInfoItems) {
        // Forwards the presenter's parameter groups to the table adapter.
        paramTableAdapter.submitList(paramGroupInfoItems);
    }

    @Override
    public void updateParamTable(List<AG300Response.ParamGroupInfoItem> groupInfoItems, int index) {
        // Forwards one group's parameter list, with its index, to the table adapter.
        paramTableAdapter.submitSubList(groupInfoItems, index);
    }
}
