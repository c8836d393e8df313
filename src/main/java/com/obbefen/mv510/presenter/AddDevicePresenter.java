/*
 * Validates the login form, saves the account and starts its registration through DataManager. It
 * then closes the page straight away, without waiting for the registration result.
 */
package com.obbefen.mv510.presenter;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.iview.AddDeviceView;
import com.obbefen.mv510.utils.AccountUtils;
import com.obbefen.mv510.utils.CommonUtils;

/**
 * 添加或修改账号：保存账号并注册，然后关闭页面（注册结果由设备列表显示）。
 */
public class AddDevicePresenter extends BasePresenter<AddDeviceView> {

    public AddDevicePresenter(AddDeviceView view) {
        super(view);
    }

    public void submitLoginForm(String username, String password, String address, String alias) {
        // Returns without saving or registering when validateForm rejects any of the three fields.
        if (!CommonUtils.validateForm(username, password, address)) {
            return;
        }
        SimpleAccount account = new SimpleAccount(username, password, address, alias);
        AccountUtils.saveAccount(account);
        DataManager.getInstance().register(account);
        AddDeviceView view = getView();
        // The view is held weakly and may already be gone, in which case there is nothing to
        // close.
        if (view != null) {
            view.finishActivity();
        }
    }
}
