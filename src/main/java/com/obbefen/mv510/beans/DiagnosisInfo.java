/*
 * Holds one diagnosis, identified by diagnosisIndex, with its lists of diagnosis codes,
 * interactive codes and interactive results, and can be sent in a Parcel. The lists are stored as
 * passed, not copied, so later changes made by the caller show up here. Equality and hashing use
 * diagnosisIndex alone.
 */
package com.obbefen.mv510.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 诊断
 */
public class DiagnosisInfo implements Parcelable {
	/**
	 * 每个诊断都有一个独立的索引
	 */
	private int diagnosisIndex;
	/**
	 * 诊断
	 */
	private List<DiagnosisCode> diagnosis;
	/**
	 * 交互式诊断
	 */
	private List<DiagnosisCode> interactive;
	/**
	 * 交互式诊断结果
	 */
	private List<DiagnosisCode> interactiveResults;

	/**
	 * interactiveResults starts as null and is filled only by its setter or by unparcelling.
	 */
	public DiagnosisInfo(int diagnosisIndex, List<DiagnosisCode> diagnosis, List<DiagnosisCode> interactive) {
		this.diagnosisIndex = diagnosisIndex;
		this.diagnosis = diagnosis;
		this.interactive = interactive;
	}

	public int getDiagnosisIndex() {
		return diagnosisIndex;
	}

	public List<DiagnosisCode> getDiagnosis() {
		return diagnosis;
	}

	public void setDiagnosis(List<DiagnosisCode> diagnosis) {
		this.diagnosis = diagnosis;
	}

	public List<DiagnosisCode> getInteractive() {
		return interactive;
	}

	public void setInteractive(List<DiagnosisCode> interactive) {
		this.interactive = interactive;
	}

	public List<DiagnosisCode> getInteractiveResults() {
		return interactiveResults;
	}

	public void setInteractiveResults(List<DiagnosisCode> interactiveResults) {
		this.interactiveResults = interactiveResults;
	}

	/**
	 * 诊断索引相等
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		DiagnosisInfo that = (DiagnosisInfo) o;

		// Two infos with the same index but different lists are equal.
		return diagnosisIndex == that.diagnosisIndex;
	}

	/**
	 * 诊断索引的hashcode
	 */
	@Override
	public int hashCode() {
		// Returning the index keeps hashCode consistent with equals.
		return diagnosisIndex;
	}

	private DiagnosisInfo(Parcel in) {
		diagnosisIndex = in.readInt();
		// The order must mirror writeToParcel: index, then diagnosis, interactive and
		// interactiveResults. A null list written by writeTypedList comes back as null here.
		diagnosis = in.createTypedArrayList(DiagnosisCode.CREATOR);
		interactive = in.createTypedArrayList(DiagnosisCode.CREATOR);
		interactiveResults = in.createTypedArrayList(DiagnosisCode.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(diagnosisIndex);
		dest.writeTypedList(diagnosis);
		dest.writeTypedList(interactive);
		dest.writeTypedList(interactiveResults);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<DiagnosisInfo> CREATOR = new Creator<DiagnosisInfo>() {
		@Override
		public DiagnosisInfo createFromParcel(Parcel in) {
			return new DiagnosisInfo(in);
		}

		@Override
		public DiagnosisInfo[] newArray(int size) {
			return new DiagnosisInfo[size];
		}
	};
}
