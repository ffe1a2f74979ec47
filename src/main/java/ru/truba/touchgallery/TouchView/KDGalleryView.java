/*
 * Full-screen gallery view that inflates its own layout and pages through a list of ImageInfo with
 * a KDUrlPagerAdapter, showing an "n/total" counter. It can also save the current image to the
 * camera album. The adapter is built over the same list object that showImageList refills, and the
 * page-change listener keeps currentIndex, the counter and the origin-picture button in step.
 * Saving looks for the file in the origin-picture directory, the save directory or the ImageLoader
 * disk cache. It then moves the file into DCIM/Camera and asks the media scanner to index it.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.lib.R;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.KDUrlPagerAdapter;
import ru.truba.touchgallery.bean.ImageInfo;

public class KDGalleryView extends RelativeLayout {

    private static final String IMAGE_GIF = "image/gif";
    private static final String IMAGE_UNKNOW = "image/*";
    private ImageLoader mImageLoader = ImageLoader.getInstance();
    /**
     * Turns an image URL into the local file name used to look up a saved copy, MD5-based by
     * default.
     */
    FileNameGenerator mFileNameGenerator = new Md5FileNameGenerator();
    private int currentIndex;
    /**
     * Only cleared and refilled, never reassigned, so the adapter given this object in onCreate
     * keeps seeing the current contents.
     */
    private ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();
    private String mSavePath;
    private Context mContext;
    private View mTitleView;
    private TextView mIndifyTv;
    private GalleryViewPager mGalleryViewPager;
    private ImageView mSaveIv;
    private ImageView mBackIv;
    private KDUrlPagerAdapter mAdapter;
    private LinearLayout layout_origin_size_pic;
    private TextView origin_size_pic;
    /**
     * When non-empty, saveToGallery checks this directory for the full-size file before the
     * thumbnail locations.
     */
    private String originPicDir;
    private OriginPicCallback originPicCallback;

    public interface OriginPicCallback {
        void showOriginPic(ImageInfo image, int pos);
    }

    public KDGalleryView(Context context) {
        super(context);
        onCreate(context);
    }

    public KDGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onCreate(context);
    }

    public KDGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onCreate(context);
    }

    public View getTitleBar() {
        return mTitleView;
    }

    public ImageView getBackButton() {
        return mBackIv;
    }

    /**
     * 设置图片本地保存目录
     */
    public KDGalleryView initImageSavePath(String path) {
        // onCreate has already set a default during construction, so a later call replaces it,
        // while null keeps it.
        if (path != null) mSavePath = path;
        return this;
    }

    public KDGalleryView initImageLoader(ImageLoader imageLoader) {
        if (imageLoader != null) {
            this.mImageLoader = imageLoader;
        }
        return this;
    }

    /**
     * 自定义图片文件名称
     */
    public KDGalleryView initImageLoaderNameGenerator(FileNameGenerator fGenertor) {
        mFileNameGenerator = fGenertor;
        return this;
    }


    public void showImageList(List<ImageInfo> datas) {
        // The list field is never null, so this always clears and copies the new items before
        // notifying the adapter.
        if (list != null) {
            list.clear();
            list.addAll(datas);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        if (mIndifyTv == null) {
            throw new IllegalStateException("The mIndifyTv not initialized.");
        }
        if (mGalleryViewPager == null) {
            throw new IllegalStateException("The mGalleryViewPager not initialized.");
        }
        // Rejects any index at or above the list size; with 5 images, index 4 is accepted and
        // shows "5/5", while index 5 throws.
        if (list.size() < currentIndex + 1) {
            throw new IllegalStateException("The value of currentIndex must be less than list.size().");
        }
        mGalleryViewPager.setCurrentItem(currentIndex);
        mIndifyTv.setText((currentIndex + 1) + "/" + list.size());
    }

    /**
     * Runs from every constructor: inflates the layout, finds the child views, wires the adapter
     * and listeners, and shows the initial page. mSavePath is still unset at this point, so the
     * default "Images" directory path is always chosen here.
     */
    public void onCreate(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.multi_images_frame, this);
        if (TextUtils.isEmpty(mSavePath)) {
            mSavePath = StorageUtils.getLocalFile(mContext, "Images").getAbsolutePath() + File.separator;
        }

        layout_origin_size_pic = (LinearLayout) findViewById(R.id.layout_origin_size_pic);
        origin_size_pic = (TextView) findViewById(R.id.origin_size_pic);

        mIndifyTv = (TextView) findViewById(R.id.tvIvText);
        mGalleryViewPager = (GalleryViewPager) findViewById(R.id.viewer);
        mSaveIv = (ImageView) findViewById(R.id.btIvSave);
        mSaveIv.setOnClickListener(mClickListener);

        mBackIv = (ImageView) findViewById(R.id.btnBack);
        // The adapter gets the loader held at this moment; a loader passed later to
        // initImageLoader is used by the save code but not by this adapter.
        mAdapter = new KDUrlPagerAdapter(mContext, list, mImageLoader);
        mAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
            @Override
            public void onItemChange(int currentPosition) {
                // Updates the counter and shows the origin-picture button with its size label only
                // for entries marked isOriginPic. INVISIBLE keeps the button's space in the
                // layout.
                currentIndex = currentPosition;
                mIndifyTv.setText((currentIndex + 1) + "/" + list.size());

                boolean isOrigin = list.get(currentIndex).isOriginPic;
                if (isOrigin) {
                    layout_origin_size_pic.setVisibility(View.VISIBLE);

                    ImageInfo imageInfo = list.get(currentIndex);
                    origin_size_pic.setText("查看原图(" + imageInfo.picSize + ")");
                } else {
                    layout_origin_size_pic.setVisibility(View.INVISIBLE);
                }


            }
        });

        layout_origin_size_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses currentIndex as kept by the page listener and does nothing unless
                // setShowOriginPicCallback registered a callback.
                ImageInfo imageInfo = list.get(currentIndex);

                //加载高清原图
                if (originPicCallback != null) {
                    originPicCallback.showOriginPic(imageInfo, currentIndex);
                }
            }
        });

        mGalleryViewPager.setAdapter(mAdapter);
        // Keeps two pages alive on each side of the current one, so up to five pages exist at
        // once.
        mGalleryViewPager.setOffscreenPageLimit(2);
        mGalleryViewPager.setCurrentItem(currentIndex);
        // The list is still empty during construction, so the counter reads "1/0" until
        // showImageList and setCurrentIndex are called.
        mIndifyTv.setText((currentIndex + 1) + "/" + list.size());
        mTitleView = findViewById(R.id.lyIvTitle);
    }

    public GalleryViewPager getGalleryViewPager() {
        return mGalleryViewPager;
    }

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stops with a toast when external storage is unavailable, the entry is null, or the
            // generator yields an empty name.
            if (v == mSaveIv) {
                if (!StorageUtils.isSdCardExists()) {
                    showToast("检测到sd卡不存在或只读，无法保存图片", Toast.LENGTH_SHORT);
                    return;
                }
                ImageInfo image = list.get(currentIndex);
                if (image == null) {
                    //图片数据源错误的时候不处理
                    showToast("保存失败", Toast.LENGTH_SHORT);
                    return;
                }
                String contentType = image.mContentType;
                String saveName = mFileNameGenerator.generate(image.mUrl);

                if (TextUtils.isEmpty(saveName)) {
                    showToast("保存失败", Toast.LENGTH_SHORT);
                    return;
                }

                // For origin pictures, the name becomes the URL's msgId query parameter plus
                // ".jpg", which is the name saveToGallery then looks for under originPicDir.
                if (image.isOriginPic) {
                    Uri uri = Uri.parse(image.mUrl);
                    String fileId = uri.getQueryParameter("msgId");
                    saveName = fileId + ".jpg";
                }

                String file = saveToGallery(saveName, contentType, image.mUrl);
                // saveToGallery returns an empty string when nothing was moved, so the success
                // toast appears only after a real move.
                if (!TextUtils.isEmpty(file)) {
                    showToast("已保存到系统相册", Toast.LENGTH_SHORT);
                }
            }
        }
    };

    private File createnewFile(String saveName, String contentType, String cacheKey) throws Exception {
        String path = mSavePath + saveName;
        File sourceFile = new File(path);
        if (sourceFile == null || !sourceFile.exists()) {
            sourceFile = DiskCacheUtils.findInCache(cacheKey, mImageLoader.getDiskCache());
            if (sourceFile != null) {
                path = sourceFile.getAbsolutePath();
            }
        }

        File newFile = null;
        if (!TextUtils.isEmpty(contentType) && contentType.equals(IMAGE_GIF)) {
            newFile = new File(path + ".gif");
        } else {
            newFile = new File(path + ".jpg");
        }

        if (newFile == null || !newFile.exists()) {
            FileInputStream in = new FileInputStream(sourceFile);
            FileOutputStream out = new FileOutputStream(newFile);
            byte[] temp = new byte[1024];
            int i = 0;
            while ((i = in.read(temp)) > 0) {
                out.write(temp, 0, i);
            }
            if (in != null) in.close();
            if (out != null) out.close();
        }
        return newFile;
    }

    /**
     * 保存到图库
     */
    public String saveToGallery(String saveName, String contentType, String cacheKey) {
        String file = "";
        try {
            if (TextUtils.isEmpty(originPicDir)) {
                //普通缩略图
                String path = mSavePath + saveName;
                File sourceFile = new File(path);
                if (sourceFile == null || !sourceFile.exists()) {
                    sourceFile = DiskCacheUtils.findInCache(cacheKey, mImageLoader.getDiskCache());
                }
                if (sourceFile != null && sourceFile.exists()) {
                    file = moveToMyAlbum(mContext, sourceFile, contentType);
                }

            } else {
                //原图
                String originPicPath = originPicDir + saveName;
                File originPicFile = new File(originPicPath);
                if (originPicFile != null && originPicFile.exists()) {
                    //存在原图
                    file = moveToMyAlbum(mContext, originPicFile, contentType);
                } else {
                    //不存在原图
                    String path = mSavePath + saveName;
                    File sourceFile = new File(path);
                    if (sourceFile == null || !sourceFile.exists()) {
                        sourceFile = DiskCacheUtils.findInCache(cacheKey, mImageLoader.getDiskCache());
                    }
                    if (sourceFile != null && sourceFile.exists()) {
                        file = moveToMyAlbum(mContext, sourceFile, contentType);
                    } else {
                        showToast("文件已保存", Toast.LENGTH_LONG);
                    }
                }

            }
        } catch (java.lang.OutOfMemoryError e) {
            // 出现oom
            showToast("当前内存不足，无法操作", Toast.LENGTH_LONG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    Toast mToast;

    /**
     * Creates one Toast lazily and then reuses it with new text and duration, so a new message
     * replaces the one on screen instead of queueing behind it. Any exception from showing it is
     * swallowed.
     */
    void showToast(String msg, int duration) {
        synchronized (this) {
            try {
                if (mToast == null) {
                    mToast = Toast.makeText(mContext, msg, duration);
                }
                mToast.setText(msg);
                mToast.setDuration(duration);
                mToast.show();
            } catch (Exception e) {
                //忽略Toast显示时的异常
            }
        }
    }

    /**
     * Names the target file from the current time as IMG_ plus yyyyMMdd_HHmmss, quoting IMG as a
     * literal. It adds ".gif" only when the content type equals image/gif ignoring case, and
     * ".jpg" otherwise.
     */
    String moveToMyAlbum(Context context, File file, String contentType) {
        Date curDate = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String fileType = null;
        if (contentType != null && contentType.equalsIgnoreCase(IMAGE_GIF)) {
            fileType = formatter.format(curDate) + ".gif";
        } else {
            fileType = formatter.format(curDate) + ".jpg";
        }
        String sdCard = Environment.getExternalStorageDirectory().toString();
        File rootFile = new File(sdCard + File.separator + "DCIM" + File.separator + "Camera" + File.separator);
        File renameFile = new File(rootFile, fileType);
        // File.renameTo returns false when the move into DCIM/Camera fails, and the method then
        // returns an empty string.
        boolean isOK = file.renameTo(renameFile);
        if (!isOK) {
            return "";
        } else {
            // The media-scan broadcast makes the moved file visible to gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(renameFile);
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
        return renameFile.getAbsolutePath();
    }

    /**
     * Read on every save, so a change affects the next saveToGallery call.
     */
    public void setOriginPicDir(String originPicDir) {
        this.originPicDir = originPicDir;
    }

    public void setShowOriginPicCallback(OriginPicCallback originPicCallback) {
        this.originPicCallback = originPicCallback;
    }
}
