/*
 * Caches replies from the multi-server connection, per server address and per device, and replays
 * them on request. Account events and responses arrive through EventBus subscribers that run
 * asynchronously and take the write lock. Each response is routed by protocol ID to a save method,
 * which stores it in a ServerInfoWrap or a DeviceInfoWrap under it and then publishes a matching
 * event. The public get methods run on a two-thread pool under the read lock. They republish the
 * cached value as the same event type the save path uses, or publish nothing when it is absent.
 * Most responses are kept only if a server entry already exists, which a successful registration
 * normally creates.
 */
package com.obbefen.mv510.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SparseArray;

import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.beans.SimpleAccount;
import com.ralrarel.sdk.core.MultiNetManager;
import com.ralrarel.sdk.core.protocol.AbstractCommand;
import com.ralrarel.sdk.core.protocol.AbstractResponse;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.event.RemovedAccountEvent;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.beans.AlarmHistoryType;
import com.obbefen.mv510.beans.DeviceType;
import com.obbefen.mv510.beans.ParaGroup;
import com.obbefen.mv510.beans.ParaIndex;
import com.obbefen.mv510.beans.ParamType;
import com.obbefen.mv510.beans.RMSAxisType;
import com.obbefen.mv510.data.model.DeviceInfoWrap;
import com.obbefen.mv510.data.model.DeviceListWrap;
import com.obbefen.mv510.data.model.ServerInfoWrap;
import com.obbefen.mv510.events.AlarmHistoryInfoEvent;
import com.obbefen.mv510.events.DeviceListQueryEvent;
import com.obbefen.mv510.events.DeviceParamInfoEvent;
import com.obbefen.mv510.events.DeviceRMSGroupEvent;
import com.obbefen.mv510.events.FAEContactInfoEvent;
import com.obbefen.mv510.events.NotifySetupSettingEvent;
import com.obbefen.mv510.events.ParamGroupInfoEvent;
import com.obbefen.mv510.events.ParamTableInfoEvent;
import com.obbefen.mv510.events.StatusUpdateInfoEvent;
import com.obbefen.mv510.service.OtherProcessor;
import com.obbefen.mv510.utils.ParamUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DataManager {

    private static final String TAG = "DataManager";

    /* Cached data per server address */
    private Map<String, ServerInfoWrap> mServerData;

    /* Control multi - thread */
    private ReentrantReadWriteLock mReadWriteLock;
    /**
     * Runs the cached-read tasks off the caller's thread; callers get results only as published
     * events, never as return values.
     */
    private ExecutorService mExecutorService;

    private DataManager() {

        // ArrayMap is not synchronized itself; every access to it in this class happens while
        // mReadWriteLock is held.
        this.mServerData = new ArrayMap<>();
        this.mReadWriteLock = new ReentrantReadWriteLock();
        // Two workers, so at most two cached reads run at once; further requests queue and start
        // in submission order.
        this.mExecutorService = Executors.newFixedThreadPool(2);

        // Registers the subscriber methods below as soon as the singleton is built, so responses
        // from then on are cached.
        EventBusPublisher.register(this);
        // Touches the OtherProcessor singleton when this one is built; the returned instance is
        // not kept.
        OtherProcessor.getInstance();
    }

    public static DataManager getInstance() {
        // The holder class is initialised on the first call, so the instance and its EventBus
        // registration are created lazily and exactly once, with JVM class initialisation giving
        // the thread safety.
        return Holder.HOLDER;
    }

    /* Network */

    public void register(SimpleAccount... accounts) {
        // These calls pass straight through to MultiNetManager and do not touch the cache.
        MultiNetManager.instance().register(accounts);
    }

    public void autoRegister(SimpleAccount... accounts) {
        MultiNetManager.instance().autoRegister(accounts);
    }

    public void obtainAllAccounts() {
        MultiNetManager.instance().obtainAllAccounts();
    }

    public void unregister(String... addresses) {
        MultiNetManager.instance().unregister(addresses);
    }

    public void sendCommand(AbstractCommand cmd) {
        MultiNetManager.instance().sendCommand(cmd);
    }

    public void queryAlarmNotifyStatus(@NonNull String addr) {
        // The reply, once it reaches onAcceptResponse, is stored by the query overload of
        // saveNotifySetupByDevice.
        AG300Command.PPQueryAlarmNotifyStatusCMD cmd = new AG300Command.PPQueryAlarmNotifyStatusCMD(addr);
        sendCommand(cmd);
    }



    /* Register */

    @Subscribe(priority = 1000, threadMode = ThreadMode.ASYNC)
    public void onAcceptRegisterResultEvent(final AlwaysRegisterResultEvent event) {
        // Only a successful registration creates the server entry, and getServerInfoWrap keeps an
        // existing one, so re-registering an address does not drop what is cached for it.
        if (event.getEvent() == RegisterResultEvent.RegisterType.RegisterSuccess) {
            try {
                this.mReadWriteLock.writeLock().lock();
                getServerInfoWrap(event.getAccount().getAddress(), true);
            } finally {
                this.mReadWriteLock.writeLock().unlock();
            }
        }
    }

    @Subscribe(priority = 1000, threadMode = ThreadMode.ASYNC)
    public void onAcceptRemovedAccountEvent(final RemovedAccountEvent event) {
        try {
            this.mReadWriteLock.writeLock().lock();
            String addr = event.getAccount().getAddress();
            // Drops the whole cache for that address: device list, notify status, status update
            // and every device entry. Later replies for it are ignored until it registers again,
            // except status updates, which recreate the entry.
            this.mServerData.remove(addr);
        } finally {
            this.mReadWriteLock.writeLock().unlock();
        }
    }

    /* Save data */

    @Subscribe(priority = 1000, threadMode = ThreadMode.ASYNC)
    public void onAcceptResponse(final AbstractResponse response) {
        // Runs for every published AbstractResponse; the write lock makes each save atomic with
        // respect to the cached reads and to the other async handlers.
        try {
            this.mReadWriteLock.writeLock().lock();
            // Each cast to the concrete ACK class picks the save overload at compile time, so each
            // protocol ID must stay paired with the response class it carries, or the cast throws
            // ClassCastException.
            switch (response.getProtocolID()) {
                case AG300Response.ACK_IDP_TO_MFCB_QUERY_DEVICE_LIST:
                    saveDeviceListByServer((AG300Response.PPQueryAllDeviceListACK) response);
                    break;
                // Both this reply and the device-para reply go to saveDeviceParamsByDevice, but to
                // different overloads: this one merges into the cached inverter map, the other
                // rebuilds the whole parameter cache.
                case AG300Response.ACK_IDP_TO_MFCB_QUERY_PARA_STATUS:
                    saveDeviceParamsByDevice((AG300Response.PPQueryOneDeviceParaStatusACK) response);
                    break;
                case AG300Response.ACK_IDP_TO_MFCB_QUERY_ALARM_HISTORY:
                    saveAlarmHistoryByDevice((AG300Response.PPQueryAlarmHistoryInfoACK) response);
                    break;
                case AG300Response.ACK_IDP_TO_MFCB_QUERY_FAE_CONTACT_INFO:
                    saveFAEContactsByDevice((AG300Response.PPQueryFAEContactInfoACK) response);
                    break;
                case AG300Response.ACK_IDP_TO_MFCB_QUERY_ALARM_NOTIFY_STATUS:
                    saveNotifySetupByDevice((AG300Response.PPQueryAlarmNotifyStatusACK) response);
                    break;
                // A set reply shares the notify-status slot with the query reply.
                case AG300Response.ACK_IDP_TO_MFCB_SET_ALARM_NOTIFY_STATUS:
                    saveNotifySetupByDevice((AG300Response.PPSetAlarmNotifyStatusACK) response);
                    break;
                case AG300Response.ACK_IDP_TO_MFCB_QUERY_PARA_GROUP:
                    saveParamGroupByDevice((AG300Response.PPQueryParamGroupACK) response);
                    break;
                case AG300Response.ACK_IDP_TO_MFCB_QUERY_DEVICE_PARA:
                    saveDeviceParamsByDevice((AG300Response.PPQueryOneDeviceParasInfoACK) response);
                    break;
                // A pushed status-update event is cached per server like the query replies.
                case AG300Response.EVT_MFCB_TO_IDP_STATUS_UPDATE:
                    saveStatusUpdateByDevice((AG300Response.PPEventStatusUpdateACK) response);
                    break;
                // Other protocol IDs are ignored and leave the cache unchanged.
                default:
                    break;
            }
        } finally {
            this.mReadWriteLock.writeLock().unlock();
        }
    }

    /**
     * With create false this only looks up and may return null; with create true it inserts an
     * empty ServerInfoWrap on first use and never returns null. Callers must hold the lock, since
     * mServerData is an unsynchronized ArrayMap.
     */
    private ServerInfoWrap getServerInfoWrap(@NonNull final String addr, boolean create) {
        ServerInfoWrap wrap = this.mServerData.get(addr);
        if (create && wrap == null) {
            this.mServerData.put(addr, wrap = new ServerInfoWrap());
        }
        return wrap;
    }

    /**
     * Returns null only when the server entry is missing. Otherwise the type and index levels, and
     * the device entry itself, are created on demand, so the result is never null past that point.
     * Synchronized because the cached reads create them too, on both workers under the shared read
     * lock.
     */
    private synchronized DeviceInfoWrap getDeviceInfoWrap(@NonNull final String addr, int deviceType, int deviceIdx) {
        ServerInfoWrap infoWrap = getServerInfoWrap(addr, false);
        if (infoWrap == null) {
            return null;
        }

        SparseArray<SparseArray<DeviceInfoWrap>> deviceMap = infoWrap.getDeviceTypeMap();
        // An empty type map is also swapped for a fresh one, which is empty too, so the outcome
        // matches reusing it.
        if (deviceMap == null || deviceMap.size() == 0) {
            infoWrap.setDeviceTypeMap(deviceMap = new SparseArray<>());
        }

        // Devices are keyed first by type, then by index, so the same index under two types gives
        // two separate entries.
        SparseArray<DeviceInfoWrap> device = deviceMap.get(deviceType);
        if (device == null) {
            deviceMap.put(deviceType, device = new SparseArray<>());
        }

        DeviceInfoWrap wrap = device.get(deviceIdx);
        if (wrap == null) {
            device.put(deviceIdx, wrap = new DeviceInfoWrap());
        }

        return wrap;
    }

    /* Query all device list */

    private void saveDeviceListByServer(@NonNull final AG300Response.PPQueryAllDeviceListACK response) {
        String addr = response.getAddress();
        // Replies for an address without a server entry, such as one never registered or already
        // removed, are dropped without an event.
        ServerInfoWrap infoWrap = getServerInfoWrap(addr, false);
        if (infoWrap == null) {
            return;
        }

        AG300Response.AllDeviceList deviceList = response.allDeviceList;
        // A reply without a list leaves the previous list and the device entries untouched.
        if (deviceList == null || deviceList.device_list == null) {
            return;
        }

        DeviceListWrap oldListWrap = infoWrap.getDeviceList();
        // A new wrapper is built each time instead of editing the old one, so the old list is
        // still at hand for the merge below.
        DeviceListWrap listWrap = new DeviceListWrap(addr);

        List<AG300Response.DeviceDetailInfo> infoList = deviceList.device_list;
        for (AG300Response.DeviceDetailInfo i: infoList) {
            // Every item's alarm_status is handed over in list order. Motor and inverter items are
            // also passed on by type, while other types appear only in the full list.
            listWrap.setDeviceListStatus(i.alarm_status);
            if (i.type == DeviceType.Motor) {
                listWrap.setDeviceMotor(i);
            } else if (i.type == DeviceType.Inverter) {
                listWrap.setDeviceInverter(i);
            }
        }
        listWrap.setDeviceList(infoList);
        infoWrap.setDeviceList(listWrap);

        // Runs after the new list is stored, with the old one kept aside, so that device entries
        // can be pruned by comparing the two.
        mergeDeviceMapByDeviceList(oldListWrap, listWrap, infoWrap);

        EventBusPublisher.instance().publish(new DeviceListQueryEvent(addr, listWrap));
    }

    /**
     * Removes cached device entries for devices that were in the previous list but not in the new
     * one. Example: the old list holds a motor at index 1 and an inverter at index 2, and the new
     * list holds only the motor. removeList becomes the inverter, and key 2 under the inverter
     * type is removed. Nothing is pruned on the first list, or while no device entry exists yet.
     */
    private void mergeDeviceMapByDeviceList(DeviceListWrap oldListWrap, @NonNull DeviceListWrap newListWrap, @NonNull ServerInfoWrap infoWrap) {
        if (oldListWrap == null) {
            return;
        }
        List<AG300Response.DeviceDetailInfo> oldInfoList = oldListWrap.getDeviceList();
        if (oldInfoList == null || oldInfoList.isEmpty()) {
            return;
        }

        SparseArray<SparseArray<DeviceInfoWrap>> deviceMap = infoWrap.getDeviceTypeMap();
        if (deviceMap == null || deviceMap.size() == 0) {
            return;
        }

        List<AG300Response.DeviceDetailInfo> newInfoList = newListWrap.getDeviceList();
        if (newInfoList == null || newInfoList.isEmpty()) {
            // An empty new list means no devices remain, so every device entry for this server is
            // dropped.
            deviceMap.clear();
            return;
        }

        List<AG300Response.DeviceDetailInfo> removeList = new ArrayList<>(oldInfoList);
        // removeAll compares items with DeviceDetailInfo.equals and returns false when every old
        // item is still present, in which case nothing is pruned.
        if (removeList.removeAll(newInfoList)) {
            for (AG300Response.DeviceDetailInfo i: removeList) {
                SparseArray<DeviceInfoWrap> device = deviceMap.get(i.type);
                if (device == null || device.size() == 0) {
                    continue;
                }
                // Only the index entry goes; the per-type array stays even when it becomes empty.
                device.remove(i.index);
            }
        }
    }

    /**
     * Republishes the cached list as a DeviceListQueryEvent from a worker thread. When the server
     * or its list is not cached, no event is published at all, so the caller hears nothing until a
     * list reply has arrived.
     */
    public void getDeviceListByServer(@NonNull final String addr) {
        this.mExecutorService.execute(() -> {
            try {
                DataManager.this.mReadWriteLock.readLock().lock();

                ServerInfoWrap infoWrap = getServerInfoWrap(addr, false);
                if (infoWrap == null) {
                    return;
                }

                DeviceListWrap listWrap = infoWrap.getDeviceList();
                if (listWrap == null) {
                    return;
                }

                EventBusPublisher.instance().publish(new DeviceListQueryEvent(addr, listWrap));
            } finally {
                DataManager.this.mReadWriteLock.readLock().unlock();
            }
        });
    }

    /* [Query|Set] notify setup */

    private void saveNotifySetupByDevice(@NonNull final AG300Response.PPQueryAlarmNotifyStatusACK response) {
        String addr = response.getAddress();
        ServerInfoWrap infoWrap = getServerInfoWrap(addr, false);
        if (infoWrap == null) {
            return;
        }

        AG300Response.AlarmNotifyStatusInfo statusInfo = response.alarmNotifyStatusInfo;
        if (statusInfo == null) {
            return;
        }

        // The stored object is the reply's own, and the same object is published.
        infoWrap.setNotifyStatus(statusInfo);

        EventBusPublisher.instance().publish(new NotifySetupSettingEvent(addr, statusInfo));
    }

    /**
     * A set reply replaces the cached status in the slot the query reply uses, so a later
     * getNotifySetupByServer returns the values from whichever reply came last.
     */
    private void saveNotifySetupByDevice(@NonNull final AG300Response.PPSetAlarmNotifyStatusACK response) {
        String addr = response.getAddress();
        ServerInfoWrap infoWrap = getServerInfoWrap(addr, false);
        if (infoWrap == null) {
            return;
        }

        AG300Response.SetAlarmNotifyStatusInfo setStatusInfo = response.setAlarmNotifyStatusInfo;
        if (setStatusInfo == null) {
            return;
        }

        AG300Response.AlarmNotifyStatusInfo notifyStatusInfo = convert(setStatusInfo);
        infoWrap.setNotifyStatus(notifyStatusInfo);

        // Publishes the converted object just stored, so listeners get the same event type as for
        // a query reply.
        EventBusPublisher.instance().publish(new NotifySetupSettingEvent(addr, infoWrap.getNotifyStatus()));
    }

    /**
     * Builds a status object by copying thirteen flag fields one by one from the set reply; a
     * field added to both classes needs its own line here to be carried over.
     */
    private static AG300Response.AlarmNotifyStatusInfo convert(@NonNull final AG300Response.SetAlarmNotifyStatusInfo info) {
        AG300Response.AlarmNotifyStatusInfo statusInfo = new AG300Response.AlarmNotifyStatusInfo();
        statusInfo.temperature = info.temperature;
        statusInfo.voltage = info.voltage;
        statusInfo.current = info.current;
        statusInfo.vibration = info.vibration;
        statusInfo.FFT = info.FFT;
        statusInfo.kurtosis = info.kurtosis;
        statusInfo.air_gap = info.air_gap;
        statusInfo.di = info.di;
        statusInfo.inverter_alarm = info.inverter_alarm;
        statusInfo.inverter_warning = info.inverter_warning;
        statusInfo.inverter_control = info.inverter_control;
        statusInfo.pressure = info.pressure;
        statusInfo.PLC = info.PLC;
        return statusInfo;
    }

    /**
     * Republishes the cached notify status from a worker thread under the read lock; there is no
     * event when none is cached.
     */
    public void getNotifySetupByServer(@NonNull final String addr) {
        this.mExecutorService.execute(() -> {
            try {
                DataManager.this.mReadWriteLock.readLock().lock();

                ServerInfoWrap infoWrap = getServerInfoWrap(addr, false);
                if (infoWrap == null) {
                    return;
                }

                AG300Response.AlarmNotifyStatusInfo notifyStatusInfo = infoWrap.getNotifyStatus();
                if (notifyStatusInfo == null) {
                    return;
                }

                EventBusPublisher.instance().publish(new NotifySetupSettingEvent(addr, notifyStatusInfo));
            } finally {
                DataManager.this.mReadWriteLock.readLock().unlock();
            }
        });
    }

    /* Query FAE contacts */

    private void saveFAEContactsByDevice(@NonNull final AG300Response.PPQueryFAEContactInfoACK response) {
        AG300Response.FAEContactInfos contactInfos = response.contactInfos;
        if (contactInfos == null) {
            return;
        }

        String addr = response.getAddress();
        // Creates the device entry if needed, so contacts are kept even for a device absent from
        // the cached list; the result is null only when the server entry is missing.
        DeviceInfoWrap infoWrap = getDeviceInfoWrap(addr, contactInfos.device_type, contactInfos.device_index);
        if (infoWrap == null) {
            return;
        }

        infoWrap.setContactInfos(contactInfos);

        EventBusPublisher.instance().publish(new FAEContactInfoEvent(addr, contactInfos));
    }

    /**
     * Asking for a device creates an empty entry for it even when nothing is cached, which is why
     * getDeviceInfoWrap is synchronized; no event is published in that case.
     */
    public void getFAEContactsByDevice(@NonNull final String addr, int deviceType, int deviceIdx) {
        this.mExecutorService.execute(() -> {
            try {
                DataManager.this.mReadWriteLock.readLock().lock();
                DeviceInfoWrap infoWrap = getDeviceInfoWrap(addr, deviceType, deviceIdx);
                if (infoWrap == null) {
                    return;
                }

                AG300Response.FAEContactInfos contactInfos = infoWrap.getContactInfos();
                if (contactInfos == null) {
                    return;
                }

                EventBusPublisher.instance().publish(new FAEContactInfoEvent(addr, contactInfos));
            } finally {
                DataManager.this.mReadWriteLock.readLock().unlock();
            }
         } );
    }

    /* Query alarm history */

    private void saveAlarmHistoryByDevice(@NonNull final AG300Response.PPQueryAlarmHistoryInfoACK response) {
        AG300Response.AlarmHistoryInfo historyInfo = response.allAlarmHistoryInfo;
        // A reply without an alarm_history list is ignored and does not overwrite an earlier one.
        if (historyInfo == null || historyInfo.alarm_history == null) {
            return;
        }

        String addr = response.getAddress();
        DeviceInfoWrap infoWrap = getDeviceInfoWrap(addr, historyInfo.device_type, historyInfo.device_index);
        if (infoWrap == null) {
            return;
        }

        // Inverters keep one history per alarm type in five slots. A reply whose alarm type is
        // none of those five is not stored, but its event is still published.
        if (historyInfo.device_type == DeviceType.Inverter) {
            if (historyInfo.alarm_type == AlarmHistoryType.Fault) {
                infoWrap.setFaultHistory(historyInfo);
            } else if (historyInfo.alarm_type == AlarmHistoryType.Alert) {
                infoWrap.setAlertHistory(historyInfo);
            } else if (historyInfo.alarm_type == AlarmHistoryType.Maintenance) {
                infoWrap.setMaintenanceHistory(historyInfo);
            } else if (historyInfo.alarm_type == AlarmHistoryType.SubscriberHV) {
                infoWrap.setSubscriberHVHistory(historyInfo);
            } else if (historyInfo.alarm_type == AlarmHistoryType.InverterHV) {
                infoWrap.setInverterHVHistory(historyInfo);
            }

            EventBusPublisher.instance().publish(new AlarmHistoryInfoEvent(addr, historyInfo.alarm_type, historyInfo));
        } else if (historyInfo.device_type == DeviceType.Motor) {
            // Motors keep a single history whatever alarm_type the reply carries, and the event
            // gives 0 as the alarm type. Replies for any other device type are neither stored nor
            // published, though the device entry is still created.
            infoWrap.setMotorAlarmHistory(historyInfo);

            EventBusPublisher.instance().publish(new AlarmHistoryInfoEvent(addr, 0, historyInfo));
        }
    }

    /**
     * Picks the slot by alarmType alone, not by deviceType: each of the five inverter kinds reads
     * its inverter slot, and every other value reads the motor slot. Example: a motor history was
     * published with 0, and asking again with 0 reads the motor slot as long as 0 is not one of
     * the five kinds.
     */
    public void getAlarmHistoryByDevice(@NonNull final String addr, int deviceType, int deviceIdx, @AlarmHistoryType int alarmType) {
        this.mExecutorService.execute(() -> {
            try {
                DataManager.this.mReadWriteLock.readLock().lock();
                DeviceInfoWrap infoWrap = getDeviceInfoWrap(addr, deviceType, deviceIdx);
                if (infoWrap == null) {
                    return;
                }

                AG300Response.AlarmHistoryInfo historyInfo;
                if (alarmType == AlarmHistoryType.Fault) {
                    historyInfo = infoWrap.getFaultHistory();
                } else if (alarmType == AlarmHistoryType.Alert) {
                    historyInfo = infoWrap.getAlertHistory();
                } else if (alarmType == AlarmHistoryType.Maintenance) {
                    historyInfo = infoWrap.getMaintenanceHistory();
                } else if (alarmType == AlarmHistoryType.SubscriberHV) {
                    historyInfo = infoWrap.getSubscriberHVHistory();
                } else if (alarmType == AlarmHistoryType.InverterHV) {
                    historyInfo = infoWrap.getInverterHVHistory();
                } else {
                    historyInfo = infoWrap.getMotorAlarmHistory();
                }
                if (historyInfo == null) {
                    return;
                }

                EventBusPublisher.instance().publish(new AlarmHistoryInfoEvent(addr, alarmType, historyInfo));
            } finally {
                DataManager.this.mReadWriteLock.readLock().unlock();
            }
        });
    }

    /* Query param group and table info */

    private void saveParamGroupByDevice(@NonNull final AG300Response.PPQueryParamGroupACK response) {
        AG300Response.ParamGroupInfo paramGroupInfo = response.paramGroupInfo;
        if (paramGroupInfo == null) {
            return;
        }

        String addr = response.getAddress();
        DeviceInfoWrap wrap = getDeviceInfoWrap(addr, paramGroupInfo.device_type, paramGroupInfo.device_index);
        if (wrap == null) {
            return;
        }

        // A group_index of zero or below marks the group overview, kept in one slot and published
        // as ParamGroupInfoEvent; a positive index is one group's table. Example: a reply with
        // group_index 3 is stored under key 3 and read back by getParamTableByDevice with groupIdx
        // 3.
        if (paramGroupInfo.group_index <= 0) {
            wrap.setParamGroupInfo(paramGroupInfo);
            EventBusPublisher.instance().publish(new ParamGroupInfoEvent(addr, paramGroupInfo));
        } else {
            SparseArray<AG300Response.ParamGroupInfo> groupMap = wrap.getParamTableInfoMap();
            if (groupMap == null) {
                // The table map is created by the device's first table reply; a later reply for an
                // index already present replaces that entry.
                wrap.setParamTableInfoMap(groupMap = new SparseArray<>());
            }

            groupMap.put(paramGroupInfo.group_index, paramGroupInfo);
            EventBusPublisher.instance().publish(new ParamTableInfoEvent(addr, paramGroupInfo));
        }
    }

    public void getParamGroupByDevice(@NonNull final String addr, int deviceType, int deviceIdx) {
        this.mExecutorService.execute(() -> {
            try {
                DataManager.this.mReadWriteLock.readLock().lock();

                DeviceInfoWrap wrap = getDeviceInfoWrap(addr, deviceType, deviceIdx);
                if (wrap == null) {
                    return;
                }

                AG300Response.ParamGroupInfo paramGroupInfo = wrap.getParamGroupInfo();
                if (paramGroupInfo == null) {
                    return;
                }

                EventBusPublisher.instance().publish(new ParamGroupInfoEvent(addr, paramGroupInfo));
            } finally {
                DataManager.this.mReadWriteLock.readLock().unlock();
            }
        });
    }

    /**
     * Republishes one cached group table, looked up by group index; there is no event when the
     * device has no table under that index.
     */
    public void getParamTableByDevice(@NonNull final String addr, int deviceType, int deviceIdx, int groupIdx) {
        this.mExecutorService.execute(() -> {
            try {
                DataManager.this.mReadWriteLock.readLock().lock();

                DeviceInfoWrap wrap = getDeviceInfoWrap(addr, deviceType, deviceIdx);
                if (wrap == null) {
                    return;
                }

                SparseArray<AG300Response.ParamGroupInfo> groupMap = wrap.getParamTableInfoMap();
                if (groupMap == null || groupMap.size() == 0) {
                    return;
                }

                AG300Response.ParamGroupInfo paramGroupInfo = groupMap.get(groupIdx);
                if (paramGroupInfo == null) {
                    return;
                }

                EventBusPublisher.instance().publish(new ParamTableInfoEvent(addr, paramGroupInfo));
            } finally {
                DataManager.this.mReadWriteLock.readLock().unlock();
            }
        });
    }

    /* Query device param info */

    private void saveDeviceParamsByDevice(@NonNull final AG300Response.PPQueryOneDeviceParasInfoACK response) {
        // Rebuilds the whole parameter cache for one device from a full parameter reply: the name
        // map for inverters and the RMS group list for motors. Replies for other device types
        // leave the cache as it is and publish nothing.
        AG300Response.OneDeviceParasInfo parasInfo = response.deviceParasInfo;
        if (parasInfo == null) {
            return;
        }

        String addr = response.getAddress();
        int deviceType = parasInfo.device_type;
        int deviceIdx = parasInfo.device_index;

        DeviceInfoWrap deviceWrap = getDeviceInfoWrap(addr, deviceType, deviceIdx);
        if (deviceWrap == null) {
            return;
        }

        if (parasInfo.device_type == DeviceType.Inverter) {
            /* Only support inverter group */
            if (parasInfo.para_list == null || parasInfo.para_list.isEmpty()) {
                // An empty reply clears the cached map and publishes an event whose map is null.
                deviceWrap.setInverterParamMap(null);
                EventBusPublisher.instance().publish(new DeviceParamInfoEvent(addr, deviceType, deviceIdx, null));
                return;
            }

            AG300Response.DeviceOneParasInfo list = null;
            // Only the first entry whose para_type is Inverter is used; other parameter types in
            // the reply are skipped.
            for (AG300Response.DeviceOneParasInfo p: parasInfo.para_list) {
                if (p.para_type == ParamType.Inverter) {
                    list = p;
                    break;
                }
            }
            // With no such entry, the previous map stays and no event is published.
            if (list == null) {
                return;
            }
            if (list.list == null || list.list.isEmpty()) {
                deviceWrap.setInverterParamMap(null);
                EventBusPublisher.instance().publish(new DeviceParamInfoEvent(addr, deviceType, deviceIdx, null));
                return;
            }

            Map<String, ParaIndex> map = new ArrayMap<>(list.list.size());
            // The map is stored before it is filled; readers still only ever see it complete,
            // because the write lock is held until the save returns.
            deviceWrap.setInverterParamMap(map);
            for (AG300Response.DeviceOneParasInfoItem item: list.list) {
                ParaIndex paraIndex = ParamUtils.copyToParaIndex(list.para_type, item);
                // Keyed by item name, so when two items share a name only the later one is kept.
                map.put(item.name, paraIndex);
            }

            EventBusPublisher.instance().publish(new DeviceParamInfoEvent(addr, deviceType, deviceIdx, map));
        } else if (parasInfo.device_type == DeviceType.Motor) {
            /* Only support RMS group */
            if (parasInfo.para_list == null || parasInfo.para_list.isEmpty()) {
                // Same clearing rule as for inverters: a null list is stored and published.
                deviceWrap.setMotorRMSGroupList(null);
                EventBusPublisher.instance().publish(new DeviceRMSGroupEvent(addr, deviceType, deviceIdx, null));
                return;
            }

            AG300Response.DeviceOneParasInfo list = null;
            for (AG300Response.DeviceOneParasInfo p: parasInfo.para_list) {
                // Only the first SpeedRMS entry is used.
                if (p.para_type == ParamType.SpeedRMS) {
                    list = p;
                    break;
                }
            }
            if (list == null) {
                return;
            }
            if (list.list == null || list.list.isEmpty()) {
                deviceWrap.setMotorRMSGroupList(null);
                EventBusPublisher.instance().publish(new DeviceRMSGroupEvent(addr, deviceType, deviceIdx, null));
                return;
            }

            ParaGroup paraGroup;
            ParaIndex paraIndex;
            int paraGroupType, paraAxis;
            Map<Integer, ParaGroup> groupMap = new ArrayMap<>();
            for (AG300Response.DeviceOneParasInfoItem item: list.list) {
                paraIndex = ParamUtils.copyToParaIndex(list.para_type, item);
                // Each para_index yields a group id and an axis; items that share a group id fill
                // the X, Y and Z slots of one ParaGroup.
                paraGroupType = ParamUtils.getRMSParamGroupId(item.para_index);
                paraAxis = ParamUtils.getRMSParamAxis(item.para_index);

                paraGroup = groupMap.get(paraGroupType);
                if (paraGroup == null) {
                    groupMap.put(paraGroupType, paraGroup = new ParaGroup(paraGroupType));
                }
                switch (paraAxis) {
                    case RMSAxisType.Z:
                        paraGroup.setZParaIndex(paraIndex);
                        break;
                    case RMSAxisType.X:
                        paraGroup.setXParaIndex(paraIndex);
                        break;
                    case RMSAxisType.Y:
                        paraGroup.setYParaIndex(paraIndex);
                        break;
                    // An axis other than X, Y or Z is dropped, but its group has already been
                    // created, so a group can have empty slots.
                    default:
                        break;
                }
            }

            // android.util.ArrayMap keeps entries ordered by key hash, and an Integer's hash is
            // its value, so the groups come out in ascending group id.
            List<ParaGroup> groups = new ArrayList<>(groupMap.values());
            deviceWrap.setMotorRMSGroupList(groups);
            EventBusPublisher.instance().publish(new DeviceRMSGroupEvent(addr, deviceType, deviceIdx, groups));
        }
    }

    /**
     * Merges an inverter parameter status reply into the cached name map without publishing an
     * event, so listeners see the new values only through a later getDeviceParamsByDevice.
     * Example: a cached map of A and B, merged with items B' and C, gives A, B' and C.
     */
    private void saveDeviceParamsByDevice(@NonNull final AG300Response.PPQueryOneDeviceParaStatusACK response) {
        AG300Response.OneDeviceParaStatus paraStatus = response.oneDeviceParaStatus;
        if (paraStatus == null) {
            return;
        }

        String addr = response.getAddress();
        DeviceInfoWrap infoWrap = getDeviceInfoWrap(addr, paraStatus.device_type, paraStatus.device_index);
        if (infoWrap == null) {
            return;
        }
        // Anything other than an inverter parameter status with a type name and a non-empty list
        // leaves the cache unchanged.
        if (paraStatus.para_type != ParamType.Inverter ||
            TextUtils.isEmpty(paraStatus.type_name)) {
            return;
        }
        if (paraStatus.para_list == null || paraStatus.para_list.isEmpty()) {
            return;
        }

        Map<String, ParaIndex> oldParamMap = infoWrap.getInverterParamMap();
        // Copying into a new map and then replacing the old one means a map already handed out in
        // an earlier event is not changed by this merge.
        Map<String, ParaIndex> newParamMap = new ArrayMap<>();
        if (oldParamMap != null) {
            newParamMap.putAll(oldParamMap);
        }
        for (AG300Response.OneDeviceParaInfoItem item: paraStatus.para_list) {
            ParaIndex paraIndex = ParamUtils.copyToParaIndex(ParamType.Inverter, item);
            newParamMap.put(item.name, paraIndex);
        }
        infoWrap.setInverterParamMap(newParamMap);
    }

    /**
     * Republishes the inverter map or the motor group list from a worker thread. An empty or
     * missing cache gives no event, unlike the save path, which publishes null when it clears.
     */
    public void getDeviceParamsByDevice(@NonNull final String addr, int deviceType, int deviceIdx) {
        this.mExecutorService.execute(() -> {
            try {
                DataManager.this.mReadWriteLock.readLock().lock();

                DeviceInfoWrap wrap = getDeviceInfoWrap(addr, deviceType, deviceIdx);
                if (wrap == null) {
                    return;
                }

                if (deviceType == DeviceType.Inverter) {
                    Map<String, ParaIndex> paraIndexMap = wrap.getInverterParamMap();
                    if (paraIndexMap == null || paraIndexMap.isEmpty()) {
                        return;
                    }

                    EventBusPublisher.instance().publish(new DeviceParamInfoEvent(addr, deviceType, deviceIdx, paraIndexMap));
                } else if (deviceType == DeviceType.Motor) {

                    List<ParaGroup> paraGroupList = wrap.getMotorRMSGroupList();
                    if (paraGroupList == null || paraGroupList.isEmpty()) {
                        return;
                    }

                    EventBusPublisher.instance().publish(new DeviceRMSGroupEvent(addr, deviceType, deviceIdx, paraGroupList));
                }
            } finally {
                DataManager.this.mReadWriteLock.readLock().unlock();
            }
        });
    }

    /* Save status update info */

    private void saveStatusUpdateByDevice(@NonNull final AG300Response.PPEventStatusUpdateACK response) {
        AG300Response.StatusUpdateInfo statusUpdateInfo = response.statusUpdateInfo;
        if (statusUpdateInfo == null) {
            return;
        }

        String addr = response.getAddress();
        // Unlike the other saves, this creates the server entry, so a status update is kept even
        // for an address that never registered or was removed.
        ServerInfoWrap serverInfoWrap = getServerInfoWrap(addr, true);
        if (serverInfoWrap == null) {
            return;
        }

        // Only the latest status update per server is kept.
        serverInfoWrap.setStatusUpdateInfo(statusUpdateInfo);

        EventBusPublisher.instance().publish(new StatusUpdateInfoEvent(addr, statusUpdateInfo));
    }

    /**
     * Takes only an address, because status updates are cached per server, not per device.
     */
    public void getStatusUpdateByDevice(@NonNull final String addr) {
        this.mExecutorService.execute(() -> {
            try {
                DataManager.this.mReadWriteLock.readLock().lock();

                ServerInfoWrap serverInfoWrap = getServerInfoWrap(addr, false);
                if (serverInfoWrap == null) {
                    return;
                }

                AG300Response.StatusUpdateInfo statusUpdateInfo = serverInfoWrap.getStatusUpdateInfo();
                if (statusUpdateInfo == null) {
                    return;
                }

                EventBusPublisher.instance().publish(new StatusUpdateInfoEvent(addr, statusUpdateInfo));
            } finally {
                DataManager.this.mReadWriteLock.readLock().unlock();
            }
        });
    }

    private static class Holder {

        /**
         * Built by class initialisation the first time getInstance reads it.
         */
        static final DataManager HOLDER = new DataManager();
    }
}
