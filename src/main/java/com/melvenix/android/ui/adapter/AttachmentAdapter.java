/*
 * Backs a grid of at most nine cells for a status's attachments. Each attachment cell shows an
 * image thumbnail, or a video thumbnail with a play mark, and one trailing placeholder cell shows
 * the add icon. Image thumbnails are scaled to a quarter of the screen width and rotated by the
 * attachment's stored degree before they are cached in memory. The list is held by reference
 * through setAttachmentData and getAttachmentData. The first attachment's type decides whether the
 * add cell stays visible.
 */
package com.melvenix.android.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.client.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;

/**
 * 微博编辑图片适配器
 */
public class AttachmentAdapter extends BaseAdapter {

    /**
     * Caps the cell count, so with nine attachments the add cell drops out.
     */
    private final int MAX_ATTACHMENT_NUM = 9;
    private ArrayList<StatusAttachment> mAttachmentArrayList = new ArrayList<StatusAttachment>();
    // 用于显示+号的占位attachment
    private StatusAttachment mAttachment = new StatusAttachment();
    private Context mContext;
    /**
     * Target width in pixels for scaled thumbnails, a quarter of the screen width; for example
     * 1080 / 4 = 270.
     */
    private int mItemW = 0;
    private int corner = 0;
    private int iconId;
    private boolean isHideAdd;
    private boolean isHideFile;
    private ImageLoadePrograss imageLoadePrograssListener;

    public AttachmentAdapter(Context context) {
        mContext = context;
        mItemW = mContext.getResources().getDisplayMetrics().widthPixels / 4;
        iconId = R.drawable.status_btn_add_normal;
    }

    public void setAttachmentData(ArrayList<StatusAttachment> data) {
        mAttachmentArrayList = data;
    }
    
    public void setImageLoadePrograssListener(ImageLoadePrograss imageLoadePrograssListener){
        this.imageLoadePrograssListener = imageLoadePrograssListener;
    }

    public ArrayList<StatusAttachment> getAttachmentData() {
        return mAttachmentArrayList;
    }

    public StatusAttachment.AttachmentType getAttachmentType() {
        // An empty list gives UNKNOW; otherwise only the first attachment is read, so the whole
        // list is treated as that one type.
        return mAttachmentArrayList.size() > 0 ? mAttachmentArrayList.get(0).getType() : StatusAttachment.AttachmentType.UNKNOW;
    }

    @Override
    public int getCount() {
        // One more than the attachment count for the add cell, capped: 3 attachments give 4 cells,
        // 8 give 9, and 9 or more give 9 with no add cell.
        return Math.min(MAX_ATTACHMENT_NUM, (mAttachmentArrayList.size() + 1));
    }

    @Override
    public Object getItem(int position) {
        // Positions at or past the list size map to the shared placeholder that stands for the add
        // cell.
        if (mAttachmentArrayList.size() > position) {

            return mAttachmentArrayList.get(position);
        } else {
            return mAttachment;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setIsHideAdd(boolean isHideAdd) {
        this.isHideAdd = isHideAdd;
    }

    public void setIsHideFile(boolean isHideFile) {
        this.isHideFile = isHideFile;
    }
    
    public void setIconId(int id) {
        this.iconId = id;
    }

    public void setCorner(int corner) {
        this.corner = corner;
    }

    /**
     * Draws the bitmap, centred, into a new bitmap as wide as one item, keeping its aspect ratio.
     * Returns null if the new bitmap could not be allocated.
     */
    public Bitmap getScaleBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap tempBitmap = null;
        // Height that keeps the source aspect ratio at the cell width; integer division rounds
        // down, so 800x600 at width 270 gives 162000 / 800 = 202.
        int reqHeight = mItemW * h / w;
        int reqWith = mItemW;
        Rect Rctdst = new Rect(0, 0, mItemW, mItemW * h / w);
        Rect RctSrc = new Rect(0, 0, w, h);
        w = RctSrc.right - RctSrc.left;
        h = RctSrc.bottom - RctSrc.top;
        // Crops the source to the target aspect ratio by trimming whichever side is relatively too
        // long. For 800x600 into 270x202, 800*202 = 161600 is not above 600*270 = 162000, so h
        // becomes 161600 / 270 = 598 and the crop is centred from top 1 to bottom 599; here the
        // trim only absorbs rounding.
        if (w * reqHeight > h * reqWith)
            w = h * reqWith / reqHeight;
        else
            h = w * reqHeight / reqWith;

        RctSrc.top = (bitmap.getHeight() - h) / 2;
        RctSrc.left = (bitmap.getWidth() - w) / 2;
        RctSrc.right = RctSrc.left + w;
        RctSrc.bottom = RctSrc.top + h;
        // An OutOfMemoryError is swallowed and null is returned, which the pre-processor below
        // treats as keeping the original bitmap.
        try {
            tempBitmap = Bitmap.createBitmap(reqWith, reqHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(tempBitmap);
            Paint paint = new Paint();

            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(bitmap, RctSrc, Rctdst, paint);
        } catch (OutOfMemoryError e) {
        }

        return tempBitmap;
    }
    
    
    public interface ImageLoadePrograss{
        public void onComplete();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView = null;
        if (convertView == null)
        {
            imageView = new ImageView(mContext);
            imageView.setClickable(true);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        else
        {
            imageView = (ImageView) convertView;
        }
        // A recycled cell may be a hidden add cell or a video cell with a thumbnail background, so
        // visibility, image and background are reset before binding.
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(null);
        imageView.setBackgroundResource(0);
        imageView.setTag(position);
        if (position < mAttachmentArrayList.size()) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            
            StatusAttachment item = mAttachmentArrayList.get(position);
            if (item.getType() == StatusAttachment.AttachmentType.IMAGE) {
                // Options add a stub drawable, an empty-URI and fail drawable, an in-memory cache
                // and RGB_565 decoding.
                ImageLoaderUtils.displayImage(isHideFile?mAttachmentArrayList.get(position).getThumbUrl():"file://" + mAttachmentArrayList.get(position).getThumbUrl(), imageView, 
                        new DisplayImageOptions.Builder()
                        .showStubImage(R.drawable.image_default_pic)
                        .showImageForEmptyUri(R.drawable.dm_img_forpic_normal)
                        .showImageOnFail(R.drawable.dm_img_forpic_normal)
                        .preProcessor(new BitmapProcessor() {
                            
                            @Override
                            public Bitmap process(Bitmap bitmap) {
                                // The scaled copy replaces and recycles the original only when it
                                // was allocated; rotation then applies the attachment's degree
                                // either way.
                                Bitmap newBitmap = getScaleBitmap(bitmap);
                                if(newBitmap != null){
                                    bitmap.recycle();
                                    bitmap = newBitmap;
                                }
                                bitmap = ImageUtils.rotate(mAttachmentArrayList.get(position).getRotateDegree(), bitmap);
                                return bitmap;
                            }
                        })
                        .cacheInMemory()
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build());
            }else if (item.getType() == StatusAttachment.AttachmentType.VIDEO) {
                // CENTER_INSIDE keeps the play mark, set on completion, at its own size rather
                // than cropping it.
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoaderUtils.displayImage("file://" + mAttachmentArrayList.get(position).getThumbUrl(), imageView,ImageLoaderUtils.getImageOptions(R.drawable.image_default_pic),new ImageLoadingListener() {
                    
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        
                    }
                    
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        
                    }
                    
                    @SuppressLint("NewApi")
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The thumbnail goes into the background and the play mark into the image,
                        // so the mark draws over the thumbnail. setBackground needs API 16, and
                        // older devices use setBackgroundDrawable.
                        ImageView imageView = (ImageView) view;
                        Drawable drawable=new BitmapDrawable(mContext.getResources(), loadedImage);
                        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                            imageView.setBackground(drawable);
                        }else {
                            imageView.setBackgroundDrawable(drawable);
                        }
                        imageView.setImageResource(R.drawable.play_on_weibo);
                    }
                    
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        
                    }
                });
            }
        }
        else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(iconId);
            // With a video attached, the add cell keeps its space but is not shown; the isHideAdd
            // check, made after this one, removes it from the layout instead.
            if (getAttachmentType() == StatusAttachment.AttachmentType.VIDEO) {
                imageView.setVisibility(View.INVISIBLE);
            }
            if (isHideAdd) {
                imageView.setVisibility(View.GONE);
            }
        }
        return imageView;
    }
}
