/*
 * Loads the FAE contacts of one device. On start it subscribes to EventBus. If no contacts have
 * arrived yet, it also asks DataManager for the cached list and sends a query every 5 seconds,
 * starting at once. The first matching FAEContactInfoEvent stops the polling and, if it is a new
 * object, updates the view. Stopping cancels the poll and unsubscribes. A restart polls again only
 * if nothing has arrived. Without "KeyDeviceInfo", the view gets null and nothing is queried.
 */
package com.obbefen.mv510.presenter;

import android.content.Intent;

import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.events.FAEContactInfoEvent;
import com.obbefen.mv510.iview.ContactsView;
import com.obbefen.mv510.utils.TimerUtils;

import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the FAE contacts of one device: the cached list first, then the gateway's answer to a
 * query sent every 5 seconds until one arrives.
 */
public class ContactsPresenter extends BasePresenter<ContactsView> {
    private AG300Response.DeviceDetailInfo deviceDetailInfo;
    /**
     * Stays set across stop and start, so once contacts arrive no further queries are sent.
     */
    private AG300Response.FAEContactInfos contactInfos;

    private TimerTask timerTask;

    public ContactsPresenter(ContactsView view, Intent intent) {
        super(view, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        deviceDetailInfo = getParcelable("KeyDeviceInfo");
        if (deviceDetailInfo == null) {
            getView().updateContactsList(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusPublisher.register(this);
        // Both the cache request and the polling are skipped once contacts are held.
        if (deviceDetailInfo != null && contactInfos == null) {
            DataManager.getInstance().getFAEContactsByDevice(deviceDetailInfo.address, deviceDetailInfo.type,
                    deviceDetailInfo.index);
            startQueryContactsTimer();
        }
    }

    @Override
    public void onStop() {
        stopQueryContactsTimer();
        EventBusPublisher.unregister(this);
        super.onStop();
    }

    private void startQueryContactsTimer() {
        // Cancels any earlier task first, so at most one poll runs.
        stopQueryContactsTimer();
        final AG300Command.PPQueryFAEContactInfoCMD command = new AG300Command.PPQueryFAEContactInfoCMD(deviceDetailInfo.address);
        command.device_type = deviceDetailInfo.type;
        command.device_index = deviceDetailInfo.index;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                DataManager.getInstance().sendCommand(command);
            }
        };
        TimerUtils.scheduleAtFixedRate(timerTask, 0, 5 * 1000);
    }

    private void stopQueryContactsTimer() {
        if (timerTask != null) {
            TimerUtils.cancel(timerTask);
            timerTask = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptFAEContactInfoEvent(FAEContactInfoEvent event) {
        if (deviceDetailInfo == null || !deviceDetailInfo.address.equals(event.getServerAddress())) return;
        AG300Response.FAEContactInfos infos = event.getFaeContactInfos();
        if (deviceDetailInfo.type != infos.device_type || deviceDetailInfo.index != infos.device_index) return;
        // Any matching reply stops the polling, even one identical to the list already shown.
        stopQueryContactsTimer();
        // The check is by reference: the same object delivered again does not redraw the list.
        if (contactInfos == infos) return;
        contactInfos = infos;
        getView().updateContactsList(infos.contact_info);
    }
}
