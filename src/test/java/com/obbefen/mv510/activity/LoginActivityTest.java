package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in from the launcher against the stand-in gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.begin();
    }

    static void fill(Activity a, String user, String password, String id, String alias) {
        ((EditText) a.findViewById(R.id.login_username_tv)).setText(user);
        ((EditText) a.findViewById(R.id.login_password_tv)).setText(password);
        ((EditText) a.findViewById(R.id.login_server_tv)).setText(id);
        ((EditText) a.findViewById(R.id.login_alias_tv)).setText(alias);
        a.findViewById(R.id.login_submit_btn).performClick();
    }

    static LoginActivity openLogin() throws InterruptedException {
        TestApp.launcher();
        assertTrue("no account: the launcher goes to sign-in",
                TestApp.waitFor(() -> TestApp.top() instanceof LoginActivity, 10000));
        return (LoginActivity) TestApp.top();
    }

    @Test
    public void signInOpensTheDeviceList() throws Exception {
        LoginActivity login = openLogin();
        fill(login, TestApp.USER, TestApp.PASSWORD, TestApp.GATEWAY_ID, "Plant A");
        boolean ok = TestApp.waitFor(() -> TestApp.top() instanceof DeviceListActivity, 15000);
        assertTrue(ShadowToast.getTextOfLatestToast() + " " + TestApp.top() + " " + org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), ok);
        assertEquals("Signed in", ShadowToast.getTextOfLatestToast());
    }
}
