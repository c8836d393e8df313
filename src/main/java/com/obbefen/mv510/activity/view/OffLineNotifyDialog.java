/*
 * Tells the user the connection is offline and sends them back to the device list. It cannot be
 * closed by a back press or an outside touch, so its single button is the only way out. Tapping it
 * dismisses the dialog and starts DeviceListActivity with FLAG_ACTIVITY_CLEAR_TOP. The content is
 * inflated once, on the first show after super.show(), and the window is sized from dimension
 * resources and centred.
 */
package com.obbefen.mv510.activity.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.DeviceListActivity;
import com.obbefen.mv510.app.AppMV510;
import com.obbefen.mv510.utils.UIUtils;

public class OffLineNotifyDialog extends AlertDialog implements View.OnClickListener {
    private Button confirmBtn;

    protected OffLineNotifyDialog(@NonNull Context context) {
        super(context);
        initDialogPops();
    }

    public OffLineNotifyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initDialogPops();
    }

    public OffLineNotifyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialogPops();
    }

    private void initDialogPops() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void initDialogView() {
        if (confirmBtn == null) {
            View dialogView = UIUtils.inflate(R.layout.layout_egw_offline_dialog);
            confirmBtn = dialogView.findViewById(R.id.dialog_egw_offline_btn);
            confirmBtn.setOnClickListener(this);
            setContentView(dialogView);
        }
    }

    private void setupWindowWidth() {
        Window window = getWindow();
        if (window != null) {
            Resources resources = getContext().getResources();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = resources.getDimensionPixelSize(R.dimen.x700);
            params.height = resources.getDimensionPixelSize(R.dimen.x400);
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    @Override
    public void show() {
        super.show();
        // The content is set after super.show() has created the dialog, so the AlertDialog's own
        // layout does not replace it. confirmBtn being non-null means inflation has already
        // happened.
        initDialogView();
        setupWindowWidth();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        Intent mainActivityIntent = new Intent(AppMV510.getContext(), DeviceListActivity.class);
        // If a DeviceListActivity is already in the task, CLEAR_TOP finishes the activities above
        // it and returns to that instance instead of stacking a new one.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        UIUtils.startActivityByTopActivity(mainActivityIntent);
    }
}
