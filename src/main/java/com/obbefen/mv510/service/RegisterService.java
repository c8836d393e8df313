/*
 * Registers every stored account in one background pass and announces when the pass is over:
 * onHandleIntent starts auto-registration, then blocks on a latch that successful registration
 * results count down.
 */
package com.obbefen.mv510.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.events.RegisterServiceEvent;
import com.obbefen.mv510.utils.AccountUtils;
import com.obbefen.mv510.utils.CommonUtils;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RegisterService extends IntentService {

    public RegisterService() {
        super("registerService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Collection<SimpleAccount> accounts = AccountUtils.getAccounts();
        if (CommonUtils.isEmpty(accounts))
            return;
        // Does nothing when no accounts are stored.
        // The pass ends when every account is registered (at most 10 s), so the event published in
        // onDestroy finds the accounts' new state.
        mPending = new CountDownLatch(accounts.size());
        EventBusPublisher.register(this);
        DataManager.getInstance().autoRegister(accounts.toArray(new SimpleAccount[0]));
        try {
            // Failed results never count down, so any failure makes this wait run the full 10
            // seconds; an interrupt ends it early.
            mPending.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
        EventBusPublisher.unregister(this);
    }

    private CountDownLatch mPending;

    /**
     * Any success counts down whatever its account, so repeated successes for one account also
     * count toward the others.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onAcceptRegisterResultEvent(AlwaysRegisterResultEvent event) {
        if (event.getEvent() == RegisterResultEvent.RegisterType.RegisterSuccess) {
            mPending.countDown();
        }
    }

    @Override
    public void onDestroy() {
        // Runs once IntentService has handled all queued intents and stopped itself.
        EventBusPublisher.instance().publish(new RegisterServiceEvent());
        super.onDestroy();
    }
}
