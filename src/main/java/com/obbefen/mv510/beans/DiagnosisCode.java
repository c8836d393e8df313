/*
 * Holds a diagnosis code with a parameter type, is created only through of() and can be sent in a
 * Parcel. Equality, hashing and ordering all use the code alone. So of(7, 1) and of(7, 2) are
 * equal, and a set keeps only one of them.
 */
package com.obbefen.mv510.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class DiagnosisCode implements Parcelable,Comparable<DiagnosisCode> {

    private int code;
    private int paramType;

    public static DiagnosisCode of(int code) {
        // paramType defaults to 0.
        return new DiagnosisCode(code, 0);
    }

    public static DiagnosisCode of(int code, int paramType) {
        return new DiagnosisCode(code, paramType);
    }

    private DiagnosisCode(int code, int paramType) {
        this.code = code;
        this.paramType = paramType;
    }

    public int getCode() {
        return code;
    }

    public int getParamType() {
        return paramType;
    }

    /**
     * 编码相等
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DiagnosisCode that = (DiagnosisCode) o;

        return code == that.code;
    }

    /**
     * 编码的hashcode
     */
    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public int compareTo(DiagnosisCode o) {
        // Integer.compare avoids the overflow that subtracting two codes could cause.
        return Integer.compare(code, o.code);
    }

    private DiagnosisCode(Parcel in) {
        // Reads in the same order that writeToParcel writes, code then paramType; changing one
        // order without the other swaps the values.
        code = in.readInt();
        paramType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeInt(paramType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DiagnosisCode> CREATOR = new Creator<DiagnosisCode>() {
        @Override
        public DiagnosisCode createFromParcel(Parcel in) {
            return new DiagnosisCode(in);
        }

        @Override
        public DiagnosisCode[] newArray(int size) {
            return new DiagnosisCode[size];
        }
    };
}
