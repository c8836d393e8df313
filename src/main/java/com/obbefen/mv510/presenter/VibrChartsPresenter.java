/*
 * Drives the vibration chart pages for one device: it gets the device's measuring-point groups,
 * builds one tab per group, and polls the device on timers for the data of the selected group,
 * vibration sub-type, statistics period and axes. Group data comes from the launching intent.
 * Failing that, it comes from a 5-second parameter poll that ends when a matching
 * DeviceRMSGroupEvent arrives. The view reports sub-type, tab and axis choices through
 * onVibrSubTypeChanged, onConfigurationChanged and onSelectedAxisTypesChanged, which rewrite the
 * shared selection state under the presenter's lock and restart the queries. Replies arrive on
 * EventBus ASYNC threads, are filtered against a locked snapshot of that state, are turned into
 * chart data sets and are passed to handleMessage, which checks them again against the live state
 * before drawing line charts, bar charts and axis labels; onStart starts polling and onStop
 * cancels every timer and unregisters from EventBus.
 */
package com.obbefen.mv510.presenter;

import android.annotation.SuppressLint;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.github.mikephil.charting.data.Entry;
import com.ralrarel.sdk.app.ag300.AG300Command;
import com.ralrarel.sdk.app.ag300.AG300Response;
import com.ralrarel.sdk.publisher.EventBusPublisher;
import com.obbefen.mv510.R;
import com.obbefen.mv510.beans.ChartDataSet;
import com.obbefen.mv510.beans.ChartDataSetWrap;
import com.obbefen.mv510.beans.ParaGroup;
import com.obbefen.mv510.beans.ParaIndex;
import com.obbefen.mv510.beans.RMSAxisType;
import com.obbefen.mv510.beans.SelectedAxisType;
import com.obbefen.mv510.beans.VibrSubType;
import com.obbefen.mv510.data.DataManager;
import com.obbefen.mv510.events.DeviceRMSGroupEvent;
import com.obbefen.mv510.iview.VibrChartsView;
import com.obbefen.mv510.utils.ChartColorUtils;
import com.obbefen.mv510.utils.CommonUtils;
import com.obbefen.mv510.utils.Constants;
import com.obbefen.mv510.utils.ParamUtils;
import com.obbefen.mv510.utils.TimerUtils;
import com.obbefen.mv510.utils.UIUtils;
import com.obbefen.mv510.utils.UnitUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Function     :主页的各子图形页面的master控制器
 */
public class VibrChartsPresenter extends BasePresenter<VibrChartsView> {
    /**
     * Message codes that carry chart data from the ASYNC reply handlers to handleMessage: FFT
     * replies use the first, period statistics the second, and live values fetched beside hourly
     * or daily statistics the third.
     */
    private static final int MSG_UPDATE_FFT_PARA_STATUS = 998;//更新FFT频谱数据
    private static final int MSG_UPDATE_PARA_INFO_STATUS = 1000;//更新有效值、趋势、四阶参数
    private static final int MSG_UPDATE_PARA_REALTIME_STATUS = 1001;//更新有效值、趋势、四阶实时数据
    /**
     * Device whose address, type and index every reply and group event must match before it is
     * used; read from the intent in onCreate.
     */
    private AG300Response.DeviceDetailInfo mDeviceDetailInfo;
    /**
     * Full group list, taken from the intent or from the first non-empty DeviceRMSGroupEvent; the
     * tab list is filtered from it by sub-type.
     */
    private List<ParaGroup> mOriginalParaGroupList;//原始的测点组列表
    /**
     * Task for the chart data of the current configuration, used for both status and FFT queries.
     * While it is non-null, startQueryVibrParaStatusTask starts no new data query, and while it is
     * null, handleMessage drops status and FFT results.
     */
    private TimerTask mTimerTask;//当前类型数据的查询任务
    /**
     * 表格页的测点组列表(UI展示)
     */
    private List<ParaGroup> mCurrentParaGroupList;
    /**
     * 当前选中的测点组
     */
    private ParaGroup mCurrentSelectedParaGroup;
    /**
     * 当前正在展示data对应type
     */
    private int mCurrentVibrSubType = VibrSubType.SpeedRMS;
    /**
     * Period code sent as period_type and compared with replies: 0 is live for speed RMS,
     * acceleration RMS and displacement, 1 is live for kurtosis and the FFT types, 2 is hourly and
     * 3 is daily, mapped from the view's choice in onConfigurationChanged.
     */
    private int mCurrentStatisticsType = 0;
    /**
     * Selected axes as RMSAxisType values, always in X, Y, Z order and only for axes the selected
     * group has; the FFT query reads its first entry.
     */
    private List<Integer> mCurrentSelectedAxisTypes = new ArrayList<>();
    /**
     * 已获取的统计图表数据
     */
    private ChartDataSetWrap<SparseArray<ChartDataSet<Entry>>, ParaGroup> mChartDataSetWrap;
    /**
     * Live-value poll that runs only beside hourly or daily statistics (codes 2 and 3), so the
     * axis labels keep showing current values after the statistics poll has stopped.
     */
    private TimerTask mRealTimeTimerTask;
    /**
     * Device parameter poll, started in onStart when no groups are known and cancelled when a
     * matching group event arrives or in onStop.
     */
    private TimerTask mParaGroupTimerTask;
    /**
     * Last commands built; handleMessage applies a result only once the command of its kind has
     * been created.
     */
    private AG300Command.PPQueryDeviceParasCMD mDeviceParasCommand;
    private AG300Command.PPQueryParaStatusCMD mParaStatusCommand;
    private AG300Command.PPQueryParaStatusCMD mRealTimeCommand;
    private AG300Command.PPQueryFFTDataCMD mFFTDataCommand;

    public VibrChartsPresenter(VibrChartsView view, Intent intent) {
        super(view, intent);
    }

    /**
     * 震动参数子类型切换测点组
     *
     * @param para_type
     */
    public void onVibrSubTypeChanged(int para_type) {
        VibrChartsView view = getView();
        // Without a view nothing can be rebuilt, so the change is ignored.
        if (view == null) {
            return;
        }
        // mCurrentVibrSubType is only assigned in onConfigurationChanged, so this compares against
        // the sub-type last applied there; the new type itself is not stored here.
        if (mCurrentVibrSubType != para_type) {
            if (mCurrentParaGroupList == null) {
                mCurrentParaGroupList = new ArrayList<>(5);
            }
            //获取是这个type的测点组
            mCurrentParaGroupList.clear();
            // Speed RMS shows every group, and each other type keeps only the groups whose support
            // flag for it is set; a type with no case below leaves the list empty.
            if (para_type == VibrSubType.SpeedRMS) {
                mCurrentParaGroupList.addAll(mOriginalParaGroupList);
            } else {
                for (ParaGroup paras : mOriginalParaGroupList) {
                    switch (para_type) {
                        case VibrSubType.Kurtosis:
                            if (paras.isSupportKurtosis()) {
                                mCurrentParaGroupList.add(paras);
                            }
                            break;
                        case VibrSubType.SpeedFFT:
                            if (paras.isSupportSpeedFFT()) {
                                mCurrentParaGroupList.add(paras);
                            }
                            break;
                        case VibrSubType.AcceleFFT:
                            if (paras.isSupportAcceleFFT()) {
                                mCurrentParaGroupList.add(paras);
                            }
                            break;
                        case VibrSubType.AcceleRMS:
                            if (paras.isSupportAcceleRMS()) {
                                mCurrentParaGroupList.add(paras);
                            }
                            break;
                        case VibrSubType.Displacement:
                            if (paras.isSupportDisplacement()) {
                                mCurrentParaGroupList.add(paras);
                            }
                            break;
                    }
                }
            }
            // Rebuilds the tabs from the filtered list and selects the current group by its index
            // in that list, or the intent's group, or the first tab.
            setupTheTabLayoutAndSelectDefault(view);
        } else {
            //选择同一个FFT type, 有选中的轴时重新查询数据
            if (para_type == VibrSubType.SpeedFFT || para_type == VibrSubType.AcceleFFT) {
                if (!CommonUtils.isEmpty(mCurrentSelectedAxisTypes)) {
                    //重置图表
                    view.resetActivityLoadingChart();
                    startQueryVibrParaStatusTask(false);
                }
            }
        }
    }

    /**
     * 配置切换, restart Timer Task
     *
     * @param para_type
     * @param statistics
     * @param groupIndex
     */
    public void onConfigurationChanged(int para_type, int statistics, int groupIndex) {
        VibrChartsView view = getView();
        if (view == null) {
            return;
        }
        // The selection fields are written under the same lock the ASYNC reply handlers take to
        // snapshot them, so a handler sees the old or the new selection as a whole.
        synchronized (this) {
            // Drops cached data so that statistics of the old configuration are not redrawn and a
            // new hourly or daily query is allowed to start.
            mChartDataSetWrap = null;
            mCurrentVibrSubType = para_type;
            // For example, the view's 0 gives period 0 for speed RMS but 1 for kurtosis or an FFT
            // type, its 1 gives 2, and any other value gives 3.
            if (statistics == 0) {
                //实时
                if (mCurrentVibrSubType == VibrSubType.SpeedRMS || mCurrentVibrSubType == VibrSubType.AcceleRMS
                        || mCurrentVibrSubType == VibrSubType.Displacement) {
                    mCurrentStatisticsType = 0;
                } else {
                    mCurrentStatisticsType = 1;
                }
            } else if (statistics == 1) {
                //小时
                mCurrentStatisticsType = 2;
            } else {
                //天
                mCurrentStatisticsType = 3;
            }
            // groupIndex indexes the filtered tab list, not the full group list.
            mCurrentSelectedParaGroup = mCurrentParaGroupList.get(groupIndex);

            // RMS, kurtosis and displacement start with every axis the group has, and the FFT
            // types with Z alone, since an FFT query covers one axis. refresh is false because the
            // query restarts below, after the UI is set up.
            if (mCurrentVibrSubType == VibrSubType.SpeedRMS || mCurrentVibrSubType == VibrSubType.AcceleRMS
                    || mCurrentVibrSubType == VibrSubType.Kurtosis || mCurrentVibrSubType == VibrSubType.Displacement) {
                //X、Y、Z轴全部选中
                onSelectedAxisTypesChanged(SelectedAxisType.SelectedAxisType_XYZ, false);
            } else {
                //只选中Z轴
                onSelectedAxisTypesChanged(SelectedAxisType.SelectedAxisType_Z, false);
            }
        }
        setupTheTargetParaGroupPageUI(view);
        // Queries start only while the page is at least STARTED; otherwise onStart starts them
        // later.
        if (lifecycleStateAtLeast(Lifecycle.State.STARTED)) {
            startQueryVibrParaStatusTask(true);
        }
    }

    /**
     * 选中type、ParaGroup更新UI
     */
    @SuppressLint("WrongConstant")
    private void setupTheTargetParaGroupPageUI(@NonNull VibrChartsView view) {
        //1.根据paragroup更新轴几个图标是否enable
        String xAxisName = "";
        String yAxisName = "";
        String zAxisName = "";
        boolean m_show_x = false;
        boolean m_show_y = false;
        boolean m_show_z = false;

        // With no selected group, every sub-type switch is disabled and all axes stay hidden with
        // empty names.
        if (mCurrentSelectedParaGroup == null) {
            view.setupTheVibrSubTypesEnable(false, false, false, false, false);
        } else {
            ParaGroup paraGroup = mCurrentSelectedParaGroup;
            // An axis is shown only when the group has a ParaIndex for it. Its name comes from
            // that ParaIndex, which updateRMSOrKurtosisNamesAndValues may have renamed from a
            // reply.
            m_show_x = paraGroup.getXParaIndex() != null;
            m_show_y = paraGroup.getYParaIndex() != null;
            m_show_z = paraGroup.getZParaIndex() != null;
            if (m_show_x) {
                xAxisName = paraGroup.getXParaIndex().getName();
            }
            if (m_show_y) {
                yAxisName = paraGroup.getYParaIndex().getName();
            }
            if (m_show_z) {
                zAxisName = paraGroup.getZParaIndex().getName();
            }
            view.setupTheVibrSubTypesEnable(paraGroup.isSupportAcceleRMS(),
                    paraGroup.isSupportSpeedFFT(), paraGroup.isSupportAcceleFFT(),
                    paraGroup.isSupportKurtosis(), paraGroup.isSupportDisplacement());
        }

        //2.根据type显示启动界面
        if (mCurrentVibrSubType == VibrSubType.SpeedRMS || mCurrentVibrSubType == VibrSubType.AcceleRMS
                || mCurrentVibrSubType == VibrSubType.Displacement) {
            //RMS
            String unit = UnitUtils.getParamUnit(mCurrentVibrSubType);
            view.setupTheVibrationSpeedRMSUI(m_show_x, m_show_y, m_show_z,
                    xAxisName, yAxisName, zAxisName, unit);
        } else if (mCurrentVibrSubType == VibrSubType.Kurtosis) {
            //四阶
            view.setupTheVibrationKurtosisUI(m_show_x, m_show_y, m_show_z,
                    xAxisName, yAxisName, zAxisName);
        } else if (mCurrentVibrSubType == VibrSubType.AcceleFFT) {
            //加速度频谱
            view.setupTheVibrationAcceleFFTUI(m_show_x, m_show_y, m_show_z,
                    xAxisName, yAxisName, zAxisName);
        } else if (mCurrentVibrSubType == VibrSubType.SpeedFFT) {
            //速度频谱
            view.setupTheVibrationSpeedFFTUI(m_show_x, m_show_y, m_show_z,
                    xAxisName, yAxisName, zAxisName);
        }
    }

    /**
     * 选中x、y、z轴切换轴,轴选bit: 1为X轴, 2为Y轴, 4为Z轴
     *
     * @param binaryEnable
     * @param refresh
     */
    public void onSelectedAxisTypesChanged(int binaryEnable, boolean refresh) {
        VibrChartsView view = getView();
        if (view == null) {
            return;
        }
        //可能上次的已经获取到了,需要更新缓存的数据
        synchronized (this) {
            //1.更新缓存的选中的axis
            if (mCurrentSelectedAxisTypes == null) {
                mCurrentSelectedAxisTypes = new ArrayList<>(3);
            }
            mCurrentSelectedAxisTypes.clear();
            if (mCurrentSelectedParaGroup != null) {
                if ((binaryEnable & SelectedAxisType.SelectedAxisType_X) > 0 && mCurrentSelectedParaGroup.getXParaIndex() != null) {
                    mCurrentSelectedAxisTypes.add(RMSAxisType.X);
                }
                if ((binaryEnable & SelectedAxisType.SelectedAxisType_Y) > 0 && mCurrentSelectedParaGroup.getYParaIndex() != null) {
                    mCurrentSelectedAxisTypes.add(RMSAxisType.Y);
                }
                if ((binaryEnable & SelectedAxisType.SelectedAxisType_Z) > 0 && mCurrentSelectedParaGroup.getZParaIndex() != null) {
                    mCurrentSelectedAxisTypes.add(RMSAxisType.Z);
                }
            }
        }
        // With refresh false only the list is updated; onConfigurationChanged relies on this and
        // starts the query itself.
        if (!refresh) {
            return;
        }
        //是否需要更新PPQueryParaStatusCMD
        if (mCurrentVibrSubType == VibrSubType.SpeedRMS ||
                mCurrentVibrSubType == VibrSubType.AcceleRMS ||
                mCurrentVibrSubType == VibrSubType.Kurtosis || mCurrentVibrSubType == VibrSubType.Displacement) {
            // With no axis left, hourly or daily statistics polling stops, while a live-value poll
            // or a live status poll keeps running.
            if (CommonUtils.isEmpty(mCurrentSelectedAxisTypes)) {
                if (mCurrentStatisticsType == 3 || mCurrentStatisticsType == 2) {
                    //停止
                    stopQueryParaStatusTimerTask();
                }
                view.clearTheChartContainer();
            } else {
                //重置图表
                updateRMSOrKurtosisChartDataSet(view);
                if (mChartDataSetWrap == null) {
                    view.resetActivityLoadingChart();
                    startQueryVibrParaStatusTask(false);
                }
            }
        } else {
            // FFT data covers one axis, so a new axis needs a new query: the chart is reset and
            // the poll restarted for the first selected axis.
            if (CommonUtils.isEmpty(mCurrentSelectedAxisTypes)) {
                view.clearTheChartContainer();
                stopQueryParaStatusTimerTask();
            } else {
                //需要重置
                view.resetActivityLoadingChart();
                startQueryVibrParaStatusTask(true);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onAcceptDeviceRMSGroupEvent(DeviceRMSGroupEvent deviceRMSGroupEvent) {
        // Events for another device, or for another type or index at the same address, are
        // ignored.
        String serverAddress = deviceRMSGroupEvent.getServerAddress();
        if (mDeviceDetailInfo == null || !mDeviceDetailInfo.address.equals(serverAddress)) {
            return;
        } else {
            if (mDeviceDetailInfo.type != deviceRMSGroupEvent.getDeviceType() ||
                    mDeviceDetailInfo.index != deviceRMSGroupEvent.getDeviceIndex()) {
                return;
            }
        }
        // Only the first non-empty group list is taken; later events just stop the parameter poll.
        if (CommonUtils.isEmpty(mOriginalParaGroupList)) {
            mOriginalParaGroupList = deviceRMSGroupEvent.getParaGroupList();
            if (CommonUtils.isEmpty(mOriginalParaGroupList)) {
                getView().showContentTipNoData();
            } else {
                mCurrentParaGroupList = new ArrayList<>(mOriginalParaGroupList);
                setupTheTabLayoutAndSelectDefault(getView());
                getView().showContentLayout();
            }
        }
        // Any matching event ends the parameter poll, even one with no groups, in which case the
        // no-data tip stays.
        stopQueryParamGroupTimerTask();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Device info and group list come from the intent extras; with both present, no device
        // lookup is made.
        mDeviceDetailInfo = getParcelable("KeyDeviceInfo");
        mOriginalParaGroupList = getParcelableList("KeyParaIndexs");
        if (mDeviceDetailInfo != null && !CommonUtils.isEmpty(mOriginalParaGroupList)) {
            mCurrentParaGroupList = new ArrayList<>(mOriginalParaGroupList);
            setupTheTabLayoutAndSelectDefault(getView());
            getView().showContentLayout();
        } else {
            if (mDeviceDetailInfo != null) {
                // Registered here as well as in onStart, so the group event handler is subscribed
                // while the page shows loading.
                EventBusPublisher.register(this);
                DataManager.getInstance().getDeviceParamsByDevice(mDeviceDetailInfo.address, mDeviceDetailInfo.type, mDeviceDetailInfo.index);
                getView().showContentLoading();
            } else {
                getView().showContentTipNoData();
            }
        }
    }

    private void setupTheTabLayoutAndSelectDefault(@NonNull VibrChartsView view) {
        view.clearTabsForTabLayout();
        // One tab per group in list order, labelled through the formatter string with the group id
        // plus one.
        for (ParaGroup paraGroup : mCurrentParaGroupList) {
            view.addTabForTabLayout(UIUtils.getString(R.string.vibr_group_name_formatter,
                    CommonUtils.getIndexStr(paraGroup.getParaGroupId() + 1)));
        }

        //选中默认的
        ParaGroup defaultGroup = mCurrentSelectedParaGroup;
        // The default tab is the current selection, else the group passed in the intent as
        // KeyParaIndex, else the first tab. indexOf returns -1 when that group is not in the list,
        // and that value goes to the view as is.
        if (defaultGroup == null) {
            defaultGroup = getParcelable("KeyParaIndex");
        }
        if (defaultGroup == null) {
            view.selectTheDefaultTab(0);
        } else {
            view.selectTheDefaultTab(mCurrentParaGroupList.indexOf(defaultGroup));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBusPublisher.register(this);
        // Without groups, the device parameters are polled until a group event arrives, if there
        // is a device to poll. Otherwise the data queries for the current configuration start.
        if (CommonUtils.isEmpty(mOriginalParaGroupList)) {
            if (mDeviceDetailInfo != null) {
                startQueryParamGroupTimerTask();
            }
        } else {
            startQueryVibrParaStatusTask(true);
        }
    }

    @Override
    public void onStop() {
        // Every timer is cancelled before unregistering, so no further queries go out after the
        // page stops.
        stopQueryParamGroupTimerTask();
        stopQueryRealTimeTimerTask();
        stopQueryParaStatusTimerTask();
        EventBusPublisher.unregister(this);
        super.onStop();
    }

    //=======================================================================
    private void startQueryParamGroupTimerTask() {
        // Cancelling first keeps a single parameter poll even when onStart runs again.
        stopQueryParamGroupTimerTask();
        String address = mDeviceDetailInfo.address;
        mDeviceParasCommand = new AG300Command.PPQueryDeviceParasCMD(address);
        mDeviceParasCommand.device_type = mDeviceDetailInfo.type;
        mDeviceParasCommand.device_index = mDeviceDetailInfo.index;
        mDeviceParasCommand.para_type = VibrSubType.SpeedRMS;
        mParaGroupTimerTask = new TimerUtils.ProTimerTask(DataManager.getInstance(), mDeviceParasCommand,
                12000L);//超时12秒
        // The first query runs at once, then every 5 seconds until a matching group event or
        // onStop cancels the poll.
        TimerUtils.scheduleAtFixedRate(mParaGroupTimerTask, 0L, 5 * 1000L);//5秒轮询一次
    }

    /**
     * 按当前参数类型、统计类型启动数据查询任务
     *
     * @param restart 为true时先停止正在运行的查询任务
     */
    private void startQueryVibrParaStatusTask(boolean restart) {
        // restart cancels both the data and the live-value tasks so that the checks below let new
        // ones start. Without it, a running task is kept and no new data query is made.
        if (restart) {
            stopQueryParaStatusTimerTask();
            stopQueryRealTimeTimerTask();
        }
        // A query is built only with a selected group, at least one selected axis and no data task
        // running.
        if (mTimerTask == null && mCurrentSelectedParaGroup != null && !CommonUtils.isEmpty(mCurrentSelectedAxisTypes)) {
            String address = mDeviceDetailInfo.address;
            switch (mCurrentVibrSubType) {
                case VibrSubType.Kurtosis:
                case VibrSubType.SpeedRMS:
                case VibrSubType.AcceleRMS:
                case VibrSubType.Displacement:
                    //是否需要获取实时数据
                    if (mRealTimeTimerTask == null && (mCurrentStatisticsType == 3 || mCurrentStatisticsType == 2)) {
                        mRealTimeCommand = new AG300Command.PPQueryParaStatusCMD(address);
                        mRealTimeCommand.device_type = mDeviceDetailInfo.type;
                        mRealTimeCommand.device_index = mDeviceDetailInfo.index;
                        mRealTimeCommand.para_type = mCurrentVibrSubType;
                        mRealTimeCommand.period_type = -1;
                        mRealTimeTimerTask = new TimerUtils.ProTimerTask(DataManager.getInstance(), mRealTimeCommand,
                                12 * 1000L);//单次查询最长12*1秒
                        TimerUtils.scheduleAtFixedRate(mRealTimeTimerTask, 0L, 3 * 1000L);//3秒轮询一次
                    }
                    //所有轴数据
                    if (mCurrentStatisticsType == 0 || mCurrentStatisticsType == 1) {
                        mParaStatusCommand = new AG300Command.PPQueryParaStatusCMD(address);
                        mParaStatusCommand.device_type = mDeviceDetailInfo.type;
                        mParaStatusCommand.device_index = mDeviceDetailInfo.index;
                        mParaStatusCommand.para_type = mCurrentVibrSubType;
                        mParaStatusCommand.period_type = mCurrentStatisticsType;
                        mTimerTask = new TimerUtils.ProTimerTask(DataManager.getInstance(), mParaStatusCommand,
                                12 * 1000L);//单次查询最长12*1秒
                        TimerUtils.scheduleAtFixedRate(mTimerTask, 0L, 3 * 1000L);//3秒轮询一次
                    } else {
                        // Hourly or daily statistics are fetched only when nothing is cached;
                        // handleMessage stops this task after the first matching reply, so they
                        // are fetched once per configuration.
                        if (mChartDataSetWrap == null) {
                            mParaStatusCommand = new AG300Command.PPQueryParaStatusCMD(address);
                            mParaStatusCommand.device_type = mDeviceDetailInfo.type;
                            mParaStatusCommand.device_index = mDeviceDetailInfo.index;
                            mParaStatusCommand.para_type = mCurrentVibrSubType;
                            mParaStatusCommand.period_type = mCurrentStatisticsType;
                            mTimerTask = new TimerUtils.ProTimerTask(DataManager.getInstance(), mParaStatusCommand,
                                    12 * 1000L);//单次查询最长12*1秒
                            TimerUtils.scheduleAtFixedRate(mTimerTask, 0L, 3 * 1000L);//3秒轮询一次
                        }
                    }
                    break;
                case VibrSubType.SpeedFFT:
                case VibrSubType.AcceleFFT:
                    // Only the first selected axis is queried. For group id 2, X gives para_index
                    // 7, Y gives 8 and Z gives 9: three consecutive indexes per group, counted
                    // from 1.
                    int index = mCurrentSelectedParaGroup.getParaGroupId();
                    int axis = mCurrentSelectedAxisTypes.get(0);
                    mFFTDataCommand = new AG300Command.PPQueryFFTDataCMD(address);
                    mFFTDataCommand.device_type = mDeviceDetailInfo.type;
                    mFFTDataCommand.device_index = mDeviceDetailInfo.index;
                    mFFTDataCommand.para_type = mCurrentVibrSubType;
                    if (axis == RMSAxisType.X) {
                        mFFTDataCommand.para_index = index * 3 + 1;
                    } else if (axis == RMSAxisType.Y) {
                        mFFTDataCommand.para_index = index * 3 + 2;
                    } else {
                        mFFTDataCommand.para_index = (index + 1) * 3;
                    }
                    // Spectrum poll with an immediate first query, then every 10 seconds with a
                    // 20-second limit per query, until handleMessage stops it on a reply for a
                    // selected axis.
                    mTimerTask = new TimerUtils.ProTimerTask(DataManager.getInstance(), mFFTDataCommand,
                            20 * 1000L);//单次查询最长20*1秒
                    TimerUtils.scheduleAtFixedRate(mTimerTask, 0L, 10 * 1000L);//10秒轮询一次

                    break;
            }
        }
    }

    private void stopQueryParamGroupTimerTask() {
        if (mParaGroupTimerTask != null) {
            TimerUtils.cancel(mParaGroupTimerTask);
            mParaGroupTimerTask = null;
        }
    }

    private void stopQueryRealTimeTimerTask() {
        if (mRealTimeTimerTask != null) {
            TimerUtils.cancel(mRealTimeTimerTask);
            mRealTimeTimerTask = null;
        }
    }

    /**
     * Cancels the chart-data task, whether status or FFT; nulling it lets
     * startQueryVibrParaStatusTask create the next one.
     */
    private void stopQueryParaStatusTimerTask() {
        if (mTimerTask != null) {
            TimerUtils.cancel(mTimerTask);
            mTimerTask = null;
        }
    }

    /**
     * 用选中轴的缓存数据更新折线图
     *
     * @param view
     */
    private void updateRMSOrKurtosisChartDataSet(@NonNull VibrChartsView view) {
        // Merges the cached data of the selected axes into one data set. Each selected axis that
        // has points adds its line and color, widens the min and max and raises the label count.
        if (mChartDataSetWrap != null && mChartDataSetWrap.getChartDataSets() != null) {
            SparseArray<ChartDataSet<Entry>> chartsVals = mChartDataSetWrap.getChartDataSets();
            //所有线汇总 到一个 ChartDataSet
            ChartDataSet<Entry> lineDataSet = new ChartDataSet<>();
            // Axes are visited in selection order, and an axis missing from the cache or without
            // points adds nothing; the view still receives the data set when no axis contributed.
            for (Integer axis : mCurrentSelectedAxisTypes) {
                ChartDataSet<Entry> chartDataSet = chartsVals.get(axis);
                if (chartDataSet != null && !CommonUtils.isEmpty(chartDataSet.getSeriesVals())) {
                    lineDataSet.setMin(chartDataSet.getMin());
                    lineDataSet.setMax(chartDataSet.getMax());
                    lineDataSet.setXAxisLabelsCount(chartDataSet.getXAxisLabelsCount());
                    lineDataSet.setSeriesColors(chartDataSet.getSeriesColors());
                    lineDataSet.setSeriesVals(chartDataSet.getSeriesVals());
                }
            }
            view.updateLineChart(lineDataSet);
        }
    }

    /**
     * 四阶和有效值共用
     *
     * @param statusData
     */
    private void updateRMSOrKurtosisNamesAndValues(ChartDataSetWrap<SparseArray<ChartDataSet<Entry>>, ParaGroup> statusData) {
        // Shared by statistics and live replies; a wrap without data sets changes nothing.
        if (statusData == null || statusData.getChartDataSets() == null) {
            return;
        }
        VibrChartsView view = getView();
        SparseArray<ChartDataSet<Entry>> datasets = statusData.getChartDataSets();

        String xName = "";
        String yName = "";
        String zName = "";
        String xValue = "";
        String yValue = "";
        String zValue = "";
        // Names and values are taken from each data set's ParaIndex by axis key; axes absent from
        // the reply keep empty strings here.
        for (int i = 0; i < datasets.size(); i++) {
            ChartDataSet<Entry> dataSet = datasets.valueAt(i);
            if (dataSet != null) {
                int axisType = datasets.keyAt(i);
                ParaIndex paraIndex = dataSet.getParaIndex();
                if (axisType == RMSAxisType.X) {
                    xName = paraIndex.getName();
                    xValue = paraIndex.getValue();
                } else if (axisType == RMSAxisType.Y) {
                    yName = paraIndex.getName();
                    yValue = paraIndex.getValue();
                } else if (axisType == RMSAxisType.Z) {
                    zName = paraIndex.getName();
                    zValue = paraIndex.getValue();
                }
            }
        }
        // For each axis the group has, a missing reply name falls back to the group's name, while
        // a present one is written back into the group's ParaIndex so later UI setup shows it; the
        // value goes through CommonUtils.emptyValue. Axes the group lacks stay empty.
        ParaGroup paraGroup = statusData.getParas();
        if (paraGroup.getXParaIndex() != null) {
            if (TextUtils.isEmpty(xName)) {
                xName = paraGroup.getXParaIndex().getName();
            } else {
                paraGroup.getXParaIndex().setName(xName);
            }
            xValue = CommonUtils.emptyValue(xValue);
        }
        if (paraGroup.getYParaIndex() != null) {
            if (TextUtils.isEmpty(yName)) {
                yName = paraGroup.getYParaIndex().getName();
            } else {
                paraGroup.getYParaIndex().setName(yName);
            }
            yValue = CommonUtils.emptyValue(yValue);
        }
        if (paraGroup.getZParaIndex() != null) {
            if (TextUtils.isEmpty(zName)) {
                zName = paraGroup.getZParaIndex().getName();
            } else {
                paraGroup.getZParaIndex().setName(zName);
            }
            zValue = CommonUtils.emptyValue(zValue);
        }
        // The reply's own type picks the view method; only RMS-type and kurtosis replies update
        // labels.
        if (statusData.getParaType() == VibrSubType.SpeedRMS ||
                statusData.getParaType() == VibrSubType.AcceleRMS || statusData.getParaType() == VibrSubType.Displacement) {
            view.updateVibrRMSAxisNameValues(xName, yName, zName, xValue, yValue, zValue);
        } else if (statusData.getParaType() == VibrSubType.Kurtosis) {
            view.updateVibrKurtosisAxisNameValues(xName, yName, zName, xValue, yValue, zValue);
        }
    }


    @Override
    protected void handleMessage(@NonNull VibrChartsView view, @NonNull Message msg) {
        // Each branch needs a selected group, a running task and the command of its kind, so
        // results arriving after a stop, or before any query was built, are dropped.
        if (msg.what == MSG_UPDATE_PARA_INFO_STATUS
                && mCurrentSelectedParaGroup != null && mTimerTask != null && mParaStatusCommand != null) {
            // RMS、四阶
            ChartDataSetWrap<SparseArray<ChartDataSet<Entry>>, ParaGroup> statusData = (ChartDataSetWrap) msg.obj;
            // Replies are compared by period, sub-type and group identity. The wrap holds the
            // group instance snapshotted when the reply was built, so data for a group selected
            // earlier is dropped.
            if (statusData.getPeriodType() != mCurrentStatisticsType || statusData.getParaType() != mCurrentVibrSubType || statusData.getParas() != mCurrentSelectedParaGroup) {
                return;
            }
            TimerUtils.resetTimerTask((TimerUtils.ProTimerTask) mTimerTask);
            // Cached so that axis changes can redraw without a new query. Hourly or daily data
            // then stops the poll, while live data keeps refreshing the cache every 3 seconds.
            mChartDataSetWrap = statusData;
            if (mCurrentStatisticsType == 2 || mCurrentStatisticsType == 3) {
                //统计数据已获取，停止查询
                stopQueryParaStatusTimerTask();
            }
            if (!CommonUtils.isEmpty(mCurrentSelectedAxisTypes)) {
                //更新view
                updateRMSOrKurtosisChartDataSet(view);
            }
            //更新参数名字显示、参数显示
            updateRMSOrKurtosisNamesAndValues(statusData);
        } else if (msg.what == MSG_UPDATE_PARA_REALTIME_STATUS
                && mCurrentSelectedParaGroup != null && mRealTimeTimerTask != null && mRealTimeCommand != null) {
            // RMS、四阶
            ChartDataSetWrap<SparseArray<ChartDataSet<Entry>>, ParaGroup> statusData = (ChartDataSetWrap) msg.obj;
            // Live-value replies must carry period 0, and they update only the axis labels, never
            // the line chart.
            if (statusData.getPeriodType() != 0
                    || statusData.getParaType() != mCurrentVibrSubType
                    || statusData.getParas() != mCurrentSelectedParaGroup) {
                return;
            }
            TimerUtils.resetTimerTask((TimerUtils.ProTimerTask) mRealTimeTimerTask);
            updateRMSOrKurtosisNamesAndValues(statusData);
        } else if (msg.what == MSG_UPDATE_FFT_PARA_STATUS
                && mCurrentSelectedParaGroup != null && mTimerTask != null && mFFTDataCommand != null) {
            //FFT
            ChartDataSetWrap<ChartDataSet<Entry>, ParaGroup> chartData = (ChartDataSetWrap) msg.obj;
            if (chartData.getParaType() != mCurrentVibrSubType || chartData.getParas() != mCurrentSelectedParaGroup) {
                return;
            }
            //重置定时任务
            TimerUtils.resetTimerTask((TimerUtils.ProTimerTask) mTimerTask);
            // The axis is the para_index remainder by 3: for group id 2, indexes 7, 8 and 9 give
            // 1, 2 and 0 for X, Y and Z, matching the indexes built in
            // startQueryVibrParaStatusTask.
            int axisType = chartData.getChartDataSets().getParaIndex().getParaIndex() % 3;
            // The spectrum is fetched once: the poll stops when no axis is selected or when the
            // reply is for a selected axis, and only a selected axis is drawn.
            if (CommonUtils.isEmpty(mCurrentSelectedAxisTypes) || CommonUtils.containsValue(mCurrentSelectedAxisTypes, Integer.valueOf(axisType))) {
                stopQueryParaStatusTimerTask();
            }
            if (CommonUtils.containsValue(mCurrentSelectedAxisTypes, Integer.valueOf(axisType))) {
                view.updateBarChart(chartData.getChartDataSets());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAcceptPPQueryDeviceParaStatusACK(AG300Response.PPQueryOneDeviceParaStatusACK ack) {
        // Runs on an EventBus background thread. It reads a locked snapshot of the selection and
        // hands its result to handleMessage via sendMessage rather than calling the view.
        if (getView() == null || ack.oneDeviceParaStatus == null) {
            return;
        }
        //RMS、四阶
        AG300Response.DeviceDetailInfo oldDevice;
        AG300Response.OneDeviceParaStatus resOneStatus;
        oldDevice = mDeviceDetailInfo;
        resOneStatus = ack.oneDeviceParaStatus;
        if (oldDevice == null || !oldDevice.address.equals(ack.getAddress())) {
            return;
        }
        if (!(oldDevice.type == resOneStatus.device_type && oldDevice.index == resOneStatus.device_index)) {
            return;
        }
        ParaGroup currentSelectedParaGroup;
        int currentVibrSubType, currentStatisticsType;
        synchronized (this) {
            currentSelectedParaGroup = mCurrentSelectedParaGroup;
            currentVibrSubType = mCurrentVibrSubType;
            currentStatisticsType = mCurrentStatisticsType;
        }
        // Period 0 replies pass whatever the current period is, and any other period must equal
        // the current one: with current 3, periods 0 and 3 pass but 2 does not.
        if (resOneStatus.period_type != 0
                && currentStatisticsType != resOneStatus.period_type) {
            return;
        }
        if (currentSelectedParaGroup == null || currentVibrSubType != resOneStatus.para_type) {
            return;
        }
        //按轴整理当前测点组的数据
        SparseArray<ChartDataSet<Entry>> sparseArray = new SparseArray<>();
        List<AG300Response.OneDeviceParaInfoItem> para_list = resOneStatus.para_list;
        if (!CommonUtils.isEmpty(para_list)) {
            for (AG300Response.OneDeviceParaInfoItem paraInfo : para_list) {
                // 必须是一个参数组的参数
                if (ParamUtils.getRMSParamGroupId(paraInfo.para_index)
                        != currentSelectedParaGroup.getParaGroupId()) {
                    continue;
                }
                ParaIndex paraIndex = ParamUtils.copyToParaIndex(resOneStatus.para_type, paraInfo);
                ChartDataSet<Entry> chartVals = new ChartDataSet<>(paraIndex);
                int axisType = ParamUtils.getRMSParamAxis(paraInfo.para_index);
                // Items without statistics still get a data set holding their ParaIndex, so their
                // name and value show while the chart merge skips them for having no points.
                if (!CommonUtils.isEmpty(paraInfo.statistics)) {
                    float min = Float.MAX_VALUE;
                    float max = -Float.MAX_VALUE;
                    //更新界面
                    int count = paraInfo.statistics.size();
                    List<Entry> entries = new ArrayList<>(count);
                    for (int i = 0; i < count; i++) {
                        float val = CommonUtils.parseFloat(paraInfo.statistics.get(i).value);
                        entries.add(new Entry(i, val));
                        if (max < val) {
                            max = val;
                        }
                        if (min > val) {
                            min = val;
                        }
                    }
                    chartVals.addSeriesVal(entries);
                    chartVals.addSeriesColor(ChartColorUtils.getVibrAxisColor(axisType));
                    chartVals.setMin(min)
                            .setMax(max)
                            .setXAxisLabelsCount(count);
                }
                sparseArray.put(axisType, chartVals);
            }
        }
        ChartDataSetWrap<SparseArray<ChartDataSet<Entry>>, ParaGroup> paraStatusData = new ChartDataSetWrap<>(sparseArray,
                currentSelectedParaGroup, currentVibrSubType, resOneStatus.period_type);
        //与当前统计类型一致的为统计数据，否则为实时数据
        if (resOneStatus.period_type == currentStatisticsType) {
            sendMessage(MSG_UPDATE_PARA_INFO_STATUS, paraStatusData);
        } else {
            sendMessage(MSG_UPDATE_PARA_REALTIME_STATUS, paraStatusData);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onAcceptPPQueryFFTDataACK(AG300Response.PPQueryFFTDataACK ack) {
        // Ignored while no data task runs.
        if (getView() == null || ack.fftData == null || mTimerTask == null) {
            return;
        }
        //FFT 频谱
        AG300Response.DeviceDetailInfo oldDevice = mDeviceDetailInfo;
        AG300Response.QueryFFTData body = ack.fftData;
        if (oldDevice == null || !oldDevice.address.equals(ack.getAddress())) {
            return;
        }
        if (!(oldDevice.type == body.device_type
                && oldDevice.index == body.device_index)) {
            return;
        }
        ParaGroup currentSelectedParaGroup;
        int currentVibrSubType;
        List<Integer> currentSelectedAxisTypes;
        synchronized (this) {
            currentSelectedParaGroup = mCurrentSelectedParaGroup;
            currentVibrSubType = mCurrentVibrSubType;
            // The axis list is copied inside the lock, so the check below cannot see it being
            // cleared and refilled by onSelectedAxisTypesChanged.
            currentSelectedAxisTypes = new ArrayList<>(mCurrentSelectedAxisTypes);
        }
        //参数组和 XYZ的轴序号
        int paraGroupId = (body.para_index - 1) / 3;
        int axisType = body.para_index % 3;
        if (currentSelectedParaGroup == null
                || (currentVibrSubType != body.para_type)
                || !CommonUtils.containsValue(currentSelectedAxisTypes, Integer.valueOf(axisType))
                || paraGroupId != currentSelectedParaGroup.getParaGroupId()) {
            return;
        }
        ParaIndex paraIndex = ParamUtils.convertToParaIndex(body);
        ChartDataSet<Entry> barChartDataSet = new ChartDataSet<>(paraIndex);
        // An empty spectrum leaves a data set holding only the ParaIndex and no bars.
        if (!CommonUtils.isEmpty(body.FFT_data)) {
            float max = -Float.MAX_VALUE;
            // Scale stays 1 except for acceleration spectra whose FFT_revise differs from
            // Constants.FFTReviseStandard.
            float fftScale = 1;

            int count = body.FFT_data.size();
            List<Entry> entries = new ArrayList<>(count);
            List<String> axisVals = new ArrayList<>(count);

            //加速度的频谱图特殊情况
            if (body.para_type == VibrSubType.AcceleFFT) {
                if (!body.FFT_revise.equals(Constants.FFTReviseStandard)) {//非standard时，值扩大250倍
                    fftScale = Constants.ACCELE_FFT_MISTAKE;
                }
            }
            // Bars are placed by position, with the Hz value as the label. The y range runs from 0
            // to the largest scaled value: values 0.1 and 0.4 at scale 1 give max 0.4.
            for (int i = 0; i < count; i++) {
                AG300Response.QueryFFTDataItem fftItem = body.FFT_data.get(i);
                float val = CommonUtils.parseFloat(fftItem.value) * fftScale;
                entries.add(new Entry(i, val));
                axisVals.add(String.valueOf(fftItem.Hz));
                if (max < val) {
                    max = val;
                }
            }
            barChartDataSet.addSeriesVal(entries);
            barChartDataSet.addSeriesColor(ChartColorUtils.getVibrAxisColor(axisType));
            barChartDataSet.setXAxisLabels(axisVals).setMin(0f).setMax(max);
        }
        // The FFT wrap is built without a period, and handleMessage checks no period for this
        // kind.
        ChartDataSetWrap<ChartDataSet<Entry>, ParaGroup> fftChartData = new ChartDataSetWrap<>(
                barChartDataSet,
                currentSelectedParaGroup,
                currentVibrSubType);
        sendMessage(MSG_UPDATE_FFT_PARA_STATUS, fftChartData);
    }

}
