/*
 * Writes log messages to one file on a background looper, putting a local timestamp before each
 * and a newline after it. The constructor reads the file path and size limit from Settings once,
 * so they must be set before the handler is built, and later changes are not seen. Each message
 * with what 999 and a String obj opens the file, appends to it or truncates it, writes, and closes
 * it again.
 */
package com.obbefen.logger;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

class LogHandler extends Handler {
    private final static String TAG = "LogHandler";
    private String fileName = "logs.log";
    /**
     * Byte limit for the file; zero makes handleMessage skip every message.
     */
    private int logStorage = 1024 * 1024 * 2;

    @SuppressLint("SimpleDateFormat")
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss +SSS ");

    public LogHandler(Looper looper) {
        super(looper);
        fileName = Settings.getString(Settings.LOG_FILE_PATH);
        if (TextUtils.isEmpty(fileName)) {
            // A null or empty path means no file, and a limit of zero turns file writing off.
            logStorage = 0;
        } else {
            logStorage = Settings.getInt(Settings.MAX_LOG_FILE_SIZE);
            // getInt gives -1 for an absent key, so an unset size falls back to 2 MiB (2097152
            // bytes), while a size set to 0 is kept and turns file logging off.
            if (logStorage < 0)
                logStorage = 1024 * 1024 * 2;
        }
    }

    @Override
    public void handleMessage(Message msg) {

        if (logStorage > 0 && msg != null && msg.what == 999 && msg.obj != null) {
            try {
                File sdRoot = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                // Writing needs the external storage root to be readable and writable, even when
                // the configured path lies elsewhere.
                if (sdRoot.canRead() && sdRoot.canWrite()) {
                    File logFile = new File(fileName);
                    if (!logFile.exists()) {
                        try {
                            File parent = logFile.getParentFile();
                            if (parent != null && !parent.exists())
                                parent.mkdirs();
                            logFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                            logFile = null;
                        }
                    }
                    if (logFile != null && logFile.canRead() && logFile.canWrite()) {
                        byte[] message = ((String) msg.obj).getBytes("UTF-8");
                        byte[] timeStamp = dateFormat.format(new Date()).getBytes("UTF-8");
                        // The timestamp is 25 ASCII bytes. With a 2097152 limit, a 2097100-byte
                        // file and a 40-byte message, 2097100 + 65 >= 2097152, so the file is
                        // truncated before this entry is written.
                        long msgLength = message.length + timeStamp.length;
                        long logLength = logFile.length();
                        FileChannel channel = null;
                        FileOutputStream fos = null;
                        try {
                            // Start the file over once it would reach the size limit
                            if (logLength + msgLength >= logStorage)
                                fos = new FileOutputStream(logFile, false);
                            else
                                fos = new FileOutputStream(logFile, true);
                            channel = fos.getChannel();
                            // After a truncating open the size is 0; after an appending open this
                            // moves to the end.
                            channel.position(channel.size());
                            channel.write(ByteBuffer.wrap(timeStamp));
                            channel.write(ByteBuffer.wrap(message));
                            channel
                                    .write(ByteBuffer.wrap(new byte[]{'\n'}));
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (channel != null) {
                                    channel.close();
                                }
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}
