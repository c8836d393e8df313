/*
 * Defines command code 0x1800 and the request object that asks the device for its parameter list.
 * The three filter fields carry @Expose, so a Gson instance limited to exposed fields writes
 * exactly these, under their own names. The field comments describe how each filter works.
 */
package com.ralrarel.sdk.app.pro3200;

import com.google.gson.annotations.Expose;
import com.ralrarel.sdk.core.protocol.AbstractCommand;

public class Pro3200Command {

    private static final String TAG = "processPro3200Command";

    /*查询所有参数列表*/
    public static final short CMD_IDP_TO_MFCB_QUERY_PARA_LIST = (short) 0x1800;

    /**
     * 查询所有参数列表
     * <p>
     *     "para_type" : 0,
     *     "para_index" : 0,
     *     "statistics_type" : 0
     */
    public static class PPQueryParaListCMD extends AbstractCommand {

        /**
         *
         * type
         * 0：查询所有type
         * 1：Temperature（温度传感器）
         * 2：Vibration（振动传感器）
         * 3：Pressure (压力传感器）
         * 4：Electricity(电流传感器)
         * 5：Optical（光学传感器）
         */
        @Expose
        public int para_type;

        /**
         *
         * index
         * 当type为0时，此处无效
         * 当type是1/2/3/4/5时，此处参数值是index值，例如当index为0x08时，查找是type%index==0x08的channel
         * 当index为0xffff时，在type条件基础上，查找所有channel
         * 当index为0xfffe时，在type条件基础上，查找所有active channel
         * 当index为0x‭fffd时，在type条件基础上，查找所有disabled channel
         */
        @Expose
        public int para_index;

        /**
         * statistics_type:
         * 0：不查询统计参数的信息
         * 1：查询统计参数的信息
         * 2: 查询所有信息
         */
        @Expose
        public int statistics_type;

        /**
         * Leaves all three fields at 0, which by the field comments means every sensor type is
         * queried and no statistics are returned.
         */
        public PPQueryParaListCMD(String pHeader) {
            super(pHeader, CMD_IDP_TO_MFCB_QUERY_PARA_LIST);
        }

        /**
         * Values are stored unchecked, and an int easily holds the special index values such as
         * 0xffff, 0xfffe and 0xfffd.
         */
        public PPQueryParaListCMD(String pHeader, int type, int index, int statisticsType) {
            super(pHeader, CMD_IDP_TO_MFCB_QUERY_PARA_LIST);
            this.para_type = type;
            this.para_index = index;
            this.statistics_type = statisticsType;
        }
    }


}
