/*
 * Collects a maintenance record for one device: a time stamp taken when the dialog opens, plus
 * appearance, analysis and solution texts. On submit it checks the fields and shows the top
 * activity's loading dialog. It subscribes to the bus, sends an upload command and starts a 6 s
 * timeout. An acknowledgement with the same address, type and index either closes the dialog on
 * success or clears the loading state on failure; the timeout path shows the failure toast.
 * setDeviceKeyInfo must be called before submitting, or the submit only shows a failure toast.
 */
package com.obbefen.mv510.activity.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.ralrarel.sdk.utils.Handler;
import com.obbefen.mv510.R;
import com.obbefen.mv510.activity.BaseActivity;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.utils.ActivityStack;
import com.obbefen.mv510.utils.UIUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 新增维护记录的弹框
 */
public class NewMaintenanceDialog extends AlertDialog implements View.OnClickListener, DialogInterface
        .OnDismissListener, Handler.HandlerCallBack {
    private TextView dateTimeTV;
    private EditText appearanceTV;
    private EditText analysisTV;
    private EditText solutionTV;
    /**
     * Created on first use and reused on every later show.
     */
    private SimpleDateFormat simpleDateFormat;
    private Handler mHandler = new Handler(this);
    private AG300Response.DeviceDetailInfo deviceDetailInfo;
    private static final int MSG_SUBMIT_TIMEOUT = 1000;
    /**
     * A result value of 0 in the acknowledgement means the upload succeeded.
     */
    private static final int SubmitSuccessResult = 0;

    protected NewMaintenanceDialog(@NonNull Context context) {
        super(context);
        initDialogPops();
    }

    public NewMaintenanceDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initDialogPops();
    }

    public NewMaintenanceDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initDialogPops();
    }

    /**
     * Back presses and outside touches cannot close the dialog, so only the buttons or an
     * acknowledgement dismiss it.
     */
    private void initDialogPops() {
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * The layout is inflated only on the first show, tracked by dateTimeTV being null. The time
     * stamp is refreshed on every show.
     */
    private void initDialogView() {
        if (dateTimeTV == null) {
            View dialogView = UIUtils.inflate(R.layout.layout_new_maintenance);
            dateTimeTV = dialogView.findViewById(R.id.new_maintenance_time_tv);
            appearanceTV = dialogView.findViewById(R.id.new_maintenance_appearance_et);
            analysisTV = dialogView.findViewById(R.id.new_maintenance_analysis_et);
            solutionTV = dialogView.findViewById(R.id.new_maintenance_solution_et);
            Button submitBtn = dialogView.findViewById(R.id.new_maintenance_submit_btn);
            Button cancelBtn = dialogView.findViewById(R.id.new_maintenance_cancel_btn);
            submitBtn.setOnClickListener(this);
            cancelBtn.setOnClickListener(this);
            setContentView(dialogView);
            setOnDismissListener(this);
        }
        initNewMaintenanceDateTimeNow();
    }

    @SuppressLint("SimpleDateFormat")
    private void initNewMaintenanceDateTimeNow() {
        if (simpleDateFormat == null) {
            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        }
        String nowDateTimeTxt = simpleDateFormat.format(new Date());
        dateTimeTV.setText(nowDateTimeTxt);
    }

    private void setupWindowWidth() {
        Window window = getWindow();
        if (window != null) {
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the three EditText
            // fields in the custom layout.
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            Resources resources = getContext().getResources();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = resources.getDimensionPixelSize(R.dimen.x900);
            params.height = resources.getDimensionPixelSize(R.dimen.y1500);
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    @Override
    public void show() {
        // super.show() creates the dialog first, so the custom content set afterwards is not
        // replaced by the AlertDialog's own layout. The window size is then applied to the shown
        // window.
        super.show();
        initDialogView();
        setupWindowWidth();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        UIUtils.clearWindowFocus(getWindow());
        dismissActivityLoadingDialog();
        appearanceTV.setText("");
        analysisTV.setText("");
        solutionTV.setText("");
    }

    @Override
    public void onClick(View v) {
        int vID = v.getId();
        switch (vID) {
            case R.id.new_maintenance_cancel_btn:
                dismiss();
                break;
            case R.id.new_maintenance_submit_btn:
                submitNewMaintenance();
                break;
        }
    }

    public void setDeviceKeyInfo(AG300Response.DeviceDetailInfo deviceDetailInfo) {
        this.deviceDetailInfo = deviceDetailInfo;
    }

    /**
     * The loading dialog and bus subscription depend on the top activity being a BaseActivity, but
     * the 6000 ms timeout is always scheduled.
     */
    private void showActivityLoadingDialog() {
        Activity topActivity = ActivityStack.obtainTopActivity();
        if (topActivity instanceof BaseActivity) {
            ((BaseActivity) topActivity).showLoadingDialog();
            EventBusPublisher.register(this);
        }
        mHandler.sendEmptyMessageDelayed(MSG_SUBMIT_TIMEOUT, 6000);
    }

    private void dismissActivityLoadingDialog() {
        Activity topActivity = ActivityStack.obtainTopActivity();
        if (topActivity instanceof BaseActivity) {
            ((BaseActivity) topActivity).dismissLoadingDialog();
            EventBusPublisher.unregister(this);
        }
        // Passing null removes every pending callback and message, including the submit timeout.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void submitNewMaintenance() {
        if (deviceDetailInfo != null) {
            String maintenanceTime = dateTimeTV.getText().toString();
            // Fields are trimmed, so text made only of whitespace counts as empty. The time label
            // is sent as displayed.
            String appearanceContent = appearanceTV.getText().toString().trim();
            String analysisContent = analysisTV.getText().toString().trim();
            String solutionContent = solutionTV.getText().toString().trim();
            if (TextUtils.isEmpty(appearanceContent) || TextUtils.isEmpty(analysisContent) ||
                    TextUtils.isEmpty(solutionContent)) {
                UIUtils.toast(R.string.maintenance_content_empty);
                return;
            }
            showActivityLoadingDialog();
            AG300Command.PPUploadMaintenanceCMD uploadMaintenanceCMD = new AG300Command.PPUploadMaintenanceCMD
                    (deviceDetailInfo.address);
            uploadMaintenanceCMD.device_type = deviceDetailInfo.type;
            uploadMaintenanceCMD.device_index = deviceDetailInfo.index;
            uploadMaintenanceCMD.time = maintenanceTime;
            uploadMaintenanceCMD.appearance = appearanceContent;
            uploadMaintenanceCMD.analysis = analysisContent;
            uploadMaintenanceCMD.solution = solutionContent;
            DataManager.getInstance().sendCommand(uploadMaintenanceCMD);
        } else {
            UIUtils.toast(R.string.maintenance_submit_failed);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // This fires when no matching acknowledgement has arrived within 6 s of submitting.
        if (msg.what == MSG_SUBMIT_TIMEOUT) {
            UIUtils.toast(R.string.maintenance_submit_failed);
            dismissActivityLoadingDialog();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptPPUploadMaintenanceACK(AG300Response.PPUploadMaintenanceACK uploadMaintenanceACK) {
        // Acknowledgements are matched on address, device type and index, so replies about other
        // devices are ignored and the timeout keeps running.
        if (deviceDetailInfo != null && uploadMaintenanceACK.uploadMaintenanceInfo != null) {
            if (deviceDetailInfo.address.equals(uploadMaintenanceACK.getAddress())) {
                AG300Response.UploadMaintenanceInfo uploadMaintenanceInfo = uploadMaintenanceACK.uploadMaintenanceInfo;
                if (deviceDetailInfo.type == uploadMaintenanceInfo.device_type &&
                        deviceDetailInfo.index == uploadMaintenanceInfo.device_index) {
                    if (uploadMaintenanceInfo.result == SubmitSuccessResult) {
                        UIUtils.toast(R.string.maintenance_submit_success);
                        // dismiss() triggers onDismiss, which also clears the loading dialog and
                        // the timeout.
                        dismiss();
                    } else {
                        UIUtils.toast(R.string.maintenance_submit_failed);
                        dismissActivityLoadingDialog();
                    }
                }
            }
        }
    }
}
