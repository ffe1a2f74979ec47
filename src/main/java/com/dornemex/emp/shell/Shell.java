/*
 * Holds app-wide constants for paths, a flag, a logout URL path and a broadcast action; the
 * storage paths come from Environment and are computed once, when the class is initialized.
 */
package com.dornemex.emp.shell;

import android.os.Environment;

public final class Shell {

    public static final String SDCARD_ROOT = Environment.getExternalStorageDirectory()
            .getAbsolutePath();

    public static final String KICK_OFF_FLAG = "kick_off";

    public static final String SHELL_APP_DATA_BASE_DIR = Environment
            .getExternalStorageDirectory() + "/libai";

    public static final String SHELL_APP_DATA_BASE_DIR_NOT_SD = Environment
            .getDataDirectory() + "/data/";

    /**
     * This must come after SHELL_APP_DATA_BASE_DIR, because static fields initialize in textual
     * order.
     */
    public static final String SHELL_SHARE_IMG_PATH = SHELL_APP_DATA_BASE_DIR + "/shareImage";

    public static final String EMPServer_LOGOUT_URL = "/logout.action";

    public static final String ACTION_XT_LOGIN = "com.dornemex.xt.xtlogin.embeded";

}
