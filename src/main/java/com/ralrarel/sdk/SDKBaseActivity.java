package com.ralrarel.sdk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Activity base of the SDK: the application keeps each live one so popAllActivitys can finish it.
 */
public class SDKBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application can be null only before it is constructed; the check guards that case.
        AbstractApplication application = AbstractApplication.getContext();
        if (application != null) {
            application.addActivity(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Dropped from the list before destruction, so popAllActivitys never finishes it again and
        // no reference to it is kept.
        AbstractApplication application = AbstractApplication.getContext();
        if (application != null) {
            application.removeActivity(this);
        }
        super.onDestroy();
    }
}
