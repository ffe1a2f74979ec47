/*
 * Pager adapter that builds one zoomable page for each ImageInfo in the inherited image list, and
 * each page loads its picture through the shared ImageLoader. instantiateItem returns the page
 * view itself, so ViewPager later passes that same view to setPrimaryItem. setPrimaryItem then
 * tells the GalleryViewPager whether the visible page holds a GIF view or a touch-zoom view.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import ru.truba.touchgallery.TouchView.KDUrlTouchImageView;
import ru.truba.touchgallery.TouchView.TouchImageView;
import ru.truba.touchgallery.bean.ImageInfo;

/**
 * 加载图片的adapter
 */
public class KDUrlPagerAdapter extends BasePagerAdapter {
    private ImageLoader mImageLoader;

    public KDUrlPagerAdapter(Context context, List<ImageInfo> pictures, ImageLoader imageloader) {
        super(context, pictures);
        mImageLoader = imageloader;
    }

    /**
     * Leaves exactly one of the pager's two current-view fields non-null: the GIF field when the
     * page's inner view is a GifImageView, otherwise the TouchImageView field. Both casts assume
     * the container is a GalleryViewPager and the object came from instantiateItem.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (object != null) {
            KDUrlTouchImageView parent = (KDUrlTouchImageView) object;
            View view = parent.getImageView();
            if (view instanceof GifImageView) {
                ((GalleryViewPager)container).mTheGifView = (GifImageView)view;
                ((GalleryViewPager)container).mCurrentImageView = null;
            } else {
                ((GalleryViewPager)container).mCurrentImageView = (TouchImageView)view;
                ((GalleryViewPager)container).mTheGifView = null;
            }
        }
    }
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        // A position at or beyond the list size, or a null entry, produces no page and returns
        // null.
        if (mImageLists != null && mImageLists.size() > position) {
            ImageInfo image = mImageLists.get(position);
            if (image != null) {
                ImageInfo mImageInfo = mImageLists.get(position);
                KDUrlTouchImageView iv = new KDUrlTouchImageView(mContext, mImageInfo, mImageLoader, collection);
                iv.loadImage();
                iv.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                collection.addView(iv, 0);
                return iv;
            }
        }
        return null;
    }
}
