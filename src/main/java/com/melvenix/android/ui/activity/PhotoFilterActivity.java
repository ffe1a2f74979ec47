/*
 * Shows one image from a list of ImageUrl entries passed in the intent, lets the user rotate it in
 * 90-degree steps or delete entries, and returns the edited list with RESULT_OK. Rotation is only
 * applied to the bitmap on screen; on save, the total angle is written through
 * ImageUtils.savePictureDegree to a copy under FileUtils.IMAGE_PATH (or to the thumbnail in
 * watermark mode) and recorded on the entry. In watermark mode, onCreate starts a background task
 * that draws a date, user name and optional location band onto the thumbnail, then saves and
 * returns at once. degree, startDegree and position are shared by the buttons, the task and
 * onSaveAndReturn, so the save step depends on how each of them was last set.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.umeng.socialize.utils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * 图片编辑类
 */
public class PhotoFilterActivity extends KDBaseActivity {

    /**从哪个界面过来*/
    public static final String PHOTOFILTER_FROMWHERE_KEY="fromwhere";

    /**
     * Value of the fromwhere extra that switches to watermark mode: the image is stamped and saved
     * immediately, and the degree is written to the thumbnail path rather than to a copy.
     */
    public static final String PHOTOFILTER_FROMWHERE_VALUE="waterMark";
    /**开始时图片在列表中的位置*/
    public static final String PHOTOFILTER_INIT_POSITION_KEY="ipl";
    /**编辑时图片在列表中被修改的位置*/
    public static final String PHOTOFILTER_MODIFY_POSITION_KEY="mdp";
    /**添加水印的位置字符串*/
    public static final String PHOTOFILTER_WATERMARK_LOCATION_KEY="waterMark_location";
    /**图片列表（必设参数）*/
    public static final String PHOTOFILTER_SOURCE_LIST_KEY="sl";

    /**
     * Rotation still to be saved on top of startDegree. It is reset to 0 once the stored angle has
     * been applied to the shown bitmap, then moved by 90 per button press; e.g. stored 90 plus one
     * right press gives degree 90 and a saved total of 180.
     */
    private int degree = 0;
    /**
     * Index into sourceImagePaths of the image on screen; a delete moves it to the previous entry,
     * or keeps it at 0.
     */
    private int position = 0;
    /**
     * Index of the entry whose rotation was last saved, returned to the caller; -1 when none was
     * saved or the last image was deleted.
     */
    private int mModfyP = -1;
    private String fromWhere;
    private ArrayList<ImageUrl> sourceImagePaths;

    private int startPosition = 0;
    /**
     * Angle already stored on the entry when it was loaded. In watermark mode the task sets it to
     * minus degree, so degree + startDegree becomes 0 once the pixels themselves are rotated.
     */
    private int startDegree = 0;

    private Bitmap mBitmap;
    private Bitmap newBitmap;
    private ImageView imageview;
    private ImageView btnLeftRotate;
    private ImageView btnRightRotate;
    private ImageView btnSave;
    private ImageView btnDelete;
    /**
     * Handle of the watermark task, used by onDestroy to cancel it.
     */
    private int taskid;

    private String waterMarkLocation = "";

    /**
     * Set by any delete, so Back still returns the shortened list instead of just finishing.
     */
    private boolean mDelClicked=false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Without a delete, Back finishes without calling setResult, so the caller receives no
            // edited list.
            if(mDelClicked){
                onSaveAndReturn();
            }else{
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_photo_filter);

        position = getIntent().getIntExtra(PHOTOFILTER_INIT_POSITION_KEY, 0);
        fromWhere = getIntent().getStringExtra(PHOTOFILTER_FROMWHERE_KEY);
        waterMarkLocation = getIntent().getStringExtra(PHOTOFILTER_WATERMARK_LOCATION_KEY);
        startPosition = position;
        // The list extra must be present and position must be a valid index in it, since the next
        // line reads from it directly.
        sourceImagePaths = (ArrayList<ImageUrl>) getIntent().getSerializableExtra(
                PHOTOFILTER_SOURCE_LIST_KEY);
        degree = sourceImagePaths.get(position).getRotateDegree();
        startDegree = degree;
        imageview = (ImageView) findViewById(R.id.imgPicFilter);
        mBitmap = ImageUtils.getSuitableBigBitmap(getApplicationContext(), 
        		sourceImagePaths.get(position).getThumbUrl());
        // In watermark mode the stored degree is left in degree so the task can rotate the pixels
        // itself; otherwise the bitmap is rotated here and degree is reset, leaving startDegree as
        // the base for saving.
        if (PHOTOFILTER_FROMWHERE_VALUE.equals(fromWhere)) {
            try { addWaterMark();
            } catch (Exception e1 ) {
                ToastUtils.showMessage(PhotoFilterActivity.this, getResources().getString(R.string.not_enough_storage));
            }
        } else{
            if (degree%360 != 0) {           
                mBitmap = ImageUtils.rotate(degree, mBitmap);
                degree = 0;
            }
        }

        imageview.setImageBitmap(mBitmap);

        btnSave = (ImageView) findViewById(R.id.img_save);
        btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    onSaveAndReturn();
			}
		});
        btnLeftRotate = (ImageView) findViewById(R.id.ib_turn_left);
        btnLeftRotate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 复制当前图片后再旋转
                Bitmap bitmap = Bitmap.createBitmap(mBitmap);
                bitmap = ImageUtils.rotate(-90, bitmap);
                degree = degree - 90;
                imageview.setImageBitmap(bitmap);
                // The old bitmap is recycled only after the view already shows the new one.
                mBitmap.recycle();
                mBitmap = bitmap;
            }
        });
        btnRightRotate = (ImageView) findViewById(R.id.ib_turn_right);
        btnRightRotate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 复制当前图片后再旋转
                Bitmap bitmap = Bitmap.createBitmap(mBitmap);
                bitmap = ImageUtils.rotate(90, bitmap);
                degree = degree + 90;
                imageview.setImageBitmap(bitmap);
                mBitmap.recycle();
                mBitmap = bitmap;
            }
        });
        // With no decoded bitmap, rotation is disabled, because both handlers copy mBitmap.
        if (mBitmap == null) {
            btnLeftRotate.setEnabled(false);
            btnRightRotate.setEnabled(false);
        }
        btnDelete = (ImageView) findViewById(R.id.img_delete);
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDelClicked=true;
                if (newBitmap!=null && !newBitmap.isRecycled()) {
                    newBitmap.recycle();
                }
                
                // Last remaining image: the list is emptied and the screen returns at once;
                // onSaveAndReturn skips an empty list, so no degree is saved and mModfyP stays -1.
                if (sourceImagePaths.size() == 1) {
                    mModfyP = -1;
                    deleteSavedImage(new File(sourceImagePaths.get(0).getOriginalUrl()));
                    sourceImagePaths.clear();
                    onSaveAndReturn();
                }else if (position == 0) {
                    newBitmap = ImageUtils.getSuitableBigBitmap(getApplicationContext(), 
                            sourceImagePaths.get(1).getThumbUrl());
                    // The replacement's stored angle becomes the new base and, if it is not a
                    // multiple of 360, is applied to the bitmap with degree reset, the same way
                    // onCreate does it.
                    startDegree = degree = sourceImagePaths.get(1).getRotateDegree();
                    if (degree%360 != 0) {
                        newBitmap = ImageUtils.rotate(degree, newBitmap);
                        mBitmap.recycle();
                        mBitmap = newBitmap;
                        degree = 0;
                        imageview.setImageBitmap(mBitmap);
                    }else {
                        if (mBitmap != null) {
                            mBitmap.recycle();
                        }
                        mBitmap = newBitmap;
                        imageview.setImageBitmap(newBitmap);
                    }
                    
                    deleteSavedImage(new File(sourceImagePaths.get(0).getOriginalUrl()));
                    sourceImagePaths.remove(0);
                    position = 0;
                } else {
                    int newp = position - 1;
                    newBitmap = ImageUtils.getSuitableBigBitmap(getApplicationContext(), 
                            sourceImagePaths.get(newp).getThumbUrl());
                    startDegree = degree = sourceImagePaths.get(newp).getRotateDegree();
                    if (degree%360 != 0) {
                        newBitmap = ImageUtils.rotate(degree, newBitmap);
                        mBitmap.recycle();
                        mBitmap = newBitmap;
                        degree = 0;
                        imageview.setImageBitmap(mBitmap);
                    }else {
                        if (mBitmap != null) {
                            mBitmap.recycle();
                        }
                        mBitmap = newBitmap;
                        imageview.setImageBitmap(newBitmap);
                    }
                    deleteSavedImage(new File(sourceImagePaths.get(position).getOriginalUrl()));
                    sourceImagePaths.remove(position);
                    position = newp;
                }
            }
        });
    }

    /**
     * Shows a blocking loading dialog and queues a task that stamps mBitmap and overwrites the
     * thumbnail file. onSuccess then saves the degree and closes the screen; onFail only dismisses
     * the dialog.
     */
    private void addWaterMark() {
        String msg = getResources().getString(R.string.adding_waterview);
        LoadingDialog.getInstance().showLoading(this, msg, false, false);
        taskid=TaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(new GJBaseTaskPacket<Object>(null) {
            @Override
            public void onSuccess(int Id, Object obj) {
                imageview.setImageBitmap(mBitmap);
                LoadingDialog.getInstance().dismissLoading();
                onSaveAndReturn();
            }

            @Override
            public void onFail(int Id, Object obj,AbsException exception) {
                LoadingDialog.getInstance().dismissLoading();
            }

            @Override
            public void doTask(Object obj,Context context) throws AbsException {
                try {
                    // Canvas can only draw on a mutable bitmap, so drawing happens on this
                    // ARGB_8888 mutable copy.
                    mBitmap = mBitmap.copy(Config.ARGB_8888, true);
                    if (degree%360 != 0) {
                        mBitmap = ImageUtils.rotate(degree, mBitmap);
                        //图片已按角度旋转，保存时抵消原角度
                        startDegree = -degree;
                    }
                    if (mBitmap != null) {
                        Canvas c = new Canvas(mBitmap);
                        Paint p = new Paint();
                        // 设置抗锯齿
                        p.setAntiAlias(true);
                        p.setDither(true);
                        // Alpha 100 out of 255 makes the black band translucent.
                        p.setARGB(100, 0, 0, 0);
                        float width = mBitmap.getWidth();
                        float height = mBitmap.getHeight();
                        // The band covers the bottom 12% of the image, and the text height is 40%
                        // of the band; a 1000-pixel-tall image gets a band starting at y=880 and a
                        // textHeight of 48 pixels.
                        float rectangleY = height*0.88f;
                        c.drawRect(0, rectangleY, width, height, p);// 长方形
                        p.setColor(Color.WHITE);
                        float textHeight = height*0.12f*0.4f; //不同图片的大小，字号是动态设置的。
                        float textSizePx = Utils.px2dip(context, textHeight);
                        // textHeight is converted with px2dip and enlarged by 1.1 before it
                        // becomes the paint's text size.
                        p.setTextSize(1.1f*textSizePx);
                        
                        String timeFormat = DateUtil.date2String(new Date(), DateUtil.DEFAULT_DATETIME_FORMAT);
                        
                        //如果地址不为空
                        if (!StringUtils.isBlank(waterMarkLocation)) {
                            //水印图标
                            Bitmap bitmap = ImageUtils.getBackgroundBitmap(context, R.drawable.mobile_picsign_watermark_location);
                            if (bitmap != null) {
                                float bitmap_height = bitmap.getHeight();
                                // The icon is scaled to 80% of textHeight; e.g. a 60-pixel icon
                                // with textHeight 48 gets scale 0.64.
                                float bitmap_scale = (textHeight/bitmap_height)*0.8f;
                                bitmap = ImageUitls.zoomBitmap(context, 
                                        bitmap, bitmap_scale);
                            }
                        
                            float h = p.getFontMetrics().bottom - p.getFontMetrics().top;//字体高度
                            // The icon sits 8dp from the left at 90% of the image height. The
                            // location text follows, offset 10dp plus the icon width, and the
                            // date, user name and check-in line goes one font height below the
                            // icon.
                            c.drawBitmap(bitmap, Utils.dip2px(context,8), height*0.9f,p);
                            c.drawText(waterMarkLocation, Utils.dip2px(context,10)+bitmap.getWidth(), 
                                    height*0.9f+bitmap.getHeight()*0.8f, p);
                            c.drawText(timeFormat+" "+Me.get().name+" "+getResources().getString(R.string.yunzhijia_checkin), 
                                    Utils.dip2px(context,8), height*0.9f+bitmap.getHeight()+h, p);
                        }else {
                            // Without a location, only the date line is drawn, centred
                            // horizontally around 94% of the height.
                            p.setTextAlign(Align.CENTER);

                            float h = p.getFontMetrics().bottom - p.getFontMetrics().top;//字体高度
                            c.drawText(timeFormat+" "+Me.get().name+" "+getResources().getString(R.string.yunzhijia_checkin),
                                    width/2.0f, height*0.94f +h/2.0f, p);
                        }
                        
                        
                        c.save(Canvas.ALL_SAVE_FLAG);
                        c.restore();
                        // 存储新合成的图片
                        BitmapUtils.saveBitmap(sourceImagePaths.get(position).getThumbUrl(), mBitmap);
                    }
                
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },getApplicationContext());
    }
    
    /**
     * Saves the current entry's rotation, then sets the result and finishes. Example: stored 90
     * and one left press give degree -90, which is not a multiple of 360, so a total of 0 is
     * saved.
     */
    private void onSaveAndReturn(){
        if (sourceImagePaths != null && sourceImagePaths.size() != 0) {
            String sourcePath = sourceImagePaths.get(position).getOriginalUrl();
            File sourceFile = new File(sourcePath);
            String fileName = sourceFile.getName();
            // A net change in this session saves degree + startDegree and marks mModfyP. With no
            // net change but a non-zero base (e.g. four presses ending at 360), the base angle is
            // written again so the copy or thumbnail carries it.
            if (degree%360 != 0) {
                //每次重新旋转后，清空缓存和上一次保存的备份，然後重新保存备份
                String filePath = "file://"+sourceImagePaths.get(position).getThumbUrl();
                String fileCachePath = "file://"+FileUtils.IMAGE_PATH+fileName;
                MemoryCacheUtils.removeFromCache(filePath, ImageLoader.getInstance().getMemoryCache());
                MemoryCacheUtils.removeFromCache(fileCachePath, ImageLoader.getInstance().getMemoryCache());
                mModfyP=position;
                sourceImagePaths.get(position).setRotateDegree(degree+startDegree);
                saveSourceImage(fileName, degree + startDegree);
            }else if(startDegree != 0){
                saveSourceImage(fileName, startDegree);
            }
        }

        onReturn();
        finish();
    }
    /**
     * 存储被编辑图片的保存路径
     */
    private void saveSourceImage(String fileName, int degree) {
        String sourcePath = sourceImagePaths.get(position).getOriginalUrl();
        String destPath = FileUtils.IMAGE_PATH+fileName;
        // In watermark mode the degree goes to the thumbnail, which already holds the stamped
        // pixels. Otherwise the original is copied into IMAGE_PATH under its own file name, unless
        // it already lives there, and the entry's thumbUrl is pointed at that copy.
        if (PHOTOFILTER_FROMWHERE_VALUE.equals(fromWhere)) {
            destPath = sourceImagePaths.get(position).getThumbUrl();
        } else if (sourcePath != null && !sourcePath.equals(destPath)) {
            FileUtils.copyFile(sourcePath, destPath, true);
            sourceImagePaths.get(position).setThumbUrl(destPath);
        }
        // Turns a negative angle into a non-negative one: -90 gives -90 + (0+1)*360 = 270, -450
        // gives -450 + 2*360 = 270, and 450 gives 450 % 360 = 90.
        int fixDe = degree<0 ? degree + (-degree/360 +1)*360: degree%360;
        
        ImageUtils.savePictureDegree(destPath, fixDe);
    }
    /**
     * 删除被修改的图片
     */
    private void deleteSavedImage(File sourceFile) {
        // Removes only the copy that saveSourceImage may have made under IMAGE_PATH with the same
        // file name; the original file is not touched.
        String destPath = FileUtils.IMAGE_PATH+sourceFile.getName();
        File destFile = new File(destPath);
        if (destFile!=null && destFile.exists()) {
            destFile.delete();
        }
        
    } 
    
    @Override
    protected void onDestroy() {
        // Recycles the shown bitmap, closes any loading dialog and asks the engine manager to
        // cancel the watermark task by its id.
        if(mBitmap!=null && !mBitmap.isRecycled()){
            mBitmap.recycle();
        }
        mBitmap=null;
        LoadingDialog.getInstance().dismissLoading();
        TaskManager.getInstance().getConcurrentEngineManager().cancelById(taskid, true);
        super.onDestroy();
    }

    private void onReturn(){
        // The caller receives the possibly shortened list and mModfyP, the index whose rotation
        // was saved, or -1.
        Intent intent = new Intent();
        intent.putExtra(PHOTOFILTER_MODIFY_POSITION_KEY, mModfyP);
        intent.putExtra(PHOTOFILTER_SOURCE_LIST_KEY, sourceImagePaths);
        setResult(RESULT_OK,intent);
    }
    @Override
    public void finish() {
        super.finish();
    }

}
