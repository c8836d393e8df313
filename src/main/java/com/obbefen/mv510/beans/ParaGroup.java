/*
 * Groups up to three ParaIndex values, one each for the X, Y and Z axes, under a group id, and can
 * be sent in a Parcel. Each isSupport query checks the axes in X, Y, Z order and returns true as
 * soon as one non-null axis reports the feature, so an empty group supports nothing. Equality and
 * hashing look only at the three axes, while ordering looks only at the id. For example, groups 1
 * and 2 with the same axes are equal, yet they compare as -1.
 */
package com.obbefen.mv510.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

public class ParaGroup implements Parcelable, Comparable<ParaGroup> {

	/**
	 * 参数组id，可能是设备id，也可能是加速度A、B组等
	 */
	private int paraGroupId;
	/**
	 * X方向参数
	 */
	private ParaIndex xParaIndex;
	/**
	 * Y方向参数
	 */
	private ParaIndex yParaIndex;
	/**
	 * Z方向参数
	 */
	private ParaIndex zParaIndex;

	public ParaGroup(int paraGroupId) {
		// The axes start as null and are filled through the setters.
		this.paraGroupId = paraGroupId;
	}

	public int getParaGroupId() {
		return paraGroupId;
	}

	public ParaIndex getXParaIndex() {
		return xParaIndex;
	}

	public void setXParaIndex(ParaIndex xParaIndex) {
		this.xParaIndex = xParaIndex;
	}

	public ParaIndex getYParaIndex() {
		return yParaIndex;
	}

	public void setYParaIndex(ParaIndex yParaIndex) {
		this.yParaIndex = yParaIndex;
	}

	public ParaIndex getZParaIndex() {
		return zParaIndex;
	}

	public void setZParaIndex(ParaIndex zParaIndex) {
		this.zParaIndex = zParaIndex;
	}

	/**
	 * 是否支持加速度RMS
	 */
	public boolean isSupportAcceleRMS() {
		// Null axes are skipped; if only Z is set and it reports RMS, the result is still true.
		if (xParaIndex != null) {
			if (xParaIndex.isAcceleRMS()) {
				return true;
			}
		}
		if (yParaIndex != null) {
			if (yParaIndex.isAcceleRMS()) {
				return true;
			}
		}
		if (zParaIndex != null) {
			if (zParaIndex.isAcceleRMS()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否支持速度FFT
	 */
	public boolean isSupportSpeedFFT() {
		// Like the other queries, speed FFT support needs just one axis that answers true, not all
		// of them.
		if (xParaIndex != null) {
			if (xParaIndex.isSpeedFFT()) {
				return true;
			}
		}
		if (yParaIndex != null) {
			if (yParaIndex.isSpeedFFT()) {
				return true;
			}
		}
		if (zParaIndex != null) {
			if (zParaIndex.isSpeedFFT()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否支持加速度FFT
	 */
	public boolean isSupportAcceleFFT() {
		if (xParaIndex != null) {
			if (xParaIndex.isAcceleFFT()) {
				return true;
			}
		}
		if (yParaIndex != null) {
			if (yParaIndex.isAcceleFFT()) {
				return true;
			}
		}
		if (zParaIndex != null) {
			if (zParaIndex.isAcceleFFT()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否支持峭度
	 */
	public boolean isSupportKurtosis() {
		if (xParaIndex != null) {
			if (xParaIndex.isKurtosis()) {
				return true;
			}
		}
		if (yParaIndex != null) {
			if (yParaIndex.isKurtosis()) {
				return true;
			}
		}
		if (zParaIndex != null) {
			if (zParaIndex.isKurtosis()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否支持位移
	 */
	public boolean isSupportDisplacement() {
		if (xParaIndex != null) {
			if (xParaIndex.isDisplacement()) {
				return true;
			}
		}
		if (yParaIndex != null) {
			if (yParaIndex.isDisplacement()) {
				return true;
			}
		}
		if (zParaIndex != null) {
			if (zParaIndex.isDisplacement()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ParaGroup that = (ParaGroup) o;

		// Checks each axis while allowing for null: two null axes match, but a null axis and a
		// non-null axis do not.
		if (xParaIndex != null ? !xParaIndex.equals(that.xParaIndex) : that.xParaIndex != null)
			return false;
		if (yParaIndex != null ? !yParaIndex.equals(that.yParaIndex) : that.yParaIndex != null)
			return false;
		return zParaIndex != null ? zParaIndex.equals(that.zParaIndex) : that.zParaIndex == null;
	}

	@Override
	public int hashCode() {
		// Combines the axis hashes with a multiplier of 31 and counts a null axis as 0, so a group
		// with no axes hashes to 0.
		int result = xParaIndex != null ? xParaIndex.hashCode() : 0;
		result = 31 * result + (yParaIndex != null ? yParaIndex.hashCode() : 0);
		result = 31 * result + (zParaIndex != null ? zParaIndex.hashCode() : 0);
		return result;
	}

	@Override
	public int compareTo(@NonNull ParaGroup o) {
		// Integer.compare avoids the overflow that subtracting ids could cause.
		return Integer.compare(paraGroupId, o.getParaGroupId());
	}

	protected ParaGroup(Parcel in) {
		paraGroupId = in.readInt();
		// Reads id, X, Y and Z in the order writeToParcel writes them; a null axis written by
		// writeParcelable is read back as null. The ParaIndex class loader is needed to rebuild
		// the axes.
		xParaIndex = in.readParcelable(ParaIndex.class.getClassLoader());
		yParaIndex = in.readParcelable(ParaIndex.class.getClassLoader());
		zParaIndex = in.readParcelable(ParaIndex.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(paraGroupId);
		dest.writeParcelable(xParaIndex, flags);
		dest.writeParcelable(yParaIndex, flags);
		dest.writeParcelable(zParaIndex, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<ParaGroup> CREATOR = new Creator<ParaGroup>() {
		@Override
		public ParaGroup createFromParcel(Parcel in) {
			return new ParaGroup(in);
		}

		@Override
		public ParaGroup[] newArray(int size) {
			return new ParaGroup[size];
		}
	};
}
