package com.dornemex.eas.eclite.commons;

import com.dornemex.eas.eclite.ui.utils.DfineAction;
import com.dornemex.emp.shell.Shell;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.io.File;

/**
 * Storage paths of the XT client, all under the app data dir of the shell
 * (ShellContextParamsModule.getAppDataDir(), set when the shell has loaded).
 */
public class ECContextParameter {

	/** app data dir, ends with a separator */
	public static final String ROOT_DIRECTORY = appDataDir() + File.separator;

	/** message images (thumbnails) */
	public static final String IMAGE_PATH = ROOT_DIRECTORY + "image";

	/** message images in original size */
	public static final String ORIGIN_IMAGE_PATH = ROOT_DIRECTORY + "origin_image";

	/** head pictures of persons and groups */
	public static final String HEADER_PATH = ROOT_DIRECTORY + "header";

	/** received files */
	public static final String FILE_PATH = ROOT_DIRECTORY + "file";

	/** voice messages */
	public static final String VOICE_PATH = ROOT_DIRECTORY + "voice";

	/** amr voice dir of older versions, deleted at start */
	public static final String VOICE_PATH_DEPREATED = ROOT_DIRECTORY + "amrvoice";

	/**
	 * This runs while the class initialises, so the directory is fixed at first use of the class.
	 * If the shell has not set it by then, the fallback base dir stays for the process.
	 */
	private static String appDataDir() {
		String dir = ShellContextParamsModule.getInstance().getAppDataDir();
		return dir != null ? dir : Shell.SHELL_APP_DATA_BASE_DIR;
	}

	/** dir of the head pictures */
	public static String getHeaderPicPath() {
		return HEADER_PATH + File.separator;
	}

	/** data of the logged-in account (DfineAction.currentOpenId), removed when its cache is cleared */
	public static String getOpenIdPath() {
		// DfineAction.currentOpenId is read on every call, so the path follows the current
		// account, unlike the static paths.
		return ROOT_DIRECTORY + DfineAction.currentOpenId;
	}

	/** database dir of the current person (DfineAction.currentPersonId) of the account */
	public static String getDbPath() {
		// Example: with openId "a" and personId "p" this gives ROOT_DIRECTORY + "a/p/db".
		return getOpenIdPath() + File.separator + DfineAction.currentPersonId + File.separator + "db";
	}
}
