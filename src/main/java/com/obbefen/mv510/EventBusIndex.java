/*
 * Maps each subscriber class to a prebuilt list of its EventBus handler methods, so that
 * greenrobot EventBus can look the list up here instead of scanning the class by reflection at
 * registration. The static block fills SUBSCRIBER_INDEX once, through putIndex, when the class is
 * loaded. getSubscriberInfo then serves lookups from that map. Each entry gives the handler's
 * method name and event type, its thread mode, and optionally a priority and a sticky flag.
 * Entries that give neither use EventBus's defaults: priority 0 and not sticky.
 */
package com.obbefen.mv510;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.core.protocol.AbstractResponse;
import com.ralrarel.sdk.event.AlwaysRegisterResultEvent;
import com.ralrarel.sdk.event.ObtainAllAccountsEvent;
import com.ralrarel.sdk.event.RegisterResultEvent;
import com.ralrarel.sdk.event.RemovedAccountEvent;
import com.obbefen.mv510.activity.view.DeviceListItemView;
import com.obbefen.mv510.activity.view.NewMaintenanceDialog;
import com.obbefen.mv510.activity.view.NotifySetupItemView;
import com.obbefen.mv510.activity.view.ParamTableDeviceView;
import com.obbefen.mv510.activity.view.RealTimeChildBase;
import com.obbefen.mv510.activity.view.RealTimeChildReport;
import com.obbefen.mv510.activity.view.RealTimeRMSView;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.events.AccountStatusChangedEvent;
import com.obbefen.mv510.events.AlarmHistoryInfoEvent;
import com.obbefen.mv510.events.AlarmNotifyDialogEvent;
import com.obbefen.mv510.events.BackToLoginPageEvent;
import com.obbefen.mv510.events.DeviceListQueryEvent;
import com.obbefen.mv510.events.DeviceParamInfoEvent;
import com.obbefen.mv510.events.DeviceRMSGroupEvent;
import com.obbefen.mv510.events.FAEContactInfoEvent;
import com.obbefen.mv510.events.ParamGroupInfoEvent;
import com.obbefen.mv510.events.ParamTableActiveEvent;
import com.obbefen.mv510.events.ParamTableInfoEvent;
import com.obbefen.mv510.events.RegisterServiceEvent;
import com.obbefen.mv510.events.StatusUpdateInfoEvent;
import com.obbefen.mv510.presenter.AlarmHistoryPresenter;
import com.obbefen.mv510.presenter.ContactsPresenter;
import com.obbefen.mv510.presenter.DeviceListPresenter;
import com.obbefen.mv510.presenter.GlobalPresenter;
import com.obbefen.mv510.presenter.HVRecordsPresenter;
import com.obbefen.mv510.presenter.InteractiveAnalysisPresenter;
import com.obbefen.mv510.presenter.InteractivePresenter;
import com.obbefen.mv510.presenter.InverterChartsPresenter;
import com.obbefen.mv510.presenter.LoginPresenter;
import com.obbefen.mv510.presenter.MaintenancePresenter;
import com.obbefen.mv510.presenter.NotifySetupPresenter;
import com.obbefen.mv510.presenter.RealTimePresenter;
import com.obbefen.mv510.presenter.VibrChartsPresenter;
import com.obbefen.mv510.service.OtherProcessor;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.meta.SimpleSubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.greenrobot.eventbus.meta.SubscriberInfoIndex;
import org.greenrobot.eventbus.meta.SubscriberMethodInfo;

public class EventBusIndex implements SubscriberInfoIndex {
    /**
     * Keyed by the subscriber's own class, so a lookup matches only that exact class and not its
     * subclasses; each entry carries the handler list for that class.
     */
    private static final Map<Class<?>, SubscriberInfo> SUBSCRIBER_INDEX;

    static {
        SUBSCRIBER_INDEX = new HashMap<Class<?>, SubscriberInfo>();

        // The true argument tells the finder to go on to the superclass and look it up here as
        // well. EventBus finds each named method by its name and event parameter type, so renaming
        // a handler or changing its parameter type must be matched here.
        putIndex(new SimpleSubscriberInfo(MaintenancePresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptAlarmHistoryInfoEvent", AlarmHistoryInfoEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAcceptPPUploadMaintenanceACK", AG300Response.PPUploadMaintenanceACK.class, ThreadMode.MAIN_ORDERED),
        }));

        // ASYNC runs these handlers on EventBus's background executor, apart from the posting
        // thread and the main thread, so they must not touch views directly.
        putIndex(new SimpleSubscriberInfo(InteractiveAnalysisPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptPPQueryDeviceParaStatusACK", AG300Response.PPQueryOneDeviceParaStatusACK.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onAcceptPPQueryFFTDataACK", AG300Response.PPQueryFFTDataACK.class, ThreadMode.ASYNC),
        }));

        // Priority 1000 ranks these handlers ahead of default-priority subscribers of the same
        // event types. With EventBus's default event inheritance, onAcceptResponse also receives
        // posts of any subclass of AbstractResponse.
        putIndex(new SimpleSubscriberInfo(DataManager.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptRegisterResultEvent", AlwaysRegisterResultEvent.class, ThreadMode.ASYNC, 1000, false),
            new SubscriberMethodInfo("onAcceptRemovedAccountEvent", RemovedAccountEvent.class, ThreadMode.ASYNC, 1000, false),
            new SubscriberMethodInfo("onAcceptResponse", AbstractResponse.class, ThreadMode.ASYNC, 1000, false),
        }));

        putIndex(new SimpleSubscriberInfo(NotifySetupPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptObtainAccountsEvent", ObtainAllAccountsEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAcceptAccountStatusChangedEvent", AccountStatusChangedEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Both this dialog and MaintenancePresenter handle PPUploadMaintenanceACK, and each
        // registered instance gets its own delivery of every posted ACK.
        putIndex(new SimpleSubscriberInfo(NewMaintenanceDialog.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptPPUploadMaintenanceACK", AG300Response.PPUploadMaintenanceACK.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(RealTimeChildReport.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptDeviceParamInfoEvent", DeviceParamInfoEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(RealTimeRMSView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptDeviceRMSGroupEvent", DeviceRMSGroupEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(HVRecordsPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptAlarmHistoryInfoEvent", AlarmHistoryInfoEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(RealTimeChildBase.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptDeviceParamInfoEvent", DeviceParamInfoEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(LoginPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptRegisterResultEvent", RegisterResultEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(AlarmHistoryPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptAlarmHistoryInfoEvent", AlarmHistoryInfoEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // Handlers of one class may differ in thread mode. Here the param-info event is queued to
        // the main thread, while the status ACK runs on a background thread, so the two can run at
        // the same time.
        putIndex(new SimpleSubscriberInfo(InverterChartsPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptDeviceParamInfoEvent", DeviceParamInfoEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAcceptPPQueryOneDeviceParaStatusACK", AG300Response.PPQueryOneDeviceParaStatusACK.class, ThreadMode.ASYNC),
        }));

        // Every handler here is named process and is told apart only by its event type. Priority
        // 2000 puts these ahead of DataManager's 1000 for the two event types they share. Because
        // both thread modes hand the call to a queue, this fixes only the order in which
        // deliveries are queued, not the order in which they finish.
        putIndex(new SimpleSubscriberInfo(OtherProcessor.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("process", RemovedAccountEvent.class, ThreadMode.MAIN_ORDERED, 2000, false),
            new SubscriberMethodInfo("process", AlwaysRegisterResultEvent.class, ThreadMode.MAIN_ORDERED, 2000, false),
            new SubscriberMethodInfo("process", AG300Response.PPQueryAlarmNotifyStatusACK.class, ThreadMode.MAIN_ORDERED, 2000, false),
            new SubscriberMethodInfo("process", AG300Response.PPSetAlarmNotifyStatusACK.class, ThreadMode.MAIN_ORDERED, 2000, false),
            new SubscriberMethodInfo("process", AG300Response.PPEventReportAlarmInfoACK.class, ThreadMode.MAIN_ORDERED, 2000, false),
        }));

        putIndex(new SimpleSubscriberInfo(ParamTableDeviceView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptDeviceListQueryEvent", DeviceListQueryEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(DeviceListItemView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptDeviceListQueryEvent", DeviceListQueryEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        // The sticky flag on the alarm-dialog handler means that when a GlobalPresenter registers,
        // it also receives the last AlarmNotifyDialogEvent posted as sticky, even if that post
        // came before registration.
        putIndex(new SimpleSubscriberInfo(GlobalPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptBackToLoginPageEvent", BackToLoginPageEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAcceptAlarmNotifyDialogEvent", AlarmNotifyDialogEvent.class, ThreadMode.MAIN_ORDERED, 0, true),
            new SubscriberMethodInfo("onAcceptAccountStatusChangedEvent", AccountStatusChangedEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAcceptStatusUpdateInfoEvent", StatusUpdateInfoEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(ContactsPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptFAEContactInfoEvent", FAEContactInfoEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(InteractivePresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptPPQueryLastAlarmInfoACK", AG300Response.PPQueryLastAlarmInfoACK.class, ThreadMode.MAIN_ORDERED),
        }));

        // The string must match the declared method name character for character, or the lookup of
        // this handler fails when the class registers.
        putIndex(new SimpleSubscriberInfo(NotifySetupItemView.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAccpetPPQueryAlarmNotifyStatusACK", AG300Response.PPQueryAlarmNotifyStatusACK.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(VibrChartsPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptDeviceRMSGroupEvent", DeviceRMSGroupEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAcceptPPQueryDeviceParaStatusACK", AG300Response.PPQueryOneDeviceParaStatusACK.class, ThreadMode.ASYNC),
            new SubscriberMethodInfo("onAcceptPPQueryFFTDataACK", AG300Response.PPQueryFFTDataACK.class, ThreadMode.ASYNC),
        }));

        putIndex(new SimpleSubscriberInfo(DeviceListPresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptRegisterServiceEvent", RegisterServiceEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAcceptObtainAccountsEvent", ObtainAllAccountsEvent.class, ThreadMode.MAIN_ORDERED),
        }));

        putIndex(new SimpleSubscriberInfo(RealTimePresenter.class, true, new SubscriberMethodInfo[] {
            new SubscriberMethodInfo("onAcceptParamTableActiveEvent", ParamTableActiveEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAcceptParamGroupInfoEvent", ParamGroupInfoEvent.class, ThreadMode.MAIN_ORDERED),
            new SubscriberMethodInfo("onAcceptParamTableInfoEvent", ParamTableInfoEvent.class, ThreadMode.MAIN_ORDERED),
        }));
    }

    /**
     * Registering the same subscriber class twice would replace the earlier entry, because the map
     * holds one entry per class.
     */
    private static void putIndex(SubscriberInfo info) {
        SUBSCRIBER_INDEX.put(info.getSubscriberClass(), info);
    }

    /**
     * Returns null for any class that has no entry; EventBus then finds that class's handlers by
     * reflection instead.
     */
    @Override
    public SubscriberInfo getSubscriberInfo(Class<?> subscriberClass) {
        SubscriberInfo info = SUBSCRIBER_INDEX.get(subscriberClass);
        if (info != null) {
            return info;
        } else {
            return null;
        }
    }
}
