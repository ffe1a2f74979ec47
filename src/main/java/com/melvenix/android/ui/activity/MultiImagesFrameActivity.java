/*
 * A full-screen, swipeable image gallery screen. Its images come either from a serialized list of
 * Picture objects in the intent or from chat message ids, which arrive with parallel lists of
 * image state and image source. onCreate builds the ImageInfo list, configures the gallery view
 * and jumps to the clicked position. When the gallery asks for an original picture, DownloadTask
 * saves it into the origin-image directory and then hands the file to an external viewer. The
 * slide animations used on opening and on finishing mirror each other.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.image.KdImageDownloader;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.commons.ECContextParameter;
import com.dornemex.eas.eclite.controller.ImageController;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.Picture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.TouchView.KDGalleryView;
import ru.truba.touchgallery.TouchView.TouchImageView;
import ru.truba.touchgallery.bean.ImageInfo;

public class MultiImagesFrameActivity extends KDBaseActivity {
    public static String KEY_IMAGEURI = "ImageUri";
    public final static String PARAM_PICTURES = "pictures";
    /**
     * Replaced in onCreate by the intent's serialized list, so it can be null afterwards.
     */
    private ArrayList<Picture> pictures = new ArrayList<Picture>();
    /**
     * Position to show first, read from CLICK_POSITION; it defaults to -1 when the extra is
     * absent.
     */
    private int currentIndex = 0;
    public final static String PARAM_URL = "url";
    public final static String PARAM_THUMBNAIL_URL = "thumbnail_url";
    public final static String PARAM_TYPE = "content_type";
    public final static String IMAGE_SIZE = "image_size";
    public final static String CLICK_POSITION = "click_positon";

    /**
     * 从聊天界面查看大图
     */
    public static void actionShowGalleryFromChatting(Activity fromActivity,
                                                     String publicId, String[] msgIds, String[] msgSizes,
                                                     ArrayList<Integer> imgStateList, ArrayList<Integer> imgFromList,
                                                     int showPos) {
        // msgIds, msgSizes, imgStateList and imgFromList are parallel by index, because onCreate
        // and the original-picture callback read all four with the same index.
        Intent intent = new Intent();
        intent.setClass(fromActivity, MultiImagesFrameActivity.class);
        intent.putExtra("extra_publicId", publicId);
        intent.putExtra("extra_msgIds", msgIds);
        intent.putExtra("extra_msgPicLen", msgSizes);
        intent.putIntegerArrayListExtra("extra_imgstate", imgStateList);
        intent.putIntegerArrayListExtra("extra_imgfrom", imgFromList);
        intent.putExtra(CLICK_POSITION, showPos);
        fromActivity.startActivity(intent);
        // Slides in from the right, the reverse of the animation played in finish().
        fromActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    private KDGalleryView view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiimage);
        // The fallback below depends on this index.
        currentIndex = getIntent().getIntExtra(CLICK_POSITION, -1);
        pictures = (ArrayList<Picture>) getIntent().getSerializableExtra(PARAM_PICTURES);
        msgIds = getIntent().getStringArrayExtra("extra_msgIds");
        msgLen = getIntent().getStringArrayExtra("extra_msgPicLen");
        // The serialized pictures are used only when the list holds a non-null entry at the
        // clicked index. For example, with 3 pictures and index 3, the check size <= index is
        // true, so the message-id path is taken instead.
        if (pictures == null || pictures.isEmpty() || pictures.size() <= currentIndex || pictures.get(currentIndex) == null) {
            if (msgIds == null || msgIds.length <= 0) {
                finish();
            } else {
                //not null
                mPublishId = getIntent().getStringExtra("extra_publicId");
                // Both lists are read at every index of msgIds, so each must be at least as long
                // as msgIds.
                ArrayList<Integer> imgStateList = getIntent().getIntegerArrayListExtra("extra_imgstate");
                ArrayList<Integer> imgFromList = getIntent().getIntegerArrayListExtra("extra_imgfrom");
                datas = new ArrayList<ImageInfo>();
                for (int i = 0; i < msgIds.length; i++) {
                    int picState = imgStateList.get(i);
                    String msgId = msgIds[i];
                    int picFrom = imgFromList.get(i);
                    ImageInfo imageInfo = ImageUtils.contributeToImage(picFrom, picState, mPublishId, msgId, ImageController.BigSize.x, ImageController.BigSize.y, true);
                    // Only a message found in the cache fills in the original-picture flag and the
                    // size. That size is taken from msgLen at the same index, so msgLen must also
                    // cover every msgId.
                    RecMessageItem item = MsgCacheItem.loadMsg(msgIds[i]);
                    if (item != null) {
                        // The value "1" marks the message as carrying an original picture; any
                        // other value, or null, leaves the flag false.
                        imageInfo.isOriginPic = item.isOriginalPic != null && item.isOriginalPic.equals("1");
                        imageInfo.picSize = msgLen[i];
                    }
                    datas.add(imageInfo);
                }
            }
        } else {
            // When pictures come from the intent, msgIds stays as the intent gave it, which may be
            // null.
            datas = ImageUtils.convertPicturesToImageInfos(pictures);
        }

        view = (KDGalleryView) findViewById(R.id.gallery);
        view.getTitleBar().setBackgroundResource(R.drawable.common_img_headbg_normal);
        view.getBackButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MultiImagesFrameActivity.this.finish();
            }
        });
        view.getBackButton().setImageResource(R.drawable.selector_common_btn_back);
        // The loader and its save path are set together through the chained call, and the
        // disk-cache name generator is set after them.
        view.initImageLoader(ImageLoaderUtils.getImageLoader())
                .initImageSavePath(FileUtils.IMAGE_PATH);
        view.initImageLoaderNameGenerator(ImageLoaderUtils.diskCacheFileNameGenerator());
        // The trailing separator makes this the same directory that DownloadTask writes
        // "<msgId>.jpg" into.
        view.setOriginPicDir(ECContextParameter.ORIGIN_IMAGE_PATH + File.separator);
        // The list is shown before the index is set, so the index refers to the loaded list.
        view.showImageList(datas);
        view.setCurrentIndex(currentIndex);
        // The callback ignores the ImageInfo it is passed. It rebuilds one from msgIds and the
        // intent's state and source lists at the position the gallery reports.
        view.setShowOriginPicCallback(new KDGalleryView.OriginPicCallback() {

            @Override
            public void showOriginPic(ImageInfo imageInfo, int currentIndex2) {

                ArrayList<Integer> imgStateList = MultiImagesFrameActivity.this.getIntent()
                        .getIntegerArrayListExtra("extra_imgstate");
                ArrayList<Integer> imgFromList = MultiImagesFrameActivity.this.getIntent()
                        .getIntegerArrayListExtra("extra_imgfrom");
                int picState = imgStateList.get(currentIndex2);
                String msgId = msgIds[currentIndex2];
                int picFrom = imgFromList.get(currentIndex2);
                ImageInfo imageInfo2 = ImageUtils.contributeToImage(picFrom,
                        picState, mPublishId, msgId,
                        ImageController.BigSize.x,
                        ImageController.BigSize.y, true);

                GalleryViewPager pager = view.getGalleryViewPager();
                TouchImageView imageView = pager.mCurrentImageView;
                // The argument 100 is not read by doInBackground. onPreExecute runs on the UI
                // thread before the download starts.
                new DownloadTask(imageInfo2).execute(100);
            }
        });
    }


    @Override
    public void finish() {
        // The exit animation runs after the activity is marked as finishing, reversing the launch
        // slide.
        super.finish();
        MultiImagesFrameActivity.this.overridePendingTransition(
                R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * 下载文件的后台任务。
     */
    class DownloadTask extends AsyncTask<Integer, Integer, String> {

        /**
         * The streams are held as fields so that the finally block in doInBackground can close
         * whichever of them were opened.
         */
        InputStream inputStream;
        FileOutputStream outputStream;
        private int fileLength;
        private ImageInfo info;
        ProgressDialog progressDialog;
        /**
         * The file name is set in doInBackground and read again in onPostExecute to locate the
         * saved file; it stays empty if parsing fails first.
         */
        String msgId = "";

        public DownloadTask(ImageInfo info) {
            this.info = info;
            // The dialog is created on the UI thread and cannot be cancelled. It is shown in
            // onPreExecute and dismissed in doInBackground's finally block.
            progressDialog = new ProgressDialog(MultiImagesFrameActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(
                    R.string.downloading_picture));
            progressDialog.setCancelable(false);
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                File tmpFile = new File(ECContextParameter.ORIGIN_IMAGE_PATH);
                if (!tmpFile.isDirectory()) {
                    tmpFile.mkdirs();
                }
                // The local name is the URL's msgId query parameter plus ".jpg". For example,
                // "...?msgId=42" becomes "42.jpg".
                msgId = Uri.parse(info.mUrl)
                        .getQueryParameter("msgId");
                msgId += ".jpg";
                File downloadingFile = new File(
                        ECContextParameter.ORIGIN_IMAGE_PATH, msgId);
                // An existing file counts as already downloaded. Returning null then lets
                // onPostExecute open it without any network access.
                if (downloadingFile.exists()) {
                    return null;
                }
                KdImageDownloader downloader = new KdImageDownloader(
                        MultiImagesFrameActivity.this);
                inputStream = downloader.getStreamFromNetwork2(
                        info.mUrl, null);
                fileLength = downloader.getFileLength();
                // The stream is copied in 512-byte chunks, and each chunk's length is published as
                // progress.
                byte[] buffer = new byte[512];
                int len = 0;
                outputStream = new FileOutputStream(downloadingFile);
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                    publishProgress(len);

                }
            } catch (IOException e) {
                // The partial file is deleted so that a later exists() check does not treat it as
                // complete. The non-null error string tells onPostExecute that the download
                // failed.
                e.printStackTrace();
                new File(ECContextParameter.ORIGIN_IMAGE_PATH, msgId).delete();
                return e.toString();
            } finally {
                // This runs on every exit path, including the early return for an existing file.
                progressDialog.dismiss();
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            // A non-null result means the download failed, so no viewer is opened.
            if (result != null) {
                super.onPostExecute(result);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(ECContextParameter.ORIGIN_IMAGE_PATH, msgId);
            intent.setDataAndType(Uri.fromFile(file), "image/*");
            startActivity(intent);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // When the device is offline, only a toast is shown. The task still goes on to
            // doInBackground without the dialog.
            boolean netStatus = NetworkUtils.isNetConnect(getApplicationContext());
            if (!netStatus) {
                Toast.makeText(MultiImagesFrameActivity.this, R.string.login_error_network, Toast.LENGTH_LONG).show();
            } else {
                progressDialog.show();
            }
            super.onPreExecute();
        }
    }

    /**
     * The list shown by the gallery, built in onCreate from either source.
     */
    List<ImageInfo> datas = null;
    /**
     * Read by both onCreate and the original-picture callback, which index it by gallery position.
     */
    String[] msgIds;
    private String[] msgLen;
    private String mPublishId;
    FileNameGenerator mFileNameGenerator = new Md5FileNameGenerator();
    /**
     * On any message, this opens a fixed file in FileUtils.IMAGE_PATH with an external image
     * viewer. It does nothing when that path is not a regular file.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            File file = new File(FileUtils.IMAGE_PATH, "wangpan.jpg");
            if (file != null && file.isFile()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "image/*");
                MultiImagesFrameActivity.this.startActivity(intent);
                super.handleMessage(msg);
            }
        }

        ;
    };

}
