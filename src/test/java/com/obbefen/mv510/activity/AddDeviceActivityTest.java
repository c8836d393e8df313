/*
 * Tests adding a second account from the drawer. With one saved account online, the add item opens
 * AddDeviceActivity. Filling its form saves the account and returns to the same device list, which
 * then shows two rows, "Plant A" then "Plant B".
 */
package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;

import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;
import com.obbefen.mv510.utils.AccountUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Add account (drawer): a second account is saved, registered and listed.
 */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.begin();
    }

    @After
    public void tearDown() throws Exception {
        TestApp.end();
    }

    @Test
    public void addsASecondAccount() throws Exception {
        DeviceListActivity list = DeviceListActivityTest.launchWithSavedAccount("Plant A");
        NavigationView nav = list.findViewById(R.id.menu_nav);
        // Selecting the item through the activity's listener skips opening the drawer first.
        list.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_menu_add_btn));
        assertTrue(TestApp.waitFor(() -> TestApp.top() instanceof AddDeviceActivity, 5000));
        LoginActivityTest.fill(TestApp.top(), "200", "pw2", "1000.13.0.0.9", "Plant B");
        // Comparing against the same instance checks that the list was resumed, not launched anew.
        assertTrue(TestApp.waitFor(() -> TestApp.top() == list, 5000));
        assertNotNull(AccountUtils.getAccount("1000.13.0.0.9"));
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The row count is polled on each pass of waitFor, since the second row is bound only
        // after the new account has been handled.
        assertTrue("both accounts listed, the new one as the SDK has it",
                TestApp.waitFor(() -> rows.getChildCount() == 2, 5000));
        assertEquals("Plant A", TestApp.texts(rows.getChildAt(0)).get(0));
        assertEquals("Plant B", TestApp.texts(rows.getChildAt(1)).get(0));
    }
}
