/*
 * Stand-in for the WPS Office SDK's cn.wps.moffice.shareplay.IShareplayControler: controls a shared presentation
 * (the presenter starts it on a file, participants join it with an access code and server) and reports its
 * progress through a ReceiverCallback.
 */
package cn.wps.moffice.shareplay;

import cn.wps.moffice.shareplay.exception.ShareplayException;

public interface IShareplayControler {

	interface ReceiverCallback {
		/** the presentation was started: code and server participants need to join */
		void onReceive(String accessCode, String server);

		/** state of the presentation: 2 stopped, 3 sharing, 4 finished */
		void onReceiveState(int state);

		/** connection: 0 connected, 1 disconnected */
		void onReceiveConnCode(int code);
	}

	void startShareplay(String filePath, String server) throws ShareplayException;

	void joinShareplay(String accessCode, String server) throws ShareplayException;

	void backToShareplay() throws ShareplayException;

	void checkShareplayState() throws ShareplayException;

	void finishShareplay() throws ShareplayException;

	void dispose();
}
