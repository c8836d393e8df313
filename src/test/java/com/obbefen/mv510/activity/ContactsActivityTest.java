/*
 * Tests the FAE contacts screen opened from the real-time title menu. It lists two contacts, each
 * as a name and a number. Tapping the second one sends a call intent for its number.
 */
package com.obbefen.mv510.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.obbefen.mv510.R;
import com.obbefen.mv510.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The FAE contacts of the gateway; a tap calls the contact.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @Test
    public void listsTheGatewaysContactsAndATapCalls() throws Exception {
        RealTimeActivity realTime = AlarmSteps.openRealTime();
        ContactsActivity contacts = AlarmSteps.menu(realTime, R.id.real_time_menu_fae_contact_tv, ContactsActivity.class);
        RecyclerView list = AlarmSteps.rows(contacts, R.id.recycler_view, 2);
        // texts gives a row's visible texts in tree order, so each row must hold exactly its name
        // and then its number.
        assertEquals(Arrays.asList("Service line", "+10000000001"), TestApp.texts(list.getChildAt(0)));
        assertEquals(Arrays.asList("Field engineer", "+10000000002"), TestApp.texts(list.getChildAt(1)));

        list.getChildAt(1).performClick();
        // The call intent has no component in this app's package, so TestApp's idle loop keeps it
        // in external instead of launching it.
        assertTrue(TestApp.waitFor(() -> !TestApp.external.isEmpty(), 5000));
        Intent call = TestApp.external.get(0);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+10000000002", call.getDataString());
    }
}
