/*
 * Lets the user type feedback, optionally bundle the log files, and hand both to the presenter to
 * send by e-mail. Ticking the zip box asks the presenter to zip the logger file straight away. The
 * submit button later passes the trimmed text along with the box's current state.
 */
package com.obbefen.mv510.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.obbefen.mv510.R;
import com.obbefen.mv510.iview.FeedBackView;
import com.obbefen.mv510.presenter.FeedBackPresenter;

public class FeedBackActivity extends BaseActivity<FeedBackPresenter>
        implements FeedBackView, CompoundButton.OnCheckedChangeListener {

    private EditText feedBackET;
    private CheckBox zipCheckBox;

    @Override
    protected FeedBackPresenter createPresenter() {
        return new FeedBackPresenter(this);
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        setTitleText(R.string.nav_menu_feedback_setup);
        setContentLayoutDrawable(R.drawable.app_background_light_blue);

        feedBackET = superFindViewById(R.id.feedback_content_tv);
        zipCheckBox = superFindViewById(R.id.feedback_zip_cb);
        zipCheckBox.setOnCheckedChangeListener(this);

        Button submitBtn = superFindViewById(R.id.feedback_submit_btn);
        submitBtn.setOnClickListener(this);
    }

    /**
     * Public overrides that only delegate to the base class, so the presenter can show and hide
     * the loading dialog through FeedBackView.
     */
    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a tick starts zipping. Unticking makes no presenter call, and each new tick calls
        // zipLoggerFile again.
        if (isChecked) {
            mPresenter.zipLoggerFile();
        }
    }

    @Override
    protected void _onClick(View view) {
        // Surrounding whitespace is trimmed, but an empty result is still passed on; no check is
        // made here.
        String content = feedBackET.getText().toString().trim();
        mPresenter.sendFeedBackByEMail(this, content, zipCheckBox.isChecked());
    }
}
