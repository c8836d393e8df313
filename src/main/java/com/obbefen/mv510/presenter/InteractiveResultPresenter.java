/*
 * When the intent carries a KeyDiagnosisInfo parcelable, onCreate passes it once to the view to
 * show the interactive diagnosis results; without one, the view is left as it is.
 */
package com.obbefen.mv510.presenter;

import android.content.Intent;

import com.obbefen.mv510.beans.DiagnosisInfo;
import com.obbefen.mv510.iview.InteractiveResultView;

public class InteractiveResultPresenter extends BasePresenter<InteractiveResultView> {

    public InteractiveResultPresenter(InteractiveResultView view, Intent intent) {
        super(view, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DiagnosisInfo diagnosisInfo = getParcelable("KeyDiagnosisInfo");
        if (diagnosisInfo != null) {
            getView().updateInteractiveResults(diagnosisInfo);
        }
    }
}
