/*
 * Builds image cells for a post: either one image alone, or a grid of thumbnails in rows of three,
 * or rows of four smaller ones for the list variant. Each load method first removes the current
 * views. Each cell is a frame holding the image, a video size label when the media has video, and
 * a click handler that reports the cell's index to the listener.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.domain.PictureMedia;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;

import java.util.List;

/**
 * 动态的图片：单张图片，或缩略图网格（每行三张；动态下方的列表中每行四张较小的）。
 * 代表视频的图片上显示视频大小。
 */
public class MultiImageView extends LinearLayout {

    public interface ItemClickLister {
        void onItemClickLister(int position);
    }

    /**
     * Sizes in dp for the single thumbnail, a grid cell, a small grid cell, and the gap between
     * cells and between rows.
     */
    private static final int SINGLE_THUMB_DP = 120;
    private static final int GRID_DP = 80;
    private static final int SMALL_GRID_DP = 60;
    private static final int SPACING_DP = 4;

    /**
     * May be null, in which case clicks are ignored.
     */
    private ItemClickLister mListener;

    public MultiImageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(ItemClickLister listener) {
        mListener = listener;
    }

    private int dp(int dp) {
        // The float result is truncated, not rounded.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /** 一个图片格：图片，视频则在其上显示视频大小 */
    private View cell(final int position, PictureMedia media, String url, int width, int height) {
        FrameLayout frame = new FrameLayout(getContext());
        ImageView image = new ImageView(getContext());
        // A WRAP_CONTENT width means the image keeps its own proportions, capped at two thirds of
        // the screen width and aligned to the start. Any fixed size is filled by center-cropping.
        if (width == LayoutParams.WRAP_CONTENT) {
            image.setAdjustViewBounds(true);
            image.setMaxWidth(getResources().getDisplayMetrics().widthPixels * 2 / 3);
            image.setScaleType(ImageView.ScaleType.FIT_START);
        } else {
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        frame.addView(image, new FrameLayout.LayoutParams(width, height));
        ImageLoaderUtils.displayImage(url, image, R.drawable.common_img_forpic_normal);
        // For video, the size label sits over the image's bottom right corner.
        if (media.hasVideo) {
            TextView size = new TextView(getContext());
            size.setText(media.videoSize);
            size.setTextColor(0xffffffff);
            size.setBackgroundColor(0x80000000);
            size.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_img_playbg_normal, 0, 0, 0);
            frame.addView(size, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        }
        // The position is fixed when the cell is built, so the callback receives the media index.
        frame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClickLister(position);
                }
            }
        });
        return frame;
    }

    private static String thumbnail(PictureMedia media) {
        // Falls back to the original picture when there is no thumbnail.
        return media.thumbnail_pic != null ? media.thumbnail_pic : media.original_pic;
    }

    private void loadSingle(PictureMedia media, String url, int width, int height) {
        removeAllViews();
        addView(cell(0, media, url, width, height));
    }

    /** 只显示第一张图片，缩略图 */
    public void loadSingleImageThumbnail(List<PictureMedia> medias) {
        // The list must not be empty; only its first entry is shown, as a 120dp square.
        int size = dp(SINGLE_THUMB_DP);
        loadSingle(medias.get(0), thumbnail(medias.get(0)), size, size);
    }

    /** 只显示第一张图片，中等尺寸，放在给定布局大小的格子中 */
    public void loadSingleImageMiddle(List<PictureMedia> medias, int width, int height) {
        PictureMedia media = medias.get(0);
        // Prefers the middle-size picture, then the thumbnail, then the original.
        loadSingle(media, media.bmiddle_pic != null ? media.bmiddle_pic : thumbnail(media), width, height);
    }

    public void loadMultiImages(List<PictureMedia> medias) {
        loadGrid(medias, 3, dp(GRID_DP));
    }

    public void loadMultiImagesInBodyBottomList(List<PictureMedia> medias) {
        loadGrid(medias, 4, dp(SMALL_GRID_DP));
    }

    private void loadGrid(List<PictureMedia> medias, int columns, int size) {
        // An empty list only clears the view.
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < medias.size(); i++) {
            // Example with five images and three columns: rows start at indexes 0 and 3, the
            // second row gets a 4dp top margin, and cells 1, 2 and 4 get a 4dp left margin. The
            // row is created at index 0, so it is set before any cell is added.
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                rowParams.topMargin = i == 0 ? 0 : dp(SPACING_DP);
                addView(row, rowParams);
            }
            View cell = cell(i, medias.get(i), thumbnail(medias.get(i)), size, size);
            LayoutParams params = new LayoutParams(size, size);
            params.leftMargin = i % columns == 0 ? 0 : dp(SPACING_DP);
            row.addView(cell, params);
        }
    }
}
