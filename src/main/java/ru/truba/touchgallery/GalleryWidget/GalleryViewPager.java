/*
 * ViewPager for the image gallery that keeps paging from fighting with pinch zoom. While more than
 * one finger is down it never intercepts, so the child view gets the whole gesture. Both touch
 * entry points turn an IllegalArgumentException from the base class into "not handled". The two
 * public fields are not assigned in this class.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import pl.droidsonroids.gif.GifImageView;

import ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * 图片浏览的 ViewPager。当前页的图片放大后先拖动图片，拖到边缘再翻页
 * （TouchImageView.canScrollHorizontally 告诉 ViewPager 图片还能否拖动）；双指缩放时不翻页。
 */
public class GalleryViewPager extends ViewPager {

    /** 当前页的普通图片（gif 页为 null） */
    public TouchImageView mCurrentImageView;
    /** 当前页的 gif 图片（普通图片页为 null） */
    public GifImageView mTheGifView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getPointerCount() > 1) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // 多指触摸切换时 ViewPager 可能取到无效的 pointer
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
