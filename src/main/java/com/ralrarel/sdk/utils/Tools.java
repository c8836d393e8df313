/*
 * Static helpers used across the SDK: the Wi-Fi MAC and app version as text, a test that tells
 * LongTooth ids from other addresses, the active network type, a class-presence probe, and lenient
 * date parsing. Most of them catch their own failures and return a fallback such as "", false,
 * NONE or the epoch instead of throwing.
 */
package com.ralrarel.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.ralrarel.sdk.AbstractApplication;
import com.ralrarel.sdk.beans.NetWorkType;

import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * {@link Tools} device, network and text helpers of the SDK
 */
public class Tools {

    /**
     * @return the Wi-Fi MAC as "aa:bb:cc:dd:ee:ff", or "" when there is none
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                // Only the interface named wlan0 with a six-byte hardware address counts; every
                // other interface is skipped.
                if ("wlan0".equalsIgnoreCase(ni.getName()) && mac != null && mac.length == 6) {
                    StringBuilder sb = new StringBuilder();
                    for (byte b : mac) {
                        if (sb.length() > 0)
                            sb.append(':');
                        // %x treats a byte as unsigned, so -1 prints "ff", and %02 pads 10 to
                        // "0a", giving each byte exactly two lowercase digits.
                        sb.append(String.format("%02x", b));
                    }
                    return sb.toString();
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String getAppVersion() {
        try {
            Context context = AbstractApplication.getContext();
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version == null ? "" : version;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A LongTooth id is five dotted numbers (group.region.a.b.c); an IPv4 address has four.
     */
    public static boolean isLongTooth(String address) {
        if (TextUtils.isEmpty(address))
            return false;
        // The limit -1 keeps trailing empty parts. So "1.2.3.4.5." yields six parts and fails,
        // where the default split would drop the trailing empty part and accept it as five.
        String[] parts = address.split("\\.", -1);
        if (parts.length != 5)
            return false;
        for (String part : parts) {
            // isDigitsOnly rejects signs and spaces, so "1.2.-3.4.5" fails; the size of each
            // number is not checked.
            if (part.isEmpty() || !TextUtils.isDigitsOnly(part))
                return false;
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    public static NetWorkType checkNetWorkType() {
        ConnectivityManager cm = (ConnectivityManager) AbstractApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected())
            return NetWorkType.NONE;
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetWorkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetWorkType.MOBILE;
            default:
                return NetWorkType.OTHER;
        }
    }

    public static boolean isExistClass(String tag, String className) {
        try {
            // Class.forName also initializes the class, and catching Throwable covers linkage
            // errors as well as a missing class.
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            LogUtil.d(tag, "class not found : ", className);
            return false;
        }
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" ('/' also taken as the date separator, seconds or time may be
     * left out); text it cannot read gives the epoch, so sorting never meets null.
     */
    public static Date getFormatDate(String date) {
        if (!TextUtils.isEmpty(date)) {
            String text = date.trim().replace('/', '-');
            // Patterns are tried from longest to shortest, so text with minutes but no seconds
            // fails the first and is read by the second. Parsing is lenient by default and ignores
            // trailing text, so out-of-range fields roll over instead of failing.
            for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
                try {
                    return new SimpleDateFormat(pattern, Locale.US).parse(text);
                } catch (ParseException e) {
                }
            }
        }
        return new Date(0);
    }
}
