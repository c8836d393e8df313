/*
 * Maps alarm and device status codes to the colors, texts, drawables and priority rank used to
 * show them, reading resources through the application context on each call. AlarmType codes drive
 * color, text and priority, while DeviceStatus codes drive the status text and icon. A code
 * without a case falls back to the normal color or icon, an empty text, or a priority of -1.
 */
package com.obbefen.mv510.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.obbefen.mv510.R;
import com.obbefen.mv510.app.AppMV510;
import com.obbefen.mv510.beans.AlarmType;
import com.obbefen.mv510.beans.DeviceStatus;

import java.util.Arrays;
import java.util.List;

public class StatusUtils {

    /**
     * Nesting the list in Holder means the JVM builds it only when getAlarmStatusPriority first
     * touches it.
     */
    private static class Holder {
        // 告警状态优先级顺序，索引越小优先级越高
        static final List<Integer> Status = Arrays.asList(
                AlarmType.DownEarlyWarning,
                AlarmType.UpEarlyWarning,
                AlarmType.UpWarning,
                AlarmType.DownWarning,
                AlarmType.JumpWarning,
                AlarmType.FallWarning,
                AlarmType.InverterAlert,
                AlarmType.InverterFault
        );
    }

    private static Context getContext() {
        return AppMV510.getContext();
    }

    /**
     * get alarm status color
     *
     * @param status alarm status
     * @return alarm status color
     */
    public static int getAlarmStatusColor(int status) {
        Resources resources = getContext().getResources();
        // Alarm codes fall into three color groups: warning, early warning and sudden change.
        // Inverter faults are colored as warnings and inverter alerts as early warnings.
        switch (status) {
            case AlarmType.UpWarning:
            case AlarmType.DownWarning:
            case AlarmType.InverterFault:
                return resources.getColor(R.color.status_warning);
            case AlarmType.UpEarlyWarning:
            case AlarmType.DownEarlyWarning:
            case AlarmType.InverterAlert:
                return resources.getColor(R.color.status_early_warning);
            case AlarmType.JumpWarning:
            case AlarmType.FallWarning:
                return resources.getColor(R.color.status_sudden);
        }
        // Reached for any code not listed above.
        return resources.getColor(R.color.status_normal);
    }

    public static int getAlarmStatusPriority(int status) {
        // Returns the code's position in Holder.Status, so DownEarlyWarning gives 0 and
        // InverterFault gives 7. A code not in the list gives -1, which is numerically smaller
        // than every listed position, so a caller taking the minimum ranks it first.
        return Holder.Status.indexOf(status);
    }

    /**
     * get alarm status text
     *
     * @param status alarm status
     * @return alarm status text
     */
    public static String getAlarmStatusText(int status) {
        // Up and down variants share one text, and jump and fall share the sudden-change text.
        // Inverter fault and inverter alert each have their own text, and an unknown code gives an
        // empty string.
        switch (status) {
            case AlarmType.UpWarning:
            case AlarmType.DownWarning:
                return UIUtils.getString(R.string.alarm_dialog_warning_txt);
            case AlarmType.UpEarlyWarning:
            case AlarmType.DownEarlyWarning:
                return UIUtils.getString(R.string.alarm_dialog_early_warning_txt);
            case AlarmType.JumpWarning:
            case AlarmType.FallWarning:
                return UIUtils.getString(R.string.alarm_dialog_jump_warning_txt);
            case AlarmType.InverterFault:
                return UIUtils.getString(R.string.alarm_dialog_inverter_fault_txt);
            case AlarmType.InverterAlert:
                return UIUtils.getString(R.string.alarm_dialog_inverter_alert_txt);
            default:
                return "";
        }
    }

    /**
     * 获取告警状态文本
     * @param state 告警状态
     * @return 相关文本
     */
    public static String getDeviceStatusText(int state){
        Resources resources = getContext().getResources();
        // Each DeviceStatus code here has its own string, including OnLine and OffLine; an
        // unlisted code yields an empty string.
        switch (state){
            case DeviceStatus.Warning:
                return resources.getString(R.string.alarm_status_warning);
            case DeviceStatus.ShutDown:
                return resources.getString(R.string.alarm_status_shutdown);
            case DeviceStatus.EarlyWarning:
                return resources.getString(R.string.alarm_status_early_warning);
            case DeviceStatus.FallWarning:
                return resources.getString(R.string.alarm_status_fall_warning);
            case DeviceStatus.JumpWarning:
                return resources.getString(R.string.alarm_status_jump_warning);
            case DeviceStatus.Abnormal:
                return resources.getString(R.string.alarm_status_abnormal);
            case DeviceStatus.OnLine:
                return resources.getString(R.string.alarm_status_online);
            case DeviceStatus.OffLine:
                return resources.getString(R.string.alarm_status_offline);
            case DeviceStatus.Normal:
                return resources.getString(R.string.alarm_status_normal);
            default:
                return "";
        }
    }

    /**
     * 获取告警状态图片id
     * @param state 告警状态
     * @return 相关图片id
     */
    public static Drawable getDeviceStatusDrawable(int state) {
        Resources resources = getContext().getResources();
        // Unlike the text lookup, FallWarning and JumpWarning share one icon. OnLine has no icon
        // of its own: it falls through, together with any unknown code, to the normal icon.
        switch (state) {
            case DeviceStatus.Normal:
                return resources.getDrawable(R.drawable.device_status_normal);
            case DeviceStatus.Warning:
                return resources.getDrawable(R.drawable.device_status_warning);
            case DeviceStatus.ShutDown:
                return resources.getDrawable(R.drawable.device_status_shutdown);
            case DeviceStatus.EarlyWarning:
                return resources.getDrawable(R.drawable.device_status_early_warning);
            case DeviceStatus.FallWarning:
            case DeviceStatus.JumpWarning:
                return resources.getDrawable(R.drawable.device_status_jump_warning);
            case DeviceStatus.Abnormal:
                return resources.getDrawable(R.drawable.device_status_abnormal);
            case DeviceStatus.OffLine:
                return resources.getDrawable(R.drawable.device_status_offline);
            case DeviceStatus.OnLine:
            default:
                return resources.getDrawable(R.drawable.device_status_normal);
        }
    }

}
