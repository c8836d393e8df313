package com.obbefen.mv510;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Test-side: Robolectric's Toast.makeText gives a toast without a view, where Android (for this
 * app's target SDK) gives the platform view with its android.R.id.message text, which
 * UIUtils.toast styles. This gives it such a view; the texts stay readable through
 * ShadowToast.getTextOfLatestToast(). Installed by src/test/resources/robolectric.properties.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Robolectric's own makeText still records the toast, so getTextOfLatestToast sees this
        // text.
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout view = new LinearLayout(context);
        TextView message = new TextView(context);
        // The platform's message id, so code that looks up android.R.id.message finds this view.
        message.setId(android.R.id.message);
        message.setText(text);
        view.addView(message);
        // Without a view here, the toast would have no message view for that lookup to find.
        toast.setView(view);
        return toast;
    }
}
