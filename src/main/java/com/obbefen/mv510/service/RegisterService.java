package com.obbefen.mv510.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.events.RegisterServiceEvent;
import com.obbefen.mv510.utils.AccountUtils;
import com.obbefen.mv510.utils.CommonUtils;

import java.util.Collection;

/**
 * Runs one automatic registration pass for all stored accounts on a worker thread.
 */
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
        DataManager.getInstance().autoRegister(accounts.toArray(new SimpleAccount[0]));
    }

    @Override
    public void onDestroy() {
        // Fires after the intent has been handled (or skipped), announcing that the pass is
        // finished.
        EventBusPublisher.instance().publish(new RegisterServiceEvent());
        super.onDestroy();
    }
}
