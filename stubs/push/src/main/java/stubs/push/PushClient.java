// Stand-in for the vendor push SDKs behind com.obbefen.mv510.pushcol.PushManager (their ids, keys and
// services cannot be had here): it only hands out this device's push registration id, made once and
// kept in the app's preferences. No messages are ever delivered. See README "Stand-ins (stubs/)".
package stubs.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushClient {

    public static final String PUSH_TYPE = "standin";

    private static final String PREFS = "push_standin";
    private static final String KEY_ID = "registration_id";

    private PushClient() {
    }

    public static void init(Context context) {
        getRegistrationId(context);
    }

    public static synchronized String getRegistrationId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
