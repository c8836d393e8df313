/*
 * Turns the device's reply to the parameter-list query into Java objects. processResponse maps a
 * command code to an empty response object for the given address. The body is then handed to
 * setData, which uses GsonUtil to build an AllParaListInfo tree. That tree holds the echoed query
 * filters and one group per sensor type, and each group holds per-index items with a value,
 * attributes, FFT settings and statistics points. Only ACK code 0x5800 is recognised; any other
 * code yields null.
 */
package com.ralrarel.sdk.app.pro3200;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.ralrarel.sdk.core.protocol.AbstractResponse;
import com.ralrarel.sdk.utils.GsonUtil;
import com.ralrarel.sdk.utils.LogUtil;

import java.io.Serializable;
import java.util.List;

public class Pro3200Response {

    private static final String TAG = "Pro3200Response";

    /**
     * 查询所有参数列表 ACK
     */
    public static final short ACK_IDP_TO_MFCB_QUERY_PARA_LIST = (short) 0x5800;

    /**
     * One point/value statistics pair, which can be moved both by Java serialization and through
     * an Android Parcel.
     */
    public static class Statistics implements Serializable, Parcelable {
        private static final long serialVersionUID = 9112031298114466099L;

        @Expose
        public String point;
        @Expose
        public String value;

        /**
         * A public no-argument constructor, so reflective builders such as Gson can create
         * instances through a constructor.
         */
        public Statistics() {
            super();
        }

        public String getPoint() {
            return point;
        }

        public String getValue() {
            return value;
        }

        @Override
        public int describeContents() {
            // Returning 0 declares that the parcelled content holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // Writes point first and then value; the Parcel constructor below must read them in
            // the same order, or the two strings would swap.
            parcel.writeString(getPoint());
            parcel.writeString(getValue());
        }

        public static final Creator<Statistics> CREATOR = new Creator<Statistics>() {
            @Override
            public Statistics createFromParcel(Parcel in) {
                return new Statistics(in);
            }

            @Override
            public Statistics[] newArray(int size) {
                return new Statistics[size];
            }
        };

        protected Statistics(Parcel in) {
            point = in.readString();
            value = in.readString();
        }
    }


    /**
     * One channel entry under a sensor type; every value except the index arrives as a string and
     * is kept as the device sent it.
     */
    public static class ParaListIndexItemInfo implements Serializable {
        private static final long serialVersionUID = 3852596112306974376L;
        @Expose
        public int para_index;
        @Expose
        public String value;
        @Expose
        public String attribute;
        @Expose
        public String FFT_revise;
        @Expose
        public String FFT_interval;
        @Expose
        public String FFT_number;
        @Expose
        public String FFT_start;
        /**
         * Gson leaves this null when the JSON has no statistics key, so readers must check it
         * before iterating.
         */
        @Expose
        public List<Statistics> statistics;
    }


    /**
     * Groups the channel items that belong to one sensor type.
     */
    public static class ParaListTypeItemInfo implements Serializable {
        private static final long serialVersionUID = 8152575160568359306L;
        /**
         *
         * type
         * 1：Temperature（温度传感器）
         * 2：Vibration（振动传感器）
         * 3：Pressure (压力传感器）
         * 4：Electricity(电流传感器）
         * 5：Optical（光学传感器）
         */
        @Expose
        public int para_type;
        @Expose
        public List<ParaListIndexItemInfo> list;
    }

    /**
     * 参数信息
     */
    public static class AllParaListInfo implements Serializable {
        private static final long serialVersionUID = 2499962560399386050L;
        /**
         * Holds the result code exactly as the device sent it; nothing in this file interprets it.
         */
        @Expose
        public int result;
        /**
         * type
         * 1：Temperature（温度传感器）
         * 2：Vibration（振动传感器）
         * 3：Pressure (压力传感器）
         * 4：Electricity(电流传感器）
         * 5：Optical（光学传感器）
         */
        @Expose
        public int para_type;
        /**
         * index
         * 当type为0时，此处无效
         * 当type是1/2/3/4/5时，此处参数值是index值，例如当index为0x08时，查找是type%index==0x08的channel
         * 当channel为0xffff时，在type条件基础上，查找所有channel
         * 当channel为0xfffe时，在type条件基础上，查找所有active channel
         * 当channel为0x‭fffd时，在type条件基础上，查找所有disabled channel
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
         * The top-level list, with one entry per sensor type present in the reply.
         */
        @Expose
        public List<ParaListTypeItemInfo> para_list;
    }

    /**
     * 查询所有参数列表 ACK
     */
    public static class PPQueryParaListACK extends AbstractResponse {

        /**
         * 参数信息 重写setData时解析 返回对象
         */
        public AllParaListInfo mAllParaListInfo = null;

        /**
         * The header string is the account address handed to processResponse; the parsed body is filled
         * later through setData.
         */
        public PPQueryParaListACK(String header) {
            super(header, ACK_IDP_TO_MFCB_QUERY_PARA_LIST);
        }

        /**
         * 重写方法
         */
        @Override
        public void setData(byte[] body) throws Exception {
            // Replaces any earlier parse. If GsonUtil throws on a malformed body, the exception
            // propagates and the assignment never happens, so the field keeps its previous value.
            mAllParaListInfo = GsonUtil.toObj(AllParaListInfo.class, body);
        }
    }

    /**
     * 处理响应
     */
    public static AbstractResponse processResponse(@NonNull String address, short command) {
        // Stays null for any code other than 0x5800.
        AbstractResponse response = null;
        switch (command) {
            case ACK_IDP_TO_MFCB_QUERY_PARA_LIST:
                LogUtil.d(TAG, "processResponse : PPQueryParaListACK : ", address);
                // The body is not parsed here; the returned object stays empty until setData runs.
                response = new PPQueryParaListACK(address);
                break;
            default:
                break;
        }
        return response;
    }
}
