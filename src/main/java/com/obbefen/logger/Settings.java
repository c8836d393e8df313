/*
 * Holds logger configuration in one static map shared by the package, keyed by the constants
 * below. Values must be set before LoggerSender is first used, since LogHandler reads them once
 * when it is built.
 */
package com.obbefen.logger;

import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class Settings {
    public final static String MAX_LOG_FILE_SIZE = "com.obbefen.logger.max_file_size";
    public final static String LOG_FILE_PATH = "com.obbefen.logger.log_file_path";
    public final static String LOG_ZIP_FILE_PATH = "com.obbefen.logger.zip_file_path";
    public final static String LOG_ZIP_FILE_PWD = "com.obbefen.logger.zip_file_pwd";

    private final static Map<String, Object> settings = new HashMap<String, Object>(5);

    public static void set(@NonNull final String key, @NonNull final String value) {
        settings.put(key, value);
    }

    public static void set(@NonNull final String key, final int value) {
        settings.put(key, value);
    }

    public static void set(@NonNull final String key, final boolean value) {
        settings.put(key, value);
    }

    public static Object get(@NonNull final String key) {
        return settings.get(key);
    }

    public static String getString(@NonNull final String key) {
        return (String) get(key);
    }

    public static int getInt(@NonNull final String key) {
        Object object = get(key);
        // An absent key gives -1, which LogHandler treats as use the default size; a non-int value
        // under the key throws ClassCastException.
        return object == null ? -1 : (int) object;
    }

    public static boolean getBool(@NonNull final String key) {
        Object object = get(key);
        // An absent key gives false.
        return object != null && (boolean) object;
    }
}
