/*
 * Central holder of fixed string keys (action names, preference keys, push flags and
 * product-config keys) plus a few mutable static fields that act as process-wide state. The state
 * fields are plain statics with no synchronization, so every thread reads and writes the same
 * values. During logout, ECUtils.clreanData clears insertEnable and blanks the two company-switch
 * lists stored under the keys at the bottom, and ECUtils.clreanCache overwrites currentOpenId.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.util.HashSet;
import java.util.Set;

public class DfineAction {

	/**
	 * These values are matched as exact strings by whatever sends or receives them, so changing
	 * one disconnects every sender and receiver still using the old text.
	 */
	public static final String eclite_home_load_message_succeed = "com.dornemex.xt.load_message_suc";
	public static final String eclite_login_succeed = "com.dornemex.xt.login_succeed";
	public static final String eclite_bind_reg_succeed = "com.dornemex.xt.bind_succeed";
	public static final String eclite_net_state = "com.dornemex.xt.net_state";
	public static final String eclite_tab_count = "com.dornemex.xt.tab_count_falg";
	public static final String eclite_tab_app_ref = "com.dornemex.xt.local_app";
	public static final String eclite_tab_home_finish = "com.dornemex.xt.home_finish";

	public static final String eclite_tab_contact_ref = "com.dornemex.xt.recent_contacts";
	public static final String eclite_quick_login_failed = "com.dornemex.xt.quick_login_failed";
	public static final String eclite_tab_group_list_ref = "com.dornemex.xt.tab_group_list_ref";
	public static final String eclite_tab_group_list_clrean = "com.dornemex.xt.group_list_clrean";
	public static final String eclite_chatactivity_close = "com.dornemex.xt.chatactivity_close";
	public static final String MELVENIX_PUSH_TYPE = "melvenix_push_type";
	public static final String eclite_user_logout_inweb = "com.dornemex.xt.user.logout";

	// 推送发生变化时候调用的action
	public static final String DFINE_TODOMSG_STATUS_CHANGE = "dfine_todomsg_status_changed";

	// app 变化通知
	public static final String APP_CAN_ADDED_KEY = "app_can_added_key";

	// 推送flag
	public static final String MELVENIX_PUSH_TEAM_INFO = "team_push_info";

	public static final String MELVENIX_PUSH_DEVICETOKEN = "deviceToken";

	// 正在发送的消息id
	public static Set<String> sendingMsgIds = new HashSet<String>();
	/**
	 * Mutable int fields that start at zero and are not final, so any class can change them at any
	 * time.
	 */
	public static int one_contacts_activity = 0;
	public static int one_app_activity = 0;
	/**
	 * ECUtils.clreanCache overwrites this with the logged-in user's openId before it decides
	 * whether there is a personal cache to delete; the starting value is an empty string.
	 */
	public static String currentOpenId = "";
	public static String currentPersonId = "";
	/**
	 * Starts true. ECUtils.clreanData sets it to false as the first step of logout teardown,
	 * before sending stops and EcLite is destroyed.
	 */
	public static boolean insertEnable = true;
	public static final String LOGIN_EID_DATA = "login_eid_data";
	public static final String LOGIN_EID_NAME = "login_eid_da";
	public static final String LOGIN_EID_3GNO = "login_eid_3gno";
	
	// 产品配置
	public static final String APP_CONFIG_NOVICEMODE = "noviceMode";
	public static final String APP_CONFIG_GROUPMANAGE_APPID = "groupManageAppID";
	public static final String APP_CONFIG_MYSIGN_APPID = "mySignAppID";
	public static final String APP_CONFIG_MYSIGN_ENABLE = "mySignEnable";
	public static final String APP_CONFIG_ASSISTANT_PUBACCID = "assistantPubAccID";
	public static final String APP_CONFIG_IS_UPDATE_VALUE = "app_config_is_update_value";
	
	public final static String ACTION_NETWORK_CONNECTED = "com.dornemex.network.connect.success";
	public static final String melvenix_status_mode_reply = "melvenix.status.mode.reply";
	
	/**
	 * 登录过的personId列表，以逗号分隔
	 */
	public static final String LOGIN_PERSONID_LIST = "Login_Personid_list";
	
	//标记 是否已经设置过位置信息和免打扰时间段
	public static final String IS_SETTED_LOCATIONS_AND_TIME_KEY = "is_setted_locations_and_time_key";
	
    //标记待办消息的未读状态
	public static final String TODOMSG_UNREAD_STATUAS = "todomsg_unread_status_note";
	
	//快应用的分享
	public static final String LIGHT_APP_SHARE = "light_app_share";
	//快应用的分享到本地联系人
	public static final String LIGHT_APP_SHARE_CHAT = "light_app_share_chat";
	/**
	 * 选择列表的最大数量
	 */
	public static int SELECTMAX_COUNT = 50;
	/**
	 * 首次登录提示
	 */
	public static final String FIRST_LOCAL = "installed_app_first_local";
	public static final String LOGIN_USER_NAME = "login_user_name";
	public static final String LOGIN_MODE="login_mode";
	
	/**
	 * Used as AppSPConfigModule keys. ECUtils.clreanData writes an empty string to the first two
	 * on logout and leaves SWITCH_COMPANY_CURRENT as it is.
	 */
	public static final String SWITCH_COMPANY_LIST = "switch_company_list";
	public static final String SWITCH_COMPANY_LIST_UNCOUNT = "switch_company_list_uncount";
	public static final String SWITCH_COMPANY_CURRENT = "switch_company_current";
}
