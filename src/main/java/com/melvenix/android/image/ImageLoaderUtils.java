/*
 * Wraps the Universal-Image-Loader singleton. getImageLoader initializes it lazily on first use
 * with the application context, and every display, cache lookup and cache save goes through it.
 * The display overloads build DisplayImageOptions from one base builder, then override
 * placeholders, caching, view reset or rounded corners. Helpers for avatar and file-server URLs
 * produce the addresses passed in. The shared MD5 file-name generator keeps disk cache names
 * consistent with the names ImageUtils derives.
 */
package com.melvenix.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.client.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

/**
 * 图片加载（Universal-Image-Loader）的统一入口：首次使用时按应用上下文初始化ImageLoader，
 * 并提供头像/文档图片地址、磁盘缓存读写等辅助方法。
 */
public class ImageLoaderUtils {

    /** 头像默认请求的尺寸（spec参数） */
    public static final int DEFAULT_SPEC = 180;
    /** 通用头像的圆角半径 */
    public static final int COMMON_RADIX = 90;

    /**
     * Disk cache limit in bytes: 50 × 1024 × 1024 = 52,428,800, about 50 MB.
     */
    private static final int DISK_CACHE_SIZE = 50 * 1024 * 1024;

    /**
     * Shared by the loader configuration and diskCacheFileNameGenerator, so files named through
     * ImageUtils follow the same MD5 scheme as cached images.
     */
    private static final FileNameGenerator sFileNameGenerator = new Md5FileNameGenerator();

    private ImageLoaderUtils() {
    }

    /**
     * @return 已初始化的ImageLoader
     */
    public static synchronized ImageLoader getImageLoader() {
        // Synchronized so two threads cannot both see an uninitialized loader and initialize it
        // twice.
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            Context context = MelvenixApplication.getContext().getApplicationContext();
            // Loading threads run at NORM_PRIORITY - 2, LIFO serves the newest requests first,
            // only one size per image stays in memory, and KdImageDownloader fetches the data. The
            // default options use resource 0, which shows no placeholder.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(sFileNameGenerator)
                    .diskCacheSize(DISK_CACHE_SIZE)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .imageDownloader(new KdImageDownloader(context))
                    .defaultDisplayImageOptions(baseOptions(0).build())
                    .build();
            loader.init(config);
        }
        return loader;
    }

    /**
     * @return 磁盘缓存使用的文件名生成器
     */
    public static FileNameGenerator diskCacheFileNameGenerator() {
        return sFileNameGenerator;
    }

    /**
     * Common options: one resource for loading, empty URI and failure; memory and disk caching;
     * EXIF orientation applied; and RGB_565 decoding, at 2 bytes per pixel instead of 4. It
     * returns the builder so callers can override single settings before building.
     */
    private static DisplayImageOptions.Builder baseOptions(int defaultResId) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }

    /**
     * @param defaultResId 加载中、地址为空及加载失败时显示的图片
     */
    public static DisplayImageOptions getImageOptions(int defaultResId) {
        return baseOptions(defaultResId).build();
    }

    private static DisplayImageOptions getImageOptions(int defaultResId, boolean resetView, int roundRadix) {
        DisplayImageOptions.Builder builder = baseOptions(defaultResId).resetViewBeforeLoading(resetView);
        // A radius of 0 or less keeps the default displayer, so corners stay square.
        if (roundRadix > 0) {
            builder.displayer(new RoundedBitmapDisplayer(roundRadix));
        }
        return builder.build();
    }

    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        // Every display path ends here, which is what triggers the lazy initialization.
        getImageLoader().displayImage(uri, imageView, options);
    }

    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
                                    ImageLoadingListener listener) {
        getImageLoader().displayImage(uri, imageView, options, listener);
    }

    /**
     * @param defaultResId 加载中、地址为空（可传""只显示该图）及失败时显示的图片
     */
    public static void displayImage(String uri, ImageView imageView, int defaultResId) {
        displayImage(uri, imageView, getImageOptions(defaultResId));
    }

    public static void displayImage(String uri, ImageView imageView, int defaultResId, ImageLoadingListener listener) {
        displayImage(uri, imageView, getImageOptions(defaultResId), listener);
    }

    /**
     * @param resetView 加载前是否先清掉控件上原有的图片
     */
    public static void displayImage(String uri, ImageView imageView, int defaultResId, boolean resetView) {
        displayImage(uri, imageView, getImageOptions(defaultResId, resetView, 0));
    }

    /**
     * @param resetView  加载前是否先清掉控件上原有的图片
     * @param roundRadix 圆角半径（像素），0为不做圆角
     */
    public static void displayImage(String uri, ImageView imageView, int defaultResId, boolean resetView,
                                    int roundRadix) {
        displayImage(uri, imageView, getImageOptions(defaultResId, resetView, roundRadix));
    }

    /**
     * @param loadingResId 加载中显示的图片
     * @param failResId    地址为空或加载失败时显示的图片
     */
    public static void displayImage(String uri, ImageView imageView, int loadingResId, int failResId) {
        // The loading resource first fills all three slots; the empty-URI and failure slots are
        // then overwritten, so this order matters.
        DisplayImageOptions options = baseOptions(loadingResId)
                .showImageForEmptyUri(failResId)
                .showImageOnFail(failResId)
                .build();
        displayImage(uri, imageView, options);
    }

    /**
     * 默认图和加载成功的图使用不同的缩放方式
     *
     * @param defaultScaleType 显示默认图（加载中/失败）时的缩放方式
     * @param loadedScaleType  显示加载成功的图时的缩放方式
     */
    public static void displayImage(String uri, final ImageView imageView, int defaultResId,
                                    final ScaleType defaultScaleType, final ScaleType loadedScaleType) {
        // Set before loading so that a placeholder shown right away already uses the default scale
        // type.
        imageView.setScaleType(defaultScaleType);
        displayImage(uri, imageView, getImageOptions(defaultResId), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Reset on each start and each failure, because the same view may earlier have
                // shown a loaded image with loadedScaleType.
                imageView.setScaleType(defaultScaleType);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                imageView.setScaleType(defaultScaleType);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only a real bitmap switches the view to the loaded scale type.
                if (loadedImage != null) {
                    imageView.setScaleType(loadedScaleType);
                }
            }
        });
    }

    /**
     * 不做内存和磁盘缓存，每次都重新加载（如会变化的应用图标）
     */
    public static void displayImageNoCache(String uri, ImageView imageView, int defaultResId, boolean resetView,
                                           int roundRadix) {
        // baseOptions enables both caches, so they are switched off on its builder afterwards.
        DisplayImageOptions.Builder builder = baseOptions(defaultResId)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .resetViewBeforeLoading(resetView);
        if (roundRadix > 0) {
            builder.displayer(new RoundedBitmapDisplayer(roundRadix));
        }
        displayImage(uri, imageView, builder.build());
    }

    /**
     * 以通用圆角显示头像，默认图为通用头像
     */
    public static void displayCommonRadixAvatar(String uri, ImageView imageView) {
        displayCommonRadixAvatar(uri, imageView, R.drawable.common_img_userpic_normal);
    }

    public static void displayCommonRadixAvatar(String uri, ImageView imageView, int defaultResId) {
        // No view reset, and a 90 px corner radius.
        displayImage(uri, imageView, defaultResId, false, COMMON_RADIX);
    }

    /**
     * @return 带默认尺寸参数的头像地址
     */
    public static String getResizeUrl(String url) {
        return getResizeUrl(url, DEFAULT_SPEC);
    }

    /**
     * @param spec 请求的图片尺寸
     * @return 加上spec参数的图片地址；地址为空或已带spec时原样返回
     */
    public static String getResizeUrl(String url, int spec) {
        // The URL is returned unchanged when it is empty or already contains spec=, so repeated
        // calls do not stack parameters.
        if (TextUtils.isEmpty(url) || url.contains("spec=")) {
            return url;
        }
        // Example with spec 180: a.png becomes a.png?spec=180, while a.png?x=1 becomes
        // a.png?x=1&spec=180.
        return url + (url.contains("?") ? "&" : "?") + "spec=" + spec;
    }

    /**
     * @param fileId 文档/图片在文件服务器上的id，已是完整地址时原样返回
     * @param type   thumbnail、big，为空取默认尺寸
     */
    public static String getDocumentPicUrl(String fileId, String type) {
        if (TextUtils.isEmpty(fileId) || fileId.startsWith("http://") || fileId.startsWith("https://")) {
            return fileId;
        }
        String network = UserPrefs.getNetworkId();
        String url;
        try {
            url = String.format("/%s/filesvr/%s", URLEncoder.encode(network == null ? "" : network, "UTF-8"),
                    URLEncoder.encode(fileId, "UTF-8"));
        } catch (IOException e) {
            // A UTF-8 encoding failure surfaces as an IOException subtype; the raw values are then
            // joined unencoded.
            url = "/" + network + "/filesvr/" + fileId;
        }
        url = (MelvenixConfiguration.isHttps ? "https://" : "http://") + MelvenixConfiguration.ip + url;
        // The type is appended as a bare query string, not as a key=value pair.
        return TextUtils.isEmpty(type) ? url : url + "?" + type;
    }

    /**
     * @return 群头像地址：群自身头像，没有时用第一个成员的头像
     */
    public static String getGroupAvatar(Group group) {
        if (group == null) {
            return null;
        }
        String url = group.headerUrl;
        // Falls back to the first participant's photo only when the group has no header URL and
        // that participant is present.
        if (TextUtils.isEmpty(url) && group.paticipant != null && !group.paticipant.isEmpty()
                && group.paticipant.get(0) != null) {
            url = group.paticipant.get(0).photoUrl;
        }
        // A null result stays null, since getResizeUrl returns empty input unchanged.
        return getResizeUrl(url);
    }

    public static String getPersonAvatar(PersonDetail person) {
        return person == null ? null : getResizeUrl(person.photoUrl);
    }

    /**
     * @param uri 图片地址或内存缓存的键
     * @return 内存缓存中的图片，没有时为null
     */
    public static Bitmap findBitmapByUri(String uri) {
        if (uri == null) {
            return null;
        }
        ImageLoader loader = getImageLoader();
        // An exact key lookup comes first. The loader's memory keys usually carry a size suffix,
        // so the fallback takes the first cached bitmap whose key starts with the uri.
        Bitmap bitmap = loader.getMemoryCache().get(uri);
        if (bitmap == null) {
            List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, loader.getMemoryCache());
            if (!bitmaps.isEmpty()) {
                bitmap = bitmaps.get(0);
            }
        }
        return bitmap;
    }

    /**
     * @return 图片在磁盘缓存中的文件，不存在时为null
     */
    public static File getFileInDiskCache(String uri) {
        if (uri == null) {
            return null;
        }
        // Returns the cached file only if it exists on disk.
        return DiskCacheUtils.findInCache(uri, getImageLoader().getDiskCache());
    }

    public static boolean isExistedInDiskCache(String uri) {
        return getFileInDiskCache(uri) != null;
    }

    /**
     * 把本地文件存入磁盘缓存，作为该地址的图片（如发送成功后用本地原图充当服务器图片）
     */
    public static boolean saveFileInDiskCache(String uri, File file) {
        // A null argument or a missing file fails fast, without touching the loader.
        if (uri == null || file == null || !file.exists()) {
            return false;
        }
        DiskCache diskCache = getImageLoader().getDiskCache();
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            // Stores the file's bytes under the cache name of the given URI, with no progress
            // listener.
            return diskCache.save(uri, is, null);
        } catch (IOException e) {
            return false;
        } finally {
            // The stream is closed in every case, including failed saves.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
