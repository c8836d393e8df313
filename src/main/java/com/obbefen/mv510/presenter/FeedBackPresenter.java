/*
 * Sends user feedback by email through a chooser, optionally attaching the zipped log file.
 * zipLoggerFile shows a loading dialog and zips on a new thread. The result is posted back through
 * the presenter's messages, and handleMessage hides the dialog. sendFeedBackByEMail attaches the
 * zip only if the file exists at the fixed path when the email is sent.
 */
package com.obbefen.mv510.presenter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.obbefen.logger.Logger;
import com.obbefen.mv510.R;
import com.obbefen.mv510.iview.FeedBackView;
import com.obbefen.mv510.utils.Constants;
import com.obbefen.mv510.utils.UIUtils;

import java.io.File;

/**
 * 意见反馈：可附带压缩后的日志，通过邮件发送。
 */
public class FeedBackPresenter extends BasePresenter<FeedBackView> {

    private static final int MSG_ZIP_FINISHED = 1000;

    public FeedBackPresenter(FeedBackView view) {
        super(view);
    }

    public void zipLoggerFile() {
        getView().showLoadingDialog();
        // The zip runs off the calling thread. Posting the result through sendMessage means only
        // handleMessage touches the view, and only if the view still exists.
        new Thread(() -> sendMessage(MSG_ZIP_FINISHED, Logger.zipLogFile())).start();
    }

    @Override
    protected void handleMessage(@NonNull FeedBackView view, @NonNull Message msg) {
        if (msg.what == MSG_ZIP_FINISHED) {
            view.dismissLoadingDialog();
        }
    }

    public void sendFeedBackByEMail(Activity activity, String content, boolean attachZip) {
        // Empty or null content shows a tip and sends nothing.
        if (TextUtils.isEmpty(content)) {
            UIUtils.toast(R.string.feedback_empty_tips);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{Constants.CONTACT_SERVICE_EMAIL});
        intent.putExtra(Intent.EXTRA_SUBJECT, UIUtils.getString(R.string.feedback_email_subject));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        File zipFile = new File(Constants.LOG_ZIP_FILE_PATH);
        if (attachZip && zipFile.exists()) {
            // The authority must match the FileProvider declared for this package with the
            // ".fileprovider" suffix.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", zipFile);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the chosen email app read the attached log through the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(Intent.createChooser(intent, UIUtils.getString(R.string.feedback_email_subject)));
    }
}
