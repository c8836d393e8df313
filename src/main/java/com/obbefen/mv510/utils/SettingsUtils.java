/*
 * Keeps a Setting object for each device, keyed by device serial, as Gson JSON in a private
 * SharedPreferences file, with an in-memory map in front of it. readSetting checks the map first
 * and parses stored JSON only on a miss, caching what it parsed. saveSetting writes or removes the
 * stored JSON and updates the map to match. Two helpers build a new Setting from the server's
 * alarm notification flags.
 */
package com.obbefen.mv510.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.obbefen.mv510.app.AppMV510;
import com.obbefen.mv510.beans.Setting;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@MainThread
public class SettingsUtils {

    private static final String SETTINGS_SP_KEY = "SETTINGS_SP_KEY";

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    /**
     * ConcurrentHashMap rejects null values, which is why readSetting and saveSetting put only
     * non-null settings into it.
     */
    private static final Map<String, Setting> SETTINGS = new ConcurrentHashMap<>();
    private static SharedPreferences sharedPreferences;

    /**
     * Created on first use from the application context and reused afterwards.
     */
    private static SharedPreferences getSharedPreferences() {
        if (sharedPreferences == null) {
            sharedPreferences = AppMV510.getContext().getSharedPreferences(SETTINGS_SP_KEY, Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public static Setting readSetting(@NonNull String deviceSerial) {
        Setting setting = SETTINGS.get(deviceSerial);
        if (setting == null) {
            String json = getSharedPreferences().getString(deviceSerial, null);
            // Missing or empty JSON returns null without caching anything, so a later save is
            // picked up.
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                Type type = new TypeToken<Setting>() {
                }.getType();
                // A parse failure is only logged and leaves setting null, so broken JSON returns
                // null and is parsed again on every call.
                setting = GSON.fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (setting != null) {
                SETTINGS.put(deviceSerial, setting);
            }
        }
        return setting;
    }

    /**
     * 保存设置
     *
     * @param deviceSerial 设备序列
     * @param setting      设置
     */
    public static void saveSetting(@NonNull String deviceSerial, Setting setting) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        try {
            if (null == setting) {
                // A null setting deletes the stored entry; its cached copy is dropped below.
                editor.remove(deviceSerial);
            } else {
                editor.putString(deviceSerial, GSON.toJson(setting));
            }
            // apply writes to disk in the background, while the map below is updated at once, so
            // readSetting sees the new value immediately.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (setting != null) {
            SETTINGS.put(deviceSerial, setting);
        } else {
            SETTINGS.remove(deviceSerial);
        }
    }

    public static Setting copyAlarmNotifyStatusInfo(@NonNull AG300Response.AlarmNotifyStatusInfo statusInfo, @NonNull String deviceSerial) {
        // Only the three notification flags are copied, and the rest of the Setting keeps its
        // constructor defaults. Saving the result therefore overwrites the whole stored entry for
        // that serial.
        Setting setting = new Setting(deviceSerial);
        setting.setVibrNotify(statusInfo.vibration);
        setting.setAlertNotify(statusInfo.inverter_warning);
        setting.setFaultNotify(statusInfo.inverter_alarm);
        return setting;
    }

    /**
     * Same flag mapping as above, for the response to a set request.
     */
    public static Setting copyAlarmNotifyStatusInfo(@NonNull AG300Response.SetAlarmNotifyStatusInfo statusInfo, @NonNull String deviceSerial) {
        Setting setting = new Setting(deviceSerial);
        setting.setVibrNotify(statusInfo.vibration);
        setting.setAlertNotify(statusInfo.inverter_warning);
        setting.setFaultNotify(statusInfo.inverter_alarm);
        return setting;
    }

}
