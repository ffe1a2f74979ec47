/*
 * Maps numeric server error codes to user-facing message strings, held in one SparseArray that the
 * static block fills once when the class is first initialised. Each constant's value is its status
 * prefix times 100 plus its suffix, so CODE_401_15 is 40115; CODE_403_601 keeps its full digits as
 * 403601. getCodeMsg is a plain lookup in that array. Most messages come from application string
 * resources, so they are fixed in whatever language the resources give at initialisation time and
 * are not re-read later.
 */
package com.melvenix.android.exception;

import android.util.SparseArray;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.EContactApplication;

public class ExceptionCodeMessage {

	/*400*/
	public static int CODE_400_01=40001;
	public static int CODE_400_02=40002;
	public static int CODE_400_03=40003;
	public static int CODE_400_04=40004;
	public static int CODE_400_05=40005;
	public static int CODE_400_06=40006;
	public static int CODE_400_07=40007;
	public static int CODE_400_08=40008;
	public static int CODE_400_09=40009;
	public static int CODE_400_10=40010;
	public static int CODE_400_11=40011;
	public static int CODE_400_12=40012;
	/**
	 * 40013 through 40023 get no entry in the static block, so getCodeMsg returns null for them.
	 */
	public static int CODE_400_13=40013;
	public static int CODE_400_14=40014;
	public static int CODE_400_15=40015;
	public static int CODE_400_16=40016;
	public static int CODE_400_17=40017;
	public static int CODE_400_18=40018;
	public static int CODE_400_19=40019;
	public static int CODE_400_20=40020;
	public static int CODE_400_21=40021;
	public static int CODE_400_22=40022;
	public static int CODE_400_23=40023;
	
	/**
	 * 40000 is also left out of the map, so looking it up yields null.
	 */
	public static int CODE_400_00=40000;
	
	/*401*/
	public static int CODE_401_01=40101;
	public static int CODE_401_02=40102;
	public static int CODE_401_03=40103;
	public static int CODE_401_04=40104;
	public static int CODE_401_05=40105;
	public static int CODE_401_06=40106;
	public static int CODE_401_07=40107;
	public static int CODE_401_08=40108;
	public static int CODE_401_09=40109;
	public static int CODE_401_10=40110;
	public static int CODE_401_11=40111;
	public static int CODE_401_12=40112;
	public static int CODE_401_13=40113;
	public static int CODE_401_14=40114;
	public static int CODE_401_15=40115;
	public static int CODE_401_16=40116; // logintoken有误
	public static int CODE_401_17=40117; // adagent 用户没有权限访问当前请求
	public static int CODE_401_18=40118; // 时间戳过期
	
	
	/*403*/
	public static int CODE_403_01=40301;
	/**
	 * 403601 differs from 40301 and 40362, so the three 403 keys cannot collide in the map.
	 */
	public static int CODE_403_601=403601;
	public static int CODE_403_62=40362;
	
	/*500*/
	public static int CODE_500_01=50001;
	public static int CODE_500_02=50002;
	/**
	 * 50003 to 50005 have no message below, so only 50001 and 50002 resolve.
	 */
	public static int CODE_500_03=50003;
	public static int CODE_500_04=50004;
	public static int CODE_500_05=50005;
	
	/**
	 * Keyed by the int constants above; SparseArray stores int keys without boxing and returns
	 * null for a key that was never put.
	 */
	public static SparseArray<String>CODE_TO_MESSAGE=new SparseArray<String>(); 
	
	static{
		
		// Every resource lookup goes through EContactApplication.getInstance(), so that instance
		// must already exist when this class is first touched, or initialisation fails.
		CODE_TO_MESSAGE.put(CODE_400_01, EContactApplication.getInstance().getString(R.string.weibo_deleted_no_exsit));
		CODE_TO_MESSAGE.put(CODE_400_02, EContactApplication.getInstance().getString(R.string.reply_deleted_no_exsit));
		// The only entry given as a literal English string rather than a localised resource.
		CODE_TO_MESSAGE.put(CODE_400_03,"file size is zero");
		CODE_TO_MESSAGE.put(CODE_400_04, EContactApplication.getInstance().getString(R.string.too_much_weibo));
		CODE_TO_MESSAGE.put(CODE_400_05, EContactApplication.getInstance().getString(R.string.not_send_repeated_weibo));
		CODE_TO_MESSAGE.put(CODE_400_06, EContactApplication.getInstance().getString(R.string.not_send_repeated_emial));
		CODE_TO_MESSAGE.put(CODE_400_07, EContactApplication.getInstance().getString(R.string.network_not_exist));
		CODE_TO_MESSAGE.put(CODE_400_08, EContactApplication.getInstance().getString(R.string.user_not_exist));
		CODE_TO_MESSAGE.put(CODE_400_09, EContactApplication.getInstance().getString(R.string.community_not_exist));
		CODE_TO_MESSAGE.put(CODE_400_10, EContactApplication.getInstance().getString(R.string.not_community_manager));
		CODE_TO_MESSAGE.put(CODE_400_11, EContactApplication.getInstance().getString(R.string.not_weibo_user));
		CODE_TO_MESSAGE.put(CODE_400_12, EContactApplication.getInstance().getString(R.string.num_aready_register));
		
		// 401 entries cover all eighteen 401 constants, 40101 through 40118.
		CODE_TO_MESSAGE.put(CODE_401_01, EContactApplication.getInstance().getString(R.string.version_error));
		CODE_TO_MESSAGE.put(CODE_401_02, EContactApplication.getInstance().getString(R.string.miss_parameters));
		CODE_TO_MESSAGE.put(CODE_401_03, EContactApplication.getInstance().getString(R.string.parameters_reject));
		CODE_TO_MESSAGE.put(CODE_401_04, EContactApplication.getInstance().getString(R.string.time_error));
		CODE_TO_MESSAGE.put(CODE_401_05, EContactApplication.getInstance().getString(R.string.nonce_already_used));
		CODE_TO_MESSAGE.put(CODE_401_06, EContactApplication.getInstance().getString(R.string.signature_not_support));
		CODE_TO_MESSAGE.put(CODE_401_07, EContactApplication.getInstance().getString(R.string.signature_illegal));
		CODE_TO_MESSAGE.put(CODE_401_08, EContactApplication.getInstance().getString(R.string.app_key_not_exist));
		CODE_TO_MESSAGE.put(CODE_401_09, EContactApplication.getInstance().getString(R.string.app_key_not_illegal));
		CODE_TO_MESSAGE.put(CODE_401_10, EContactApplication.getInstance().getString(R.string.token_used));
		CODE_TO_MESSAGE.put(CODE_401_11, EContactApplication.getInstance().getString(R.string.token_expired));
		CODE_TO_MESSAGE.put(CODE_401_12, EContactApplication.getInstance().getString(R.string.token_illegal));
		CODE_TO_MESSAGE.put(CODE_401_13, EContactApplication.getInstance().getString(R.string.pin_fail));
		CODE_TO_MESSAGE.put(CODE_401_14, EContactApplication.getInstance().getString(R.string.method_illegal));
		CODE_TO_MESSAGE.put(CODE_401_15, EContactApplication.getInstance().getString(R.string.name_pwd_error));
		CODE_TO_MESSAGE.put(CODE_401_16, EContactApplication.getInstance().getString(R.string.logintoken_error)); //logintoken有误
		CODE_TO_MESSAGE.put(CODE_401_17, EContactApplication.getInstance().getString(R.string.adagent_user_noauth_error)); // adagent 用户没有权限访问当前请求
		CODE_TO_MESSAGE.put(CODE_401_18, EContactApplication.getInstance().getString(R.string.invalid_timestamp));
		
		

		// All three 403 constants are mapped here.
		CODE_TO_MESSAGE.put(CODE_403_01, EContactApplication.getInstance().getString(R.string.not_manager));
		CODE_TO_MESSAGE.put(CODE_403_601, EContactApplication.getInstance().getString(R.string.work_ring_toomuch));
		CODE_TO_MESSAGE.put(CODE_403_62, EContactApplication.getInstance().getString(R.string.applied_to_join_circle));
		
		
		CODE_TO_MESSAGE.put(CODE_500_01, EContactApplication.getInstance().getString(R.string.server_exception));
		// Reuses the same resource as CODE_400_05, so 40005 and 50002 show identical text.
		CODE_TO_MESSAGE.put(CODE_500_02, EContactApplication.getInstance().getString(R.string.not_send_repeated_weibo));
		
		
		
	}
	

	/**
	 * Example: getCodeMsg(40115) returns the name_pwd_error string, while getCodeMsg(40013)
	 * returns null because no entry was put for it.
	 */
	public static String getCodeMsg(int code){
		return CODE_TO_MESSAGE.get(code);
	}
	

}
