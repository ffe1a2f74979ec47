/*
 * Lets the user pick up to a maximum number of device images from the media store, browsed by
 * album folder, with a camera cell at grid position 0. onCreate reads the limit, builds the views
 * and calls getImage, which loads the folders and every image on a background thread and then
 * posts OK to the handler. The handler then builds the folder popup and the grid adapter on the
 * main thread. The selection lives in the public static choosedImgList, and the images of the
 * shown folder live in the public static imageInfos. Checkbox taps, camera results and preview
 * results change the selection, and onSelectCount refreshes the counters. Finishing through the
 * title button or an OK preview returns the list and the original-picture flag as extras.
 */
package com.melvenix.android.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.KLog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.truba.touchgallery.bean.ImageInfo;

/**
 * The activity itself listens only for the preview text and the folder toggle. The grid, the
 * folder list and the title bar use their own anonymous listeners.
 */
@SuppressLint("NewApi")
/**
 * 多选择图片查看的界面
 * 当前只限于本地图片的浏览
 * */
public class MultiImageChooseActivity extends SwipeBackActivity implements
        View.OnClickListener {
    private Context context;
    private GridView gallery;
    private TextView previewText, tipText, showFolder;
    /**
     * Upper bound on selections, taken from the MULTIIMAGECHOOSE_MAX extra with a default of 9.
     * The checkbox handler refuses to add once the list holds this many.
     */
    private int max;

    private ProgressDialog progressDialog;

    private GalleryBaseAdapter baseAdapter;

    /**
     * Bucket id whose images are currently in imageInfos, where -1 means all pictures. It starts
     * at -9999 so that the first getThumbnails(-1) call differs from it and does run the query.
     */
    private long currenrFolder = -9999;
    /**
     * Extra keys: RESULTLIST_KEY and RESULTLIST_ORIGINAL carry the result back to the caller,
     * SOURCELIST_KEY brings in a preselected list and MAX brings in the limit.
     */
    public final static String MULTIIMAGECHOOSE_RESULTLIST_KEY = "result";
    public final static String MULTIIMAGECHOOSE_RESULTLIST_ORIGINAL = "result_original";
    public final static String MULTIIMAGECHOOSE_SOURCELIST_KEY = "source";
    public final static String MULTIIMAGECHOOSE_ISHIDEBOTTOMBAR = "hide";
    public final static String MULTIIMAGECHOOSE_ISHIDETITLEBARRIGHT = "titlebarhide";
    public final static String MULTIIMAGECHOOSE_MAX = "max";
    /**
     * Label of the synthetic folder with bucket id -1 that getImage inserts at the head of the
     * folder list. It is resolved once, when the class is initialised.
     */
    public final static String ALL = AndroidUtils.s(R.string.all_pictures);
    /**
     * Images of the folder on screen, filled by getThumbnails. The grid adapter holds this same
     * list object, so clearing and refilling it changes what the grid shows after the next
     * notifyDataSetChanged.
     */
    public static ArrayList<ImageInfo> imageInfos = null;
    /**
     * Current selection, seeded from the SOURCELIST_KEY extra in getImage. Grid checkboxes are
     * re-derived from it with contains on every bind.
     */
    public static ArrayList<ImageUrl> choosedImgList = null;
    /**
     * Sent back with every result. onCreate resets it to false after loading has started.
     */
    public static boolean mChoosingOriginalPic = false;

    /**
     * OK is the message the loading thread sends to the handler when folders and images are ready.
     * PREVIEW is the request code used when opening the preview screen.
     */
    public final static int OK = 0;
    public final static int TAKE_PHOTO = 1;
    public final static int PREVIEW = 2;
    public final static int GALERY = 3;

    /**
     * After getImage, index 0 holds the all-pictures folder. A Camera bucket under DCIM, which is
     * inserted at the front while scanning, then sits at index 1, and onActivityResult uses that
     * index.
     */
    ArrayList<GalleryInfo> photoGalleryFolders = new ArrayList<GalleryInfo>();// 用于存放图片相册的文件夹对应的路径名称
    /**
     * Created only when the handler receives OK. Until then it is null and the show_folder click
     * does nothing.
     */
    PopupWindow folderWindow;
    /**
     * File handed to the camera intent. It is read back when request code 39 returns RESULT_OK.
     */
    private File imgOutPut;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initView must run before getImage, because getImage calls onSelectCount, which writes to
        // previewText.
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.act_multi_image_choose);
        context = this;

        // An existing static list is kept and reused. onDestroy sets it to null only when it is
        // non-empty.
        if (imageInfos == null) {
            imageInfos = new ArrayList<ImageInfo>();
        }
        // If the caller sends no MULTIIMAGECHOOSE_MAX extra, the limit is 9.
        max = getIntent().getIntExtra(MULTIIMAGECHOOSE_MAX, 9);
        initView();
        getImage();
        mChoosingOriginalPic = false;
    }

    @Override
    protected void onDestroy() {
        // Only a non-empty list is cleared and dropped. An empty one stays and is reused by the
        // next onCreate.
        if (imageInfos != null && !imageInfos.isEmpty()) {
            imageInfos.clear();
            imageInfos = null;
        }
        // The folder adapter's getCount returns 0 when this field is null.
        if (photoGalleryFolders != null && !photoGalleryFolders.isEmpty()) {
            photoGalleryFolders.clear();
            photoGalleryFolders = null;
        }

        super.onDestroy();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(getResources().getString(R.string.picture));
        mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar
                .setRightBtnText(getResources().getString(R.string.carry_out));
        // Tapping the title jumps the grid back to its first cell.
        mTitleBar.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gallery.setSelection(0);
            }
        });
        // The done button starts disabled. onSelectCount enables it once at least one image is
        // selected.
        mTitleBar.setRightBtnEnable(false);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra(MULTIIMAGECHOOSE_RESULTLIST_KEY, choosedImgList);
                intent.putExtra(MULTIIMAGECHOOSE_RESULTLIST_ORIGINAL,
                        mChoosingOriginalPic);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        mTitleBar.getTopRightBtn().setOnLongClickListener(
                new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        choosedImgList.clear();
                        baseAdapter.notifyDataSetChanged();
                        onSelectCount(0);

                        Vibrator vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                        vib.vibrate(100);
                        return true;
                    }
                });
    }

    private void initView() {
        gallery = (GridView) findViewById(R.id.gallery_grid);
        tipText = (TextView) findViewById(R.id.scroll_tip);
        previewText = (TextView) findViewById(R.id.preview_text);
        previewText.setOnClickListener(this);
        showFolder = (TextView) findViewById(R.id.show_folder);
        showFolder.setOnClickListener(this);
        progressDialog = new ProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    final int position, long id) {
                // The capture result comes back in onActivityResult under request code 39. If
                // Utils.getPicFromCapture returns null, nothing is started.
                if (position == 0) { // OnClickListener占时当成拍照
                    imgOutPut = ImageUtils.getPhotoFile();
                    Intent intent = Utils.getPicFromCapture(
                            MultiImageChooseActivity.this, imgOutPut);
                    if (intent != null)
                        startActivityForResult(intent, 39);

                } else {
                    Intent intent = new Intent(context,
                            MultiImageChoosePreviewActivity.class);
                    // Grid position minus one is the index in imageInfos, because of the camera
                    // cell. For example, position 5 opens the preview at image 4.
                    intent.putExtra("position", position - 1);
                    intent.putExtra("extra_all_images", true);
                    intent.putExtra(MULTIIMAGECHOOSE_MAX, max);
                    startActivityForResult(intent, PREVIEW);
                }
            }
        });

        gallery.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The date tip is shown while the finger drags the grid and hidden when scrolling
                // stops. A fling leaves its visibility unchanged.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        if (tipText.getVisibility() == View.VISIBLE) {
                            tipText.setVisibility(View.GONE);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (tipText.getVisibility() == View.GONE) {
                            tipText.setVisibility(View.VISIBLE);
                        }
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is a grid position and is used directly as an index into
                // imageInfos. For example, position 3 shows the month of imageInfos.get(3). The
                // size check keeps the index in range.
                if (firstVisibleItem < imageInfos.size()) {
                    ImageInfo ii = imageInfos.get(firstVisibleItem);
                    if (ii != null) {
                        tipText.setText(ii.getDateModify());
                    }
                }
            }
        });
    }

    private void initFolderWindow() {
        // Builds the folder list popup. It is sized to the full screen width and two thirds of the
        // screen height, so a 1920 px tall screen gives a 1280 px popup.
        View view = LayoutInflater.from(context).inflate(
                R.layout.multi_image_folder_popupwindow, null);
        folderWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        folderWindow.setFocusable(true);
        folderWindow.setTouchable(true);
        // Focusable, touchable and outside-touchable together with the background drawable let a
        // tap outside the popup close it.
        folderWindow.setOutsideTouchable(true);
        folderWindow.setAnimationStyle(R.style.folder_dialog_bottom);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        folderWindow.setWidth(dm.widthPixels);
        folderWindow.setHeight((dm.heightPixels) * 2 / 3);
        ColorDrawable dw = new ColorDrawable(0xfffafafa);// 捕获popwindow外事件
        folderWindow.setBackgroundDrawable(dw);
        folderWindow.update();
        ListView floderListview = (ListView) view.findViewById(R.id.folder_list);
        final GalleryFolderAdapter folderAdapter = new GalleryFolderAdapter(
                this);
        floderListview.setAdapter(folderAdapter);
        floderListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (position == folderAdapter.getSelectionPoi()) {// 选中当前相册，直接关闭，无任何动作
                    folderWindow.dismiss();
                } else {
                    // A different folder was chosen. The label, the tick and the shown images all
                    // switch to it, and getThumbnails refills the shared imageInfos list on the UI
                    // thread.
                    showFolder.setText(photoGalleryFolders.get(position).bucketDisplayName);
                    folderWindow.dismiss();
                    folderAdapter.setSelection(position);
                    folderAdapter.notifyDataSetChanged();
                    getThumbnails(photoGalleryFolders.get(position).bucketId);
                    // Refreshing the grid after the list is refilled resizes isChecked to the new
                    // folder's image count.
                    baseAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() != R.id.show_folder) {

        }
        switch (view.getId()) {
            case R.id.show_folder:
                if (folderWindow != null) {
                    if (folderWindow.isShowing()) {
                        folderWindow.dismiss();
                    } else {
                        // Places the popup so its bottom edge meets the top of the bottom bar. For
                        // example, a bar at y 1700 with a 1280 px popup shows it at y 420.
                        View v = findViewById(R.id.bottom_bar);
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        folderWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                                location[0], location[1]
                                        - folderWindow.getHeight());
                    }
                }
                break;
            case R.id.preview_text:
                Intent intent = new Intent(context,
                        MultiImageChoosePreviewActivity.class);
                // The preview opens at the first selected image. onSelectCount disables this text
                // when the count is 0, so get(0) has an element here. indexOf relies on
                // ImageInfo.equals, because the entry is a newly built object.
                ImageInfo imageInfo = chooseListToInfoList().get(0);
                int indexImageInfo = imageInfos.indexOf(imageInfo);
                intent.putExtra("position", indexImageInfo);
                intent.putExtra("extra_all_images", true);
                intent.putExtra(MULTIIMAGECHOOSE_MAX, max);
                startActivityForResult(intent, PREVIEW);
                break;
        }
    }

    /**
     * The handler is created with the activity, so handleMessage runs on the main thread. That is
     * where the views built from the loaded data must be touched.
     */
    final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OK:
                    // The folder window is built before the adapter. Folder clicks call
                    // baseAdapter, which exists once this branch completes.
                    initFolderWindow();
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    baseAdapter = new GalleryBaseAdapter(context);
                    // The adapter receives the shared static list itself, not a copy made here.
                    baseAdapter.setItems(imageInfos);
                    gallery.setAdapter(baseAdapter);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void getImage() {
        // The preselected list from the caller becomes the working selection, or an empty list if
        // none was passed. The counters reflect it before loading begins.
        choosedImgList = (ArrayList<ImageUrl>) getIntent().getSerializableExtra(
                MULTIIMAGECHOOSE_SOURCELIST_KEY);
        if (choosedImgList == null) {
            choosedImgList = new ArrayList<ImageUrl>();
        }
        onSelectCount(choosedImgList.size());
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
        // A new single-thread executor runs the media store queries off the UI thread. The
        // progress dialog stays up until the handler gets OK.
        ExecutorService es = Executors.newSingleThreadExecutor();
        es.execute(new Runnable() {
            @Override
            public void run() {
                getPhotoGalleryFolders();
                if (photoGalleryFolders == null
                        && photoGalleryFolders.size() <= 0) {
                    ToastUtils.showMessage(MultiImageChooseActivity.this,
                            getResources().getString(R.string.no_picture),
                            Toast.LENGTH_LONG);
                } else {
                    // -1 loads every image with no bucket filter. This also sets currenrFolder to
                    // -1, matching the all-pictures folder that is inserted at index 0.
                    getThumbnails(-1);
                    // 添加“所有图片”相册，里边呈现所有图片
                    if (imageInfos.size() > 0) {
                        // Rows are sorted newest first, so the all-pictures cover is the newest
                        // image and its count is the total number of images.
                        GalleryInfo allpicGallery = new GalleryInfo();
                        allpicGallery.bucketId = -1;
                        allpicGallery.bucketDisplayName = ALL;
                        allpicGallery.data = imageInfos.get(0).getImagePath();
                        allpicGallery.count = imageInfos.size();
                        photoGalleryFolders.add(0, allpicGallery);

                    }
                    handler.sendEmptyMessage(OK);
                }
            }
        });
    }

    private void getThumbnails(long bucketId) {
        // Asking for the folder already loaded does nothing, so reopening the same folder does not
        // query again.
        if (bucketId != currenrFolder) {
            currenrFolder = bucketId;
            imageInfos.clear();
            String selectionClause = null;
            // A bucket filter is added only for a real folder. With -1, selectionClause stays null
            // and every image is returned.
            if (bucketId != -1) {
                selectionClause = MediaStore.Images.ImageColumns.BUCKET_ID
                        + " = '" + bucketId + "'";
            }
            Cursor cursor = getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.ImageColumns._ID,
                                    MediaStore.Images.ImageColumns.DATA,
                                    MediaStore.Images.ImageColumns.DATE_MODIFIED,
                                    MediaStore.Images.ImageColumns.ORIENTATION,
                                    MediaStore.Images.ImageColumns.MIME_TYPE,
                                    MediaStore.Images.ImageColumns.DISPLAY_NAME,
                                    MediaStore.Images.ImageColumns.SIZE},
                            selectionClause, null, " "
                                    + MediaStore.Images.ImageColumns.DATE_MODIFIED
                                    + " desc");
            if (cursor != null && cursor.getCount() != 0) {
                // Rows arrive newest first by DATE_MODIFIED, so imageInfos is ordered that way
                // too.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM"); // 日期格式，如“2014/09”
                if (cursor.moveToFirst()) {
                    do {
                        long imageId = cursor
                                .getLong(cursor
                                        .getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        String imagePath = cursor
                                .getString(cursor
                                        .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        int degree = cursor
                                .getInt(cursor
                                        .getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));// 获取图片的旋转方向

                        long dateModify = cursor
                                .getLong(cursor
                                        .getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED));
                        String mimeType = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE)); // 文件类型
                        String name = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME)); // 文件名称
                        int size = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Images.ImageColumns.SIZE)); // 文件的大小

                        Calendar cal = Calendar.getInstance();
                        // DATE_MODIFIED is stored in seconds and Calendar needs milliseconds. For
                        // example, 1000 s becomes 1,000,000 ms.
                        cal.setTimeInMillis(dateModify * 1000);
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setImageId(imageId);
                        imageInfo.setImagePath(imagePath);
                        imageInfo.setRotateDegree(degree);
                        // The year/month string stored here is what the scroll tip displays.
                        imageInfo.setDateModify(formatter.format(cal.getTime()));
                        imageInfo.mContentType = mimeType;
                        imageInfo.mName = name;
                        imageInfo.mSize = size;

                        imageInfos.add(imageInfo);
                    } while (cursor.moveToNext());
                }
                // The cursor is closed on both branches, including when it is empty.
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * 当选择个数发生改变时通知进行UI的更新
     */
    private void onSelectCount(int count) {
        // With count 0, the preview text and the done button are disabled and their plain labels
        // are restored. With count 2 and max 9, the labels gain "(2)" and "(2/9)".
        if (count == 0) {
            previewText.setText(getResources().getString(R.string.preview));
            previewText.setEnabled(false);
            mTitleBar.setRightBtnEnable(false);
            mTitleBar
                    .setRightBtnText(getResources().getString(R.string.carry_out));
        } else {
            previewText.setText(getResources().getString(R.string.preview)
                    + "(" + count + ")");
            if (!previewText.isEnabled()) {
                previewText.setEnabled(true);
            }
            if (!mTitleBar.getTopRightBtn().isEnabled()) {
                mTitleBar.setRightBtnEnable(true);
            }
            mTitleBar.setRightBtnText(getResources().getString(
                    R.string.carry_out)
                    + "(" + count + "/" + max + ")");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back finishes without calling setResult here. Other keys return false and are not passed
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 39) {
            if (resultCode == RESULT_OK) {
                // 通知媒体库更新文件夹
                Intent itt = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(imgOutPut);
                itt.setData(uri);
                context.sendBroadcast(itt);
                String sourceFile = imgOutPut.getAbsolutePath();
                // The EXIF rotation is read from the saved file and stored on the new ImageUrl,
                // which is appended to the selection.
                int angle = ImageUtils.readPictureDegree(sourceFile);
                ImageUrl iurl = new ImageUrl(sourceFile);
                iurl.setRotateDegree(angle);
                choosedImgList.add(iurl);
                // 新添加的照片需要跳到列表项中第一项的前面一位
                try {
                    // 插入新添加的图片到imageInfos 中
                    if ((currenrFolder == -1)
                            || (currenrFolder == photoGalleryFolders.get(1).bucketId)) {
                        // The new photo goes to the head of the grid only when all pictures are
                        // shown or when the folder at index 1 is shown. Only mUrl is set on this
                        // entry.
                        ImageInfo imgInfo = new ImageInfo();
                        imgInfo.mUrl = sourceFile;
                        imageInfos.add(0, imgInfo);
                    }
                    // The covers of folders 0 and 1 become the new photo. Any exception here, such
                    // as an index beyond the folder list, is printed and skipped.
                    photoGalleryFolders.get(0).data = sourceFile;
                    photoGalleryFolders.get(1).data = sourceFile;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The preview receives the selection converted by chooseListToInfoList. It opens
                // at the last entry, which is the photo just added.
                Intent intent = new Intent(context,
                        MultiImageChoosePreviewActivity.class);
                intent.putExtra("datas", chooseListToInfoList());
                intent.putExtra("position",
                        choosedImgList.size() - 1);
                intent.putExtra(MULTIIMAGECHOOSE_MAX, max);

                this.startActivityForResult(intent, PREVIEW);

            }
        } else if (requestCode == 41 && resultCode == 2) {
            // For request code 41 with result code 2, the selection is replaced by the returned
            // "choosedImagePaths" list and handed straight back to the caller.
            choosedImgList = (ArrayList<ImageUrl>) data.getSerializableExtra("choosedImagePaths");
            Intent intent = new Intent();
            intent.putExtra(MULTIIMAGECHOOSE_RESULTLIST_KEY, choosedImgList);
            intent.putExtra(MULTIIMAGECHOOSE_RESULTLIST_ORIGINAL,
                    mChoosingOriginalPic);
            setResult(RESULT_OK, intent);
            finish();
        } else if (requestCode == PREVIEW) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent();
                intent.putExtra(MULTIIMAGECHOOSE_RESULTLIST_KEY, choosedImgList);
                intent.putExtra(MULTIIMAGECHOOSE_RESULTLIST_ORIGINAL,
                        mChoosingOriginalPic);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Any other preview result keeps this screen open, re-derives the checkboxes from
                // choosedImgList and refreshes the counters.
                baseAdapter.notifyDataSetChanged();
                onSelectCount(choosedImgList.size());
            }
        }
    }

    private ArrayList<ImageInfo> chooseListToInfoList() {
        // Builds one ImageInfo per non-null selection entry, copying the thumb url, content type
        // and size. Null entries are skipped, so the result can be shorter than the selection.
        ArrayList<ImageInfo> infoList = new ArrayList<ImageInfo>();
        ImageInfo temp = null;
        ImageUrl choseImg = null;
        for (int i = 0; i < choosedImgList.size(); i++) {
            choseImg = choosedImgList.get(i);
            if (choseImg != null) {
                temp = new ImageInfo();
                temp.mUrl = choseImg.getThumbUrl();
                temp.mContentType = choseImg.mContentType;
                temp.mSize = choseImg.getSize();
                infoList.add(temp);
            }
        }
        return infoList;
    }

    private void getPhotoGalleryFolders() {
        // Makes one pass over every image, newest first. The first image seen in a bucket creates
        // its GalleryInfo and becomes its cover; later ones only increment its count through
        // bucketMap.
        Map<Long, GalleryInfo> bucketMap = new HashMap<Long, GalleryInfo>();
        Cursor cur = null;
        String[] projection = {"bucket_id", "_id", "bucket_display_name",
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.DATE_MODIFIED};
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try {
            cur = getContentResolver().query(images, projection, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // Any exception here, including one from a null cursor, is logged. The folders
            // collected so far are kept.
            if (cur.moveToFirst()) {
                String bucket;
                String imagePath;
                long bucketId;
                int bucketColumn = cur
                        .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int imageColumn = cur
                        .getColumnIndex(MediaStore.Images.Media.DATA);
                int bucketIdColumn = cur
                        .getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                int degreeColumn = cur
                        .getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                do {
                    bucket = cur.getString(bucketColumn);
                    imagePath = cur.getString(imageColumn);
                    bucketId = cur.getLong(bucketIdColumn);
                    int degree = cur.getInt(degreeColumn);
                    // contains matches on bucketId alone, through GalleryInfo.equals.
                    if (photoGalleryFolders.contains(new GalleryInfo(bucketId))) {
                        bucketMap.get(bucketId).add();
                    } else {
                        GalleryInfo ginfo = new GalleryInfo(bucketId);
                        ginfo.bucketDisplayName = bucket;
                        ginfo.galleryPath = getDirPath(imagePath);
                        ginfo.data = imagePath;
                        ginfo.degree = degree;
                        // A bucket named Camera under the external storage DCIM directory is moved
                        // to the front. Other folders are appended in the order of their newest
                        // image.
                        if (bucket.equals("Camera") && ginfo.galleryPath.startsWith(Environment.getExternalStorageDirectory().getPath() + "/DCIM")) {
                            photoGalleryFolders.add(0, ginfo);
                        } else {
                            photoGalleryFolders.add(ginfo);
                        }
                        bucketMap.put(bucketId, ginfo);
                        Log.i("ListingImages", " bucket=" + bucket);
                    }
                } while (cur.moveToNext());
            }
        } catch (Exception e) {
            KLog.d("MultiImageChooseActivity", e.getMessage());
        } finally {
            try {
                if (cur != null) {
                    cur.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the text before the last slash, so "/sdcard/a.jpg" gives "/sdcard". A path with no
     * slash, or with its only slash at index 0 such as "/a.jpg", gives "".
     */
    private String getDirPath(String filePath) {
        String dirPath = "";
        int pos = filePath.lastIndexOf("/");
        if (pos > 0) {
            dirPath = filePath.substring(0, pos);
        }
        return dirPath;
    }

    /**
     * One album in the folder popup. count starts at 1 for the image that created the entry.
     */
    public class GalleryInfo {
        public long bucketId;
        public String bucketDisplayName;
        public String galleryPath;
        public String data;
        public int degree;
        public int count = 1;

        public GalleryInfo() {
        }

        public GalleryInfo(long bucketId) {
            this.bucketId = bucketId;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // Two entries are equal when their bucketId matches, whatever their other fields hold.
            if (this == obj
                    || (obj instanceof GalleryInfo && ((GalleryInfo) obj).bucketId == bucketId)) {
                return true;
            } else {
                return false;
            }
        }

        public void add() {
            this.count++;
        }
    }

    /**
     * Grid adapter with the camera cell at position 0 and the images after it. isChecked runs
     * parallel to imageInfos; it is reallocated by setItems and notifyDataSetChanged and refilled
     * in getView.
     */
    public class GalleryBaseAdapter extends BaseAdapter {
        private int width;
        private Context context;
        private List<ImageInfo> imageInfos;

        private boolean[] isChecked;

        public GalleryBaseAdapter(Context context) {
            this.context = context;
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Cell width is the screen width minus Utils.dip2px(this, 32), divided by 3. If that
            // call returns 96 on a 1080 px screen, each cell is 328 px.
            this.width = (dm.widthPixels - Utils.dip2px(
                    MultiImageChooseActivity.this, 32)) / 3;
        }

        @Override
        public int getCount() {
            return imageInfos != null ? imageInfos.size() + 1 : 1; // +1占时大拍照按钮，图片相记里，里边第一个矩形图标
        }

        @Override
        public ImageInfo getItem(int position) {
            return imageInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // pos is the index in imageInfos for image cells. It is -1 for the camera cell and is
            // not used there.
            final int pos = position - 1;
            final GalleryBaseHolder holder;
            if (convertView == null) {
                convertView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.multi_image_grid_layout, null);
                holder = new GalleryBaseHolder();
                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_image);
                holder.itemCheck = (CheckBox) convertView
                        .findViewById(R.id.item_check);
                holder.selectLayout = convertView.findViewById(R.id.select_layout);
                convertView.setTag(holder);
            } else {
                holder = (GalleryBaseHolder) convertView.getTag();
            }
            // Cells are square: the image and the selection layer both get height equal to width.
            RelativeLayout.LayoutParams options = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, width);

            holder.image.setLayoutParams(options);

            if (position == 0) {
                // The camera cell hides its checkbox and puts the camera drawable back once the
                // loader finishes.
                holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                holder.itemCheck.setVisibility(View.INVISIBLE);
                holder.image.setBackgroundColor(0xffffffff);
                holder.image.setImageResource(R.drawable.dm_img_camera_normal);
                DisplayImageOptions opts = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoaderUtils.displayImage(
                        "drawable://2130838029",
                        holder.image, opts, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {

                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1,
                                                        FailReason arg2) {

                            }

                            @Override
                            public void onLoadingComplete(String arg0,
                                                          View view, Bitmap arg2) {
                                ((ImageView) view)
                                        .setImageResource(R.drawable.dm_img_camera_normal);
                            }

                            @Override
                            public void onLoadingCancelled(String arg0,
                                                           View arg1) {

                            }
                        });
            } else {
                // A fresh ImageUrl is built on every bind. Checking state is found with
                // choosedImgList.contains, so it depends on ImageUrl.equals.
                final String currentImagePath = imageInfos.get(pos)
                        .getImagePath();
                int degree = imageInfos.get(pos).getRotateDegree();
                final ImageUrl imageUrl = new ImageUrl(currentImagePath);
                imageUrl.setRotateDegree(degree);
                imageUrl.mContentType = imageInfos.get(pos).mContentType;
                imageUrl.setSize(imageInfos.get(pos).mSize);
                holder.image.setTag(imageUrl);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.itemCheck.setVisibility(View.VISIBLE);

                DisplayImageOptions opts = new DisplayImageOptions.Builder()
                        .resetViewBeforeLoading(true)
                        .showImageOnLoading(R.drawable.image_default_pic)
                        .showImageForEmptyUri(R.drawable.dm_img_forpic_normal)
                        .showImageOnFail(R.drawable.dm_img_forpic_normal)
                        .bitmapConfig(Bitmap.Config.RGB_565).build();
                ImageLoaderUtils.displayImage("file://" + currentImagePath,
                        holder.image, opts);
                if ((choosedImgList != null)
                        && choosedImgList.contains(imageUrl)) {
                    isChecked[pos] = true;
                } else {
                    isChecked[pos] = false;
                }
                holder.itemCheck.setChecked(isChecked[pos]);
                holder.selectLayout.setLayoutParams(options);
                holder.itemCheck.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // A file deleted since the query cannot be toggled; a toast is shown and
                        // the state is left unchanged.
                        File file = new File(imageUrl.getThumbUrl());
                        if (!file.exists()) {
                            ToastUtils.showMessage(
                                    MultiImageChooseActivity.this,
                                    getResources().getString(
                                            R.string.picture_deleted),
                                    Toast.LENGTH_SHORT);
                            return;
                        } else {
                            KLog.d("Multi", file.getPath());
                        }

                        if (isChecked[pos]) {
                            isChecked[pos] = false;
                            choosedImgList.remove(imageUrl);
                        } else {
                            // At the limit, the checkbox is unticked again and a toast names the
                            // maximum, so the selection never grows past max from here.
                            if (choosedImgList.size() >= max) {
                                ((CheckBox) view).setChecked(false);
                                Toast.makeText(
                                        context,
                                        getResources().getString(
                                                R.string.choose_limit)
                                                + max
                                                + getResources().getString(
                                                R.string.a_picture),
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                            isChecked[pos] = true;
                            choosedImgList.add(imageUrl);
                        }
                        // Each successful toggle refreshes the preview and done labels.
                        onSelectCount(choosedImgList.size());
                    }
                });
            }
            return convertView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Reallocating to the current list size keeps pos within bounds after a folder switch
            // changes how many images there are.
            isChecked = new boolean[imageInfos.size()];
            super.notifyDataSetChanged();
        }

        public void setItems(List<ImageInfo> imageInfos) {
            this.imageInfos = imageInfos;
            isChecked = new boolean[imageInfos.size()];
        }
    }

    class GalleryBaseHolder {
        ImageView image;
        CheckBox itemCheck;
        View selectLayout;
    }

    class GalleryFolderHolder {
        ImageView image;
        ImageView itemSelected;
        TextView text;
        TextView count;
    }

    public class GalleryFolderAdapter extends BaseAdapter {
        /**
         * Index of the ticked folder. It starts at 0, the all-pictures entry.
         */
        private int selection = 0;
        private Context context;

        public GalleryFolderAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return photoGalleryFolders != null ? photoGalleryFolders.size() : 0;
        }

        @Override
        public Long getItem(int position) {
            // Items are bucket ids, read from the shared folder list.
            return photoGalleryFolders.get(position).bucketId;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final GalleryFolderHolder holder;
            if (convertView == null) {
                convertView = ((LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.multi_image_list_item, null);
                holder = new GalleryFolderHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item_folder_image);
                holder.itemSelected = (ImageView) convertView.findViewById(R.id.item_selected);
                holder.text = (TextView) convertView.findViewById(R.id.item_text);
                holder.count = (TextView) convertView.findViewById(R.id.item_count);
                convertView.setTag(holder);
            } else {
                holder = (GalleryFolderHolder) convertView.getTag();
            }

            // The folder cover is the file path stored in data, which is the newest image of that
            // folder or a newly captured photo.
            ImageLoaderUtils.displayImage(
                    "file://" + photoGalleryFolders.get(position).data,
                    holder.image,
                    new DisplayImageOptions.Builder().resetViewBeforeLoading(
                            true).showImageForEmptyUri(
                            R.drawable.dm_img_forpic_normal).showImageOnFail(
                            R.drawable.dm_img_forpic_normal).bitmapConfig(Bitmap.Config.ALPHA_8).build());
            holder.text
                    .setText(photoGalleryFolders.get(position).bucketDisplayName);
            holder.count.setText(photoGalleryFolders.get(position).count
                    + getResources().getString(R.string.zhang));
            // Only the selected row shows the tick. Other rows clear it, because recycled views
            // may still carry it.
            if (selection == position) {
                holder.itemSelected
                        .setImageResource(R.drawable.common_radio_tick_normal);
            } else {
                holder.itemSelected.setImageBitmap(null);
            }
            return convertView;
        }

        public void setSelection(int position) {
            selection = position;
        }

        public int getSelectionPoi() {
            return selection;
        }

    }

}
