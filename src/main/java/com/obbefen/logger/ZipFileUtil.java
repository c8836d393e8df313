/*
 * Compresses the given files into a zip archive with deflate at normal level, and encrypts the
 * entries with AES-256 when a zip password is set in Settings. Returns true only when adding the
 * files finishes without a ZipException; such errors are printed and reported as false.
 */
package com.obbefen.logger;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipFileUtil {
    public static boolean zip(@NonNull final String zipFilePath,
                              @NonNull final String... files) {
        boolean ok = false;
        try {
            ZipFile zipFile = new ZipFile(zipFilePath);
            ArrayList<File> filesToAdd = new ArrayList<File>();
            for (String file : files) {
                filesToAdd.add(new File(file));
            }

            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

            String password = Settings.getString(Settings.LOG_ZIP_FILE_PWD);
            // A null or empty password leaves the entries unencrypted.
            if (!TextUtils.isEmpty(password)) {
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
                parameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                parameters.setPassword(password);
            }

            zipFile.addFiles(filesToAdd, parameters);
            // Reached only when addFiles returned normally; runtime exceptions are not caught here
            // and reach the caller.
            ok = true;
        } catch (ZipException e) {
            e.printStackTrace();
        }
        return ok;
    }
}
