/*
 * Prepares images for display and upload. It decodes files with power-of-two sampling, turns them
 * upright from their EXIF orientation, and compresses them to JPEG under an edge and quality limit
 * that depends on the network, writing the result under FileUtils.IMAGE_PATH. It also builds chat
 * image URLs carrying the access token for the gallery viewer, converts local paths, puts uploaded
 * files into the image loader's disk cache through ImageLoaderUtils, and moves camera photos into
 * the system album. Bitmaps created inside a method are recycled there; bitmaps passed in are
 * never recycled.
 */
package com.melvenix.android.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.Utils;
import com.nostra13.universalimageloader.utils.Picture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.truba.touchgallery.bean.ImageInfo;

/**
 * 图片处理：压缩待上传的图片、旋转/圆角、EXIF角度、相册、消息图片地址等。
 */
public class ImageUtils {

    /** wifi下压缩后的最长边及质量 */
    private static final int WIFI_MAX_EDGE = 1280;
    /**
     * Quality values are on the 0–100 scale of Bitmap.compress.
     */
    private static final int WIFI_QUALITY = 90;
    /** 非wifi下压缩后的最长边及质量 */
    private static final int MOBILE_MAX_EDGE = 960;
    private static final int MOBILE_QUALITY = 75;

    /**
     * Content types handed to the gallery viewer: GIF for GIF messages, and JPEG for everything
     * else.
     */
    private static final String MIME_GIF = "image/gif";
    private static final String MIME_JPEG = "image/jpeg";

    private ImageUtils() {
    }

    // ---------- 消息图片地址 ----------

    private static String buildImageUrl(String publicId, String msgId, int width, int height) {
        // A non-empty publicId selects the public-account endpoint and adds publicId to the query.
        boolean isPublic = !TextUtils.isEmpty(publicId);
        // The base is the EMP server URL, and msgId and publicId are URI-encoded.
        StringBuilder url = new StringBuilder(HttpRemoter.getEMPServerRemoter().getURL())
                .append(isPublic ? "/ecLite/convers/public/getImage.action" : "/ecLite/convers/getImage.action")
                .append("?msgId=").append(Uri.encode(msgId));
        if (isPublic) {
            url.append("&publicId=").append(Uri.encode(publicId));
        }
        // Size parameters are sent only when both are positive; otherwise the URL asks for the
        // original.
        if (width > 0 && height > 0) {
            url.append("&width=").append(width).append("&height=").append(height);
        }
        // The open token is attached by KdImageDownloader.makeUrlWithToken as the last step.
        return KdImageDownloader.makeUrlWithToken(url.toString(), HttpRemoter.openToken);
    }

    /**
     * @return 消息图片的下载地址；GIF或未指定尺寸时取原图
     */
    public static String makeImageUrl(ImageController.Image img) {
        // isGif == 1 forces width and height to 0, so buildImageUrl leaves out the size.
        boolean sized = img.isGif != 1;
        return buildImageUrl(null, img.msgId, sized ? img.width : 0, sized ? img.height : 0);
    }

    /**
     * 聊天图片转为大图浏览的图片信息
     *
     * @param picFrom  1为公众号消息（按publicId取图），其他为群组消息
     * @param picState 1为GIF图（取原图以保留动画）
     * @param withSize 是否按width/height取缩放后的图
     */
    public static ImageInfo contributeToImage(int picFrom, int picState, String publicId, String msgId, int width,
                                              int height, boolean withSize) {
        boolean isGif = picState == 1;
        // Example: withSize true with picState 1 still yields no size, since GIFs are always
        // fetched whole.
        boolean sized = withSize && !isGif;
        ImageInfo info = new ImageInfo();
        // Only picFrom 1 passes publicId, so group messages use the group endpoint even when a
        // publicId is given.
        info.mUrl = buildImageUrl(picFrom == 1 ? publicId : null, msgId, sized ? width : 0, sized ? height : 0);
        info.mContentType = isGif ? MIME_GIF : MIME_JPEG;
        info.mName = msgId;
        return info;
    }

    public static List<ImageInfo> convertPicturesToImageInfos(ArrayList<Picture> pictures) {
        List<ImageInfo> infos = new ArrayList<ImageInfo>();
        if (pictures == null) {
            return infos;
        }
        // Null pictures are skipped, so the result can be shorter than the input, but it is never
        // null.
        for (Picture p : pictures) {
            if (p == null) {
                continue;
            }
            ImageInfo info = new ImageInfo();
            String url = p.original_pic;
            if (url != null && url.startsWith("/")) {
                url = "file://" + url;
            }
            info.mUrl = url;
            info.mContentType = p.contentType;
            info.mName = p.fileName;
            infos.add(info);
        }
        return infos;
    }

    /**
     * @return 用于保存网络图片的本地文件名
     */
    public static String getFileNameFromUrl(String url) {
        // Uses the disk cache's MD5 generator, so the name matches the cached file's name for that
        // URL.
        return ImageLoaderUtils.diskCacheFileNameGenerator().generate(url);
    }

    // ---------- 读取 ----------

    public static Bitmap getBitmapByOptions(String path, BitmapFactory.Options options) {
        try {
            // An out-of-memory error during decoding yields null instead of crashing.
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * @return 以RGB_565解码的背景图，失败时为null
     */
    public static Bitmap getBackgroundBitmap(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        try {
            return BitmapFactory.decodeResource(context.getResources(), resId, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * @return 按屏幕尺寸采样解码的图片，失败时为null
     */
    public static Bitmap getSuitableBigBitmap(Context context, String path) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Samples against the longer screen edge, so the decoded longest edge stays below twice
        // that screen edge.
        return decodeSampled(path, Math.max(dm.widthPixels, dm.heightPixels));
    }

    private static Bitmap decodeSampled(String path, int maxEdge) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Non-positive dimensions mean the file could not be decoded as an image.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int edge = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        // Doubles the sample while halving still keeps the edge at or above maxEdge. Example: edge
        // 4000 and maxEdge 1280 give 4000/2 = 2000 ≥ 1280, so the sample becomes 2; 4000/4 = 1000
        // stops the loop, so the decoded edge is about 2000. A maxEdge of 0 keeps sample 1.
        while (maxEdge > 0 && edge / (sample * 2) >= maxEdge) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public static Bitmap createVideoThumbnail(String videoPath, int kind) {
        return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
    }

    /**
     * @return content://或file://地址对应的文件路径
     */
    public static String getPath(Context context, String uri) {
        if (uri == null) {
            return null;
        }
        if (uri.startsWith("/")) {
            return uri;
        }
        Uri u = Uri.parse(uri);
        if ("file".equals(u.getScheme())) {
            return u.getPath();
        }
        String path = Utils.getRealPathFromURI(context, u);
        return TextUtils.isEmpty(path) ? null : path;
    }

    // ---------- 角度 ----------

    /**
     * @return 照片EXIF中记录的旋转角度（0/90/180/270）
     */
    public static int readPictureDegree(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Only the three pure rotation tags map to angles; mirrored or missing orientations
            // count as 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
            }
        } catch (IOException e) {
            // An unreadable file also reports 0.
            return 0;
        }
    }

    /**
     * 把旋转角度写入照片的EXIF
     */
    public static void savePictureDegree(String path, int degree) {
        int orientation;
        // Normalizes any angle into 0–359 first. Example: -90 gives (-90 + 360) % 360 = 270.
        // Angles that are not multiples of 90 are written as normal.
        switch ((degree % 360 + 360) % 360) {
        case 90:
            orientation = ExifInterface.ORIENTATION_ROTATE_90;
            break;
        case 180:
            orientation = ExifInterface.ORIENTATION_ROTATE_180;
            break;
        case 270:
            orientation = ExifInterface.ORIENTATION_ROTATE_270;
            break;
        default:
            orientation = ExifInterface.ORIENTATION_NORMAL;
            break;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            // Nothing reaches the file until saveAttributes runs.
            exif.saveAttributes();
        } catch (IOException e) {
            // 不是JPEG或文件不可写
        }
    }

    /**
     * @return 旋转后的新图；角度为0或旋转失败时返回原图（原图不回收）
     */
    public static Bitmap rotate(int degree, Bitmap bitmap) {
        // Returns the same object when nothing changes; callers compare identity to decide whether
        // to recycle.
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // Filtering is on to smooth the rotated pixels; out of memory falls back to the
            // unrotated input.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return bitmap;
        }
    }

    /**
     * @return 圆角图片
     */
    public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
        if (bitmap == null) {
            return null;
        }
        // ARGB_8888 is needed so the cut-off corners can be transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        // The rounded rectangle acts as a mask, and SRC_IN then draws the bitmap only where the
        // mask is opaque.
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    // ---------- 保存 ----------

    private static boolean compressTo(Bitmap bitmap, int quality, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            // The output is always JPEG, whatever the input format.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
        } catch (IOException e) {
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    /**
     * 保存图片（如视频缩略图）为JPEG
     *
     * @param degree 保存前旋转的角度
     */
    public static boolean saveImageBitmap(boolean isWifi, Bitmap bitmap, int degree, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        // Rotation may return the input itself, so only a new rotated copy is recycled and the
        // caller's bitmap is left alone.
        Bitmap target = rotate(degree, bitmap);
        boolean ok = compressTo(target, isWifi ? WIFI_QUALITY : MOBILE_QUALITY, new File(path));
        if (target != bitmap) {
            target.recycle();
        }
        return ok;
    }

    /**
     * 压缩图片用于上传，压缩程度按网络决定
     *
     * @return 压缩后的文件路径，失败时为null
     */
    public static String saveImageFile(boolean isWifi, String path) {
        // Limits the longest edge and picks the quality by network: Wi-Fi uses 1280 px at 90,
        // mobile uses 960 px at 75.
        return saveImageFile(isWifi, path, false, isWifi ? WIFI_QUALITY : MOBILE_QUALITY);
    }

    /**
     * 压缩图片：按EXIF角度摆正后以JPEG保存到图片目录；GIF不压缩直接返回原路径
     *
     * @param keepSize 是否保持原尺寸，否则按网络限制最长边
     * @param quality  JPEG质量
     * @return 压缩后的文件路径，失败时为null
     */
    public static String saveImageFile(boolean isWifi, String path, boolean keepSize, int quality) {
        if (path == null) {
            return null;
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File source = new File(path);
        if (!source.exists()) {
            return null;
        }
        // GIFs are returned untouched, detected by a case-insensitive .gif extension.
        if (path.toLowerCase(Locale.US).endsWith(".gif")) {
            return path;
        }
        // keepSize gives maxEdge 0, which skips both sampling and scaling.
        int maxEdge = keepSize ? 0 : (isWifi ? WIFI_MAX_EDGE : MOBILE_MAX_EDGE);
        Bitmap bitmap = decodeSampled(path, maxEdge);
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = bitmap;
        int edge = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Sampling only divides by powers of two, so an exact scale follows. Example: a decoded
        // 2000×1500 bitmap with maxEdge 1280 gives scale 0.64, so the result is 1280×960.
        if (maxEdge > 0 && edge > maxEdge) {
            float scale = (float) maxEdge / edge;
            try {
                // Math.max keeps each side at least 1 px for extreme aspect ratios.
                scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            } catch (OutOfMemoryError e) {
                // Out of memory keeps the larger bitmap rather than failing.
                scaled = bitmap;
            }
            if (scaled != bitmap) {
                bitmap.recycle();
            }
        }
        // The EXIF angle is read from the source file, because the decoded bitmap carries no EXIF
        // and the JPEG written from it has none.
        Bitmap rotated = rotate(readPictureDegree(path), scaled);
        if (rotated != scaled) {
            scaled.recycle();
        }
        // The name is the MD5 of the path plus the modification time, so an unchanged file always
        // maps to the same output file and an edited one maps to a new file.
        File out = new File(FileUtils.IMAGE_PATH,
                ImageLoaderUtils.diskCacheFileNameGenerator().generate(path + source.lastModified()) + ".jpg");
        boolean ok = compressTo(rotated, quality, out);
        // The final bitmap is recycled after writing, whichever of the decoded, scaled or rotated
        // bitmaps it is.
        rotated.recycle();
        return ok ? out.getAbsolutePath() : null;
    }

    /**
     * @return 压缩后适合上传的图片路径，压缩失败时为原路径
     */
    public static String getSuitablePath(String path) {
        // Uses the Wi-Fi limits and falls back to the original path on any failure, including a
        // missing file.
        String saved = saveImageFile(true, path);
        return saved == null ? path : saved;
    }

    /**
     * 上传成功后把本地图片存为服务器各尺寸图片的缓存，免去再次下载
     */
    public static void saveCacheFile(String localPath, String originalUrl, String middleUrl, String thumbnailUrl) {
        if (localPath == null) {
            return;
        }
        if (localPath.startsWith("file://")) {
            localPath = localPath.substring("file://".length());
        }
        File file = new File(localPath);
        if (!file.exists()) {
            return;
        }
        // The same local file is stored under each non-empty URL, so the original, middle and
        // thumbnail URLs all hit the cache.
        for (String url : new String[]{originalUrl, middleUrl, thumbnailUrl}) {
            if (!TextUtils.isEmpty(url)) {
                ImageLoaderUtils.saveFileInDiskCache(url, file);
            }
        }
    }

    /**
     * @return 拍照输出的文件（拍照目录下按时间命名）
     */
    public static File getPhotoFile() {
        // Creates the camera directory on demand; the file name comes from Utils.getPhotoFileName.
        File dir = new File(FileUtils.SDCARD_IMAGE_STORE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, Utils.getPhotoFileName());
    }

    // ---------- 相册 ----------

    /**
     * 把拍的照片移到系统相册（DCIM/Camera）并通知媒体库
     *
     * @return 移动后的路径，无法移动时为原路径
     */
    public static String moveToAlbum(Context context, String path) {
        if (path == null) {
            return null;
        }
        File source = new File(path);
        File albumDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        String result = path;
        // Moves the file only when the source exists and DCIM/Camera exists or can be created.
        if (source.exists() && (albumDir.isDirectory() || albumDir.mkdirs())) {
            File target = new File(albumDir, source.getName());
            try {
                // renameTo fails across file systems, so commons-io moveFile then copies and
                // deletes instead.
                if (!source.renameTo(target)) {
                    org.apache.commons.io.FileUtils.moveFile(source, target);
                }
                result = target.getAbsolutePath();
            } catch (IOException e) {
                // After a failed move, the result is wherever the file now is: the source if it is
                // still present, otherwise the target.
                result = source.exists() ? path : target.getAbsolutePath();
            }
        }
        // The media scan is requested for the result path whether or not the file was moved.
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scan.setData(Uri.fromFile(new File(result)));
        context.sendBroadcast(scan);
        return result;
    }

    /**
     * 同moveToAlbum
     */
    public static String moveToMyAlbum(Context context, String path) {
        return moveToAlbum(context, path);
    }
}
