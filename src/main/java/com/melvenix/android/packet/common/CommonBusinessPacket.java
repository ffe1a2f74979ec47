/*
 * Static builders for attendance requests (sign-in, check points, reminders, Wi-Fi and device
 * binding), inbox, invitation and push-token requests. Each method creates a GET or POST packet,
 * sets mInterfaceUrl, fills mHttpParameters and returns the packet unsent for the caller to run.
 * POST packets are created with true, which, per the parameter HttpClientSendOfflinePostPacket
 * forwards to the same constructor, puts the current network into the address. The three sign
 * builders share putLocation, so corrected and original coordinates are always sent together.
 */
package com.melvenix.android.packet.common;

import android.text.TextUtils;

import com.melvenix.android.domain.CheckPointInfo;
import com.melvenix.android.domain.DeviceToken;
import com.melvenix.android.domain.Sign;
import com.melvenix.android.network.HttpClientKDBasePostPacket;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpClientKDPacket;
import com.melvenix.android.packet.HttpClientSendOfflinePostPacket;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

/**
 * 签到(考勤)、收件箱、邀请、推送设备等通用业务的请求包
 */
public class CommonBusinessPacket {

	public static final String URL_SIGN = "/attendance/sign.json";
	public static final String URL_UPDATE_SIGN = "/attendance/update_sign.json";

	/**
	 * No instances: every member is static.
	 */
	private CommonBusinessPacket() {
	}

	/**
	 * 签到
	 * 
	 * @param lat
	 *            纬度(纠偏后)
	 * @param lon
	 *            经度(纠偏后)
	 * @param oLat
	 *            原始纬度
	 * @param oLon
	 *            原始经度
	 * @param featureName
	 *            地点名称
	 * @param clockInType
	 *            签到方式：manual、auto、photo
	 */
	public static HttpClientKDBasePostPacket sign(double lat, double lon, double oLat, double oLon,
			String featureName, String ssid, String bssid, String clockInType) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = URL_SIGN;
		putLocation(packet, lat, lon, oLat, oLon);
		packet.mHttpParameters.put("featurename", featureName);
		packet.mHttpParameters.put("ssid", ssid);
		packet.mHttpParameters.put("bssid", bssid);
		packet.mHttpParameters.put("clockInType", clockInType);
		return packet;
	}

	/**
	 * 修改一条签到的地点和备注
	 */
	public static HttpClientKDBasePostPacket updateSign(String id, double lat, double lon, double oLat, double oLon,
			String featureName, String remark, String featureNameDetail, String clockInType) {
		// Unlike sign, this sends the id of the sign to change, a remark and the detailed place
		// name, but no Wi-Fi data.
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = URL_UPDATE_SIGN;
		packet.mHttpParameters.put("id", id);
		putLocation(packet, lat, lon, oLat, oLon);
		packet.mHttpParameters.put("featurename", featureName);
		packet.mHttpParameters.put("remark", remark);
		packet.mHttpParameters.put("featurenamedetail", featureNameDetail);
		packet.mHttpParameters.put("clockInType", clockInType);
		return packet;
	}

	/**
	 * 补发一条离线保存的签到
	 * 
	 * @param clockInTime
	 *            离线签到的时间(毫秒)
	 * @param interfaceUrl
	 *            保存时的接口(签到或修改签到)
	 * @param updateSignId
	 *            修改签到时的签到Id，可为空
	 */
	public static HttpClientSendOfflinePostPacket importSign(double lat, double lon, double oLat, double oLon,
			String featureName, String ssid, String bssid, String clockInType, long clockInTime,
			String interfaceUrl, String featureNameDetail, String updateSignId) {
		// Returns the offline packet type so that, when it runs after photo upload packets, their
		// ids are added as photoIds.
		HttpClientSendOfflinePostPacket packet = new HttpClientSendOfflinePostPacket(true);
		// A blank saved URL falls back to the sign endpoint: null or "" gives
		// /attendance/sign.json, while a saved /attendance/update_sign.json is kept, so an offline
		// edit is replayed as an edit.
		packet.mInterfaceUrl = TextUtils.isEmpty(interfaceUrl) ? URL_SIGN : interfaceUrl;
		// The id is added only when replaying an edit; an empty updateSignId leaves it out, as
		// with a plain sign request.
		if (!TextUtils.isEmpty(updateSignId)) {
			packet.mHttpParameters.put("id", updateSignId);
		}
		putLocation(packet, lat, lon, oLat, oLon);
		packet.mHttpParameters.put("featurename", featureName);
		packet.mHttpParameters.put("featurenamedetail", featureNameDetail);
		packet.mHttpParameters.put("ssid", ssid);
		packet.mHttpParameters.put("bssid", bssid);
		packet.mHttpParameters.put("clockInType", clockInType);
		// The offline time in milliseconds is sent as its decimal string, e.g. 1500 becomes
		// "1500".
		packet.mHttpParameters.put("clockInTime", String.valueOf(clockInTime));
		return packet;
	}

	/**
	 * Writes the corrected and original coordinates under four keys using String.valueOf(double),
	 * so 31.2 becomes "31.2" and -1 becomes "-1.0".
	 */
	private static void putLocation(HttpClientKDPacket packet, double lat, double lon, double oLat, double oLon) {
		packet.mHttpParameters.put("latitude", String.valueOf(lat));
		packet.mHttpParameters.put("longitude", String.valueOf(lon));
		packet.mHttpParameters.put("org_latitude", String.valueOf(oLat));
		packet.mHttpParameters.put("org_longitude", String.valueOf(oLon));
	}

	/** 删除一条签到 */
	public static HttpClientKDCommonPostPacket delSign(String id) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/attendance/delete_sign.json";
		packet.mHttpParameters.put("id", id);
		return packet;
	}

	/** 我的签到记录 */
	public static HttpClientKDCommonGetPacket getSignsList() {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/attendance/list.json";
		return packet;
	}

	/** 签到分享到微信的链接(data为链接) */
	public static HttpClientKDCommonGetPacket getSignShareUrl(Sign sign) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/attendance/share_url.json";
		// Reads sign.id directly, so sign must not be null.
		packet.mHttpParameters.put("id", sign.id);
		return packet;
	}

	/** 签到后补充的备注内容和分享到动态的文字 */
	public static HttpClientKDCommonPostPacket sendMbshareAndContent(String id, String content, String mbShare) {
		// The sign id ties the remark and the share text to an existing sign.
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/attendance/share_content.json";
		packet.mHttpParameters.put("id", id);
		packet.mHttpParameters.put("content", content);
		packet.mHttpParameters.put("mbShare", mbShare);
		return packet;
	}

	/** 签到点(考勤设置)的信息 */
	public static HttpClientKDCommonPostPacket getCheckPointById(String attendSetId) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/attendance/checkpoint.json";
		packet.mHttpParameters.put("attendSetId", attendSetId);
		return packet;
	}

	/** 公司的全部签到点(data为签到点数组) */
	public static HttpClientKDCommonGetPacket getCheckPoints() {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/attendance/checkpoints.json";
		return packet;
	}

	/** 新建(id为空)或修改一个签到点(data为保存后的签到点) */
	public static HttpClientKDCommonPostPacket saveCheckPoint(CheckPointInfo info) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/attendance/save_checkpoint.json";
		// The id is sent even when empty, which per the doc comment makes this a create rather
		// than an update. The numeric fields go as String.valueOf text.
		packet.mHttpParameters.put("id", info.id);
		packet.mHttpParameters.put("positionName", info.positionName);
		packet.mHttpParameters.put("address", info.address);
		packet.mHttpParameters.put("lat", String.valueOf(info.lat));
		packet.mHttpParameters.put("lng", String.valueOf(info.lng));
		packet.mHttpParameters.put("offset", String.valueOf(info.offset));
		packet.mHttpParameters.put("wifis", info.wifis);
		return packet;
	}

	/** 可以看到我签到信息的群组 */
	public static HttpClientKDCommonGetPacket getAttendancedGroup() {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/attendance/groups.json";
		return packet;
	}

	/** 从可以看到我签到信息的群组中删除一个 */
	public static HttpClientKDCommonPostPacket deleteAttendancedGroup(String groupId) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/attendance/delete_group.json";
		packet.mHttpParameters.put("groupId", groupId);
		return packet;
	}

	/** 上下班签到提醒的设置 */
	public static HttpClientKDCommonGetPacket getWorkRemind() {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/attendance/get_remind.json";
		return packet;
	}

	/**
	 * 保存上下班签到提醒的设置
	 * 
	 * @param daysRemind
	 *            周一至周日是否提醒
	 * @param daysKeys
	 *            周一至周日对应的参数名
	 */
	public static HttpClientKDCommonPostPacket setStartremindWork(boolean startIsRemind, boolean endIsRemind,
			String startWorkRemind, String endWorkRemind, boolean[] daysRemind, String[] daysKeys) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/attendance/set_remind.json";
		// The flags go as "true" or "false", and the two times are passed through unchanged.
		packet.mHttpParameters.put("startIsRemind", String.valueOf(startIsRemind));
		packet.mHttpParameters.put("endIsRemind", String.valueOf(endIsRemind));
		packet.mHttpParameters.put("startWorkRemind", startWorkRemind);
		packet.mHttpParameters.put("endWorkRemind", endWorkRemind);
		// Pairs day flags with parameter names by index and stops at the shorter array. Seven
		// flags with five keys send only the first five, and the extras are ignored without error.
		for (int i = 0; i < daysRemind.length && i < daysKeys.length; i++) {
			packet.mHttpParameters.put(daysKeys[i], String.valueOf(daysRemind[i]));
		}
		return packet;
	}

	/** 是否设置了WiFi自动签到(data.type) */
	public static HttpClientKDCommonGetPacket isSettedWifiSign() {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/attendance/wifi_sign_status.json";
		return packet;
	}

	/** 通知管理员设置签到点 */
	public static HttpClientKDCommonPostPacket signNotifyNetworkAdmin(double lat, double lon, String address,
			String featureName) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		// Uses its own keys rather than putLocation: the address is sent as featurenamedetail, and
		// no original coordinates are included.
		packet.mInterfaceUrl = "/attendance/notify_admin.json";
		packet.mHttpParameters.put("latitude", String.valueOf(lat));
		packet.mHttpParameters.put("longitude", String.valueOf(lon));
		packet.mHttpParameters.put("featurenamedetail", address);
		packet.mHttpParameters.put("featurename", featureName);
		return packet;
	}

	/** 把本机设备号绑定为签到设备(data为是否成功) */
	public static HttpClientKDCommonGetPacket bindDeviceId() {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/attendance/bind_device.json";
		// The device id is read from the shell module singleton when the packet is built, not when
		// it is sent.
		packet.mHttpParameters.put("deviceId", ShellContextParamsModule.getInstance().getDeviceID());
		return packet;
	}

	/**
	 * 收件箱最新的消息
	 * 
	 * @param type
	 *            消息类型，如 Comment,Metion
	 * @param sinceTime
	 *            只取此时间(毫秒)之后的
	 */
	public static HttpClientKDCommonGetPacket getInboxRefreshList(String type, long sinceTime) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/inbox/list.json";
		packet.mHttpParameters.put("type", type);
		// Refresh and load-more use the same list endpoint and differ only in sending since_time
		// here versus max_time in getInboxMoreList. A sinceTime of 0 is still sent, as "0".
		packet.mHttpParameters.put("since_time", String.valueOf(sinceTime));
		return packet;
	}

	/**
	 * 收件箱更早的消息
	 * 
	 * @param maxTime
	 *            只取此时间(毫秒)之前的
	 */
	public static HttpClientKDCommonGetPacket getInboxMoreList(String type, long maxTime) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/inbox/list.json";
		packet.mHttpParameters.put("type", type);
		packet.mHttpParameters.put("max_time", String.valueOf(maxTime));
		return packet;
	}

	/** 邀请同事的链接(data.url、data.timeline) */
	public static HttpClientKDCommonGetPacket getInviteUrl(String openId, String eid, String isInvitationApprove,
			String sourceType) {
		// Delegates with null phone and name, which is the form used when no number is to be
		// invited directly.
		return getInviteUrl(openId, eid, isInvitationApprove, sourceType, null, null);
	}

	/**
	 * 邀请同事：带手机号和姓名时直接向该号码发出邀请
	 */
	public static HttpClientKDCommonGetPacket getInviteUrl(String openId, String eid, String isInvitationApprove,
			String sourceType, String phone, String name) {
		HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
		packet.mInterfaceUrl = "/invite/c/getInviteUrl";
		// Only this builder changes the branch type and network handling; every other builder here
		// keeps the packet defaults.
		packet.setBranchType(null);
		packet.setRemoveNetworkType(true);
		packet.mHttpParameters.put("openId", openId);
		packet.mHttpParameters.put("eid", eid);
		packet.mHttpParameters.put("isInvitationApprove", isInvitationApprove);
		packet.mHttpParameters.put("source_type", sourceType);
		packet.mHttpParameters.put("phone", phone);
		packet.mHttpParameters.put("name", name);
		return packet;
	}

	/** 登记推送用的设备令牌 */
	public static HttpClientKDCommonPostPacket storeDeviceToken(DeviceToken deviceToken) {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/push/store_device_token.json";
		packet.mHttpParameters.put("deviceToken", deviceToken.getDeviceToken());
		packet.mHttpParameters.put("appVersion", deviceToken.getAppVersion());
		packet.mHttpParameters.put("appBuildno", deviceToken.getAppBuildno());
		// Besides the token and app version fields, the device id and a fixed "android" type are
		// added. removeDeviceToken sends the same pair to unregister this device.
		packet.mHttpParameters.put("deviceId", ShellContextParamsModule.getInstance().getDeviceID());
		packet.mHttpParameters.put("deviceType", "android");
		return packet;
	}

	/** 注销时删除本机的推送设备令牌 */
	public static HttpClientKDCommonPostPacket removeDeviceToken() {
		HttpClientKDCommonPostPacket packet = new HttpClientKDCommonPostPacket(true);
		packet.mInterfaceUrl = "/push/remove_device_token.json";
		packet.mHttpParameters.put("deviceId", ShellContextParamsModule.getInstance().getDeviceID());
		packet.mHttpParameters.put("deviceType", "android");
		return packet;
	}
}
