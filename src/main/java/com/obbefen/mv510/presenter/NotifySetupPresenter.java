/*
 * Feeds a notification setup screen with the full account list and with status changes of single
 * accounts. onStart registers for bus events and for an idle callback whose single run asks
 * DataManager for all accounts. An ObtainAllAccountsEvent replaces the whole list, and an
 * AccountStatusChangedEvent updates one entry.
 */
package com.obbefen.mv510.presenter;

import android.os.MessageQueue;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.event.ObtainAllAccountsEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.events.AccountStatusChangedEvent;
import com.obbefen.mv510.iview.NotifySetupView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotifySetupPresenter extends BasePresenter<NotifySetupView> implements MessageQueue.IdleHandler {

    public NotifySetupPresenter(NotifySetupView view) {
        super(view);
    }

    @Override
    public boolean queueIdle() {
        // 请求获取所有的账号
        DataManager.getInstance().obtainAllAccounts();
        // Returning false removes the idle handler after this call, so accounts are requested once
        // per registration rather than on every idle moment.
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusPublisher.register(this);
        registerIdleHandler(this);
    }

    @Override
    public void onStop() {
        // Unregistering here also covers a stop that arrives before the queue ever went idle.
        unregisterIdleHandler(this);
        EventBusPublisher.unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptObtainAccountsEvent(ObtainAllAccountsEvent event) {
        List<SimpleAccount> accounts = event.getAccounts();
        NotifySetupView view = getView();
        // The view may already be gone when the event is delivered, so both handlers check for
        // null before updating it.
        if (view != null) {
            view.updateDeviceList(accounts);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptAccountStatusChangedEvent(AccountStatusChangedEvent event) {
        SimpleAccount account = event.getAccount();
        NotifySetupView view = getView();
        if (view != null) {
            view.updateDevice(account);
        }
    }
}
