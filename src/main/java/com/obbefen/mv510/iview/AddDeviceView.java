/*
 * Screen contract whose only extra duty is closing its own activity.
 */
package com.obbefen.mv510.iview;

public interface AddDeviceView extends BaseView {

    void finishActivity();

}
