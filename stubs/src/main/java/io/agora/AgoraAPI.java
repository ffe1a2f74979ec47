/*
 * Stand-in for the Agora signalling SDK's io.agora.AgoraAPI: the entry point the app gets with getInstanceWithKey
 * and drives (login, channel join/leave, channel messages, phone invite, network state, audio media switches).
 * The real service is a remote one; this stand-in is the local loopback NativeAgoraAPI, see there.
 */
package io.agora;

import android.content.Context;

public abstract class AgoraAPI {

	public static AgoraAPI getInstanceWithKey(Context context, String vendorKey) {
		return new NativeAgoraAPI(context, vendorKey);
	}

	public abstract void callbackSet(NativeAgoraAPI.CallBack callBack);

	public abstract void login(String vendorKey, String account, String token, int uid, String deviceId);

	public abstract void logout();

	public abstract void channelJoin(String channelID);

	public abstract void channelLeave(String channelID);

	public abstract void messageChannelSend(String channelID, String msg, String msgID);

	public abstract void channelInvitePhone(String channelID, String phoneNum, int uid);

	public abstract void setNetworkStatus(int status);

	public abstract Media getMedia();

	/**
	 * The audio side of a call: speaker, local microphone mute, volume indication. Only the switches are kept;
	 * no audio is captured or played.
	 */
	public static class Media {
		private boolean speakerphone;
		private boolean localAudioMuted;
		private int volumeIndicationInterval;

		public int setEnableSpeakerphone(boolean enabled) {
			speakerphone = enabled;
			return 0;
		}

		public int muteLocalAudioStream(boolean muted) {
			localAudioMuted = muted;
			return 0;
		}

		public int enableAudioVolumeIndication(int interval, int smooth) {
			volumeIndicationInterval = interval;
			return 0;
		}
	}
}
