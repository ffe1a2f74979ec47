/*
 * Shows a floating card with a cached colleague's name, department, job title and photo when the
 * user dials out or a call rings, if Cache enables it. When the call goes idle, a message to the
 * static handler hides the card one second later. Going off-hook cancels that pending hide and
 * leaves any Agora voice channel. Each broadcast stores its context for the lookup that follows.
 */
package com.dornemex.eas.eclite.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.agvoice.Agora;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.commons.PhotoUtils;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.PhoneWindowManager;

import java.util.List;

public class PhoneReceiver extends BroadcastReceiver {

	/**
	 * Taken from the latest onReceive; getPersionInfo depends on it, so it must not run before a
	 * broadcast arrives.
	 */
	private Context mContext;

	/**
	 * Static so a delayed hide posted by one receiver instance can be cancelled by another;
	 * message 1 closes the floating card.
	 */
	private static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PhoneWindowManager.cancelFloatToast();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Uses the first person whose defaultPhone matches with hasOpened >= 0. The photo comes from
	 * the bitmap already on the detail, then the header cache (stored back on the detail), then
	 * the URL resized to 180, then the default picture. Exceptions are swallowed, so a failure
	 * leaves the card unbuilt or unshown.
	 */
	public void getPersionInfo(String phoneNum, boolean isOutgoing) {
		if ("".equals(phoneNum) || "null".equals(phoneNum))
			return;
		try {
			List<PersonDetail> rtn = PersonCacheItem.getByPerson("defaultPhone=? and hasOpened>=0", phoneNum);
			if (!rtn.isEmpty()) {
				PersonDetail pd = rtn.get(0);
				PhoneWindowManager.createFloatToast(mContext);
				String appName = mContext.getResources().getString(R.string.app_name);
				String title = isOutgoing ? mContext.getString(com.melvenix.client.R.string.called_tip, appName)
						: mContext.getString(com.melvenix.client.R.string.incoming_calls, appName);
				PhoneWindowManager.addTitleView(title);
				PhoneWindowManager.addTextViewName(pd.name);
				PhoneWindowManager.addTextViewDepartment(pd.department);
				PhoneWindowManager.addTextViewjob(pd.jobTitle);
				if (pd.logoBitmap != null) {
					PhoneWindowManager.addImageView(PhotoUtils.polishListItemPhoto(pd.logoBitmap));
				} else {
					try {
						Bitmap head = HeaderController.Cache.getFromCache(pd);
						if (head != null) {
							PhoneWindowManager.addImageView(PhotoUtils.polishListItemPhoto(head));
							pd.logoBitmap = head;
						} else {
							if (!TextUtils.isEmpty(pd.photoUrl)) {
								String requestUrl = ImageLoaderUtils.getResizeUrl(pd.photoUrl, 180);

								ImageLoaderUtils.displayImage(requestUrl, PhoneWindowManager.imageView,
										com.melvenix.client.R.drawable.common_img_userpic_normal);
							} else {
								PhoneWindowManager
										.setImageResource(com.melvenix.client.R.drawable.common_img_userpic_normal);
							}
						}
					} catch (Exception e) {
					}
				}
				PhoneWindowManager.showFloatToast();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		mContext = context;
		if (Cache.isEnablePhotoReceiver()) {
			if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				// 如果是拨打电话
				String out_phoneNum = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				PhoneWindowManager.cancelFloatToast();
				showGuyInfo(out_phoneNum, true);
			} else {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				switch (tm.getCallState()) {
				case TelephonyManager.CALL_STATE_RINGING:
					String in_phoneNum = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
					PhoneWindowManager.cancelFloatToast();
					showGuyInfo(in_phoneNum, false);
					break;
				case TelephonyManager.CALL_STATE_IDLE:
					hideToast();
					break;
				// Removing message 1 keeps the card from being hidden by an earlier idle, then the
				// voice channel is left.
				case TelephonyManager.CALL_STATE_OFFHOOK: {
					if (handler != null)
						handler.removeMessages(1);
					Agora.leaveChannelByComingCall();
					break;
				}
				}
			}
		}
	}

	/**
	 * Null numbers are dropped here; empty and "null" strings are dropped in getPersionInfo.
	 */
	private void showGuyInfo(String pNumber, boolean isOutgoing) {
		if (pNumber != null) {
			getPersionInfo(pNumber, isOutgoing);
		}

	}

	/**
	 * Hides the card by sending message 1 with a 1000 ms delay; it closes at once only when there
	 * is no handler.
	 */
	private void hideToast() {
		if (handler == null) {
			PhoneWindowManager.cancelFloatToast();
		} else {
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}
}
