/*
 * Tests the feedback screen end to end. A one-line log is written where Constants.LOG_FILE_PATH
 * points, and ticking the zip box must produce a non-empty archive at LOG_ZIP_FILE_PATH.
 * Submitting must then hand off an intent whose EXTRA_INTENT is an ACTION_SEND mail. That mail
 * carries the service address, the typed text and a content URI ending in logger.zip. The outgoing
 * intent is read as the first entry that TestApp.external records.
 */
package com.obbefen.mv510.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;
import com.obbefen.mv510.utils.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Feedback: the e-mail carries the typed text and, when ticked, the zipped log.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.begin();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.end();
    }

    @Test
    public void sendsTheTextAndTheZippedLogByEMail() throws Exception {
        File log = new File(Constants.LOG_FILE_PATH);
        // Without the parent directory, Files.write would throw instead of creating the log.
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "2026-01-01 00:00:00 gateway offline\n".getBytes(StandardCharsets.UTF_8));

        FeedBackActivity feedback = TestApp.start(new Intent(RuntimeEnvironment.getApplication(), FeedBackActivity.class));
        feedback.findViewById(R.id.feedback_zip_cb).performClick();
        // The zip is only checked after the latest dialog has stopped showing, so the archive is
        // read after the zipping has finished.
        assertTrue("zipping shows the loading dialog until done",
                TestApp.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertTrue(new File(Constants.LOG_ZIP_FILE_PATH).length() > 0);

        ((EditText) feedback.findViewById(R.id.feedback_content_tv)).setText("The list is slow");
        feedback.findViewById(R.id.feedback_submit_btn).performClick();
        assertTrue(TestApp.waitFor(() -> !TestApp.external.isEmpty(), 5000));
        // The recorded intent wraps the mail, so the mail is taken from its EXTRA_INTENT rather
        // than read directly.
        Intent mail = TestApp.external.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{Constants.CONTACT_SERVICE_EMAIL}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("The list is slow", mail.getStringExtra(Intent.EXTRA_TEXT));
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        // A "content" scheme means the zip is shared through a provider URI, not a file path.
        assertEquals("content", zip.getScheme());
        assertTrue(zip.getPath().endsWith("logger.zip"));
    }
}
