/*
 * Lazily creates one background thread and hands each log message to LogHandler on it as a message
 * with what 999, so file writes run off the caller's thread.
 */
package com.obbefen.logger;

import android.os.HandlerThread;
import android.os.Message;

class LoggerSender {
    private HandlerThread H_THREAD = null;
    private LogHandler handler = null;

    private static final class Holder {
        public static final LoggerSender LOGGER_SENDER = new LoggerSender();
    }

    private LoggerSender() {
        H_THREAD = new HandlerThread("Obbefen_Log_Thread");
        // The thread must be started first, because getLooper waits for its looper before the
        // handler is built.
        H_THREAD.start();
        handler = new LogHandler(H_THREAD.getLooper());
    }

    public void formatLog(String tag, String msg) {
        if (handler != null && H_THREAD != null && H_THREAD.isAlive()) {
            Message message = handler.obtainMessage();
            message.what = 999;
            message.obj = msg;
            message.sendToTarget();
        }
    }

    public static LoggerSender Instance() {
        return Holder.LOGGER_SENDER;
    }
}
