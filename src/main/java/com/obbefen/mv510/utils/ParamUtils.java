/*
 * Converts AG300 response items into the app's ParaIndex objects and derives display facts from a
 * ParaIndex. The copy methods map the name, value and unit, along with the threshold strings, onto
 * a ParaIndex. Each threshold is parsed on its own, so one bad number leaves only that setter
 * uncalled. The axis and group helpers split a vibration parameter index into groups of three. The
 * naming helpers fall back from an item's own name to a localized node name chosen by its
 * paraType.
 */
package com.obbefen.mv510.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralrarel.sdk.app.ag300.AG300Response;
import com.obbefen.mv510.R;
import com.obbefen.mv510.beans.ParaIndex;
import com.obbefen.mv510.beans.ParamType;

import java.util.ArrayList;
import java.util.List;

public class ParamUtils {

    /**
     * Returns null for a null list but an empty list for an empty one. Elements must not be null,
     * because the per-item overload reads their fields directly.
     */
    public static ArrayList<ParaIndex> copyToParaIndex(int paraType, List<AG300Response.DeviceOneParasInfoItem> srcItems) {
        if (srcItems == null) {
            return null;
        }
        ArrayList<ParaIndex> destItems = new ArrayList<>();
        for (AG300Response.DeviceOneParasInfoItem srcItem : srcItems) {
            ParaIndex destItem = copyToParaIndex(paraType, srcItem);
            if (destItem != null) {
                destItems.add(destItem);
            }
        }
        return destItems;
    }

    public static ParaIndex copyToParaIndex(int paraType, @NonNull AG300Response.DeviceOneParasInfoItem srcItem) {
        ParaIndex destItem = new ParaIndex(paraType, srcItem.para_index, srcItem.name, srcItem.attribute);
        destItem.setValue(srcItem.value);
        destItem.setUnit(srcItem.unit);
        // Each threshold sits in its own try block: a null or non-numeric string makes
        // Double.parseDouble throw, and only that setter is skipped, leaving ParaIndex's default.
        // For example, high "12.5" with limit "abc" sets high to 12.5 and leaves highWarn
        // untouched.
        try {
            destItem.setHigh(Double.parseDouble(srcItem.high));
        } catch (Exception ignored) {
        }
        try {
            // The response field limit feeds the high warning and early_warning the high early
            // warning. The down_ fields below feed the matching low values.
            destItem.setHighWarn(Double.parseDouble(srcItem.limit));
        } catch (Exception ignored) {
        }
        try {
            destItem.setHighEarlyWarn(Double.parseDouble(srcItem.early_warning));
        } catch (Exception ignored) {
        }
        try {
            destItem.setLow(Double.parseDouble(srcItem.low));
        } catch (Exception ignored) {
        }
        try {
            destItem.setLowWarn(Double.parseDouble(srcItem.down_limit));
        } catch (Exception ignored) {
        }
        try {
            destItem.setLowEarlyWarn(Double.parseDouble(srcItem.down_early_warning));
        } catch (Exception ignored) {
        }
        // Only this overload copies url; the OneDeviceParaInfoItem variant below has no url step.
        destItem.setUrl(srcItem.url);
        return destItem;
    }

    /**
     * Same mapping as above for a single-device response item, except that url is not copied.
     */
    public static ParaIndex copyToParaIndex(int paraType, @NonNull AG300Response.OneDeviceParaInfoItem srcItem) {
        ParaIndex destItem = new ParaIndex(paraType, srcItem.para_index, srcItem.name, srcItem.attribute);
        destItem.setValue(srcItem.value);
        destItem.setUnit(srcItem.unit);
        try {
            destItem.setHigh(Double.parseDouble(srcItem.high));
        } catch (Exception ignored) {
        }
        try {
            destItem.setHighWarn(Double.parseDouble(srcItem.limit));
        } catch (Exception ignored) {
        }
        try {
            destItem.setHighEarlyWarn(Double.parseDouble(srcItem.early_warning));
        } catch (Exception ignored) {
        }
        try {
            destItem.setLow(Double.parseDouble(srcItem.low));
        } catch (Exception ignored) {
        }
        try {
            destItem.setLowWarn(Double.parseDouble(srcItem.down_limit));
        } catch (Exception ignored) {
        }
        try {
            destItem.setLowEarlyWarn(Double.parseDouble(srcItem.down_early_warning));
        } catch (Exception ignored) {
        }
        return destItem;
    }

    /**
     * 确定一个振速/加速度值参数位于哪一个轴
     *
     * @param paraIndex 数值参数编号
     * @return 轴编号（参数编号对3取余）
     */
    public static int getRMSParamAxis(int paraIndex) {
        // Example: indices 1, 2 and 3 give axes 1, 2 and 0, so the third member of each group maps
        // to 0, not 3.
        return paraIndex % 3;
    }

    /**
     * 确定一个振速/加速度值参数位于哪一个轴
     *
     * @return 轴编号（参数编号对3取余）
     */
    public static int getRMSParamAxis(@NonNull ParaIndex paraIndex) {
        // Uses only the numeric index of the ParaIndex; a null argument throws a
        // NullPointerException.
        return getRMSParamAxis(paraIndex.getParaIndex());
    }

    /**
     * 通过振速与加速度参数索引属于哪一个组
     *
     * @param paraIndex 振速与加速度参数索引
     * @return 参数组编号
     */
    public static int getRMSParamGroupId(int paraIndex) {
        //每3个索引为一组，即{1,2,3},{4,5,6},{7,8,9}...
        return (paraIndex - 1) / 3;
    }

    /**
     * 通过振速与加速度参数索引属于哪一个组
     *
     * @param paraIndex 振速与加速度参数索引，如果参数为null，将会引发NPE
     * @return 参数组编号
     */
    public static int getRMSParamGroupId(@NonNull ParaIndex paraIndex) {
        return getRMSParamGroupId(paraIndex.getParaIndex());
    }

    /**
     * 获取node名称
     *
     * @param paraIndex 参数索引
     * @return 名称
     */
    public static String getNodeName(@NonNull ParaIndex paraIndex) {
        // Ignores the parameter's own index and name; only its paraType picks the text.
        return getNodeName(paraIndex.getParaType());
    }

    /**
     * 获取节点名称
     *
     * @return 名称
     */
    public static String getNodeName(int paraType) {
        // An unknown type, including any ParamType constant without a case here, yields an empty
        // string rather than null.
        switch (paraType) {
            case ParamType.Temperature:
                return UIUtils.getString(R.string.node_name_temperature);
            case ParamType.SpeedRMS:
                return UIUtils.getString(R.string.node_name_speed_rms);
            case ParamType.AcceleRMS:
                return UIUtils.getString(R.string.node_name_accele_rms);
            case ParamType.Kurtosis:
                return UIUtils.getString(R.string.node_name_kurtosis);
            case ParamType.Displacement:
                return UIUtils.getString(R.string.node_name_displacement);
            case ParamType.AcceleFFT:
                return UIUtils.getString(R.string.node_name_accele_fft);
            case ParamType.SpeedFFT:
                return UIUtils.getString(R.string.node_name_speed_fft);
            default:
                return "";
        }
    }

    /**
     * 得到数值参数名称
     *
     * @param indexInfo 数值参数信息
     * @return 名称
     */
    public static String getParaName(ParaIndex indexInfo) {
        if (indexInfo == null) {
            return "";
        }
        return getParaName(indexInfo.getParaType(), indexInfo.getName());
    }
    
    /**
     * A null or empty name falls back to the node name, which can itself be empty for an unknown
     * type. Any other name, even plain whitespace, is returned as is.
     */
    public static String getParaName(int nodeType, String paraname){
        if(TextUtils.isEmpty(paraname)){
            return getNodeName(nodeType);
        }
        return paraname;
    }

    /**
     * 将告警信息对象类型{@link AlarmInfoItem}转换为数值参数对象
     *
     * @param alarmInfoItem 告警信息对象
     * @return 数值参数对象
     */
    public static ParaIndex convertToParaIndex(@NonNull AG300Response.AlarmInfoItem alarmInfoItem) {
        // The alarm's node_type and node_index go into the positions that the copy methods use for
        // paraType and para_index. Value, unit and thresholds are left unset.
        return new ParaIndex(alarmInfoItem.node_type, alarmInfoItem.node_index, alarmInfoItem.name);
    }

    /**
     * 将FFT对象类型{@link QueryFFTData}转换为数值参数对象
     *
     * @param fftData fft对象
     * @return 数值参数对象
     */
    public static ParaIndex convertToParaIndex(@NonNull AG300Response.QueryFFTData fftData) {
        // Only type, index and name are carried over from the FFT data.
        return new ParaIndex(fftData.para_type, fftData.para_index, fftData.name);
    }

}
