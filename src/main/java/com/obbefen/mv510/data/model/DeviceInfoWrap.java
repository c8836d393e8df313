/*
 * Holds the per-device results of several separate requests in one mutable object: parameter group
 * data, six alarm-style histories, an inverter parameter map, motor RMS groups and contact
 * details. Each field starts null and is filled only by its setter, so a reader must handle any
 * part that has not arrived yet. Setters keep the reference given and getters hand the same object
 * back, so changing a returned map, list or SparseArray changes the state held here.
 */
package com.obbefen.mv510.data.model;

import android.util.SparseArray;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.obbefen.mv510.beans.ParaGroup;
import com.obbefen.mv510.beans.ParaIndex;

import java.util.List;
import java.util.Map;

/**
 * 设备基本 motor/inverter info响应信息合包,
 * device type info 基本信息
 * 其他设备列表服务端点包括：
 * <ol>
 * <li>Fault history</li>
 * <li>Alert history</li>
 * <li>Maintenance history</li>
 * <li>Motor Alarm History</li>
 * <li>Subscriber HV History</li>
 * <li>Inverter HV History</li>
 * <li>Inverter Parameter</li>
 * <li>Motor RMS Status</li>
 * </ol>
 */
public class DeviceInfoWrap {

    private AG300Response.ParamGroupInfo paramGroupInfo;
    /**
     * SparseArray maps int keys to values without boxing them. Its entries have the same group
     * type as paramGroupInfo.
     */
    private SparseArray<AG300Response.ParamGroupInfo> paramTableInfoMap;

    /**
     * The six history fields share one response type, so which history an object represents
     * depends only on the setter it went through.
     */
    private AG300Response.AlarmHistoryInfo faultHistory;
    private AG300Response.AlarmHistoryInfo alertHistory;
    private AG300Response.AlarmHistoryInfo maintenanceHistory;
    private AG300Response.AlarmHistoryInfo motorAlarmHistory;
    private AG300Response.AlarmHistoryInfo subscriberHVHistory;
    private AG300Response.AlarmHistoryInfo inverterHVHistory;

    /**
     * Parameter entries looked up by String key.
     */
    private Map<String, ParaIndex> inverterParamMap;

    private List<ParaGroup> motorRMSGroupList;

    private AG300Response.FAEContactInfos contactInfos;

    public AG300Response.ParamGroupInfo getParamGroupInfo() {
        return paramGroupInfo;
    }

    public void setParamGroupInfo(AG300Response.ParamGroupInfo paramGroupInfo) {
        this.paramGroupInfo = paramGroupInfo;
    }

    public SparseArray<AG300Response.ParamGroupInfo> getParamTableInfoMap() {
        return paramTableInfoMap;
    }

    public void setParamTableInfoMap(SparseArray<AG300Response.ParamGroupInfo> paramTableInfoMap) {
        this.paramTableInfoMap = paramTableInfoMap;
    }

    public AG300Response.AlarmHistoryInfo getFaultHistory() {
        return faultHistory;
    }

    public void setFaultHistory(AG300Response.AlarmHistoryInfo faultHistory) {
        this.faultHistory = faultHistory;
    }

    public AG300Response.AlarmHistoryInfo getAlertHistory() {
        return alertHistory;
    }

    public void setAlertHistory(AG300Response.AlarmHistoryInfo alertHistory) {
        this.alertHistory = alertHistory;
    }

    public AG300Response.AlarmHistoryInfo getMaintenanceHistory() {
        return maintenanceHistory;
    }

    public void setMaintenanceHistory(AG300Response.AlarmHistoryInfo maintenanceHistory) {
        this.maintenanceHistory = maintenanceHistory;
    }

    public AG300Response.AlarmHistoryInfo getMotorAlarmHistory() {
        return motorAlarmHistory;
    }

    public void setMotorAlarmHistory(AG300Response.AlarmHistoryInfo motorAlarmHistory) {
        this.motorAlarmHistory = motorAlarmHistory;
    }

    public AG300Response.AlarmHistoryInfo getSubscriberHVHistory() {
        return subscriberHVHistory;
    }

    public void setSubscriberHVHistory(AG300Response.AlarmHistoryInfo subscriberHVHistory) {
        this.subscriberHVHistory = subscriberHVHistory;
    }

    public AG300Response.AlarmHistoryInfo getInverterHVHistory() {
        return inverterHVHistory;
    }

    public void setInverterHVHistory(AG300Response.AlarmHistoryInfo inverterHVHistory) {
        this.inverterHVHistory = inverterHVHistory;
    }

    /**
     * Returns the stored map itself, not a copy. It stays null until setInverterParamMap is
     * called.
     */
    public Map<String, ParaIndex> getInverterParamMap() {
        return inverterParamMap;
    }

    public void setInverterParamMap(Map<String, ParaIndex> inverterParamMap) {
        this.inverterParamMap = inverterParamMap;
    }

    public List<ParaGroup> getMotorRMSGroupList() {
        return motorRMSGroupList;
    }

    public void setMotorRMSGroupList(List<ParaGroup> motorRMSGroupList) {
        this.motorRMSGroupList = motorRMSGroupList;
    }

    public AG300Response.FAEContactInfos getContactInfos() {
        return contactInfos;
    }

    public void setContactInfos(AG300Response.FAEContactInfos contactInfos) {
        this.contactInfos = contactInfos;
    }
}
