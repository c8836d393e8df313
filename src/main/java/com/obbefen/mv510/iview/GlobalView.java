package com.obbefen.mv510.iview;

import android.support.annotation.NonNull;

import com.obbefen.mv510.events.AlarmNotifyDialogEvent;

/**
 * 通用的试图
 */
public interface GlobalView extends BaseView {

    void global_showAlarmNotifyDialog(@NonNull AlarmNotifyDialogEvent event);

    /**
     * This overload closes only the dialog for the given server; the one with no arguments closes
     * them all.
     */
    void global_dismissAlarmNotifyDialog(@NonNull String serverAddress);

    void global_dismissAlarmNotifyDialog();

    void global_showEGWOffLineNotifyDialog();

    void global_dismissEGWOffLineNotifyDialog();

    void global_startLoginActivity();

    /**
     * The frequency arrives as display text; the three flags light the run, alarm and fault
     * labels.
     */
    void global_updateTheStatusAndFreq(String freq, boolean run, boolean alarm, boolean fault);
}
