/*
 * Shows one gateway alarm in a dialog that cannot be cancelled, and ties the dialog to the sticky
 * EventBus event that carried the alarm. updateAlarmNotifyDialogEvent stores the event, shows the
 * dialog, then fills the fields from the alarm info. On its first show the dialog inflates its
 * content view and sets its width. Confirming, or a dismissMayResetAlarmNotifyDialog call for the
 * same server, dismisses the dialog, removes the sticky event and forgets it. With no event,
 * confirm only dismisses.
 */
package com.obbefen.mv510.activity.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.R;
import com.obbefen.mv510.events.AlarmNotifyDialogEvent;
import com.obbefen.mv510.utils.ParamUtils;
import com.obbefen.mv510.utils.StatusUtils;
import com.obbefen.mv510.utils.UIUtils;

/**
 * 网关推送的报警提示框；确认后结束此报警（移除粘性事件），其它页面不再显示。
 */
public class AlarmNotifyDialog extends AlertDialog implements View.OnClickListener {
    private TextView statusTV, deviceTV, paramTV, timeTV;
    /**
     * The alarm currently shown, or null. When it is null, nothing is removed from the bus.
     */
    private AlarmNotifyDialogEvent mEvent;

    public AlarmNotifyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Back and outside touches are disabled, so the dialog can only close through confirm or a
        // reset for the matching server.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    public void updateAlarmNotifyDialogEvent(@NonNull AlarmNotifyDialogEvent event) {
        mEvent = event;
        // Must come before the setText calls: show() runs initDialogView, which creates the text
        // views, and on the first call they are still null.
        show();
        AG300Response.AlarmEventInfo info = event.getAlarmEventInfo();
        statusTV.setText(StatusUtils.getAlarmStatusText(info.alarm_status));
        statusTV.setTextColor(StatusUtils.getAlarmStatusColor(info.alarm_status));
        deviceTV.setText(UIUtils.getString(R.string.alarm_dialog_device_format, info.device_name));
        paramTV.setText(UIUtils.getString(R.string.alarm_dialog_param_format,
                ParamUtils.getParaName(info.node_type, info.name)));
        timeTV.setText(UIUtils.getString(R.string.alarm_dialog_time_format, info.time));
    }

    public void dismissMayResetAlarmNotifyDialog(@NonNull String serverAddress) {
        // Closes only when the shown alarm came from serverAddress. An alarm from any other server
        // stays on screen.
        if (mEvent != null && serverAddress.equals(mEvent.getServerAddress())) {
            resetAlarmNotifyDialog();
        }
    }

    private void resetAlarmNotifyDialog() {
        dismiss();
        // Removing the sticky event stops it being delivered again to subscribers that register
        // later, so other pages do not show this alarm.
        EventBusPublisher.removeStickyEvent(mEvent);
        mEvent = null;
    }

    private void initDialogView() {
        // A null statusTV means the layout is not inflated yet, so later shows reuse the same
        // content view.
        if (statusTV == null) {
            View dialogView = UIUtils.inflate(R.layout.layout_alarm_notify_dialog);
            statusTV = dialogView.findViewById(R.id.dialog_alarm_status_tv);
            deviceTV = dialogView.findViewById(R.id.dialog_alarm_device_tv);
            paramTV = dialogView.findViewById(R.id.dialog_alarm_param_tv);
            timeTV = dialogView.findViewById(R.id.dialog_alarm_time_tv);
            Button confirmBtn = dialogView.findViewById(R.id.dialog_alarm_confirm_btn);
            confirmBtn.setOnClickListener(this);
            setContentView(dialogView);
        }
    }

    private void setupWindowWidth() {
        Window window = getWindow();
        if (window != null) {
            Resources resources = getContext().getResources();
            WindowManager.LayoutParams params = window.getAttributes();
            // Fixed width from the x700 dimension, centred, with height wrapping the content.
            params.width = resources.getDimensionPixelSize(R.dimen.x700);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    @Override
    public void show() {
        // super.show runs first, so the content and width are applied to a dialog that is already
        // showing.
        super.show();
        initDialogView();
        setupWindowWidth();
    }

    @Override
    public void onClick(View v) {
        // With an event, confirm ends the alarm for every page. Without one, it only closes the
        // dialog.
        if (mEvent != null) {
            resetAlarmNotifyDialog();
        } else {
            dismiss();
        }
    }
}
