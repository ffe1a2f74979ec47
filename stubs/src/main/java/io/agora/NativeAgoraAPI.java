/*
 * Stand-in for the Agora signalling SDK's io.agora.NativeAgoraAPI and its CallBack interface. No Agora server is
 * reached: the calls are answered as a local loopback would, on a background thread like a real SDK callback:
 * login succeeds for the account, joining a channel succeeds with this account as the only member, leaving and
 * logging out are confirmed, channel messages are acknowledged as sent (nobody else receives them), a phone
 * invite fails (no telephone gateway), and losing / regaining the network reports reconnecting / reconnected.
 */
package io.agora;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class NativeAgoraAPI extends AgoraAPI {

	/** ecode of a phone invite that cannot be delivered */
	private static final int ECODE_INVITE_UNREACHABLE = 1;

	public interface CallBack {
		void onLoginSuccess(int uid, int fd);

		void onLoginFailed(int ecode);

		void onLogout(int ecode);

		void onReconnecting(int nretry);

		void onReconnected(int fd);

		void onLog(String txt);

		void onChannelJoined(String channelID);

		void onChannelJoinFailed(String channelID, int ecode);

		void onChannelLeaved(String channelID, int ecode);

		void onChannelUserJoined(String account, int uid);

		void onChannelUserLeaved(String account, int uid);

		void onChannelUserList(String[] accounts, int[] uids);

		void onChannelQueryUserNumResult(String channelID, int ecode, int num);

		void onMessageSendSuccess(String messageID);

		void onMessageSendError(String messageID, int ecode);

		void onMessageChannelReceive(String channelID, String account, int uid, String msg);

		void onInviteReceivedByPeer(String channelID, String account, int uid);

		void onInviteAcceptedByPeer(String channelID, String account, int uid);

		void onInviteRefusedByPeer(String channelID, String account, int uid);

		void onInviteFailed(String channelID, String account, int uid, int ecode);

		void onInviteEndByPeer(String channelID, String account, int uid);
	}

	private final Handler handler;
	private final Media media = new Media();
	private CallBack callBack;
	private String account;
	private int uid;
	private int fd;
	private boolean loggedIn;
	private boolean online = true;

	NativeAgoraAPI(Context context, String vendorKey) {
		HandlerThread thread = new HandlerThread("agora-signal");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	private void post(Runnable r) {
		handler.post(r);
	}

	@Override
	public void callbackSet(CallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void login(String vendorKey, final String account, String token, int uid, String deviceId) {
		post(new Runnable() {
			@Override
			public void run() {
				NativeAgoraAPI.this.account = account;
				NativeAgoraAPI.this.uid = account == null ? 0 : (account.hashCode() & 0x7fffffff);
				fd++;
				loggedIn = true;
				if (callBack != null)
					callBack.onLoginSuccess(NativeAgoraAPI.this.uid, fd);
			}
		});
	}

	@Override
	public void logout() {
		post(new Runnable() {
			@Override
			public void run() {
				if (!loggedIn)
					return;
				loggedIn = false;
				if (callBack != null)
					callBack.onLogout(0);
			}
		});
	}

	@Override
	public void channelJoin(final String channelID) {
		post(new Runnable() {
			@Override
			public void run() {
				if (callBack == null)
					return;
				if (!loggedIn) {
					callBack.onChannelJoinFailed(channelID, 1);
					return;
				}
				callBack.onChannelJoined(channelID);
				callBack.onChannelUserList(new String[] { account }, new int[] { uid });
			}
		});
	}

	@Override
	public void channelLeave(final String channelID) {
		post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null)
					callBack.onChannelLeaved(channelID, 0);
			}
		});
	}

	@Override
	public void messageChannelSend(String channelID, String msg, final String msgID) {
		post(new Runnable() {
			@Override
			public void run() {
				if (callBack == null)
					return;
				if (loggedIn && online)
					callBack.onMessageSendSuccess(msgID);
				else
					callBack.onMessageSendError(msgID, 1);
			}
		});
	}

	@Override
	public void channelInvitePhone(final String channelID, final String phoneNum, final int uid) {
		post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null)
					callBack.onInviteFailed(channelID, phoneNum, uid, ECODE_INVITE_UNREACHABLE);
			}
		});
	}

	@Override
	public void setNetworkStatus(final int status) {
		post(new Runnable() {
			@Override
			public void run() {
				boolean nowOnline = status != 0;
				if (nowOnline == online)
					return;
				online = nowOnline;
				if (!loggedIn || callBack == null)
					return;
				if (online) {
					fd++;
					callBack.onReconnected(fd);
				} else {
					callBack.onReconnecting(1);
				}
			}
		});
	}

	@Override
	public Media getMedia() {
		return media;
	}
}
