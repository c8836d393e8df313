/*
 * Tests sign-in starting from the launcher. The static helpers fill, openLogin and signIn are
 * public so that other tests can reach a signed-in device list through them. signIn waits until
 * TestApp.longToothStarted reports true before it submits. The empty-field test skips that wait
 * and expects local validation to stop the request.
 */
package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Sign-in from the launcher against the stand-in gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.begin();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.end();
    }

    /** Types the form and taps the submit button. */
    public static void fill(Activity a, String user, String password, String id, String alias) {
        ((EditText) a.findViewById(R.id.login_username_tv)).setText(user);
        ((EditText) a.findViewById(R.id.login_password_tv)).setText(password);
        ((EditText) a.findViewById(R.id.login_server_tv)).setText(id);
        ((EditText) a.findViewById(R.id.login_alias_tv)).setText(alias);
        // The submit button is clicked only after all four fields are set.
        a.findViewById(R.id.login_submit_btn).performClick();
    }

    /** From the launcher with no account stored: the app goes to sign-in. */
    public static LoginActivity openLogin() throws InterruptedException {
        TestApp.launcher();
        // The wait allows up to 20 seconds. If it fails, the message shows whichever activity is
        // on top at that point.
        assertTrue(String.valueOf(TestApp.top()), TestApp.waitFor(() -> TestApp.top() instanceof LoginActivity, 20000));
        return (LoginActivity) TestApp.top();
    }

    /** Signs in with the stand-in's account and waits until the device list shows it online. */
    public static DeviceListActivity signIn(String alias) throws InterruptedException {
        LoginActivity login = openLogin();
        assertTrue(TestApp.waitFor(TestApp::longToothStarted, 20000));
        fill(login, TestApp.USER, TestApp.PASSWORD, TestApp.GATEWAY_ID, alias);
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof DeviceListActivity, 20000));
        return (DeviceListActivity) TestApp.top();
    }

    @Test
    public void signInOpensTheDeviceListWithTheAccountAndItsStatus() throws Exception {
        DeviceListActivity list = signIn("Plant A");
        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The wait needs exactly one row and no "Offline" text, because the status shown in the
        // row can change after the row appears.
        assertTrue(TestApp.waitFor(() -> rows.getChildCount() == 1
                && !TestApp.texts(rows.getChildAt(0)).contains("Offline"), 15000));
        List<String> row = TestApp.texts(rows.getChildAt(0));
        assertEquals("Plant A", row.get(0));
    }

    @Test
    public void wrongPasswordShowsTheFailureText() throws Exception {
        LoginActivity login = openLogin();
        assertTrue(TestApp.waitFor(TestApp::longToothStarted, 20000));
        // The alias is left empty here, since the sign-in is expected to fail anyway.
        fill(login, TestApp.USER, "wrong", TestApp.GATEWAY_ID, "");
        // The wait is for any toast to appear; its text is then checked for the failure prefix.
        assertTrue(TestApp.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 15000));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Sign-in failed"));
        assertTrue(TestApp.top() instanceof LoginActivity);
    }

    @Test
    public void emptyFieldShowsTheCheckAndSendsNothing() throws Exception {
        LoginActivity login = openLogin();
        // A password of a single space must be treated as empty.
        fill(login, TestApp.USER, " ", TestApp.GATEWAY_ID, "");
        // The condition is never true, so this always runs out the full 500 ms as a fixed pause.
        // Its result is ignored.
        TestApp.waitFor(() -> false, 500);
        assertEquals("Enter the password", ShadowToast.getTextOfLatestToast());
        // No dialog of any kind may have been shown, which means the sign-in never started.
        assertNull("no sign-in started", ShadowDialog.getLatestDialog());
        assertTrue(TestApp.top() instanceof LoginActivity);
    }
}
