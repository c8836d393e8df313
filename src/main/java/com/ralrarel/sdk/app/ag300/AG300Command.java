/*
 * Defines the AG300 request commands as one short protocol code per request and one command class
 * per code. Each class passes its header string and its code to AbstractCommand. The @Expose
 * fields form the JSON body of the request, so when Gson is set to honor that annotation only
 * those fields are written. A caller builds a command, fills its fields and hands it on for
 * sending.
 */
package com.ralrarel.sdk.app.ag300;

import com.google.gson.annotations.Expose;
import com.ralrarel.sdk.core.protocol.AbstractCommand;

/**
 * Holds the AG300 command codes and their JSON request bodies. Each code is its answer's code in
 * {@link AG300Response} less 0x4000.
 */
public class AG300Command {

    private static final String TAG = "processAG300Command";

    /**
     * The codes are sparse within 0x1500 to 0x151D; 0x1503, 0x1505 and 0x150A to 0x1519 are not
     * defined here. Each fits a short, since 0x151D is 5405, well below Short.MAX_VALUE.
     */
    public static final short CMD_IDP_TO_MFCB_QUERY_DEVICE_LIST = (short) 0x1500;
    public static final short CMD_IDP_TO_MFCB_QUERY_PARA_STATUS = (short) 0x1501;
    public static final short CMD_IDP_TO_MFCB_QUERY_ALARM_HISTORY = (short) 0x1502;
    public static final short CMD_IDP_TO_MFCB_QUERY_DEVICE_PARA = (short) 0x1504;
    public static final short CMD_IDP_TO_MFCB_QUERY_LAST_ALARM_INFO = (short) 0x1506;
    public static final short CMD_IDP_TO_MFCB_QUERY_FAE_CONTACT_INFO = (short) 0x1507;
    public static final short CMD_IDP_TO_MFCB_QUERY_ALARM_NOTIFY_STATUS = (short) 0x1508;
    public static final short CMD_IDP_TO_MFCB_SET_ALARM_NOTIFY_STATUS = (short) 0x1509;
    public static final short CMD_IDP_TO_MFCB_QUERY_FFT_DATA = (short) 0x151A;
    public static final short CMD_IDP_TO_MFCB_QUERY_PARA_GROUP = (short) 0x151C;
    public static final short CMD_IDP_TO_MFCB_UPLOAD_MAINTENANCE_NOTICE = (short) 0x151D;

    /**
     * 查询设备列表
     */
    public static class PPQueryDeviceListCMD extends AbstractCommand {
        /**
         * Field names are sent unchanged as JSON keys, so renaming a field changes the wire body.
         * An int field left unset is sent as 0.
         */
        @Expose
        public int device_index;
        @Expose
        public int device_type;
        @Expose
        public int info_list;

        public PPQueryDeviceListCMD(String pHeader) {
            // Each constructor fixes its class's code, so a given class always produces the same
            // request type.
            super(pHeader, CMD_IDP_TO_MFCB_QUERY_DEVICE_LIST);
        }
    }

    /**
     * 查询设备参数状态
     */
    public static class PPQueryParaStatusCMD extends AbstractCommand {
        @Expose
        public int device_type;
        @Expose
        public int device_index;
        @Expose
        public int para_type;
        @Expose
        public int period_type;
        @Expose
        public int para_index;
        /**
         * This is the only text field of the request. Left null, it is omitted from the JSON by
         * Gson's default settings, which skip nulls.
         */
        @Expose
        public String type_name;

        public PPQueryParaStatusCMD(String pHeader) {
            super(pHeader, CMD_IDP_TO_MFCB_QUERY_PARA_STATUS);
        }
    }

    /**
     * 查询告警历史
     */
    public static class PPQueryAlarmHistoryCMD extends AbstractCommand {
        @Expose
        public int device_type;
        @Expose
        public int device_index;
        @Expose
        public int alarm_type;

        public PPQueryAlarmHistoryCMD(String pHeader) {
            super(pHeader, CMD_IDP_TO_MFCB_QUERY_ALARM_HISTORY);
        }
    }

    /**
     * 查询设备参数
     */
    public static class PPQueryDeviceParasCMD extends AbstractCommand {
        @Expose
        public int device_type;
        @Expose
        public int device_index;
        @Expose
        public int para_type;

        public PPQueryDeviceParasCMD(String pHeader) {
            super(pHeader, CMD_IDP_TO_MFCB_QUERY_DEVICE_PARA);
        }
    }

    /**
     * 查询最近告警信息
     */
    public static class PPQueryLastAlarmInfoCMD extends AbstractCommand {
        @Expose
        public int device_type;
        @Expose
        public int device_index;
        @Expose
        public int history_index;

        public PPQueryLastAlarmInfoCMD(String pHeader) {
            super(pHeader, CMD_IDP_TO_MFCB_QUERY_LAST_ALARM_INFO);
        }
    }

    /**
     * 查询FAE联系人
     */
    public static class PPQueryFAEContactInfoCMD extends AbstractCommand {
        @Expose
        public int device_type;
        @Expose
        public int device_index;

        public PPQueryFAEContactInfoCMD(String pHeader) {
            super(pHeader, CMD_IDP_TO_MFCB_QUERY_FAE_CONTACT_INFO);
        }
    }

    /**
     * 查询告警通知状态
     */
    public static class PPQueryAlarmNotifyStatusCMD extends AbstractCommand {
        /**
         * Has no body fields, so only the header and the code describe this query.
         */
        public PPQueryAlarmNotifyStatusCMD(String pHeader) {
            super(pHeader, CMD_IDP_TO_MFCB_QUERY_ALARM_NOTIFY_STATUS);
        }
    }

    /**
     * 设置告警通知状态: 0 关 1 开
     */
    public static class PPSetAlarmNotifyStatusCMD extends AbstractCommand {
        /**
         * An unset int is sent as 0, which under the 0/1 rule turns that notification off, so set
         * all three fields before sending.
         */
        @Expose
        public int vibration;
        @Expose
        public int inverter_alarm;
        @Expose
        public int inverter_warning;

        public PPSetAlarmNotifyStatusCMD(String pHeader) {
            super(pHeader, CMD_IDP_TO_MFCB_SET_ALARM_NOTIFY_STATUS);
        }
    }

    /**
     * 查询FFT数据
     */
    public static class PPQueryFFTDataCMD extends AbstractCommand {
        @Expose
        public int device_type;
        @Expose
        public int device_index;
        @Expose
        public int para_index;
        @Expose
        public int para_type;
        @Expose
        public String alarm_time;

        public PPQueryFFTDataCMD(String pHeader) {
            super(pHeader, CMD_IDP_TO_MFCB_QUERY_FFT_DATA);
        }
    }

    /**
     * 查询参数组: group_index -1 查询组列表
     */
    public static class PPQueryParamGroupCMD extends AbstractCommand {
        @Expose
        public int device_type;
        @Expose
        public int device_index;
        /**
         * An unset field sends 0, which is a group index rather than the -1 list request.
         */
        @Expose
        public int group_index;

        public PPQueryParamGroupCMD(String pHeader) {
            super(pHeader, CMD_IDP_TO_MFCB_QUERY_PARA_GROUP);
        }
    }

    /**
     * 上传维护记录
     */
    public static class PPUploadMaintenanceCMD extends AbstractCommand {
        @Expose
        public int device_type;
        @Expose
        public int device_index;
        /**
         * These four text fields make up the maintenance record body; time is sent as text, not as
         * a parsed date.
         */
        @Expose
        public String time;
        @Expose
        public String appearance;
        @Expose
        public String analysis;
        @Expose
        public String solution;

        public PPUploadMaintenanceCMD(String pHeader) {
            super(pHeader, CMD_IDP_TO_MFCB_UPLOAD_MAINTENANCE_NOTICE);
        }
    }
}
