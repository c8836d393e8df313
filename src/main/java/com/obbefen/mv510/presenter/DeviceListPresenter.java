/*
 * Shows all accounts. On each start it subscribes to EventBus and asks DataManager for them, and
 * the answer arrives as ObtainAllAccountsEvent. Each RegisterServiceEvent fetches the accounts
 * again. When no accounts are stored, it publishes BackToLoginPageEvent instead.
 */
package com.obbefen.mv510.presenter;

import com.ralrarel.sdk.event.ObtainAllAccountsEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.events.BackToLoginPageEvent;
import com.obbefen.mv510.events.RegisterServiceEvent;
import com.obbefen.mv510.iview.DeviceListView;
import com.obbefen.mv510.utils.AccountUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备（账号）列表：页面开始时获取所有账号；自动注册结束后刷新，没有账号时回到登录页面。
 */
public class DeviceListPresenter extends BasePresenter<DeviceListView> {

    public DeviceListPresenter(DeviceListView view) {
        super(view);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusPublisher.register(this);
        DataManager.getInstance().obtainAllAccounts();
    }

    @Override
    public void onStop() {
        EventBusPublisher.unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptRegisterServiceEvent(RegisterServiceEvent event) {
        // With no accounts left, it sends the user back to login and does not refresh the list.
        if (!AccountUtils.hasAccounts()) {
            EventBusPublisher.instance().publish(new BackToLoginPageEvent());
            return;
        }
        DataManager.getInstance().obtainAllAccounts();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptObtainAccountsEvent(ObtainAllAccountsEvent event) {
        DeviceListView view = getView();
        // The view is held weakly, so a reply arriving after it is gone is dropped.
        if (view != null) {
            view.updateDeviceList(event.getAccounts());
        }
    }
}
