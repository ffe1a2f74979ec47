/*
 * Stand-in for the WPS Office SDK's cn.wps.moffice.shareplay.exception.ShareplayException: thrown when a shared
 * presentation ("shareplay") cannot be started or joined.
 */
package cn.wps.moffice.shareplay.exception;

public class ShareplayException extends Exception {

	private static final long serialVersionUID = 1L;

	public ShareplayException(String message) {
		super(message);
	}
}
