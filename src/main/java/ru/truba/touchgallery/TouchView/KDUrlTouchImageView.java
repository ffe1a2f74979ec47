/*
 * Shows one gallery image from a URL or local path, loading it through Universal Image Loader into
 * a zoomable image view or, for GIF content, decoding the disk-cached file into an animated GIF
 * view. The ImageInfo constructor records the context, loader, parent and content type, then init
 * builds the still view, the GIF view and a progress overlay; loadImage depends on those fields.
 * Loader progress callbacks store byte counts in fields that a Handler turns into the progress
 * circle's value. A tap on either view finishes the hosting Activity, but a GIF touch that drifts
 * more than 20 pixels is not counted as a tap.
 */
package ru.truba.touchgallery.TouchView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.lib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import ru.truba.touchgallery.bean.ImageInfo;

public  class KDUrlTouchImageView extends RelativeLayout {

    private static final String MIMETYPE_GIF = "image/gif";

    protected ImageLoader mImageLoader;

    protected ViewGroup view;

    protected LayoutInflater inflater;

    protected CircleProgress mProgressBar;

    protected LinearLayout mProgressLayout;

    protected TextView mProgressText;

    protected TouchImageView mImageView;

    protected GifImageView mGifView;

    protected Context mContext;

    protected Handler mPicHandler;

    private String mImageUrl;

    /**
     * Set only from the content type in init; it decides which view getImageView returns and which
     * branch onLoadingComplete takes.
     */
    private boolean isGifImage = false;

    private String mContentType;

    /**
     * Written by the progress listener and read by mPicHandler; zero means the size is not known
     * yet, which keeps the computed progress at 0.
     */
    private long totalSize = 0;

    private long downloadSize = 0;

    /**
     * Set back to true on each down and after each up, and cleared by any later event that strays
     * more than 20 pixels from the down point.
     */
    private boolean mFinishForGif = true;//用户是否手势结束图片检查

    private Runnable mGifClickRunnable;

    /**
     * Down coordinates, kept so later events can measure drift against them.
     */
    private int mPointX;

    private int mPointY;

    Handler mHandler = new Handler();

    public KDUrlTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KDUrlTouchImageView(final Context ctx) {
        super(ctx);
    }

    public KDUrlTouchImageView(final Context ctx, final ImageInfo imageInfo, ImageLoader imageLoader, ViewGroup view) {
        super(ctx);
        mContext = ctx;
        mImageLoader = imageLoader;
        this.view = view;
        inflater = LayoutInflater.from(ctx);
        this.mContentType = imageInfo.mContentType;
        this.mImageUrl = imageInfo.mUrl;
        init();
    }

    /**
     * Returns the view that holds the content for this content type, whichever view is currently
     * visible.
     */
    public View getImageView() {
        return isGifImage ? mGifView : mImageView;
    }

    protected void init() {
        mGifClickRunnable = new Runnable() {
            @Override
            public void run() {
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        };

        // A null content type leaves the flag false, and equals is case-sensitive, so "image/GIF"
        // also takes the still-image path.
        if (mContentType != null) isGifImage = mContentType.equals(MIMETYPE_GIF);
        mImageView = new TouchImageView(mContext);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param.addRule(CENTER_IN_PARENT);
        mImageView.setLayoutParams(param);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Index 0 places the view at the bottom; the GIF view is later also inserted at 0 beneath
        // it, and the progress layout is added last, so it draws on top.
        addView(mImageView, 0);
        mImageView.setVisibility(View.GONE);
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        });
        //gif
        mGifView = new GifImageView(mContext);
        param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param.addRule(CENTER_IN_PARENT);
        mGifView.setLayoutParams(param);
        addView(mGifView, 0);
        mGifView.setVisibility(View.GONE);
        mGifView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
            }
        });
        mGifView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int pointx = (int) event.getX();
                int pointy = (int) event.getY();
                // Masking strips the pointer index, so a second finger's down or up falls into the
                // default branch and only counts toward drift.
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mFinishForGif = true;
                        mPointX = pointx;
                        mPointY = pointy;
                        // Consuming the down keeps the following events of the gesture coming to
                        // this listener.
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (mFinishForGif) {
                            if (mGifClickRunnable != null) {
                                // Removing before posting means several ups within 100 ms finish
                                // the Activity once, from the last one.
                                removeCallbacks(mGifClickRunnable);
                                postDelayed(mGifClickRunnable, 100);
                            }
                        }
                        mFinishForGif = true;
                        break;
                    default:
                        // Example: down at (100,100) and a move to (125,105) gives a dx of 25,
                        // which is over 20, so the following up does not finish; a move to
                        // (110,115) stays a tap.
                        if ((Math.abs(pointx - mPointX) > 20)
                                || (Math.abs(pointy - mPointY) > 20))
                            mFinishForGif = false;
                        break;
                }
                return false;
            }
        });

        //load progress bar
        mProgressLayout = (LinearLayout) inflater.inflate(R.layout.download_progress_bar_cycle, view, false);
        mProgressLayout.setBackgroundColor(android.R.color.transparent);
        mProgressBar = (CircleProgress) mProgressLayout.findViewById(R.id.downloadCricle);
        param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        param.addRule(CENTER_IN_PARENT);
        mProgressLayout.setLayoutParams(param);
        mProgressText = (TextView) mProgressLayout.findViewById(R.id.progresstext);
        mProgressText.setText("Loading...");
        addView(mProgressLayout);

        mPicHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Example: 512 of 2048 bytes with a max of 100 gives 25; multiplying by 1.0 keeps
                // the arithmetic in double, so the ratio is not cut to 0 by integer division.
                int current = (int) (totalSize > 0 ? (1.0 * downloadSize
                        * mProgressBar.getMax() / totalSize) : 0);
                mProgressBar.setProgress(current);
            }
        };
    }

    public void loadImage() {
        if (null != mImageUrl && mImageUrl.startsWith("/")) {
            mImageUrl = String.format("file://%s", mImageUrl);
        }

        mImageLoader.displayImage(mImageUrl, mImageView, getDisplayImageOptions(), new SimpleImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Null, empty and the literal text "null" are all treated as having no image; the
                // placeholder is shown at once and no spinner appears.
                if (imageUri != null && imageUri.length() > 0 && !imageUri.equals("null")) {
                    mProgressLayout.setVisibility(View.VISIBLE);
                    mImageView.setVisibility(View.GONE);
                    mGifView.setVisibility(View.GONE);
                } else {
                    mImageView.setImageResource(R.drawable.no_photo);
                    mImageView.setScaleType(ImageView.ScaleType.CENTER);
                    mProgressLayout.setVisibility(View.GONE);
                    mImageView.setVisibility(View.VISIBLE);
                    mGifView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mImageView.setScaleType(ImageView.ScaleType.CENTER);
                // The placeholder is decoded and set by hand, centred without scaling, replacing
                // the error image the options would show.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.no_photo);
                mImageView.setImageBitmap(bitmap);
                mProgressLayout.setVisibility(View.GONE);
                mImageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (imageUri == null || imageUri.length() <= 0 || imageUri.equals("null")) {
                    mImageView.setImageResource(R.drawable.no_photo);
                    mImageView.setVisibility(View.VISIBLE);
                    mProgressLayout.setVisibility(View.GONE);
                    mGifView.setVisibility(View.GONE);
                } else {
                    if (isGifImage) {
                        // The GIF is read from the loader's disk cache because the bitmap
                        // delivered here is a single still frame, so this path relies on
                        // cacheOnDisk(true) in the options. If the file is absent, no visibility
                        // changes in this branch.
                        File f = mImageLoader.getDiskCache().get(imageUri);
                        if (f != null && f.exists()) {
                            mProgressLayout.setVisibility(View.GONE);
                            mImageView.setVisibility(View.GONE);
                            try {
                                GifDrawable gd = new GifDrawable(f);
                                mGifView.setImageDrawable(gd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                mGifView.setVisibility(View.GONE);
                                mProgressLayout.setVisibility(View.GONE);
                                mImageView.setVisibility(View.VISIBLE);
                                mImageView.setImageResource(R.drawable.ic_default_error);
                            }
                            mGifView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mProgressLayout.setVisibility(View.GONE);
                        mGifView.setVisibility(View.GONE);
                        // The still image switches from CENTER, which is used for placeholders, to
                        // MATRIX for the loaded bitmap.
                        mImageView.setScaleType(ImageView.ScaleType.MATRIX);
                        if (null != loadedImage) {
                            mImageView.setImageBitmap(loadedImage);
                        } else {
                            mImageView.setImageResource(R.drawable.no_photo);
                        }
                        mImageView.setVisibility(View.VISIBLE);
                    }
                }
            }

        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                totalSize = total;
                downloadSize = current;
                // The callback may run off the main thread, so the counts go through mPicHandler,
                // which is bound to the looper of the thread that ran init, before the view is
                // updated.
                mPicHandler.sendEmptyMessage(1);
            }
        });
    }

    private DisplayImageOptions getDisplayImageOptions() {

        // RGB_565 uses two bytes per pixel instead of ARGB_8888's four, IN_SAMPLE_INT downsamples
        // by a whole power-of-two factor, and each image fades in over 300 ms; memory and disk
        // caching are both on.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.no_photo)
                .showImageOnFail(R.drawable.ic_default_error).cacheInMemory(true)
                .cacheOnDisk(true).resetViewBeforeLoading(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    /**
     * Copies the stream one byte at a time until read returns -1 and returns all the bytes. Both
     * streams are closed in finally, and any exception while reading is printed and yields null,
     * while an IOException from close still propagates.
     */
    public byte[] input2byte(InputStream inStream) throws IOException {
        ByteArrayOutputStream swapStream = null;
        try {
            swapStream = new ByteArrayOutputStream();
            int rc = 0;
            while ((rc = inStream.read()) != -1) {
                swapStream.write(rc);
            }
            swapStream.flush();
            byte[] in2b = swapStream.toByteArray();
            return in2b;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            swapStream.close();
            inStream.close();
        }
        return null;
    }
}
