/*
 * Screen contract that shows one DiagnosisInfo result.
 */
package com.obbefen.mv510.iview;

import android.support.annotation.NonNull;

import com.obbefen.mv510.beans.DiagnosisInfo;

/**
 * 交互式界面诊断的试图
 */
public interface InteractiveResultView extends BaseView {

    void updateInteractiveResults(@NonNull DiagnosisInfo diagnosisInfo);
}
