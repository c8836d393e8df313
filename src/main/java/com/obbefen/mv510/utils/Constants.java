/*
 * Shared static values: string keys whose values equal their names, Android permission names
 * grouped for permission requests, request and count numbers, and paths in a folder on external
 * storage.
 */
package com.obbefen.mv510.utils;

import android.Manifest;
import android.os.Environment;

import java.io.File;

public class Constants {
    public static final int ACCELE_FFT_MISTAKE = 250;

    public static final String FFTReviseStandard = "standard"; //reFFT标准版

    /**
     * Each key's value is its own name, so two keys differ exactly when their names do.
     */
    public static final String keyAccount = "keyAccount";
    public static final String keyServerAddress = "keyServerAddress";

    public static final String KeyDeviceWrap = "KeyDeviceWrap";
    public static final String KeyTitle = "KeyTitle";
    public static final String KeyDeviceInfo = "KeyDeviceInfo";
    public static final String KeyDiagnosisInfo = "KeyDiagnosisInfo";
    public static final String KeyDiagnosisIndex = "KeyDiagnosisIndex";
    public static final String KeyDiagnosisCode = "KeyDiagnosisCode";
    public static final String KeyHVRecordsType = "KeyHVRecordsType";
    public static final String KeyAlarmHistoryType = "KeyAlarmHistoryType";
    public static final String KeyAlarmHistoryItem = "KeyAlarmHistoryItem";
    public static final String KeyAnalysisType = "KeyAnalysisType";
    public static final String KeyParamNamesType = "KeyParamNamesType";
    public static final String KeyParaIndex = "KeyParaIndex";
    public static final String KeyParaIndexs = "KeyParaIndexs";
    public static final String KeyAlarmInfoItem = "KeyAlarmInfoItem";

    /******************************************************************************
     *                                                                            *
     *                             相关权限申请                                     *
     *                                                                            *
     *****************************************************************************/
    public static final String CALL_PHONE = Manifest.permission.CALL_PHONE;
    /**
     * Plain aliases of Manifest.permission strings, usable anywhere a permission name is expected.
     */
    public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String ACCESS_FINE_LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;




/******************************************************************************
 *                                                                            *
 *                             其它                                            *
 *                                                                            *
 *****************************************************************************/
    public static final int MV510_CUSTOMER_ID = 0;
    public static final int RMS_NODES_NUM = 3;

    public static final int AnalysisRequestCode = 1000;

    public static final String CONTACT_SERVICE_EMAIL = "support@vendor.example";

    /**
     * Resolved once, when Constants is first initialized, from the external storage directory at
     * that moment; the log paths below are built from it then and do not follow a later change.
     */
    private static final String MV510_BASE_DIR = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separatorChar + "mv510";
    public static final String LOG_FILE_PATH = MV510_BASE_DIR + File.separatorChar + "logger.log";
    public static final String LOG_ZIP_FILE_PATH = MV510_BASE_DIR + File.separatorChar + "logger.zip";
    public static final String LOG_ZIP_FILE_PWD = "<LOG_ZIP_PASSWORD>";


}
