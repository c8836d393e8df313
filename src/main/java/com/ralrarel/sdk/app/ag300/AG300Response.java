/*
 * Turns messages identified by a 16-bit command code into typed response objects. processResponse
 * maps each acknowledgement code (0x5500 to 0x551D) or event code (0x90xx) to a fresh
 * AbstractResponse subclass bound to the sender's address. That object stays empty until its
 * setData receives the message body. Most setData methods parse the body with GsonUtil into one
 * payload class held in a public field; a few then copy the address into the parsed objects, sort
 * statistics by date, or pad an FFT spectrum to its declared length. Many payload classes also
 * implement Parcelable, and some define equals and hashCode over a few identifying fields.
 */
package com.ralrarel.sdk.app.ag300;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.ralrarel.sdk.core.protocol.AbstractResponse;
import com.ralrarel.sdk.utils.GsonUtil;
import com.ralrarel.sdk.utils.LogUtil;
import com.ralrarel.sdk.utils.Tools;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AG300Response {
	
	/**
	 * Log tag for the per-command debug lines that processResponse writes before building each
	 * response.
	 */
	private static final String TAG = "processAG300Response";
	
	/**
	 * Acknowledgement codes share the 0x55 high byte. processResponse switches on these values, so
	 * each must stay unique and must equal the code the matching response class passes to
	 * AbstractResponse.
	 */
	public static final short ACK_IDP_TO_MFCB_QUERY_DEVICE_LIST = (short) 0x5500;
	public static final short ACK_IDP_TO_MFCB_QUERY_PARA_STATUS = (short) 0x5501;
	public static final short ACK_IDP_TO_MFCB_QUERY_ALARM_HISTORY = (short) 0x5502;
	public static final short ACK_IDP_TO_MFCB_QUERY_POWER_HISTORY = (short) 0x5503;
	public static final short ACK_IDP_TO_MFCB_QUERY_DEVICE_PARA = (short) 0x5504;
	public static final short ACK_IDP_TO_MFCB_DEVICE_REPORT_VERSION = (short) 0x5505;
	public static final short ACK_IDP_TO_MFCB_QUERY_LAST_ALARM_INFO = (short) 0x5506;
	public static final short ACK_IDP_TO_MFCB_QUERY_FAE_CONTACT_INFO = (short) 0x5507;
	public static final short ACK_IDP_TO_MFCB_QUERY_ALARM_NOTIFY_STATUS = (short) 0x5508;
	public static final short ACK_IDP_TO_MFCB_SET_ALARM_NOTIFY_STATUS = (short) 0x5509;
	public static final short ACK_IDP_TO_MFCB_QUERY_DEVICE_STATUS_NOTIFY_TIME = (short) 0x5510;
	public static final short ACK_IDP_TO_MFCB_SET_DEVICE_STATUS_NOTIFY_TIME = (short) 0x5511;
	public static final short ACK_IDP_TO_MFCB_SET_DO_ACTION = (short) 0x5512;
	public static final short ACK_IDP_TO_MFCB_QUERY_DEVICE_MAINTENANCE_INFO = (short) 0x5513;
	public static final short ACK_IDP_TO_MFCB_QUERY_PARA_SUPPORT_INFO = (short) 0x5514;
	public static final short ACK_IDP_TO_MFCB_QUERY_WORK_DAY = (short) 0x5515;
	public static final short ACK_IDP_TO_MFCB_QUERY_PARA_TABLE = (short) 0x5516;
	public static final short ACK_IDP_TO_MFCB_QUERY_CONTROL_TABLE = (short) 0x5517;
	public static final short ACK_IDP_TO_MFCB_APP_CONTROL = (short) 0x5518;
	public static final short ACK_IDP_TO_MFCB_QUERY_WORKING_INFO = (short) 0x5519;
	public static final short ACK_IDP_TO_MFCB_QUERY_FFT_DATA = (short) 0x551A;
	public static final short ACK_IDP_TO_MFCB_QUERY_DATA_STATUS = (short) 0x551B;
	public static final short ACK_IDP_TO_MFCB_QUERY_PARA_GROUP = (short) 0x551C;
	public static final short ACK_IDP_TO_MFCB_UPLOAD_MAINTENANCE_NOTICE = (short) 0x551D;
	
	
	/************************************EVENT EGW ->EGW APP************************************/
	public static final short EVT_MFCB_TO_IDP_NOTIFY_STATUS = (short) 0x9036;
	/**
	 * Event codes above 0x7FFF do not fit a short, so the (short) cast wraps them to negative
	 * values. A command read as a short from the same 16 bits still matches these case labels,
	 * because both sides carry the same bit pattern.
	 */
	public static final short EVT_MFCB_TO_IDP_REPORT_ALARM = (short) 0x9035;
	public static final short EVT_MFCB_TO_IDP_STATUS_UPDATE = (short) 0x904D;
	public static final short EVT_MFCB_TO_IDP_NOTIFY_SYNC_TIME = (short) 0x9037;
	public static final short EVT_MFCB_TO_IDP_SYNC_TIME_RESULT = (short) 0x9038;

	
	
	/**
	 * Chooses the response class for a command code and binds it to the address. Codes with no
	 * case fall through the switch and return null, so callers must check the result. The returned
	 * object holds no payload yet: its setData must be called with the message body before its
	 * public field is read. For example, 0x5502 yields a PPQueryAlarmHistoryInfoACK whose
	 * allAlarmHistoryInfo stays null until setData runs.
	 */
	public static AbstractResponse processResponse(@NonNull String address,short command){
		AbstractResponse response = null;
		switch(command){
			// Each case logs the class name with the address, then constructs it. The constructor
			// passes the same constant on to AbstractResponse, so the command stored in the
			// response always equals the one switched on here.
			case ACK_IDP_TO_MFCB_QUERY_DEVICE_LIST:
				LogUtil.d(TAG, "processResponse : PPQueryAllDeviceListACK : ",address);
				response = new PPQueryAllDeviceListACK(address);
				break;
			case ACK_IDP_TO_MFCB_QUERY_PARA_STATUS:
				LogUtil.d(TAG, "processResponse : PPQueryOneDeviceParaStatusACK : ",address);
				response = new PPQueryOneDeviceParaStatusACK(address);
				break;
			case ACK_IDP_TO_MFCB_QUERY_ALARM_HISTORY:
				LogUtil.d(TAG, "processResponse : PPQueryAlarmHistoryInfoACK : ",address);
				response = new PPQueryAlarmHistoryInfoACK(address);
				break;
			case ACK_IDP_TO_MFCB_QUERY_POWER_HISTORY:
				LogUtil.d(TAG, "processResponse : PPQueryPowerHistoryInfoACK : ",address);
				response = new PPQueryPowerHistoryInfoACK(address);
				break;
			case ACK_IDP_TO_MFCB_QUERY_DEVICE_PARA:
				LogUtil.d(TAG, "processResponse : PPQueryOneDeviceParasInfoACK : ",address);
				response = new PPQueryOneDeviceParasInfoACK(address);
				break;
			case ACK_IDP_TO_MFCB_DEVICE_REPORT_VERSION:
				LogUtil.d(TAG, "processResponse : PPCheckVersionInfoACK : ",address);
				response = new PPCheckVersionInfoACK(address);
				break;
			case ACK_IDP_TO_MFCB_QUERY_LAST_ALARM_INFO:
				LogUtil.d(TAG, "processResponse : PPQueryLastAlarmInfoACK : ",address);
				response = new PPQueryLastAlarmInfoACK(address);
				break;
			case ACK_IDP_TO_MFCB_QUERY_FAE_CONTACT_INFO:
				LogUtil.d(TAG, "processResponse : PPQueryFAEContactInfoACK : ",address);
				response = new PPQueryFAEContactInfoACK(address);
				break;
			case ACK_IDP_TO_MFCB_QUERY_ALARM_NOTIFY_STATUS:
				LogUtil.d(TAG, "processResponse : PPQueryAlarmNotifyStatusACK : ",address);
				response = new PPQueryAlarmNotifyStatusACK(address);
				break;
			case ACK_IDP_TO_MFCB_SET_ALARM_NOTIFY_STATUS:
				LogUtil.d(TAG, "processResponse : PPSetAlarmNotifyStatusACK : ",address);
				response = new PPSetAlarmNotifyStatusACK(address);
				break;
			case ACK_IDP_TO_MFCB_QUERY_DEVICE_STATUS_NOTIFY_TIME:
				LogUtil.d(TAG, "processResponse : PPQueryDeviceStatusNotifyTimeACK : ",address);
				response = new PPQueryDeviceStatusNotifyTimeACK(address);
				break;
			case ACK_IDP_TO_MFCB_SET_DEVICE_STATUS_NOTIFY_TIME:
				LogUtil.d(TAG, "processResponse : PPSetDeviceStatusNotifyTimeACK : ",address);
				response = new PPSetDeviceStatusNotifyTimeACK(address);
				break;
			case ACK_IDP_TO_MFCB_SET_DO_ACTION:
				LogUtil.d(TAG, "processResponse : PPSetDOActionACK : ",address);
				response = new PPSetDOActionACK(address);
				break;
			case ACK_IDP_TO_MFCB_QUERY_DEVICE_MAINTENANCE_INFO:
				LogUtil.d(TAG, "processResponse : PPQueryPreMaintenanceACK : ",address);
				response = new PPQueryPreMaintenanceACK(address);
				break;
			case ACK_IDP_TO_MFCB_QUERY_PARA_SUPPORT_INFO:
				LogUtil.d(TAG, "processResponse : PPQueryParamSupportInfoACK : ",address);
				response = new PPQueryParamSupportInfoACK(address);
				break;
			case ACK_IDP_TO_MFCB_QUERY_WORK_DAY:
				LogUtil.d(TAG, "processResponse : PPQuerySuggestMaintenanceInfoACK : ",address);
				response = new PPQuerySuggestMaintenanceInfoACK(address);
				break;
			case ACK_IDP_TO_MFCB_QUERY_PARA_TABLE:
				LogUtil.d(TAG, "processResponse : PPQueryParamTableInfoACK : ",address);
				response = new PPQueryParamTableInfoACK(address);
				break;
			case ACK_IDP_TO_MFCB_QUERY_CONTROL_TABLE:
				LogUtil.d(TAG, "processResponse : PPQueryControlTableACK : ",address);
				response = new PPQueryControlTableACK(address);
				break;
			case ACK_IDP_TO_MFCB_APP_CONTROL:
				LogUtil.d(TAG, "processResponse : PPProcessAPPControlACK : ",address);
				response = new PPProcessAPPControlACK(address);
				break;
			case ACK_IDP_TO_MFCB_QUERY_WORKING_INFO:
				LogUtil.d(TAG, "processResponse : PPQueryWorkingInfoACK : ",address);
				response = new PPQueryWorkingInfoACK(address);
				break;
			case ACK_IDP_TO_MFCB_QUERY_FFT_DATA:
				LogUtil.d(TAG, "processResponse : PPQueryFFTDataACK : ",address);
				response = new PPQueryFFTDataACK(address);
				break;
			case ACK_IDP_TO_MFCB_QUERY_DATA_STATUS:
				LogUtil.d(TAG, "processResponse : PPQueryDataStatusACK : ",address);
				response = new PPQueryDataStatusACK(address);
				break;
			case ACK_IDP_TO_MFCB_QUERY_PARA_GROUP:
				LogUtil.d(TAG, "processResponse : PPQueryParamGroupACK : ",address);
				response = new PPQueryParamGroupACK(address);
				break;
			case ACK_IDP_TO_MFCB_UPLOAD_MAINTENANCE_NOTICE:
				LogUtil.d(TAG, "processResponse : PPUploadMaintenanceACK : ",address);
				response = new PPUploadMaintenanceACK(address);
				break;
			// Event cases share this switch with the acknowledgements, so an event code must never
			// equal an acknowledgement code, or the javac duplicate-label check fails the build.
			case EVT_MFCB_TO_IDP_REPORT_ALARM:
				LogUtil.d(TAG, "processResponse : PPEventReportAlarmInfoACK : ",address);
				response = new PPEventReportAlarmInfoACK(address);
				break;
			case EVT_MFCB_TO_IDP_NOTIFY_STATUS:
				LogUtil.d(TAG, "processResponse : PPEventReportNotifyInfoACK : ",address);
				response = new PPEventReportNotifyInfoACK(address);
				break;
			case EVT_MFCB_TO_IDP_NOTIFY_SYNC_TIME:
				LogUtil.d(TAG, "processResponse : PPEventSyncEGWInfoACK : ",address);
				response = new PPEventSyncEGWInfoACK(address);
				break;
			case EVT_MFCB_TO_IDP_SYNC_TIME_RESULT:
				LogUtil.d(TAG, "processResponse : PPEventSyncEGWResultACK : ",address);
				response = new PPEventSyncEGWResultACK(address);
				break;
			case EVT_MFCB_TO_IDP_STATUS_UPDATE:
				LogUtil.d(TAG, "processResponse : PPEventStatusUpdateACK : ",address);
				response = new PPEventStatusUpdateACK(address);
				break;
		}
		
		return response;
	}
	
	
	/**
	 * One named parameter status inside a DeviceDetailInfo. Equality covers both fields, so two
	 * items match only when name and status agree; a null name matches only another null name.
	 */
	public static class DeviceStatusItem implements Serializable {
		/**
		 * Fixed at 1, as in every class here. Adding or removing fields without changing it still
		 * lets older serialized instances load, with new fields left at their defaults.
		 */
		private static final long serialVersionUID = 1L;
		@Expose
		public int para_status;
		@Expose
		public String para_name = "";
		
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			
			DeviceStatusItem that = (DeviceStatusItem) o;
			
			if (para_status != that.para_status)
				return false;
			return !(para_name != null ? !para_name.equals(that.para_name) : that.para_name != null);
			
		}
		
		@Override
		public int hashCode() {
			// Hash mixes the name first and then the status with the usual factor 31. Example: a
			// null para_name and para_status 3 give 31*0+3 = 3.
			int result = para_name != null ? para_name.hashCode() : 0;
			result = 31 * result + para_status;
			return result;
		}
	}
	
	/**
	 * Count for one node type inside a DeviceDetailInfo. Two items are equal only when both type
	 * and count match.
	 */
	public static class DeviceNodesCountItem implements Serializable {
		private static final long serialVersionUID = 1L;
		@Expose
		public int para_type;
		@Expose
		public int para_count;
		
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			
			DeviceNodesCountItem that = (DeviceNodesCountItem) o;
			
			if (para_type != that.para_type)
				return false;
			return para_count == that.para_count;
			
		}
		
		@Override
		public int hashCode() {
			// Example: para_type 2 and para_count 5 give 31*2+5 = 67.
			int result = para_type;
			result = 31 * result + para_count;
			return result;
		}
	}
	
	/**
	 * Name/value pair describing a device. It is Parcelable so that DeviceDetailInfo can write its
	 * info_list as a typed list of these items.
	 */
	public static class DeviceDetailInfoItem implements Serializable,Parcelable {
		private static final long serialVersionUID = 1L;
		
		@Expose
		public String info_name = "";
		@Expose
		public String info = "";
		
		/**
		 * Declaring the Parcel constructor removes Java's implicit no-arg constructor. This one
		 * restores it for code that builds items directly, such as a JSON parser.
		 */
		public DeviceDetailInfoItem() {
		}
		
		/**
		 * Reads the two strings in the same order writeToParcel writes them. Changing one order
		 * without the other silently swaps name and info.
		 */
		protected DeviceDetailInfoItem(Parcel in) {
			info_name = in.readString();
			info = in.readString();
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(info_name);
			dest.writeString(info);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		/**
		 * Used by Parcel.createTypedArrayList when DeviceDetailInfo rebuilds info_list.
		 */
		public static final Creator<DeviceDetailInfoItem> CREATOR = new Creator<DeviceDetailInfoItem>() {
			@Override
			public DeviceDetailInfoItem createFromParcel(Parcel in) {
				return new DeviceDetailInfoItem(in);
			}
			
			@Override
			public DeviceDetailInfoItem[] newArray(int size) {
				return new DeviceDetailInfoItem[size];
			}
		};
	}
	
	/**
	 * One device from the device-list reply, with its descriptive pairs, per-type counts and
	 * parameter statuses. Equality looks only at address, type and index. A refreshed copy of the
	 * same device with a new name or alarm_status therefore still compares equal to the old one.
	 */
	public static class DeviceDetailInfo implements Serializable,Parcelable {
		private static final long serialVersionUID = 1L;
		
		public String address = "";
		@Expose
		public int type;
		@Expose
		public int index;
		@Expose
		public String name = "";
		@Expose
		public int alarm_status;
		@Expose
		public int control_point;

		
		@Expose
		public List<DeviceDetailInfoItem> info_list = new ArrayList<>();
		@Expose
		public List<DeviceNodesCountItem> count_list = new ArrayList<>();
		@Expose
		public List<DeviceStatusItem> status_list = new ArrayList<>();
		
		public DeviceDetailInfo() {
		}
		
		/**
		 * Field order must mirror writeToParcel exactly. Two strings and four ints come in a fixed
		 * sequence, then info_list as a typed list, then the other two lists.
		 */
		protected DeviceDetailInfo(Parcel in) {
			address = in.readString();
			type = in.readInt();
			index = in.readInt();
			name = in.readString();
			alarm_status = in.readInt();
			control_point = in.readInt();
			// createTypedArrayList pairs with writeTypedList and replaces the field. The two
			// readList calls below instead append into the lists created by the field
			// initialisers, which are still empty at this point.
			info_list = in.createTypedArrayList(DeviceDetailInfoItem.CREATOR);
			// readList resolves each stored item's class through the given loader. These items are
			// Serializable but not Parcelable, so they travel through Parcel's generic value
			// encoding.
			in.readList(count_list, DeviceNodesCountItem.class.getClassLoader());
			in.readList(status_list, DeviceStatusItem.class.getClassLoader());
		}
		
		public static final Creator<DeviceDetailInfo> CREATOR = new Creator<DeviceDetailInfo>() {
			@Override
			public DeviceDetailInfo createFromParcel(Parcel in) {
				return new DeviceDetailInfo(in);
			}
			
			@Override
			public DeviceDetailInfo[] newArray(int size) {
				return new DeviceDetailInfo[size];
			}
		};
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(address);
			dest.writeInt(type);
			dest.writeInt(index);
			dest.writeString(name);
			dest.writeInt(alarm_status);
			dest.writeInt(control_point);
			// info_list goes out as a typed list of Parcelables. count_list and status_list hold
			// only Serializable items, so they go through writeList, which the readList calls in
			// the Parcel constructor undo.
			dest.writeTypedList(info_list);
			dest.writeList(count_list);
			dest.writeList(status_list);
		}
		
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			
			DeviceDetailInfo that = (DeviceDetailInfo) o;
			
			if (type != that.type)
				return false;
			if (index != that.index)
				return false;
			// Null-safe address match: two null addresses count as equal, while a null and a
			// non-null address do not.
			return !(address != null ? !address.equals(that.address) : that.address != null);
			
		}
		
		@Override
		public int hashCode() {
			// Uses the same three fields as equals, so instances equal by address, type and index
			// share a hash. Example: null address, type 1 and index 2 give (31*0+1)*31+2 = 33.
			int result = address != null ? address.hashCode() : 0;
			result = 31 * result + type;
			result = 31 * result + index;
			return result;
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
	}
	
	/**
	 * Top-level shape of the device-list body: a single device_list array.
	 */
	public static class AllDeviceList implements Serializable {
		private static final long serialVersionUID = 1L;
		@Expose
		public List<DeviceDetailInfo> device_list = new ArrayList<>();
	}
	
	public static class PPQueryAllDeviceListACK extends AbstractResponse {
		
		public AllDeviceList allDeviceList = null;
		
		public PPQueryAllDeviceListACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_DEVICE_LIST);
		}
		
		
		@Override
		public void setData(byte[] body) throws Exception {
			// Parses the whole list in one call. The list may be null if the parse yields nothing,
			// so the step below guards before touching it.
			allDeviceList = GsonUtil.toObj(AllDeviceList.class, body);
			// Stamps every device with getAddress(), the address this response was created for.
			// The null checks let a null parse result or an absent array pass without error,
			// leaving allDeviceList null or its list untouched.
			if (allDeviceList != null && allDeviceList.device_list != null) {
				for (DeviceDetailInfo item : allDeviceList.device_list) {
					item.address = getAddress();
				}
			}
		}
	}
	
	/** 查询单个Item的统计数据 */
	public static class OneDeviceStatisticsItem implements Serializable,Comparable<OneDeviceStatisticsItem>{
		
		private static final long serialVersionUID = 1L;
		
		@Expose
		public String date = "";
		@Expose
		public String value = "";
		
		/**
		 * Orders items by the Date that Tools.getFormatDate builds from each date string, earliest
		 * first under Collections.sort. A null other item makes this one sort after it. The value
		 * field plays no part, so items with the same date compare as 0 and keep their relative
		 * order, because Collections.sort is stable.
		 */
		@Override
		public int compareTo(OneDeviceStatisticsItem another) {
			if(another == null){
				return 1;
			}
			Date srcDate = Tools.getFormatDate(this.date);
			Date anotherDate = Tools.getFormatDate(another.date);
			
			return srcDate.compareTo(anotherDate);
		}
	}
	
	/** 单个子Item信息 */
	public static class OneDeviceParaInfoItem implements Serializable {
		/**
		 * Thresholds and the reading are kept as strings, so any numeric comparison must parse
		 * them first. statistics is the per-date series that PPQueryOneDeviceParaStatusACK sorts
		 * after parsing.
		 */
		private static final long serialVersionUID = 1L;
		
		@Expose
		public int para_index;
		@Expose
		public String name = "";
		@Expose
		public String attribute = "";
		/**
		 * Unlike its neighbours this field has no "" default, so it is null whenever nothing
		 * assigns it.
		 */
		@Expose
		public String type;
		@Expose
		public String value = "";
		@Expose
		public String unit = "";
		@Expose
		public String high = "";
		@Expose
		public String low = "";
		@Expose
		public String early_warning = "";
		@Expose
		public String limit = "";
		@Expose
		public String down_early_warning = "";
		@Expose
		public String down_limit = "";
		@Expose
		public List<OneDeviceStatisticsItem> statistics = new ArrayList<>();
		
	}
	
	/** 单个Node的所有信息 */
	public static class OneDeviceParaStatus implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@Expose
		public int device_index;
		@Expose
		public int device_type;
		@Expose
		public int para_type;
		@Expose
		public int multiple_type;
		@Expose
		public int period_type;
		@Expose
		public String name = "";
		@Expose
		public String type_name = "";
		//子监控项的信息
		@Expose
		public List<OneDeviceParaInfoItem> para_list = new ArrayList<>();
	}
	
	/** 查询某台设备的所有参数状态
	 * @see OneDeviceStatisticsItem
	 * @see OneDeviceParaInfoItem
	 * @see OneDeviceParaStatus
	 */
	public static class PPQueryOneDeviceParaStatusACK extends AbstractResponse {
		
		public OneDeviceParaStatus oneDeviceParaStatus = null;
		
		public PPQueryOneDeviceParaStatusACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_PARA_STATUS);
		}
		
		/**解析设备的所有参数状态，并按日期排序统计数据
		 * @see OneDeviceParaStatus
		 * @see OneDeviceParaInfoItem
		 * @see OneDeviceStatisticsItem
		 */
		@Override
		public void setData(byte[] body) throws Exception {
			// Parses the reply, then sorts each parameter's statistics list in place by date, so
			// readers can take the first element as the earliest. Example: three items whose dates
			// parse in the order second, first, third end up first, second, third. A null parse
			// result skips the loop, and a parameter with a null statistics list is left alone.
			oneDeviceParaStatus = GsonUtil.toObj(OneDeviceParaStatus.class, body);
			
			if(oneDeviceParaStatus != null){
				for (OneDeviceParaInfoItem listItem : oneDeviceParaStatus.para_list) {
					if(listItem.statistics != null){
						Collections.sort(listItem.statistics);
					}
				}
			}
			
		}
	}
	
	/** 报警事件信息 */
	public static class AlarmEventInfo implements Serializable ,Parcelable{
		/**
		 * A single alarm reported as an event. Equality and hash use the address plus device_type,
		 * device_index, para_index and node_type. A later report for the same point with another
		 * level, status or time therefore compares equal to the earlier one.
		 */
		private static final long serialVersionUID = 1L;
		
		public String address = "";
		
		@Expose
		public int device_type;/** 设备类型*/
		@Expose
		public int device_index;/** 设备序号*/
		@Expose
		public String device_name= "";/** 设备名称*/
		@Expose
		public String name= "";/** Item名称*/
		@Expose
		public int para_index;/** Item序号*/
		@Expose
		public int alarm_status;/** 报警状态*/
		@Expose
		public int node_type;/** 节点类型*/
		@Expose
		public int level;/** 报警 等级 0：灰色（故障）1：蓝色（低报）2：黄色（预警）3：红色（警告）*/
		@Expose
		public String time = "";/** 报警时间*/
		
		@Expose
		public int control_point;/** 控制点*/

		public AlarmEventInfo(){}
		
		/**
		 * Reads fields in writeToParcel's order: address first, then the device and item fields,
		 * with control_point last. Both methods must change together.
		 */
		protected AlarmEventInfo(Parcel in) {
			address = in.readString();
			device_type = in.readInt();
			device_index = in.readInt();
			device_name = in.readString();
			name = in.readString();
			para_index = in.readInt();
			alarm_status = in.readInt();
			node_type = in.readInt();
			level = in.readInt();
			time = in.readString();
			control_point = in.readInt();
		}
		
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null || getClass() != o.getClass())
				return false;
			
			AlarmEventInfo that = (AlarmEventInfo) o;
			
			if (device_type != that.device_type)
				return false;
			if (device_index != that.device_index)
				return false;
			if (para_index != that.para_index)
				return false;
			if (node_type != that.node_type)
				return false;
			return !(address != null ? !address.equals(that.address) : that.address != null);
			
		}
		
		@Override
		public int hashCode() {
			// Covers the same five fields as equals, so alarms that compare equal also share a
			// hash.
			int result = address != null ? address.hashCode() : 0;
			result = 31 * result + device_type;
			result = 31 * result + device_index;
			result = 31 * result + para_index;
			result = 31 * result + node_type;
			return result;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(address);
			dest.writeInt(device_type);
			dest.writeInt(device_index);
			dest.writeString(device_name);
			dest.writeString(name);
			dest.writeInt(para_index);
			dest.writeInt(alarm_status);
			dest.writeInt(node_type);
			dest.writeInt(level);
			dest.writeString(time);
			dest.writeInt(control_point);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		public static final Creator<AlarmEventInfo> CREATOR = new Creator<AlarmEventInfo>() {
			@Override
			public AlarmEventInfo createFromParcel(Parcel in) {
				return new AlarmEventInfo(in);
			}
			
			@Override
			public AlarmEventInfo[] newArray(int size) {
				return new AlarmEventInfo[size];
			}
		};
	}
	
	/** 上报报警信息 */
	public static class PPEventReportAlarmInfoACK extends AbstractResponse{
		
		public AlarmEventInfo alarmEventInfo = null;
		
		public PPEventReportAlarmInfoACK(String address) {
			super(address,EVT_MFCB_TO_IDP_REPORT_ALARM);
		}

		@Override
		public void setData(byte[] body) throws Exception {
			alarmEventInfo = GsonUtil.toObj(AlarmEventInfo.class, body);
			// Stamps the parsed alarm with this response's address. A null parse result leaves
			// alarmEventInfo null and skips the stamp.
			if(alarmEventInfo != null){
				alarmEventInfo.address = getAddress();
			}
		}
	}
	
	
	/**
	 * One entry of an alarm history. Unlike AlarmEventInfo it defines no equals, so list lookups
	 * on these items compare by object identity.
	 */
	public static class AlarmHistoryInfoItem implements Serializable,Parcelable {
		private static final long serialVersionUID = 1L;
		
		@Expose
		public int index;
		@Expose
		public String name = "";
		@Expose
		public int node_type;
		@Expose
		public String time = "";
		@Expose
		public int alarm_status;
		@Expose
		public int level;
		@Expose
		public String device_name = "";
		@Expose
		public String alarm_value = "";
		@Expose
		public String limit = "";
		@Expose
		public String source = "";
		@Expose
		public String code = "";
		@Expose
		public String definition = "";
		@Expose
		public String resume = "";
		@Expose
		public String appearance = "";
		@Expose
		public String analysis = "";
		@Expose
		public String solution = "";
		@Expose
		public String switch_status = "";
		
		public AlarmHistoryInfoItem(){
		}
		
		/**
		 * The parcel order is not the declaration order: index, alarm_status, name, device_name,
		 * time, node_type and level come first, then the remaining strings. writeToParcel uses the
		 * same sequence, so a new field must go in at the same position in both.
		 */
		protected AlarmHistoryInfoItem(Parcel in) {
			index = in.readInt();
			alarm_status = in.readInt();
			name = in.readString();
			device_name = in.readString();
			time = in.readString();
			node_type = in.readInt();
			level = in.readInt();
			alarm_value = in.readString();
			limit = in.readString();
			source = in.readString();
			code = in.readString();
			definition = in.readString();
			resume = in.readString();
			appearance = in.readString();
			analysis = in.readString();
			solution = in.readString();
			switch_status = in.readString();
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(index);
			dest.writeInt(alarm_status);
			dest.writeString(name);
			dest.writeString(device_name);
			dest.writeString(time);
			dest.writeInt(node_type);
			dest.writeInt(level);
			dest.writeString(alarm_value);
			dest.writeString(limit);
			dest.writeString(source);
			dest.writeString(code);
			dest.writeString(definition);
			dest.writeString(resume);
			dest.writeString(appearance);
			dest.writeString(analysis);
			dest.writeString(solution);
			dest.writeString(switch_status);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		public static final Creator<AlarmHistoryInfoItem> CREATOR = new Creator<AlarmHistoryInfoItem>() {
			@Override
			public AlarmHistoryInfoItem createFromParcel(Parcel in) {
				return new AlarmHistoryInfoItem(in);
			}
			
			@Override
			public AlarmHistoryInfoItem[] newArray(int size) {
				return new AlarmHistoryInfoItem[size];
			}
		};
	}
	
	/**
	 * Body of the alarm-history reply: device identity, the history items, and two switch strings
	 * held at the top level rather than in each item.
	 */
	public static class AlarmHistoryInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@Expose
		public int device_type;
		@Expose
		public int device_index;
		@Expose
		public int alarm_type;
		@Expose
		public int inverter_type;
		@Expose
		public List<AlarmHistoryInfoItem> alarm_history = new ArrayList<>();
        @Expose
        public String switch_open="";
  		@Expose
		public String switch_close="";

	}
	
	/** 查询某台设备的报警历史信息 */
	public static class PPQueryAlarmHistoryInfoACK extends AbstractResponse {
		
		public AlarmHistoryInfo allAlarmHistoryInfo = null;
		
		public PPQueryAlarmHistoryInfoACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_ALARM_HISTORY);
		}
		
		@Override
		public void setData(byte[] body) throws Exception {
			// Kept exactly as parsed. Unlike the device-list and event handlers, nothing here
			// stamps the address or reorders the items, which stay in the order of the body's
			// array.
			allAlarmHistoryInfo = GsonUtil.toObj(AlarmHistoryInfo.class, body);
		}
	}
	
	public static class PowerHistoryInfoItem implements Serializable{
		private static final long serialVersionUID = 1L;
		
		@Expose
		public int index;
		@Expose
		public String date = "";
		@Expose
		public String power = "";
		
		/**
		 * These accessors read and write the public fields directly, so code using either style
		 * sees the same values.
		 */
		public int getIndex() {
			return index;
		}
		
		public void setIndex(int index) {
			this.index = index;
		}
		
		public String getDate() {
			return date;
		}
		
		public void setDate(String date) {
			this.date = date;
		}
		
		public String getPower() {
			return power;
		}
		
		public void setPower(String power) {
			this.power = power;
		}
	}
	
	/** 历史供电 */
	public static class PowerHistoryInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@Expose
		public int device_type;
		@Expose
		public int device_index;
		@Expose
		public int type;
		@Expose
		public int number;
		@Expose
		public String total = "";
		@Expose
		public List<PowerHistoryInfoItem> power_history_list = new ArrayList<>();
	}
	
	/** 选择某个历史供电 */
	public static class PPQueryPowerHistoryInfoACK extends AbstractResponse {
		
		public PowerHistoryInfo powerHistoryInfo = null;
		
		public PPQueryPowerHistoryInfoACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_POWER_HISTORY);
		}
		
		@Override
		public void setData(byte[] body) throws Exception {
			powerHistoryInfo = GsonUtil.toObj(PowerHistoryInfo.class, body);
		}
	}
	
	
	/**
	 * Has the same fields as OneDeviceParaInfoItem minus statistics, plus url, and is Parcelable.
	 * The two classes are parsed separately, so a field added to one is not picked up by the
	 * other.
	 */
	public static class DeviceOneParasInfoItem implements Serializable ,Parcelable{
		private static final long serialVersionUID = 1L;
		@Expose
		public int para_index;
		@Expose
		public String name = "";
		@Expose
		public String attribute = "";
		/**
		 * Has no "" default, so it stays null when nothing sets it. writeString and readString
		 * carry that null through a Parcel.
		 */
		@Expose
		public String type;
		@Expose
		public String value = "";
		@Expose
		public String unit = "";
		@Expose
		public String high = "";
		@Expose
		public String low = "";
		@Expose
		public String early_warning = "";
		@Expose
		public String limit = "";
		@Expose
		public String down_early_warning = "";
		@Expose
		public String down_limit = "";
        @Expose
        public String url = "";
		
		public DeviceOneParasInfoItem(){
		}
		
		/**
		 * Reads in writeToParcel's order: para_index first, then twelve strings ending with url.
		 */
		protected DeviceOneParasInfoItem(Parcel in) {
			para_index = in.readInt();
			name = in.readString();
			attribute = in.readString();
			type = in.readString();
			value = in.readString();
			unit = in.readString();
			high = in.readString();
			low = in.readString();
			early_warning = in.readString();
			limit = in.readString();
			down_early_warning = in.readString();
			down_limit = in.readString();
			url = in.readString();
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(para_index);
			dest.writeString(name);
			dest.writeString(attribute);
			dest.writeString(type);
			dest.writeString(value);
			dest.writeString(unit);
			dest.writeString(high);
			dest.writeString(low);
			dest.writeString(early_warning);
			dest.writeString(limit);
			dest.writeString(down_early_warning);
			dest.writeString(down_limit);
			dest.writeString(url);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		public static final Creator<DeviceOneParasInfoItem> CREATOR = new Creator<DeviceOneParasInfoItem>() {
			@Override
			public DeviceOneParasInfoItem createFromParcel(Parcel in) {
				return new DeviceOneParasInfoItem(in);
			}
			
			@Override
			public DeviceOneParasInfoItem[] newArray(int size) {
				return new DeviceOneParasInfoItem[size];
			}
		};
	}
	
	/**
	 * One group of parameter items sharing a para_type. OneDeviceParasInfo.para_list holds a list
	 * of these groups.
	 */
	public static class DeviceOneParasInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@Expose
		public int para_type;
		@Expose
		public List<DeviceOneParasInfoItem> list = new ArrayList<>();
	}
	
	
	
	/** 查询一个设备的参数基本信息
	 * @see DeviceOneParasInfo
	 * @see DeviceOneParasInfoItem
	 */
	public static class OneDeviceParasInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@Expose
		public int device_type;
		@Expose
		public int device_index;
		@Expose
		public String device_name = "";
		@Expose
		public List<DeviceOneParasInfo> para_list = new ArrayList<>();
	}
	
	/** {@link OneDeviceParasInfo} */
	public static class PPQueryOneDeviceParasInfoACK extends AbstractResponse {
		
		public OneDeviceParasInfo deviceParasInfo = null;
		
		public PPQueryOneDeviceParasInfoACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_DEVICE_PARA);
		}
		
		@Override
		public void setData(byte[] body) throws Exception {
			deviceParasInfo = GsonUtil.toObj(OneDeviceParasInfo.class, body);
		}
	}
	
	/** 检查版本 */
	public static class CheckVersionInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		
		/**
		 •        0表示电箱有最新固件；
		 •        1表示电箱固件版本高；
		 •        2表示电箱固件版本低；
		 •        3表示电箱固件版本未知；
		 */
		@Expose
		public int version_check;
	}
	
	/** 设备上报版本的验证结果 */
	public static class PPCheckVersionInfoACK extends AbstractResponse {
		
		public CheckVersionInfo checkVersionInfo = null;
		
		public PPCheckVersionInfoACK(String address) {
			super(address,ACK_IDP_TO_MFCB_DEVICE_REPORT_VERSION);
		}
		
		@Override
		public void setData(byte[] body) throws Exception {
			checkVersionInfo = GsonUtil.toObj(CheckVersionInfo.class, body);
		}
	}
	
	/**
	 * One triggered alarm inside LastAlarmInfo. Equality and hash use only node_type and
	 * node_index, so two entries for the same node with different times or values count as the
	 * same item.
	 */
	public static class AlarmInfoItem implements Serializable,Parcelable {
		private static final long serialVersionUID = 1L;
		
		@Expose
		public int node_type;
		@Expose
		public int node_index;
		@Expose
		public String diagnosis_index = "";
		@Expose
		public int alarm_status;
		@Expose
		public String alarm_time = "";
		@Expose
		public String limit = "";
		@Expose
		public String alarm_value = "";
		@Expose
		public String kurtosis = "";
		@Expose
		public String vibration = "";
		@Expose
		public String name = "";
		@Expose
		public String device_name = "";
		@Expose
		public String inverter_current = "";
		@Expose
		public String inverter_voltage = "";
		@Expose
		public String inverter_frequency = "";
		@Expose
		public String inverter_vdc = "";
		@Expose
		public String inverter_cmd = "";
		@Expose
		public String source = "";
		@Expose
		public String code = "";
		@Expose
		public String definition = "";
		
		public AlarmInfoItem(){
			
		}
		
		/**
		 * Reads in declaration order, matching writeToParcel: two ints, the diagnosis_index
		 * string, the alarm_status int, then fifteen strings ending with definition.
		 */
		protected AlarmInfoItem(Parcel in) {
			node_type = in.readInt();
			node_index = in.readInt();
			diagnosis_index = in.readString();
			alarm_status = in.readInt();
			alarm_time = in.readString();
			limit = in.readString();
			alarm_value = in.readString();
			kurtosis = in.readString();
			vibration = in.readString();
			name = in.readString();
			device_name = in.readString();
			inverter_current = in.readString();
			inverter_voltage = in.readString();
			inverter_frequency = in.readString();
			inverter_vdc = in.readString();
			inverter_cmd = in.readString();
			source = in.readString();
			code = in.readString();
			definition = in.readString();
		}

		@Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AlarmInfoItem that = (AlarmInfoItem) o;

            if (node_type != that.node_type) return false;
            return node_index == that.node_index;

        }

		@Override
		public int hashCode() {
			// Example: node_type 1 and node_index 4 hash to 31*1+4 = 35.
			int result = node_type;
			result = 31 * result + node_index;
			return result;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(node_type);
			dest.writeInt(node_index);
			dest.writeString(diagnosis_index);
			dest.writeInt(alarm_status);
			dest.writeString(alarm_time);
			dest.writeString(limit);
			dest.writeString(alarm_value);
			dest.writeString(kurtosis);
			dest.writeString(vibration);
			dest.writeString(name);
			dest.writeString(device_name);
			dest.writeString(inverter_current);
			dest.writeString(inverter_voltage);
			dest.writeString(inverter_frequency);
			dest.writeString(inverter_vdc);
			dest.writeString(inverter_cmd);
			dest.writeString(source);
			dest.writeString(code);
			dest.writeString(definition);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		public static final Creator<AlarmInfoItem> CREATOR = new Creator<AlarmInfoItem>() {
			@Override
			public AlarmInfoItem createFromParcel(Parcel in) {
				return new AlarmInfoItem(in);
			}
			
			@Override
			public AlarmInfoItem[] newArray(int size) {
				return new AlarmInfoItem[size];
			}
		};
	}
	
	/** 查询获取上一次触发报警的信息 */
	public static class LastAlarmInfo implements Serializable ,Parcelable{
		/**
		 * Parcelable so the whole alarm set, including its alarm_info list, can be written to one
		 * Parcel. The list goes out through writeTypedList and comes back through
		 * createTypedArrayList with AlarmInfoItem.CREATOR.
		 */
		private static final long serialVersionUID = 1L;
		
		@Expose
		public int device_type;
		@Expose
		public int device_index;
		@Expose
		public int inverter_type;
		@Expose
		public List<AlarmInfoItem> alarm_info = new ArrayList<>();
		
		public LastAlarmInfo(){
			
		}
		
		/**
		 * The three ints must be read before the list, in the same order writeToParcel writes
		 * them.
		 */
		protected LastAlarmInfo(Parcel in) {
			device_type = in.readInt();
			device_index = in.readInt();
			inverter_type = in.readInt();
			alarm_info = in.createTypedArrayList(AlarmInfoItem.CREATOR);
		}
		
		public static final Parcelable.Creator<LastAlarmInfo> CREATOR = new Parcelable.Creator<LastAlarmInfo>() {
			@Override
			public LastAlarmInfo createFromParcel(Parcel in) {
				return new LastAlarmInfo(in);
			}
			
			@Override
			public LastAlarmInfo[] newArray(int size) {
				return new LastAlarmInfo[size];
			}
		};
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(device_type);
			dest.writeInt(device_index);
			dest.writeInt(inverter_type);
			dest.writeTypedList(alarm_info);
		}
	}
	
	/** {@link LastAlarmInfo} */
	public static class PPQueryLastAlarmInfoACK extends AbstractResponse {
		public LastAlarmInfo lastAlarmInfo = null;
		
		public PPQueryLastAlarmInfoACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_LAST_ALARM_INFO);
		}
		
		@Override
		public void setData(byte[] body) throws Exception {
			// The nested alarm_info list is filled by the same parse call. No sorting is applied,
			// so items keep the order of the body's array.
			lastAlarmInfo = GsonUtil.toObj(LastAlarmInfo.class, body);
		}
	}
	
	public static class FAEContactInfoItem implements Serializable,Parcelable {
		private static final long serialVersionUID = 1L;
		@Expose
		public int type;
		@Expose
		public String name = "";
		@Expose
		public String number = "";
		
		public FAEContactInfoItem(){
			
		}
		
		/**
		 * Parcel order is type, name, number in both directions.
		 */
		protected FAEContactInfoItem(Parcel in) {
			type = in.readInt();
			name = in.readString();
			number = in.readString();
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(type);
			dest.writeString(name);
			dest.writeString(number);
		}
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		public static final Creator<FAEContactInfoItem> CREATOR = new Creator<FAEContactInfoItem>() {
			@Override
			public FAEContactInfoItem createFromParcel(Parcel in) {
				return new FAEContactInfoItem(in);
			}
			
			@Override
			public FAEContactInfoItem[] newArray(int size) {
				return new FAEContactInfoItem[size];
			}
		};
	}

	/** 查询获取FAE联系信息 */
	public static class FAEContactInfos implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@Expose
		public int device_type;
		@Expose
		public int device_index;
		@Expose
		public List<FAEContactInfoItem> contact_info = new ArrayList<>();
	}
	
	/** {@link FAEContactInfos} */
	public static class PPQueryFAEContactInfoACK extends AbstractResponse {
		public FAEContactInfos contactInfos = null;
		
		public PPQueryFAEContactInfoACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_FAE_CONTACT_INFO);
		}
		
		@Override
		public void setData(byte[] body) throws Exception {
			contactInfos = GsonUtil.toObj(FAEContactInfos.class, body);
		}
	}
	
	/** 查询报警开启情况 */
	public static class AlarmNotifyStatusInfo implements Serializable {
		/**
		 * Each alarm category is carried as one string field. The set reply below repeats the same
		 * fields and adds a result code.
		 */
		private static final long serialVersionUID = 1L;
		
		@Expose
		public String temperature = "";
		@Expose
		public String voltage = "";
		@Expose
		public String current = "";
		@Expose
		public String vibration = "";
		@Expose
		public String FFT = "";
		@Expose
		public String kurtosis = "";
		@Expose
		public String air_gap = "";
		@Expose
		public String di = "";
		@Expose
		public String inverter_alarm = "";
		@Expose
		public String inverter_warning = "";
		@Expose
		public String inverter_control = "";
		@Expose
		public String pressure = "";
		@Expose
		public String PLC = "";
	}
	
	/** {@link AlarmNotifyStatusInfo} */
	public static class PPQueryAlarmNotifyStatusACK extends AbstractResponse {
		public AlarmNotifyStatusInfo alarmNotifyStatusInfo = null;
		
		public PPQueryAlarmNotifyStatusACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_ALARM_NOTIFY_STATUS);
		}
		
		@Override
		public void setData(byte[] body) throws Exception {
			alarmNotifyStatusInfo = GsonUtil.toObj(AlarmNotifyStatusInfo.class, body);
		}
	}
	
	/** 设置报警开启情况 */
	public static class SetAlarmNotifyStatusInfo implements Serializable {
		/**
		 * Has the same category fields as AlarmNotifyStatusInfo plus result. The two classes are
		 * independent, so a category added to one must also be added to the other for both replies
		 * to parse alike.
		 */
		private static final long serialVersionUID = 1L;
		
		@Expose
		public String temperature = "";
		@Expose
		public String voltage = "";
		@Expose
		public String current = "";
		@Expose
		public String vibration = "";
		@Expose
		public String FFT = "";
		@Expose
		public String kurtosis = "";
		@Expose
		public String air_gap = "";
		@Expose
		public String di = "";
		@Expose
		public String inverter_alarm = "";
		@Expose
		public String inverter_warning = "";
		@Expose
		public String inverter_control = "";
		@Expose
		public String pressure = "";
		@Expose
		public String PLC = "";
		@Expose
		public int result;/**0：失败，1：成功*/
	}
	
	/** {@link SetAlarmNotifyStatusInfo} */
	public static class PPSetAlarmNotifyStatusACK extends AbstractResponse {
		public SetAlarmNotifyStatusInfo setAlarmNotifyStatusInfo = null;
		
		public PPSetAlarmNotifyStatusACK(String address) {
			super(address,ACK_IDP_TO_MFCB_SET_ALARM_NOTIFY_STATUS);
		}
		
		@Override
		public void setData(byte[] body) throws Exception {
			setAlarmNotifyStatusInfo = GsonUtil.toObj(SetAlarmNotifyStatusInfo.class, body);
		}
	}
	
	
	/** 查询设备状态定时上报时间 */
	public static class DeviceStatusNotifyTimeItem implements Serializable {
		private static final long serialVersionUID = 1L;
		
		/**
		 * Each entry carries its own device_type and device_index, so entries in one reply are not
		 * tied to a single device by the wrapper list.
		 */
		@Expose
		public int device_type;
		@Expose
		public int device_index;
		@Expose
		public int index;
		@Expose
		public int valid;
		@Expose
		public String name = "";
		@Expose
		public String time = "";
		@Expose
		public String repeat = "";
	}
	
	public static class DeviceStatusNotifyTimeInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		@Expose
		public List<DeviceStatusNotifyTimeItem> device_notify_time = new ArrayList<>();
	}
	
	/** {@link DeviceStatusNotifyTimeInfo} */
	public static class PPQueryDeviceStatusNotifyTimeACK extends AbstractResponse {
		
		public DeviceStatusNotifyTimeInfo queryNotifyTimeInfo = null;
		
		public PPQueryDeviceStatusNotifyTimeACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_DEVICE_STATUS_NOTIFY_TIME);
		}
		
		@Override
		public void setData(byte[] body) throws Exception {
			queryNotifyTimeInfo = GsonUtil.toObj(DeviceStatusNotifyTimeInfo.class, body);
		}
	}
	
	/** 设置设备状态定时上报时间 */
	public static class SetDeviceStatusNotifyTimeResult implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@Expose
		public int result; /**0：失败，1：成功。*/
	}
	
	public static class PPSetDeviceStatusNotifyTimeACK extends AbstractResponse {
		
		public SetDeviceStatusNotifyTimeResult setNotifyTimeResult = null;
		
		public PPSetDeviceStatusNotifyTimeACK(String address) {
			super(address,ACK_IDP_TO_MFCB_SET_DEVICE_STATUS_NOTIFY_TIME);
		}
		
		@Override
		public void setData(byte[] body) throws Exception {
			setNotifyTimeResult = GsonUtil.toObj(SetDeviceStatusNotifyTimeResult.class, body);
		}
	}
	
	/** 发送动作（报警灯、风机、变频器） */
	public static class SetDOActionResult implements Serializable{
		
		private static final long serialVersionUID = 1L;
		
		@Expose
		public int device_type;
		@Expose
		public int device_index;
		@Expose
		public int result;
		/**
		•        action:0x FF：返回失败；
		•               0x FE：返回成功；
		•               0x FD：返回正在执行
		•               0x 01：打开报警灯
		•               0x 00：关闭报警灯
		•              01 01 XX XX: Close AC4
		•              01 02 XX XX: Close AC10
		•              01 03 XX XX: Close AC50  //需要编号
		•              01 04 XX XX: Close DPS
		•              01 05 XX XX: Open Inverter
		•              01 06 XX XX: Close Inverter
		•                01 07 XX XX: Open AC4
		•                01 08 XX XX: Open AC10
		•                 01 09 XX XX: Open AC50 //需要编号
		•                01 0A XX XX: Open DPS
		•                02 01 XX XX: Open Lamp
		•                02 02 XX XX: Close Lamp
		•                02 03 XX XX: Open Warning
		•                02 04 XX XX: Close Warning
		•                 02 05 XX XX:  Open Break
		•               02 06 XX XX:  Close Break
		*/
		@Expose
		public int action;
		@Expose
		public int reason;
		@Expose
		public String account = "";
		@Expose
		public String password = "";
		
		public String address = "";
	}

	public static class PPSetDOActionACK extends AbstractResponse{
		
		public SetDOActionResult setDoActionResult = null;
		
		public PPSetDOActionACK(String address) {
			super(address,ACK_IDP_TO_MFCB_SET_DO_ACTION);
		}

		@Override
		public void setData(byte[] body) throws Exception {
			// Parses the result, then stamps it with getAddress(). A null parse result leaves
			// setDoActionResult null.
			setDoActionResult = GsonUtil.toObj(SetDOActionResult.class, body);
			if (setDoActionResult != null) {
				setDoActionResult.address = getAddress();
			}
		}
	}
	
	/** 查询预测性维护信息 */
	public static class QueryPreMaintenanceItem implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@Expose
		public int item;/**
		• 0x00：低于实际工作温度；
		•
		•        0x01：超过实际工作温度；
		•
		•        0x02：低于理论工作温度；
		•
		•        0x03：超过理论工作温度；
		•
		•        0x04：A相偏差；
		•
		•        0x05：B相偏差；
		•
		•        0x06：C相偏差；
		•
		•        0x07：A相过载；
		•
		•        0x08：B相过载；
		•
		•        0x09：C相过载；*/
		@Expose
		public String name = "";
		@Expose
		public String time = "";
	}
	
	public static class QueryPreMaintenanceResult implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@Expose
		public List<QueryPreMaintenanceItem> device_maintenance_info = new ArrayList<>();
	}
	
	/** {@link QueryPreMaintenanceResult} */
	public static class PPQueryPreMaintenanceACK extends AbstractResponse {
		
		public QueryPreMaintenanceResult queryPrMiantenanceResult = null;
		
		public PPQueryPreMaintenanceACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_DEVICE_MAINTENANCE_INFO);
		}
		
		@Override
		public void setData(byte[] body) throws Exception {
			queryPrMiantenanceResult = GsonUtil.toObj(QueryPreMaintenanceResult.class, body);
		}
	}
	
	
	/**
	 * @see NotifyEventInfo
	 * */
	public static class PPEventReportNotifyInfoACK extends AbstractResponse {
		/** 主动上报 */
		
		public NotifyEventInfo notifyEventInfo = null;
		
		public PPEventReportNotifyInfoACK(String address) {
			super(address,EVT_MFCB_TO_IDP_NOTIFY_STATUS);
		}
		
		/**@see NotifyEventInfo*/
		@Override
		public void setData(byte[] body) throws Exception {
			// Parses only the device identity and then adds the response address. Together these
			// identify which device, behind which address, sent the status notice.
			notifyEventInfo = GsonUtil.toObj(NotifyEventInfo.class, body);
			if(notifyEventInfo != null){
				notifyEventInfo.address = getAddress();
			}
		}
	}
	
	/** 设备状态通知信息 */
	public static class NotifyEventInfo implements Parcelable,Serializable {
		/**
		 * Equality and hash use address, device_type and device_index. address starts as "" and is
		 * replaced in setData, so comparisons between parsed events depend on that step having
		 * run.
		 */
		private static final long serialVersionUID = 1L;
		@Expose
		public int device_index;
		@Expose
		public int device_type;
		
		public String address = "";
		
		public NotifyEventInfo() {
		}
		
		/**
		 * Parcel order is device_type, device_index, address, which differs from the field
		 * declaration order. writeToParcel follows the same sequence.
		 */
		protected NotifyEventInfo(Parcel in) {
			device_type = in.readInt();
			device_index = in.readInt();
			address = in.readString();
		}
		
		public static final Creator<NotifyEventInfo> CREATOR = new Creator<NotifyEventInfo>() {
			@Override
			public NotifyEventInfo createFromParcel(Parcel in) {
				return new NotifyEventInfo(in);
			}
			
			@Override
			public NotifyEventInfo[] newArray(int size) {
				return new NotifyEventInfo[size];
			}
		};

		@Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            NotifyEventInfo that = (NotifyEventInfo) o;

            if (device_type != that.device_type) return false;
            if (device_index != that.device_index) return false;
            return address.equals(that.address);

        }

        @Override
        public int hashCode() {
            // Hash mixes address, then type, then index. Example: an empty address (hash 0), type
            // 2 and index 3 give (31*0+2)*31+3 = 65.
            int result = address.hashCode();
            result = 31 * result + device_type;
            result = 31 * result + device_index;
            return result;
        }
		
		@Override
		public int describeContents() {
			return 0;
		}
		
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(device_type);
			dest.writeInt(device_index);
			dest.writeString(address);
		}
	}
	
	/** RCB -Start / Update Status */
	public static class StatusUpdateInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		
		@Expose
		public int device_type;
		@Expose
		public int device_index;
		@Expose
		public String run_status = "";
		@Expose
		public String alarm_status = "";
		@Expose
		public String fault_status = "";
		@Expose
		public String frequency = "";
	}
	
	public static class PPEventStatusUpdateACK extends AbstractResponse{
		
		public StatusUpdateInfo statusUpdateInfo;
		
		public PPEventStatusUpdateACK(String address) {
			super(address,EVT_MFCB_TO_IDP_STATUS_UPDATE);
		}

		@Override
		public void setData(byte[] body) throws Exception {
			// No address stamping happens here, unlike the other event handlers. The status fields
			// stay strings as parsed.
			statusUpdateInfo = GsonUtil.toObj(StatusUpdateInfo.class, body);
		}
	}
	
	/**
	 * MFCB定时同步EGW系统时间
	 * */
	public static class NotifyEventSyncEGWInfo implements Serializable{
		/**
		 * Has no fields, so nothing is parsed for this event.
		 */
		private static final long serialVersionUID = 1L;
		
	}
	
	/**
	 * setData null
	 * subscribe messageID:EVT_MFCB_TO_IDP_NOTIFY_SYNC_TIME
	 * @see NotifyEventSyncEGWInfo*/
	public static class PPEventSyncEGWInfoACK extends AbstractResponse {
		/** 主动上报 */
		
		public NotifyEventSyncEGWInfo notifyEventInfo = null;
		
		public PPEventSyncEGWInfoACK(String address) {
			super(address,EVT_MFCB_TO_IDP_NOTIFY_SYNC_TIME);
		}
		/**
		 * The body is ignored and notifyEventInfo stays null. The command code alone carries the
		 * meaning of this event.
		 */
		@Override
		public void setData(byte[] body) throws Exception {
		}
	}
	
	/**
	 * 同步EGW系统时间的结果
	 * */
	public static class NotifyEventSyncEGWResult implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		public int result;
	}
	
	public static class PPEventSyncEGWResultACK extends AbstractResponse{
		public NotifyEventSyncEGWResult notifyEventResult = null;
		public PPEventSyncEGWResultACK(String address) {
			super(address,EVT_MFCB_TO_IDP_SYNC_TIME_RESULT);
		}
		@Override
		public void setData(byte[] body) throws Exception {
			// The result is the first raw byte of the body, not JSON. Java bytes are signed, so
			// 0x01 widens to 1 but 0xFF widens to -1. An empty body throws
			// ArrayIndexOutOfBoundsException out of setData.
			notifyEventResult = new NotifyEventSyncEGWResult();
			notifyEventResult.result = body[0];
		}
	}

	//设备监控信息
	public static class QueryParamSupportInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		public int device_type;
		@Expose
		public int device_index;
		@Expose
		public int sub_type;
		/**
		 * Every flag here is a Java boolean, so any flag that nothing sets reads as false.
		 */
		@Expose
		public boolean current;
		@Expose
		public boolean voltage;
		@Expose
		public boolean frequency;
		@Expose
		public boolean temperature;
		@Expose
		public boolean kwh;
		@Expose
		public boolean pfo;
		@Expose
		public boolean rpm;
		@Expose
		public boolean capacity;
		@Expose
		public boolean vdc;
		@Expose
		public boolean cmd;
	}

	public static class PPQueryParamSupportInfoACK extends AbstractResponse{

		public QueryParamSupportInfo paramSupportInfo = null;

		public PPQueryParamSupportInfoACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_PARA_SUPPORT_INFO);
		}

		@Override
		public void setData(byte[] body) throws Exception {
			paramSupportInfo = GsonUtil.toObj(QueryParamSupportInfo.class, body);
		}
	}

	//RCB - Maintenance Suggested Information
	public static class SuggestMaintenanceInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		public int device_type;
		@Expose
		public int device_index;
		@Expose
		public int work_day;
		@Expose
		public int work_hour;
	}

	public static class PPQuerySuggestMaintenanceInfoACK extends AbstractResponse{

		public SuggestMaintenanceInfo maintenanceInfo = null;

		public PPQuerySuggestMaintenanceInfoACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_WORK_DAY);
		}

		@Override
		public void setData(byte[] body) throws Exception {
			maintenanceInfo = GsonUtil.toObj(SuggestMaintenanceInfo.class, body);
		}
	}

	//查询设备参数表
	public static class QueryParamTableParaItem implements Serializable{
		private static final long serialVersionUID = 1L;
		/**
		 * Both index and value are strings, so any numeric use of the index must parse it first.
		 */
		@Expose
		public String index = "";
		@Expose
		public String value = "";
	}
	
	public static class QueryParamTableGroupItem implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		public String group_name = "";
		@Expose
		public int group_index;
		@Expose
		public List<QueryParamTableParaItem> para_list = new ArrayList<>();
	}
	
	/**
	 * Nested as groups of index/value pairs, group_list then para_list, all filled by one parse
	 * call in PPQueryParamTableInfoACK.
	 */
	public static class QueryParamTableInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		public int device_type;
		@Expose
		public int device_index;
		
		@Expose
		public List<QueryParamTableGroupItem> group_list = new ArrayList<>();
	}

	public static class PPQueryParamTableInfoACK extends AbstractResponse{
		public QueryParamTableInfo paramTableInfo = null;
		public PPQueryParamTableInfoACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_PARA_TABLE);
		}
		@Override
		public void setData(byte[] body) throws Exception {
			paramTableInfo = GsonUtil.toObj(QueryParamTableInfo.class, body);
		}
	}

	//查询控制表
	public static class ControlInfoParaShowItem implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		public String show_info = "";
	}
	
	public static class ControlInfoItem implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		public String para_name = "";
		@Expose
		public String para_value = "";
		@Expose
		public String para_unit = "";
		@Expose
		public String para_info = "";
		@Expose
		public String para_note = "";
		@Expose
		public int para_enable;
		@Expose
		public int para_status;
		@Expose
		public int switch_type;
		@Expose
		public List<ControlInfoParaShowItem> para_show = new ArrayList<>();
	}
	
	public static class ControlTableInfoItem implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		public String control_type = "";
		@Expose
		public int control_index;
		@Expose
		public List<ControlInfoItem> para_list = new ArrayList<>();
	}
	
	/**
	 * Three-level tree of control_list, then para_list, then para_show. PPQueryControlTableACK
	 * parses it in one call with no post-processing.
	 */
	public static class QueryControlTableInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		public int device_type;
		@Expose
		public int device_index;
		
		@Expose
		public List<ControlTableInfoItem> control_list = new ArrayList<>();
	}

	public static class PPQueryControlTableACK extends AbstractResponse{
		
		public QueryControlTableInfo controlTableInfo = null;
		
		public PPQueryControlTableACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_CONTROL_TABLE);
		}

		@Override
		public void setData(byte[] body) throws Exception {
			controlTableInfo = GsonUtil.toObj(QueryControlTableInfo.class, body);
		}
	}
	
	//APP Control
	public static class APPControlResult implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		public int device_type;
		@Expose
		public int device_index;
		@Expose
		public int control_index;
		@Expose
		public int control_result;
		@Expose
		public String control_value = "";
	}

	public static class PPProcessAPPControlACK extends AbstractResponse{
		
		public APPControlResult controlResult = null;
		
		public PPProcessAPPControlACK(String address) {
			super(address,ACK_IDP_TO_MFCB_APP_CONTROL);
		}

		@Override
		public void setData(byte[] body) throws Exception {
			controlResult = GsonUtil.toObj(APPControlResult.class, body);
		}
	}
	
	//查询设备工作参数
	public static class QueryWorkingInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		public int device_type;
		@Expose
		public int device_index;
		@Expose
		public int vibration;
		@Expose
		public int temperature;
		@Expose
		public int kurtosis;
		@Expose
		public int power;
	}

	public static class PPQueryWorkingInfoACK extends AbstractResponse{
		
		public QueryWorkingInfo workingInfo = null;
		
		public PPQueryWorkingInfoACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_WORKING_INFO);
		}

		@Override
		public void setData(byte[] body) throws Exception {
			workingInfo = GsonUtil.toObj(QueryWorkingInfo.class, body);
		}
	}
	
	//查询设备的FFT工作数据
	public static class QueryFFTDataItem implements Serializable,Comparable<QueryFFTDataItem> {
		/**
		 * One spectrum point. Its identity is the frequency alone: equals and hashCode ignore
		 * value, which lets the padding in PPQueryFFTDataACK find an existing point at a grid
		 * frequency with indexOf.
		 */
		private static final long serialVersionUID = 1L;
		@Expose
		public double Hz;
		@Expose
		public String value = "";
		
		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			
			QueryFFTDataItem that = (QueryFFTDataItem) o;
			
			// Double.compare treats 0.0 and -0.0 as different and NaN as equal to itself. This
			// matches the bit-based hash below, so equal items always share a hash.
			return Double.compare(that.Hz, Hz) == 0;
			
		}
		
		@Override
		public int hashCode() {
			// Folds the 64-bit pattern into 32 bits the same way Double.hashCode does.
			long temp = Double.doubleToLongBits(Hz);
			return (int) (temp ^ (temp >>> 32));
		}
		
		/**
		 * Sorts by ascending frequency and ignores value. A null argument returns 0.
		 */
		@Override
		public int compareTo(@NonNull QueryFFTDataItem another) {
			int ret = 0;
			if(another != null){
				if(this.Hz > another.Hz){
					ret = 1;
				} else if(this.Hz == another.Hz) {
					ret = 0;
				} else {
					ret = -1;
				}
				return ret;
			} 
			return 0;
		}
	}
	/**
	 * FFT_start, FFT_interval and FFT_number are decimal strings. PPQueryFFTDataACK uses them to
	 * rebuild a full frequency grid when FFT_data holds fewer points than FFT_number states.
	 */
	public static class QueryFFTData implements Serializable{
		private static final long serialVersionUID = 1L;

		@Expose
		public int device_type;
		@Expose
		public int device_index;
		@Expose
		public String alarm_time = "";
		@Expose
		public int para_type;
		@Expose
		public int para_index;
		@Expose
		public int result;
		@Expose
		public String name = "";
		@Expose
		public String FFT_start = "";
		@Expose
		public String FFT_interval = "";
		@Expose
		public String FFT_number = "";
		@Expose
		public String FFT_revise = "";
		@Expose
		public List<QueryFFTDataItem> FFT_data = new ArrayList<>();
	}
	
	public static class PPQueryFFTDataACK extends AbstractResponse{
		
		public QueryFFTData fftData = null;
		
		public PPQueryFFTDataACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_FFT_DATA);
		}

		@Override
		public void setData(byte[] body) throws Exception {
			// Parsing happens outside the try block, so a malformed body still throws from
			// setData. Only the padding below is guarded.
			fftData = GsonUtil.toObj(QueryFFTData.class, body);
			// Any failure while padding is caught and printed, such as a non-numeric FFT_number,
			// FFT_interval or FFT_start, or a null fftData or list. fftData then keeps whatever
			// points it held at that moment.
			try {
				String fftNum = fftData.FFT_number;
				// An empty or null count becomes zero, which turns padding off.
				if(TextUtils.isEmpty(fftNum)){
					fftNum = "0";
				}
				int number = Integer.valueOf(fftNum);
				// 数据点不足时，按起始频率和间隔补齐缺失的点
				if(fftData.FFT_data.size() < number && number > 0){
					String fftinterval = fftData.FFT_interval;
					if(TextUtils.isEmpty(fftinterval)){
						fftinterval = "0";
					}
					BigDecimal interval = new BigDecimal(fftinterval);
					// A zero or negative step would not advance the grid, so padding is skipped
					// and the list keeps only its received points.
					if(interval.floatValue() > 0){
						String fftStart = fftData.FFT_start;
						if(TextUtils.isEmpty(fftStart)){
							fftStart = "0";
						}
						BigDecimal startValue = new BigDecimal(fftStart);
						BigDecimal decimal = startValue;
						QueryFFTDataItem item = null;
						((ArrayList<QueryFFTDataItem>) fftData.FFT_data).ensureCapacity(number);
						// Walks the grid start, start+interval and so on, adding a zero-valued
						// point for each frequency not already present. Example: FFT_number 5,
						// FFT_start 10 and FFT_interval 2.5 with one received point at Hz 12.5. 10
						// is added, 12.5 matches and is skipped, then 15, 17.5 and 20 are added.
						// The size reaches 5, so the loop stops, and sorting gives 10, 12.5, 15,
						// 17.5, 20.
						for (int i=0;i < number;i++) {
							// The item is replaced only after it has been added. A candidate that
							// matched an existing point is reused for the next frequency instead
							// of allocating a new one.
							if(item == null){
								item = new QueryFFTDataItem();
							}
							item.Hz = decimal.doubleValue();
							item.value = "0";
							// indexOf relies on QueryFFTDataItem.equals, so matching needs the
							// exact Hz value. A received point at 12.49 would not match the grid
							// value 12.5, and both would be kept.
							int index = fftData.FFT_data.indexOf(item);
							if(index == -1){
								fftData.FFT_data.add(item);
								// Stops as soon as the declared count is reached. Received points
								// that lie off the grid therefore take the places of grid points
								// at its far end.
								if(fftData.FFT_data.size() == number){
									break;
								}
								item = null;
							}
							// BigDecimal addition keeps the grid exact. Adding 0.1 ten times gives
							// exactly 1.0, whereas repeated double addition would drift and break
							// the exact Hz match used by indexOf.
							decimal = decimal.add(interval);
						}
						// New points were appended at the end, so this sort merges received and
						// padded points into ascending Hz through compareTo.
						Collections.sort(fftData.FFT_data);
					}
				}
			} catch (Exception e){
				e.printStackTrace();
			}
			
		}
	}

	//查询设备数据状态
	public static class DataStatusInfoItem implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		public String data_name = "";
		@Expose
		public int data_status;
	}

	public static class DataStatusInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		public int device_type;
		@Expose
		public int device_index;
		@Expose
		public List<DataStatusInfoItem> data_list = new ArrayList<>();
	}
	
	public static class PPQueryDataStatusACK extends AbstractResponse{
		
		public DataStatusInfo dataStatusInfo = null;
		
		public PPQueryDataStatusACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_DATA_STATUS);
		}

		@Override
		public void setData(byte[] body) throws Exception {
			dataStatusInfo = GsonUtil.toObj(DataStatusInfo.class, body);
		}
	}
	
	//查询设备参数的Group信息
	public static class ParamGroupInfoItem implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		public int index;
		@Expose
		public String name = "";
		@Expose
		public String value = "";
		@Expose
		public String unit = "";
	}

	/**
	 * group_index identifies the group this reply covers, and group_list holds the entries of that
	 * one group.
	 */
	public static class ParamGroupInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		public int device_type;
		@Expose
		public int device_index;
		@Expose
		public int group_index;
		@Expose
		public List<ParamGroupInfoItem> group_list = new ArrayList<>();
	}
	
	public static class PPQueryParamGroupACK extends AbstractResponse{
		
		public ParamGroupInfo paramGroupInfo = null;
		
		public PPQueryParamGroupACK(String address) {
			super(address,ACK_IDP_TO_MFCB_QUERY_PARA_GROUP);
		}

		@Override
		public void setData(byte[] body) throws Exception {
			paramGroupInfo = GsonUtil.toObj(ParamGroupInfo.class, body);
		}
	}
	
	//上传维护信息
	public static class UploadMaintenanceInfo implements Serializable{
		private static final long serialVersionUID = 1L;
		/**
		 * Gson matches fields by key name, so the order of fields in this class does not have to
		 * follow the order of keys in the body.
		 */
		@Expose
		public int result;
		@Expose
		public int device_type;
		@Expose
		public int device_index;
	}

	public static class PPUploadMaintenanceACK extends AbstractResponse{
		
		public UploadMaintenanceInfo uploadMaintenanceInfo = null;
		
		public PPUploadMaintenanceACK(String address) {
			super(address,ACK_IDP_TO_MFCB_UPLOAD_MAINTENANCE_NOTICE);
		}

		@Override
		public void setData(byte[] body) throws Exception {
			uploadMaintenanceInfo = GsonUtil.toObj(UploadMaintenanceInfo.class, body);
		}
	}
}
