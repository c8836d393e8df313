/*
 * Collects login details and passes them to the presenter, which does the login work and calls
 * back into this activity. The presenter can ask for permissions, show or hide a loading dialog,
 * and open the device list. The title bar is hidden and a login background is drawn behind the
 * form. Cancel simply closes the screen.
 */
package com.obbefen.mv510.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obbefen.compat.permissionutil.PermissionInterface;
import com.obbefen.mv510.R;
import com.obbefen.mv510.iview.LoginView;
import com.obbefen.mv510.presenter.LoginPresenter;
import com.obbefen.mv510.utils.UIUtils;

public class LoginActivity extends BaseActivity<LoginPresenter> implements LoginView {

    private EditText usernameTV;
    private EditText passwordTV;
    private EditText addressTV;
    private EditText aliasTV;
    @Override
    protected LoginPresenter createPresenter() {
        // Unlike most screens in this package, this presenter is built without the Intent, so it
        // gets no launch extras.
        return new LoginPresenter(this);
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        setTitleLayoutVisibility(View.GONE);
        setContentLayoutDrawable(R.drawable.login_background);
        // init view on this activity.
        usernameTV = superFindViewById(R.id.login_username_tv);
        passwordTV = superFindViewById(R.id.login_password_tv);
        addressTV = superFindViewById(R.id.login_server_tv);
        aliasTV = superFindViewById(R.id.login_alias_tv);
        Button cancelBtn = superFindViewById(R.id.login_cancel_btn);
        Button submitBtn = superFindViewById(R.id.login_submit_btn);
        // init the listeners.
        cancelBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
    }

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.login_cancel_btn:
                finish();
                break;
            case R.id.login_submit_btn: {
                // All four fields are trimmed before submission, so input that is only spaces
                // reaches the presenter as an empty string.
                String username = usernameTV.getText().toString().trim();
                String password = passwordTV.getText().toString().trim();
                String server = addressTV.getText().toString().trim();
                String alias = aliasTV.getText().toString().trim();
                mPresenter.submitLoginForm(username, password, server, alias);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Window focus is cleared before the base teardown runs.
        UIUtils.clearWindowFocus(getWindow());
        super.onDestroy();
    }

    @Override
    public void requestPermission(@NonNull PermissionInterface permissionInterface) {
        // The presenter passes in the callback, and the base class's permission helper runs the
        // request.
        getPermissionHelper().requestPermissions(permissionInterface);
    }

    @Override
    public void showLoadingDialog() {
        // This forwards to the base implementation, so the presenter can reach it through the
        // LoginView interface.
        super.showLoadingDialog();
    }

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
    }

    @Override
    public void startMainActivity() {
        Intent intent = new Intent(LoginActivity.this, DeviceListActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing DeviceListActivity to the top if one is
        // already in the task. finish() then takes the login screen off the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_login;
    }

}
