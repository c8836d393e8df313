/*
 * Shows a form for adding or editing a device account with username, password, server address and
 * alias, and sends the trimmed values to the presenter on submit. When an account is passed in,
 * the form is filled from it and the address is locked, so only the other fields can change. The
 * cancel button closes the screen directly. The presenter can also close it through
 * finishActivity.
 */
package com.obbefen.mv510.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.obbefen.mv510.R;
import com.obbefen.mv510.iview.AddDeviceView;
import com.obbefen.mv510.presenter.AddDevicePresenter;
import com.obbefen.mv510.utils.UIUtils;

public class AddDeviceActivity extends BaseActivity<AddDevicePresenter> implements AddDeviceView{

    private EditText usernameTV;
    private EditText passwordTV;
    private EditText addressTV;
    private EditText aliasTV;
    private Button cancelBtn;
    private Button loginBtn;

    @Override
    protected AddDevicePresenter createPresenter() {
        return new AddDevicePresenter(this);
    }

    @Override
    protected int getContentLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void _onCreated(@Nullable Bundle savedInstanceState) {
        super._onCreated(savedInstanceState);
        setContentLayoutDrawable(R.drawable.app_background_light_blue);
        usernameTV = superFindViewById(R.id.login_username_tv);
        passwordTV = superFindViewById(R.id.login_password_tv);
        addressTV = superFindViewById(R.id.login_server_tv);
        aliasTV = superFindViewById(R.id.login_alias_tv);
        cancelBtn = superFindViewById(R.id.login_cancel_btn);
        loginBtn = superFindViewById(R.id.login_submit_btn);
        // Both buttons use the activity as their listener, so every click reaches _onClick, which
        // branches on the view id.
        cancelBtn.setOnClickListener(this);
        loginBtn.setOnClickListener(this);

        // Runs after all views are bound, because it writes into the buttons and fields found
        // above.
        initAddDeviceUI();
    }

    private void initAddDeviceUI(){
        String title = getString("KeyTitle");
        cancelBtn.setVisibility(View.VISIBLE);
        setTitleLayoutVisibility(View.VISIBLE);
        loginBtn.setText(R.string.login_save_text);
        setTitleText(title);

        initLoginFormForModify();
    }

    private void initLoginFormForModify(){
        // With no account under keyAccount the form stays empty for a new entry; otherwise it
        // edits that entry and the address field is disabled.
        SimpleAccount account = getParcelable("keyAccount");
        if(account != null){
            usernameTV.setText(account.getUsername());
            passwordTV.setText(account.getPassword());
            addressTV.setText(account.getAddress());
            aliasTV.setText(account.getAlias());
            addressTV.setEnabled(false);
        }
    }

    @Override
    protected void _onClick(View view) {
        int id = view.getId();
        if(id == R.id.login_cancel_btn){
            finish();
        }else if(id == R.id.login_submit_btn){
            // Each value is trimmed, so a field holding only spaces reaches the presenter as an
            // empty string.
            String username = usernameTV.getText().toString().trim();
            String password = passwordTV.getText().toString().trim();
            String address = addressTV.getText().toString().trim();
            String alias = aliasTV.getText().toString().trim();
            mPresenter.submitLoginForm(username,password,address,alias);
        }
    }

    @Override
    protected void onDestroy() {
        // Window focus is cleared before the base class teardown runs.
        UIUtils.clearWindowFocus(getWindow());
        super.onDestroy();
    }

    @Override
    public void finishActivity() {
        finish();
    }
}
