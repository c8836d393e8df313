/*
 * Small helpers that accept null: empty checks on collections, a login form check that toasts the
 * first missing field, lenient float parsing, a default display text for empty strings, and
 * two-digit index formatting.
 */
package com.obbefen.mv510.utils;

import android.text.TextUtils;

import com.obbefen.mv510.R;

import java.util.Collection;
import java.util.Locale;

/**
 * 通用工具
 */
public class CommonUtils {

    private CommonUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 检查登录表单：用户名、密码、服务器地址不能为空（别名可为空），为空时提示。
     */
    public static boolean validateForm(String userName, String password, String address) {
        // Checks run in the order username, password, address, so only the first empty field's tip
        // is shown and later fields are not checked.
        if (TextUtils.isEmpty(userName)) {
            UIUtils.toast(R.string.login_username_empty_tips);
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            UIUtils.toast(R.string.login_password_empty_tips);
            return false;
        }
        if (TextUtils.isEmpty(address)) {
            UIUtils.toast(R.string.login_server_empty_tips);
            return false;
        }
        return true;
    }

    public static float parseFloat(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0f;
        }
        try {
            // Null, empty or unparseable text all give 0f, and surrounding whitespace is trimmed
            // first, so " 2.5 " gives 2.5f and "abc" gives 0f.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static String emptyValue(String value) {
        return TextUtils.isEmpty(value) ? UIUtils.getString(R.string.default_value) : value;
    }

    public static <T> boolean containsValue(Collection<T> collection, T value) {
        return collection != null && collection.contains(value);
    }

    public static String getIndexStr(int index) {
        // Pads to at least two digits: 7 gives "07", while 123 stays "123" because the width is a
        // minimum, not a limit.
        return String.format(Locale.US, "%02d", index);
    }
}
