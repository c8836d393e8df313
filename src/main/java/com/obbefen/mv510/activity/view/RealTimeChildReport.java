/*
 * Shows subscriber-side and inverter-side high-voltage switch close and open counts, plus
 * cumulative and current work time built from day, hour, minute and second parameters.
 * paraIndexMap holds the data on screen and is read by getParamParaIndex. On attach the view
 * redraws from it, or, when it is null, asks DataManager to fetch the inverter's parameters.
 * Matching DeviceParamInfoEvents only park their map in newParaIndexMap. queueIdle applies that
 * map when the main message queue goes idle, so redraws are batched outside event delivery.
 * Event-bus registration follows attach/detach and window focus, and setDeviceKeyInfo must supply
 * the device before attach for requests, event filtering and clicks to work.
 */
package com.obbefen.mv510.activity.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.MessageQueue;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.HVRecordsActivity;
import com.obbefen.mv510.beans.AlarmHistoryType;
import com.obbefen.mv510.beans.ParaIndex;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.data.model.DeviceListWrap;
import com.obbefen.mv510.events.DeviceParamInfoEvent;
import com.obbefen.mv510.utils.UIUtils;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Describe 真值上报参数视图
 */

public class RealTimeChildReport extends ConstraintLayout implements View.OnClickListener,
        Handler.HandlerCallBack, MessageQueue.IdleHandler {

    /**
     * Created with this view as callback, but used only to add and remove the idle handler;
     * handleMessage is empty.
     */
    private Handler mHandler = new Handler(this);

    private TextView subscriberOffTV, subscriberOpenTV;// 高压开关闭合打开次数
    private TextView inverterOffTV, inverterOpenTV;// 高压开关闭合打开次数
    private TextView cumulativeTV;// 累计工作时间
    private TextView thisTimeTV;// 本次工作时间

    /**
     * Supplied by setDeviceKeyInfo. Without it, attach sends no request and every event is
     * dropped.
     */
    private DeviceListWrap deviceListWrap;

    /**
     * Map currently displayed; every lookup in getParamParaIndex goes through this field.
     */
    private Map<String, ParaIndex> paraIndexMap;
    /**
     * Pending map from the latest matching event, waiting for the next idle pass; a newer event
     * before that pass replaces it.
     */
    private Map<String, ParaIndex> newParaIndexMap;

    public RealTimeChildReport(Context context) {
        super(context);
    }

    public RealTimeChildReport(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RealTimeChildReport(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean queueIdle() {
        // The pending map is applied once and then cleared, so later idle passes do nothing until
        // another event arrives. Returning true keeps this idle handler registered.
        if (newParaIndexMap != null) {
            updateRealTime(newParaIndexMap, false);
            newParaIndexMap = null;
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The count views are split across the two rows: subscriber counts sit in the cumulative
        // row and inverter counts in the this-time row, which is why each row's click opens a
        // different record type.
        final ViewGroup cumulativeLayout = findViewById(R.id.cumulative_work_time_layout);
        final ViewGroup thisTimeLayout = findViewById(R.id.this_time_work_time_layout);

        subscriberOffTV = cumulativeLayout.findViewById(R.id.other_subscriber_off_value_tv);
        subscriberOpenTV = cumulativeLayout.findViewById(R.id.other_subscriber_open_value_tv);

        inverterOffTV = thisTimeLayout.findViewById(R.id.other_inverter_off_value_tv);
        inverterOpenTV = thisTimeLayout.findViewById(R.id.other_inverter_open_value_tv);

        cumulativeTV = cumulativeLayout.findViewById(R.id.other_cumulative_value_tv);
        thisTimeTV = thisTimeLayout.findViewById(R.id.other_this_time_value_tv);

        cumulativeLayout.setOnClickListener(this);
        thisTimeLayout.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering before redrawing means a fetch triggered by the redraw can report back
        // through an event.
        EventBusPublisher.register(this);
        mHandler.addIdleHandler(this);
        updateRealTime(paraIndexMap, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeIdleHandler(this);
        EventBusPublisher.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * Unregistering on focus loss stops events from reaching the view while the window lacks
     * focus; regaining focus registers again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            EventBusPublisher.register(this);
        } else {
            EventBusPublisher.unregister(this);
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    public void setDeviceKeyInfo(@NonNull DeviceListWrap deviceListWrap) {
        this.deviceListWrap = deviceListWrap;
    }

    /**
     * The map is stored before anything else, so a null map passed with requestParamInfo false
     * still replaces the shown data and redraws all six views with default text.
     */
    protected void updateRealTime(Map<String, ParaIndex> paraIndexMap, boolean requestParamInfo) {
        this.paraIndexMap = paraIndexMap;

        // Only a first-time attach with no data fetches. It then returns without touching the
        // views, and the result comes back as a DeviceParamInfoEvent.
        if (requestParamInfo && paraIndexMap == null) {

            if (deviceListWrap == null || deviceListWrap.getDeviceInverter() == null) {
                return;
            }

            final String serverAddress = deviceListWrap.getServerAddress();
            final int deviceType = deviceListWrap.getDeviceInverter().type;
            final int deviceIndex = deviceListWrap.getDeviceInverter().index;
            // request device param for network
            DataManager.getInstance().getDeviceParamsByDevice(
                    serverAddress, deviceType, deviceIndex);
            return;
        }

        // set item child value
        updateRealTimeItem(subscriberOffTV, "subscriber_hv_switch_close");
        updateRealTimeItem(subscriberOpenTV, "subscriber_hv_switch_open");

        updateRealTimeItem(inverterOffTV, "inverter_hv_switch_close");
        updateRealTimeItem(inverterOpenTV, "inverter_hv_switch_open");

        updateRealTimeItemWorkTime(cumulativeTV);
        updateRealTimeItemWorkTime(thisTimeTV);
    }

    @SuppressLint("SetTextI18n")
    protected void updateRealTimeItem(@NonNull TextView textView, @NonNull final String paraCode) {
        // Counts always use the times unit. A missing entry shows the bare default text, and an
        // empty value shows the default text plus the unit.
        final ParaIndex paraIndex = getParamParaIndex(paraCode);
        if (paraIndex == null) {
            textView.setText(R.string.default_value);
        } else {
            final String unit = UIUtils.getString(R.string.unit_times);
            if (TextUtils.isEmpty(paraIndex.getValue())) {
                // value is empty, display default value
                final StringBuilder builder = new StringBuilder()
                        .append(UIUtils.getString(R.string.default_value))
                        .append(unit);
                textView.setText(builder);
            } else {
                // value is not empty, display value
                final StringBuilder builder = new StringBuilder()
                        .append(paraIndex.getValue())
                        .append(unit);
                textView.setText(builder);
            }
        }
    }

    /**
     * 更新工作时间
     *
     * @param textView 显示的view
     */
    @SuppressLint("SetTextI18n")
    protected void updateRealTimeItemWorkTime(@NonNull TextView textView) {
        final StringBuilder builder = new StringBuilder();

        ParaIndex daysParaIndex = null, hoursParaIndex = null,
                minutesParaIndex = null, secondsParaIndex = null;

        // The view id chooses the key set. Any other id leaves all four entries null, so the
        // result falls through to the bare default text.
        int viewId = textView.getId();

        if (viewId == R.id.other_cumulative_value_tv) { // 累计工作时间
            daysParaIndex = getParamParaIndex("accumulative_time_days");
            hoursParaIndex = getParamParaIndex("accumulative_time_hours");
            minutesParaIndex = getParamParaIndex("accumulative_time_minutes");
            secondsParaIndex = getParamParaIndex("accumulative_time_seconds");
        } else if (viewId == R.id.other_this_time_value_tv) { // 本次工作时间
            daysParaIndex = getParamParaIndex("this_time_days");
            hoursParaIndex = getParamParaIndex("this_time_hours");
            minutesParaIndex = getParamParaIndex("this_time_minutes");
            secondsParaIndex = getParamParaIndex("this_time_seconds");
        }

        final String defaultValue = UIUtils.getString(R.string.default_value);

        // Each part that exists is appended as its value, or the default when empty, followed by
        // its own unit. For example, days "3", hours "5", no minutes entry and an empty seconds
        // value give 3 + day, 5 + hour, then default + second.
        if (daysParaIndex != null) { // 天

            if (TextUtils.isEmpty(daysParaIndex.getValue())) {
                builder.append(defaultValue);
            } else {
                builder.append(daysParaIndex.getValue());
            }

            builder.append(UIUtils.getString(R.string.unit_day));
        }

        if (hoursParaIndex != null) { // 小时

            if (TextUtils.isEmpty(hoursParaIndex.getValue())) {
                builder.append(defaultValue);
            } else {
                builder.append(hoursParaIndex.getValue());
            }

            builder.append(UIUtils.getString(R.string.unit_hour));
        }

        if (minutesParaIndex != null) { // 分钟

            if (TextUtils.isEmpty(minutesParaIndex.getValue())) {
                builder.append(defaultValue);
            } else {
                builder.append(minutesParaIndex.getValue());
            }

            builder.append(UIUtils.getString(R.string.unit_minute));
        }

        if (secondsParaIndex != null) { // 秒

            if (TextUtils.isEmpty(secondsParaIndex.getValue())) {
                builder.append(defaultValue);
            } else {
                builder.append(secondsParaIndex.getValue());
            }

            builder.append(UIUtils.getString(R.string.unit_second));
        }

        // The builder is empty only when none of the four entries exists.
        if (TextUtils.isEmpty(builder)) {
            textView.setText(defaultValue);
        } else {
            textView.setText(builder);
        }
    }

    @Nullable
    protected ParaIndex getParamParaIndex(@NonNull final String paraCode) {
        // A null or empty map gives null for every code, which callers show as the default value.
        if (paraIndexMap == null || paraIndexMap.isEmpty()) {
            return null;
        }

        return paraIndexMap.get(paraCode);
    }

    @Override
    public void onClick(View view) {
        // Both rows open the high-voltage records screen for the same inverter. The cumulative row
        // asks for SubscriberHV and the this-time row for InverterHV.
        final Intent intent = new Intent(getContext(), HVRecordsActivity.class);
        intent.putExtra("keyServerAddress", deviceListWrap.getServerAddress());
        intent.putExtra("KeyDeviceInfo", (Parcelable) deviceListWrap.getDeviceInverter());

        final int viewId = view.getId();
        if (viewId == R.id.cumulative_work_time_layout) {
            intent.putExtra("KeyHVRecordsType", AlarmHistoryType.SubscriberHV);
        } else if (viewId == R.id.this_time_work_time_layout) {
            intent.putExtra("KeyHVRecordsType", AlarmHistoryType.InverterHV);
        }

        UIUtils.startActivityByTopActivity(intent);
    }

    // 事件通知
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptDeviceParamInfoEvent(DeviceParamInfoEvent event) {
        // Events are accepted only for this view's inverter: same server address, device type and
        // device index.
        if (deviceListWrap == null || deviceListWrap.getDeviceInverter() == null) {
            return;
        }

        if (!deviceListWrap.getServerAddress().equals(event.getServerAddress())) {
            return;
        }

        final int deviceType = deviceListWrap.getDeviceInverter().type;
        final int deviceIndex = deviceListWrap.getDeviceInverter().index;

        if (deviceType != event.getDeviceType() || deviceIndex != event.getDeviceIndex()) {
            return;
        }

        // Reference equality: an event carrying the very map already shown is ignored, and an
        // equal but distinct map is still queued.
        if (paraIndexMap == event.getParaIndexMap()) {
            return;
        }

        // No redraw happens here; queueIdle applies the map when the main thread next goes idle.
        newParaIndexMap = event.getParaIndexMap();
    }
}
