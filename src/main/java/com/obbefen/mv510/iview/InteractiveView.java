/*
 * Contract for the interactive screen: it shows alarm items and a diagnosis, and toggles the next
 * button.
 */
package com.obbefen.mv510.iview;

import android.support.annotation.NonNull;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.obbefen.mv510.beans.DiagnosisInfo;

import java.util.List;

/**
 * 交互式试图抽象类
 */
public interface InteractiveView extends BaseView {

    void updateAlarmDetail(List<AG300Response.AlarmInfoItem> alarmHistoryInfo);

    void updateAlarmDiagnosis(@NonNull DiagnosisInfo diagnosisInfo);

    /**
     * True shows the next button and false hides it.
     */
    void showInteractiveNextButton(boolean isShow);
}
