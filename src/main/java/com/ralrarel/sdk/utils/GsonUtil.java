/*
 * Converts objects to and from UTF-8 JSON bytes with a Gson instance that serializes only fields
 * marked @Expose, logging each JSON string when the application enables JSON printing.
 */
package com.ralrarel.sdk.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralrarel.sdk.AbstractApplication;

import java.io.UnsupportedEncodingException;

/**
 * {@link GsonUtil} 自动排除字段的gson
 */

public class GsonUtil {
    private static final Gson GSON;
    private static final String charSet = "UTF-8";
    private static final String TAG = "GsonUtil";
    private static final boolean PRINTJSON = AbstractApplication.getContext().printJson();

    static {
        GsonBuilder mBuilder = new GsonBuilder();
        mBuilder.excludeFieldsWithoutExposeAnnotation();
        GSON = mBuilder.create();
    }

    public static <T> byte[] toJson(T obj) throws UnsupportedEncodingException {
        String jsonStr = GSON.toJson(obj);
        try {
            return TextUtils.isEmpty(jsonStr) ? null : jsonStr.getBytes(charSet);
        } finally {
            // Runs in finally, so the JSON is logged even when encoding fails.
            if (PRINTJSON)
                LogUtil.d(TAG, jsonStr);
        }
    }

    public static <T> T toObj(Class<T> cls, byte[] byteData) throws Exception {
        if (null == byteData || 0 == byteData.length) {
            return null;
        }
        String res = new String(byteData, charSet);
        try {
            // The payload is trimmed to the span from the first '{' to the last '}', so
            // surrounding text is ignored. For ok{"a":1} followed by a newline, begin is 2 and end
            // is 8, leaving {"a":1}. Input without an object, such as a bare array, throws.
            int begin = res.indexOf('{');
            int end = res.lastIndexOf('}');
            if (begin < 0 || end <= begin) {
                throw new Exception("error json");
            }
            if (end != (res.length() - 1)) {
                res = res.substring(begin, end + 1);
            } else {
                res = res.substring(begin);
            }
            return GSON.fromJson(res, cls);
        } finally {
            if (PRINTJSON)
                LogUtil.d(TAG, res);
        }
    }
}
