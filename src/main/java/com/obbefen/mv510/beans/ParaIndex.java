/*
 * Holds one monitored parameter: a ParamType code plus an index, its value text and unit, a normal
 * range with warning thresholds, flags for which vibration chart kinds it offers, a url and a
 * display position. equals and hashCode use only type and index, while compareTo sorts by display
 * order. Instances cross Android components as a Parcelable, so writeToParcel and the Parcel
 * constructor must agree field by field. String getters hand back empty text in place of null, and
 * getValueD turns the value text into a number.
 */
package com.obbefen.mv510.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public class ParaIndex implements Parcelable, Comparable<ParaIndex> {
    /**
     * One of the ParamType codes; with paraIndex it is the whole identity used by equals and
     * hashCode.
     */
    private int paraType;
    /**
     * Position within its type; two items with the same type and index are equal whatever their
     * other fields hold.
     */
    private int paraIndex;
    private String name = "";
    private String value = "";
    private String unit = "";
    private double low, high;// 正常范围
    private double highWarn;// 高度报警阀值
    private double highEarlyWarn;// 高度预警阀值
    private double lowWarn;// 低度报警阀值
    private double lowEarlyWarn;// 低度预警阀值

    // 采集类型
    private boolean acceleRMS;
    private boolean speedFFT;
    private boolean acceleFFT;
    private boolean kurtosis;
    private boolean displacement;

    // 当前项是否为X/Y/Z分类
    private boolean isXYZAxis;

    // 参数根据下面路径下载图片
    private static final String AccelerationRMS = "accelerationRMS";
    /**
     * Each key is searched for as a case-sensitive substring of the types text in the
     * five-argument constructor.
     */
    private static final String VelocityFFT = "velocityFFT";
    private static final String AccelerationFFT = "accelerationFFT";
    private static final String Kurtosis = "kurtosis";
    private static final String Displacement = "displacement";
    private String url;

    // 当前参数在页面显示的顺序
    private int order;

    public ParaIndex(@ParamType int paraType) {
        super();
        this.paraType = paraType;
    }

    public ParaIndex(@ParamType int paraType, int paraIndex) {
        super();
        this.paraType = paraType;
        this.paraIndex = paraIndex;
    }

    public ParaIndex(@ParamType int paraType, int paraIndex, String name) {
        this(paraType, paraIndex);
        this.name = name;
    }

    /**
     * The only constructor that sets isXYZAxis, and the class has no setter for it.
     */
    public ParaIndex(@ParamType int paraType, int paraIndex, boolean isXYZAxis) {
        this(paraType, paraIndex);
        this.isXYZAxis = isXYZAxis;
    }

    /**
     * Chains through the name constructor, then sets one chart flag per key found in types; null
     * or empty types leaves all five flags false.
     */
    public ParaIndex(@ParamType int paraType, int paraIndex, String name,
                     String types) {
        this(paraType, paraIndex, name);
        if (!TextUtils.isEmpty(types)) {// 判断是否有图片

            // The tests are independent, so "accelerationRMS;velocityFFT" sets acceleRMS and
            // speedFFT and leaves the other three false.
            if (types.contains(ParaIndex.AccelerationRMS)) {
                acceleRMS = true;
            }

            if (types.contains(ParaIndex.VelocityFFT)) {
                speedFFT = true;
            }

            if (types.contains(ParaIndex.AccelerationFFT)) {
                acceleFFT = true;
            }

            if (types.contains(ParaIndex.Kurtosis)) {
                kurtosis = true;
            }

            if (types.contains(ParaIndex.Displacement)) {
                displacement = true;
            }
        }
    }

    public int getParaType() {
        return paraType;
    }

    public void setParaType(int paraType) {
        this.paraType = paraType;
    }

    public int getParaIndex() {
        return paraIndex;
    }

    public void setParaIndex(int paraIndex) {
        this.paraIndex = paraIndex;
    }


    /**
     * name can become null through setName or through a parcel that carried a null string; callers
     * still get empty text.
     */
    public String getName() {
        if (name == null) {
            return "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public String getUnit() {
        if (unit == null) {
            return "";
        }
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public boolean isXYZAxis() {
        return isXYZAxis;
    }

    public boolean isAcceleRMS() {
        return acceleRMS;
    }

    public void setAcceleRMS(boolean acceleRMS) {
        this.acceleRMS = acceleRMS;
    }

    public boolean isSpeedFFT() {
        return speedFFT;
    }

    public void setSpeedFFT(boolean speedFFT) {
        this.speedFFT = speedFFT;
    }

    public boolean isAcceleFFT() {
        return acceleFFT;
    }

    public void setAcceleFFT(boolean acceleFFT) {
        this.acceleFFT = acceleFFT;
    }

    public boolean isKurtosis() {
        return kurtosis;
    }

    public void setKurtosis(boolean kurtosis) {
        this.kurtosis = kurtosis;
    }

    public boolean isDisplacement() {
        return displacement;
    }

    public void setDisplacement(boolean displacement) {
        this.displacement = displacement;
    }

    public String getValue() {
        if (value == null) {
            return "";
        }

        return value;
    }

    /**
     * Falls back to 0 when value is null (Double.valueOf throws NullPointerException) or not
     * numeric: "12.5" gives 12.5, "abc" gives 0, so a stored "0" looks the same as bad text.
     */
    public double getValueD() {
        double result = 0;

        try {
            result = Double.valueOf(value);
        } catch (Exception e) {
            result = 0;
        }

        return result;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public double getLow() {
        return low;
    }

    /**
     * Moves the lower bound by ten percent of its size toward lower numbers: low 10 gives 9, low
     * -10 gives -11, low 0 stays 0.
     */
    public double getExpandLow() {
        return low > 0 ? low * 0.9d : low * 1.1d;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getHigh() {
        return high;
    }

    /**
     * Mirror of getExpandLow: high 10 gives 11, high -10 gives -9, 0 stays 0, so each bound moves
     * outward or stays put.
     */
    public double getExpandHigh() {
        return high > 0 ? high * 1.1d : high * 0.9d;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getHighWarn() {
        return highWarn;
    }

    public void setHighWarn(double highWarn) {
        this.highWarn = highWarn;
    }

    public double getHighEarlyWarn() {
        return highEarlyWarn;
    }

    public void setHighEarlyWarn(double highEarlyWarn) {
        this.highEarlyWarn = highEarlyWarn;
    }

    public double getLowWarn() {
        return lowWarn;
    }

    public void setLowWarn(double lowWarn) {
        this.lowWarn = lowWarn;
    }

    public double getLowEarlyWarn() {
        return lowEarlyWarn;
    }

    public void setLowEarlyWarn(double lowEarlyWarn) {
        this.lowEarlyWarn = lowEarlyWarn;
    }

    public String getUrl() {
        if (url == null) {
            return "";
        }

        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // ParaIndex.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ParaIndex paraIndex1 = (ParaIndex) o;

        if (paraType != paraIndex1.paraType) {
            return false;
        }
        return paraIndex == paraIndex1.paraIndex;
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields equals compares, so equal objects hash alike; type 36 with index
        // 2 gives 31*36+2 = 1118.
        int result = paraType;
        result = 31 * result + paraIndex;
        return result;
    }

    @Override
    public int compareTo(@NonNull ParaIndex o) {
        // Orders by display order alone, so items with equal order compare as 0 even when equals
        // is false; a stable sort keeps such ties in their prior order.
        return Integer.compare(order, o.getOrder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.paraType);
        dest.writeInt(this.paraIndex);
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeString(this.unit);
        dest.writeDouble(this.low);
        dest.writeDouble(this.high);
        dest.writeDouble(this.highWarn);
        dest.writeDouble(this.highEarlyWarn);
        dest.writeDouble(this.lowWarn);
        dest.writeDouble(this.lowEarlyWarn);
        dest.writeByte(this.acceleRMS ? (byte) 1 : (byte) 0);
        dest.writeByte(this.speedFFT ? (byte) 1 : (byte) 0);
        dest.writeByte(this.acceleFFT ? (byte) 1 : (byte) 0);
        dest.writeByte(this.kurtosis ? (byte) 1 : (byte) 0);
        dest.writeByte(this.displacement ? (byte) 1 : (byte) 0);
        dest.writeInt(this.order);
    }

    /**
     * readString returns null for strings written as null; the getters above turn those into empty
     * text.
     */
    protected ParaIndex(Parcel in) {
        this.paraType = in.readInt();
        this.paraIndex = in.readInt();
        this.name = in.readString();
        this.value = in.readString();
        this.unit = in.readString();
        this.low = in.readDouble();
        this.high = in.readDouble();
        this.highWarn = in.readDouble();
        this.highEarlyWarn = in.readDouble();
        this.lowWarn = in.readDouble();
        this.lowEarlyWarn = in.readDouble();
        this.acceleRMS = in.readByte() != 0;
        this.speedFFT = in.readByte() != 0;
        this.acceleFFT = in.readByte() != 0;
        this.kurtosis = in.readByte() != 0;
        this.displacement = in.readByte() != 0;
        this.order = in.readInt();
    }

    /**
     * Android calls this CREATOR to rebuild instances and typed arrays when the object is
     * unparcelled.
     */
    public static final Parcelable.Creator<ParaIndex> CREATOR = new Parcelable.Creator<ParaIndex>() {
        @Override
        public ParaIndex createFromParcel(Parcel source) {
            return new ParaIndex(source);
        }

        @Override
        public ParaIndex[] newArray(int size) {
            return new ParaIndex[size];
        }
    };
}
