/*
 * Static image helpers for an Android client: they decode bitmaps from files, byte arrays or HTTP
 * GET responses, write them as PNG or raw bytes under per-kind cache folders, scale and crop them
 * to the screen width, and map file extensions to icon resources or folder codes. ImageStatus
 * decides the cache folder and file suffix through getFielName, and the nested Cache class creates
 * those folders when it is first loaded. zoomBitmap and cutBitmap do not recycle their source
 * bitmaps at once; they add them to a shared soft-reference list, and cleanUnusedBitmapCache later
 * recycles everything in it, so no registered source may be drawn after that call.
 */
package com.dornemex.eas.eclite.ui.image.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.HttpStatus;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.melvenix.android.data.BaseType;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.utils.DensityUtil;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class ImageUitls {
	public final static String TAG = ImageUitls.class.getSimpleName();

	/**
	 * 根据文件路劲返回一个图片，图片尺寸不做任何处理
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap getBitmapByPath(String path) {
		// Passes null options, so the decoder uses its defaults and returns the image at full
		// size.
		return getBitmapByPath(path, null);
	}

	/**
	 * 根据文件路劲返回一个图片，如果opts不为空则会根据设置来返回图片
	 * 
	 * @param path
	 * @return
	 */
	public static Bitmap getBitmapByPath(String path, BitmapFactory.Options opts) {
		// A missing file or an out-of-memory error is printed and gives null, and decodeStream
		// also gives null for data it cannot decode, so callers must check for null.
		Bitmap bmp = null;
		FileInputStream stream = null;
		try {
			File file = new File(path);
			stream = new FileInputStream(file);
			bmp = BitmapFactory.decodeStream(stream, null, opts);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the file handle even when decoding fails; errors from
			// close are ignored.
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
				}
			}
		}
		return bmp;
	}

	/**
	 * 保存图片到本地 如果图片路径为null或者本地已经有该路径文件夹,就不再创建
	 * 
	 * @param info
	 * @param bitmap
	 */
	public static void saveImage(AsynImageSupport info, Bitmap bitmap)
			throws IOException {
		// The URL only gates the save; the file path comes from imageID and imageStatus through
		// getFielName.
		if (bitmap == null || info.imageUrl == null)
			return;

		String fileName = getFielName(info);

		// News content and news item images are never written here; every other kind is written as
		// PNG, which is lossless, so the quality argument of 100 has no effect.
		if (ImageStatus.NEWS != info.imageStatus
				&& ImageStatus.NEWSITEM != info.imageStatus) {
			saveImageToSD(fileName, bitmap, 100);
		}
	}

	/**
	 * 保存图片到本地
	 * 
	 * @param filePath
	 *            路径
	 * @param bitmap
	 *            图片
	 * @param quality
	 *            质量
	 * @throws IOException
	 */
	public static void saveImageToSD(String filePath, Bitmap bitmap, int quality)
			throws IOException {
		if (bitmap != null) {
			// The parent folder is the text before the last separator, for example "/a/b/c.png"
			// gives "/a/b"; a path with no separator makes lastIndexOf return -1 and substring
			// throw.
			String sub = filePath.substring(0,
					filePath.lastIndexOf(File.separator));
			File file = new File(sub);
			if (!file.exists())
				file.mkdirs();
			// An existing file at filePath is overwritten.
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(filePath));

			bitmap.compress(Bitmap.CompressFormat.PNG, quality, bos);
			bos.flush();
			bos.close();
		}
	}

	private static HttpClient httpclient;

	/**
	 * 获取一个http client
	 * 
	 * @return
	 */
	public static HttpClient getHttpClient() {
		// While the static field is null, each call fetches the client from the cloud remoter
		// instead of storing it.
		if (httpclient != null) {
			return httpclient;
		} else {
			HttpRemoter remoter = HttpRemoter.getCloudRemoter();
			return remoter.getHttpClient();
		}
	}

	/**
	 * 从上网获取bitmap 不进行缓存处理
	 * 
	 * @return
	 */
	public static Bitmap getNetBitmap(String url) {
		Bitmap bitmap = null;
		HttpClient httpClient = getHttpClient();
		try {
			URI inputUri = new URI(url);
			HttpGet getMethod = new HttpGet(inputUri);
			// A status other than 200 aborts the request and returns null; any exception,
			// including a malformed URI, is logged and also returns null.
			HttpResponse response = httpClient.execute(getMethod);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				getMethod.abort();
			} else {
				// The whole body is read into memory before decoding; decodeByteArray gives null
				// if the bytes are not an image.
				final byte[] resultBytes = EntityUtils.toByteArray(response
						.getEntity());
				bitmap = BitmapFactory.decodeByteArray(resultBytes, 0,
						resultBytes.length);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "exception:" + e.getMessage());
		}
		return bitmap;
	}

	/**
	 * 将从网络获取的byte数组转化成bitmap
	 * 
	 * @param temp
	 * @return
	 */
	public static Bitmap getBitmapFromByte(byte[] temp) {
		// Null input gives null, and bytes that do not decode also give null.
		if (temp != null) {
			Bitmap mBitmap = BitmapFactory.decodeByteArray(temp, 0,
					temp.length);
			return mBitmap;
		} else {
			return null;
		}
	}

	/**
	 * 保存图片到本地缓存
	 * 
	 * @param info
	 * @param resultBytes
	 */
	public static void cache(AsynImageSupport info, byte[] resultBytes) {
		// Unlike saveImage, this writes bytes for every ImageStatus, news kinds included;
		// commons-io creates missing parent folders, and any failure is only logged.
		try {
			String fileName = getFielName(info);
			File logoFile = new File(fileName);
			FileUtils.writeByteArrayToFile(logoFile, resultBytes);
		} catch (Exception e) {
			LogUtil.e(TAG, "exception:" + e.getMessage());
		}
	}

	/**
	 * Encodes as JPEG and lowers the quality until the result is at most 512 KB in whole-KB terms;
	 * the input bitmap is recycled, and a null bitmap or any exception gives null.
	 */
	public static byte[] bitmap2bytes(Bitmap bm) {
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			// Trace: the first pass is at 100, and the loop then compresses at 100, 90, 80 and so
			// on down to 10 and finally 0, then stops even if the result is still large. The test
			// uses integer KB, so up to 525,311 bytes (512 × 1024 + 1023) passes.
			int options = 100;
			while (baos.size() / 1024 > 512) { // 循环判断如果压缩后图片是否大于512kb,大于继续压缩
				baos.reset(); // 重置baos即清空baos
				bm.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
				if (options > 9) {
					options -= 10;// 每次都减少10
				} else {
					break;
				}
			}
			// From here on the caller's bitmap cannot be drawn again.
			bm.recycle();
		} catch (Exception e) {
			LogUtil.e(TAG, "exception:" + e.getMessage());
			return null;
		}
		return baos.toByteArray();
	}

	/**
	 * 返回图片缓存路径
	 */
	public static String getFielName(AsynImageSupport asyImg) {
		// Mapping of status to folder and file name: IMAGELOGO gives the logo folder plus id +
		// ".lg"; NEWS gives the news folder plus id + ".ns"; NEWSITEM gives the share folder plus
		// id + ".it"; THUMBDATA gives the share folder plus id + ".si"; IMAGEDATA or a null status
		// gives the share folder plus the bare id. For example, NEWSITEM with id "42" gives
		// cachePathShareImage + "42.it".
		boolean cache = false;
		boolean news_item = false;
		boolean news = false;
		boolean image_share = false;

		if (ImageStatus.IMAGELOGO == asyImg.imageStatus) {// logo与 新闻内容分开存放
			cache = true;
		}
		if (ImageStatus.NEWSITEM == asyImg.imageStatus) {// 新闻item图片
			news_item = true;
		}
		if (ImageStatus.NEWS == asyImg.imageStatus) {// 新闻内容内容图片
			news = true;
		}
		if (ImageStatus.THUMBDATA == asyImg.imageStatus) {// 缓存分享
			image_share = true;
		}
		/**
		 * 根据不同的缓存存放不同的路径
		 */
		String fileName = (cache ? Cache.cachePathAppLogo
				: ((news) ? Cache.cachePath : Cache.cachePathShareImage))
				+ (news_item ? (asyImg.imageID + ".it")
						: (news ? (asyImg.imageID + ".ns")
								: (cache ? (asyImg.imageID + ".lg")
										: (image_share ? (asyImg.imageID + ".si")
												: asyImg.imageID))));
		return fileName;
	}

	/**
	 * 返回图片的下载地址
	 */
	public static String getImageUrl(AsynImageSupport asyImg) {
		boolean news_item = false;
		if (ImageStatus.NEWSITEM == asyImg.imageStatus) {// 新闻item图片
			news_item = true;
		}
		// Only news item URLs get the ".it" suffix, the same suffix getFielName gives their cached
		// file.
		String url = news_item ? (asyImg.imageUrl + ".it") : (asyImg.imageUrl);
		return url;
	}

	/**
	 * 缩放图片
	 * 
	 * @param context
	 * @param bm
	 * @param scale
	 * @return
	 */
	public static Bitmap zoomBitmap(Context context, Bitmap bm, float scale)
			throws Exception {
		// Scales both axes by the same factor with filtering. The source is not recycled here but
		// queued for cleanUnusedBitmapCache, and a null source gives null.
		Bitmap newbmp = null;
		if (bm != null) {
			int width = bm.getWidth();
			int height = bm.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			newbmp = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);

			putBitmapInManager(bm);
		}
		return newbmp;
	}

	/**
	 * 获取图片需要缩放的比例
	 * 
	 * @param context
	 * @param wth
	 *            需要预留显示的边距
	 * @param bitmapWidth
	 *            图片的宽
	 * @return
	 */
	public static float getScale(Context context, int wth, int bitmapWidth)
			throws Exception {
		// The scale is the screen width minus the margin, divided by the bitmap width. For
		// example, a 1080 px screen, a 144 px margin and a 540 px bitmap give 936 / 540 ≈ 1.733.
		// This is float division, so a zero width gives Infinity or NaN instead of an exception.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels - wth;
		float scaleWidht = ((float) width) / bitmapWidth;
		return scaleWidht;
	}

	/**
	 * 获取处理后的bitmap
	 */
	public static Bitmap getNewBitmap(ImageStatus type, Context context,
			Bitmap bm) {
		Bitmap newBitmap = null;
		try {
			float scaleWidht;
			// NEWS fits the screen less 48dp, IMAGEDATA fits the screen less 64dp, and every other
			// type is scaled to a fixed width of 73dp.
			if (type == ImageStatus.NEWS) {
				scaleWidht = ImageUitls.getScale(context,
						DensityUtil.dip2px(context, 48), bm.getWidth());
			} else if (type == ImageStatus.IMAGEDATA) {
				scaleWidht = ImageUitls.getScale(context,
						DensityUtil.dip2px(context, 64), bm.getWidth());
			} else {
				scaleWidht = (float) DensityUtil.dip2px(context, 73)
						/ bm.getWidth();
			}
			// A scale within about 1% of 1 returns null, not the input, so callers must treat null
			// as meaning they should keep the original.
			if (0.99 <= scaleWidht && scaleWidht <= 1.01f)
				return newBitmap;
			Bitmap bit = zoomBitmap(context, bm, scaleWidht);
			// The result keeps its top part, cut to at most 180dp for NEWS and IMAGEDATA and 80dp
			// otherwise. For example, a 500 px tall zoomed bitmap with a cap of 360 px keeps rows
			// 0 to 359, while shorter images keep their full height.
			int hig = bit.getHeight();
			// Both bm (queued by zoomBitmap) and the zoomed intermediate (queued by cutBitmap) are
			// recycled at the next cleanUnusedBitmapCache, and only the crop survives.
			bit = cutBitmap(
					bit,
					new Rect(
							0,
							0,
							bit.getWidth(),
							Math.min(hig, DensityUtil
									.dip2px(
											context,
											type == ImageStatus.NEWS ? 180
													: (type == ImageStatus.IMAGEDATA ? 180
															: 80)))));
			newBitmap = bit;
		} catch (Throwable e) {
			LogUtil.e(ImageUitls.class.getSimpleName(),
					"exception:" + e.getMessage());
		}
		return newBitmap;
	}

	/**
	 * 返回和当前屏幕匹配bitmap
	 */
	public static Bitmap getZoomBitmap(Context context, Bitmap bitmap) {
		Bitmap bitmap1 = null;
		try {
			if (bitmap != null) {
				// A margin of 0 makes the result as wide as the screen.
				float wth = getScale(context, 0, bitmap.getWidth());
				bitmap1 = zoomBitmap(context, bitmap, wth);
				// The check keeps the returned bitmap from being recycled if createBitmap hands
				// back the source unchanged; otherwise the source is recycled now and also stays
				// queued.
				if (bitmap1 != bitmap) {
					bitmap.recycle();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return bitmap1;
	}

	/**
	 * 判断文件的MIME type
	 * 
	 * @param path
	 * @return true if path is a image type
	 */
	@SuppressLint("DefaultLocale")
	public static boolean getMIMEType(String path) {
		boolean typeb = false;
		String fName = getFileName(path);
		// The extension is everything after the last dot, lower-cased, or the whole name if there
		// is no dot. For example, "a/Photo.JPG" gives "jpg" and returns true. The contains checks
		// also accept endings such as "png?x=1", and a blank path gives "" and returns false.
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")
				|| end.contains("jpg") || end.contains("gif")
				|| end.contains("png") || end.contains("jpeg")
				|| end.contains("bmp")) {
			typeb = true;
		}
		return typeb;
	}

	public static String getFileName(String path) {
		// A blank path gives ""; otherwise the text after the last separator, or the whole string
		// if there is none.
		return StringUtils.isBlank(path) ? "" : path.substring(path
				.lastIndexOf(File.separator) + 1);
	}

	public static boolean formatURL(String path) {
		return (path.startsWith("http://") || path.startsWith("https://"));
	}

	public static long getFileSize(String path) {
		// A missing file gives 0, which cannot be told apart from an empty file.
		long size = 0;
		File file = new File(path);
		if (file != null && file.exists()) {
			size = file.length();
		}
		return size;
	}

	/**
	 * Holds bitmaps given up by zoomBitmap and cutBitmap until cleanUnusedBitmapCache recycles
	 * them; because the references are soft, the collector can drop entries earlier when memory
	 * runs low.
	 */
	private static List<SoftReference<Bitmap>> mBitmapCache = new ArrayList<SoftReference<Bitmap>>();

	public static Bitmap cutBitmap(Bitmap mBitmap, Rect r) {
		int width = r.width();
		int height = r.height();
		// The output is always a new ARGB_8888 bitmap of the rectangle's size, filled by drawing
		// the r region of the source into it.
		Bitmap croppedImage = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas cvs = new Canvas(croppedImage);
		Rect dr = new Rect(0, 0, width, height);
		cvs.drawBitmap(mBitmap, r, dr, null);

		putBitmapInManager(mBitmap);

		return croppedImage;
	}

	@SuppressLint("DefaultLocale")
	public static boolean isImageByExt(String ext) {
		boolean flag = false;
		// Needs an exact match after lower-casing and takes no leading dot, so "JPG" returns true
		// but ".jpg" returns false.
		if (!StringUtils.isBlank(ext)) {
			String[] imageExt = { "png", "jpg", "gif", "bmp", "ico", "jpeg",
					"dib", "jfif", "jpe", "tif", "tiff" };

			for (String iExt : imageExt) {
				if (iExt.equals(ext.toLowerCase())) {
					flag = true;
					break;
				}
			}
		}
		return flag;
	}

	/**
	 * Folder codes "1" to "4"; getFolderType returns "0" when nothing matches.
	 */
	public enum FolderTypes {
		DOCUMENT("1"), PICTRUE("2"), MUSIC("3"), VIDEO("4");

		FolderTypes(String s) {
			_value = s;
		}

		public String value() {
			return _value;
		}

		private String _value;
	}

	/**
	 * type picks the big icon over the normal one. Matching uses endsWith in the order written, so
	 * full names such as "report.PDF" work too, but "7z" must be the whole extension.
	 */
	public static int getFileIconRes(final String ext, boolean type) {
		int resid = R.drawable.file_img_weizhi_big_normal;
		if (StringUtils.isBlank(ext)) {
			resid = type ? R.drawable.file_img_weizhi_big_normal
					: R.drawable.file_img_weizhi_normal;
		} else {
			String thisExt = ext.toLowerCase();
			if (thisExt.endsWith("docx") || thisExt.endsWith("doc")) {
				resid = type ? R.drawable.file_img_word_big_normal
						: R.drawable.file_img_word_normal;
			} else if (thisExt.endsWith("ppt") || thisExt.endsWith("pptx")) {
				resid = type ? R.drawable.file_img_ppt_big_normal
						: R.drawable.file_img_ppt_normal;
			} else if (thisExt.endsWith("xls") || thisExt.endsWith("xlsx")) {
				resid = type ? R.drawable.file_img_xls_big_normal
						: R.drawable.file_img_xls_normal;
			} else if (thisExt.endsWith("zip") || thisExt.endsWith("rar")
					|| thisExt.equalsIgnoreCase("7z")) {
				resid = type ? R.drawable.file_img_zip_big_normal
						: R.drawable.file_img_zip_normal;
			} else if (thisExt.endsWith("pdf")) {
				resid = type ? R.drawable.file_img_pdf_big_normal
						: R.drawable.file_img_pdf_normal;
			} else if (thisExt.endsWith("gif") || thisExt.endsWith("png")
					|| thisExt.endsWith("jpg") || thisExt.endsWith("bmp")
					|| thisExt.endsWith("jpeg")) {
				resid = type ? R.drawable.file_img_jpg_big_normal
						: R.drawable.file_img_jpg_normal;
			} else if (thisExt.endsWith("txt")) {
				resid = type ? R.drawable.file_img_txt_big_normal
						: R.drawable.file_img_txt_normal;
			} else {
				resid = type ? R.drawable.file_img_weizhi_big_normal
						: R.drawable.file_img_weizhi_normal;
			}
		}
		return resid;
	}

	/**
	 * 根据文件后缀名获取文件图标
	 * 
	 * @param ext
	 * @param isEncrypt 是否再单聊额加密模式
	 * @return
	 */
	public static int getFileIconRes(final String ext, boolean type,
			boolean isEncrypt) {
		// isEncrypt picks the lock variants only for doc, ppt, xls and pdf; zip, image, txt and
		// unknown icons ignore it.
		int resid = R.drawable.file_icon_unknow_big;
		if (StringUtils.isBlank(ext)) {
			resid = type ? R.drawable.file_icon_unknow_big
					: R.drawable.file_icon_unknow_small;
		} else {
			String thisExt = ext.toLowerCase();
			if (thisExt.endsWith("docx") || thisExt.endsWith("doc")) {
				resid = type ? (isEncrypt ? R.drawable.file_icon_doc_big_lock
						: R.drawable.file_icon_doc_big)
						: (isEncrypt ? R.drawable.file_icon_doc_small_lock
								: R.drawable.file_icon_doc_small);
			} else if (thisExt.endsWith("ppt") || thisExt.endsWith("pptx")) {
				resid = type ? (isEncrypt ? R.drawable.file_icon_ppt_big_lock
						: R.drawable.file_icon_ppt_big)
						: (isEncrypt ? R.drawable.file_icon_ppt_small_lock
								: R.drawable.file_icon_ppt_small);
			} else if (thisExt.endsWith("xls") || thisExt.endsWith("xlsx")) {
				resid = type ? (isEncrypt ? R.drawable.file_icon_xls_big_lock
						: R.drawable.file_icon_xls_big)
						: (isEncrypt ? R.drawable.file_icon_xls_small_lock
								: R.drawable.file_icon_xls_small);
			} else if (thisExt.endsWith("zip") || thisExt.endsWith("rar")
					|| thisExt.equalsIgnoreCase("7z")) {
				resid = type ? R.drawable.file_icon_zip_big
						: R.drawable.file_icon_zip_small;
			} else if (thisExt.endsWith("pdf")) {
				resid = type ? (isEncrypt ? R.drawable.file_icon_pdf_big_lock
						: R.drawable.file_icon_pdf_big)
						: (isEncrypt ? R.drawable.file_icon_pdf_small_lock
								: R.drawable.file_icon_pdf_small);
			} else if (thisExt.endsWith("gif") || thisExt.endsWith("png")
					|| thisExt.endsWith("jpg") || thisExt.endsWith("bmp")
					|| thisExt.endsWith("jpeg")) {
				resid = type ? R.drawable.file_icon_img_big
						: R.drawable.file_icon_img_small;
			} else if (thisExt.endsWith("txt")) {
				resid = type ? R.drawable.file_icon_txt_big
						: R.drawable.file_icon_txt_small;
			} else {
				resid = type ? R.drawable.file_icon_unknow_big
						: R.drawable.file_icon_unknow_small;
			}
		}
		return resid;
	}

	public static String getFolderType(String fileType, Context context) {

		// The four arrays are read from resources on every call. Matching is exact and
		// case-sensitive, and the first list that contains the type wins, so a type in both the
		// document and picture arrays gives "1".
		List<String> document_list = Arrays.asList(context
				.getResources().getStringArray(
						com.dornemex.eas.eclite.ui.R.array.documentType));

		List<String> picture_list = Arrays.asList(context
				.getResources().getStringArray(
						com.dornemex.eas.eclite.ui.R.array.pictureType));

		List<String> music_list = Arrays.asList(context
				.getResources().getStringArray(
						com.dornemex.eas.eclite.ui.R.array.musicType));

		List<String> video_list = Arrays.asList(context
				.getResources().getStringArray(
						com.dornemex.eas.eclite.ui.R.array.videoType));

		String folderType = "0";

		if (document_list.contains(fileType))
			folderType = FolderTypes.DOCUMENT.value();
		else if (picture_list.contains(fileType))
			folderType = FolderTypes.PICTRUE.value();
		else if (music_list.contains(fileType))
			folderType = FolderTypes.MUSIC.value();
		else if (video_list.contains(fileType))
			folderType = FolderTypes.VIDEO.value();

		return folderType;

	}

	/**
	 * 清楚缓存的bitmap
	 */
	public static void cleanUnusedBitmapCache() {

		// Recycles every entry that is still reachable and not yet recycled, then empties the
		// list, so no bitmap ever queued may be drawn afterwards.
		for (SoftReference<Bitmap> bm : mBitmapCache) {
			if (bm.get() != null && !bm.get().isRecycled()) {
				bm.get().recycle();
				bm.clear();
			}
		}
		mBitmapCache.clear();
	}

	/**
	 * Null bitmaps are not queued.
	 */
	private static void putBitmapInManager(Bitmap bm) {
		if (bm != null) {
			mBitmapCache.add(new SoftReference<Bitmap>(bm));
		}
	}

	/**
	 * 缓存路径
	 */
	public static class Cache {

		/**
		 * Each path ends with a separator, so getFielName appends the file name directly.
		 */
		public static String cachePath = ECContextParameter.IMAGE_PATH
				+ File.separator + "news" + File.separator;

		public static String cachePathAppLogo = ECContextParameter.IMAGE_PATH
				+ File.separator + "logo" + File.separator;

		public static String cachePathShareImage = ECContextParameter.IMAGE_PATH
				+ File.separator + "share" + File.separator;

		static {
			// Runs once, the first time a Cache field is read, for example by getFielName;
			// failures of mkdirs are not reported.
			ensureCachePath();// 创建缓存路径
		}

		/**
		 * 确保资源缓存路径是存在的
		 */
		private static void ensureCachePath() {
			File file = new File(cachePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(cachePathAppLogo);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(cachePathShareImage);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
	}

	/**
	 * Decides the cache folder and suffix in getFielName, the skip in saveImage and the scaling
	 * and crop rules in getNewBitmap.
	 */
	public enum ImageStatus {
		NEWS, // 新闻内容
		NEWSITEM, // 新闻预览图
		THUMBDATA,// 文件缩略图
		IMAGEDATA,// 文件图片
		IMAGELOGO
	}

	/**
	 * Carries the URL, id and status that saveImage, getFielName and getImageUrl read; the id
	 * becomes part of the cache file name.
	 */
	public static abstract class AsynImageSupport extends BaseType implements
			Serializable {
		private static final long serialVersionUID = 1L;
		public String imageUrl;// 图片URL
		public String imageID; // 图片ID
		public ImageStatus imageStatus; // 图片类型
	}

}
