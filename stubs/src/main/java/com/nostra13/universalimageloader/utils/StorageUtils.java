/*
 * Stand-in for Universal-Image-Loader 1.9.5's utils.StorageUtils: the app's fork adds
 * getLocalFile(Context, String) and isSdCardExists(); this class replaces the library one and also
 * provides the members UIL itself calls (getCacheDirectory(Context), getCacheDirectory(Context, boolean),
 * getIndividualCacheDirectory(Context) from DefaultConfigurationFactory). Own code.
 */
package com.nostra13.universalimageloader.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public final class StorageUtils {

    private static final String INDIVIDUAL_DIR_NAME = "uil-images";

    private StorageUtils() {
    }

    /**
     * @return SD卡已挂载且可写
     */
    public static boolean isSdCardExists() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 应用本地目录下的子目录（有SD卡时在应用的外部文件目录，否则在内部文件目录），不存在时创建
     */
    public static File getLocalFile(Context context, String name) {
        File base = null;
        if (isSdCardExists()) {
            base = context.getExternalFilesDir(null);
        }
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getCacheDirectory(Context context) {
        return getCacheDirectory(context, true);
    }

    /**
     * 缓存目录：允许且可用时用外部缓存目录，否则用内部缓存目录
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File dir = null;
        if (preferExternal && isSdCardExists() && hasExternalStoragePermission(context)) {
            // Uses the platform Context.getExternalCacheDir(); UIL's own version builds the
            // Android/data/<package>/cache path itself and writes a .nomedia file in it, which
            // this stub never creates.
            dir = context.getExternalCacheDir();
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (dir == null) {
            dir = new File("/data/data/" + context.getPackageName() + "/cache/");
        }
        return dir;
    }

    /**
     * 图片缓存专用的子目录
     */
    public static File getIndividualCacheDirectory(Context context) {
        File cacheDir = getCacheDirectory(context);
        File dir = new File(cacheDir, INDIVIDUAL_DIR_NAME);
        if (!dir.exists() && !dir.mkdir()) {
            return cacheDir;
        }
        return dir;
    }

    private static boolean hasExternalStoragePermission(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED;
    }
}
