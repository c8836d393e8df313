/*
 * Holds per-address notification switches for vibration, alert and fault messages, serialisable by
 * Java and by Gson for the fields marked @Expose. Each switch is stored as text, "1" meaning on,
 * and stays on until a setter changes it.
 */
package com.obbefen.mv510.beans;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Setting implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String ENABLE = "1";
    private static final String DISABLE = "0";

    @Expose
    private String address = "";

    @Expose
    private String vibrNotify = "1";

    @Expose
    private String alertNotify = "1";

    @Expose
    private String faultNotify = "1";

    public Setting(String address) {
        this.address = address;
    }

    // address getter
    public String getAddress() {
        return address;
    }

    // vibrNotify getter
    public int getVibrNotify() {
        // Returns whatever number the text parses to, so "2" gives 2 while isVibrNotify treats the
        // same text as off.
        return parseInt(vibrNotify);
    }

    public boolean isVibrNotify() {
        return enable(vibrNotify);
    }

    // vibrNotify setter
    public void setVibrNotify(String vibrNotify) {
        this.vibrNotify = vibrNotify;
    }

    // alertNotify getter
    public int getAlertNotify() {
        return parseInt(alertNotify);
    }

    public boolean isAlertNotify() {
        return enable(alertNotify);
    }

    // alertNotify setter
    public void setAlertNotify(String alertNotify) {
        this.alertNotify = alertNotify;
    }

    // faultNotify getter
    public int getFaultNotify() {
        return parseInt(faultNotify);
    }

    public boolean isFaultNotify() {
        return enable(faultNotify);
    }

    // faultNotify setter
    public void setFaultNotify(String faultNotify) {
        this.faultNotify = faultNotify;
    }

    /**
     * Only the exact text "1" counts as enabled; null, "", "01" and " 1" are all off, even though
     * parseInt reads "01" as 1.
     */
    private boolean enable(String t) {
        if (t == null) {
            t = "";
        }
        return t.equals(ENABLE);
    }

    /**
     * Null, empty and non-numeric text all give 0.
     */
    private int parseInt(String t) {
        if (TextUtils.isEmpty(t)) {
            return 0;
        }

        int result = 0;
        try {
            result = Integer.parseInt(t);
        } catch (Exception e) {
            // NumberFormatException
            result = 0;
        }

        return result;
    }
}
