/*
 * Base adapter for an image-browsing ViewPager. It holds the caller's list of ImageInfo, reports
 * its size as the page count, removes a page's view when it is destroyed, and returns
 * POSITION_NONE so every page is rebuilt after a data change. ViewPager calls setPrimaryItem many
 * times, so those calls are filtered through mCurrentPosition and the listener fires once per page
 * change. notifyDataSetChanged resets that position, so the next primary page reports again.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import ru.truba.touchgallery.bean.ImageInfo;

/**
 * 图片浏览 ViewPager 的适配器基类：数据为图片列表（直接引用调用方的列表），
 * 当前页变化时回调 {@link OnItemChangeListener}。子类实现 instantiateItem。
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    public interface OnItemChangeListener {
        void onItemChange(int currentPosition);
    }

    protected final Context mContext;
    protected final List<ImageInfo> mImageLists;
    /**
     * -1 means no page has been reported yet, so the first setPrimaryItem call always notifies,
     * position 0 included.
     */
    protected int mCurrentPosition = -1;
    protected OnItemChangeListener mOnItemChangeListener;

    public BasePagerAdapter(Context context, List<ImageInfo> imageLists) {
        mContext = context;
        mImageLists = imageLists;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        mOnItemChangeListener = listener;
    }

    @Override
    public int getCount() {
        return mImageLists == null ? 0 : mImageLists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls this on every layout pass, and this guard turns those calls into one
        // callback per actual page change.
        if (mCurrentPosition == position) {
            return;
        }
        mCurrentPosition = position;
        if (mOnItemChangeListener != null) {
            mOnItemChangeListener.onItemChange(position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    /** 图片列表变化后重新创建各页 */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void notifyDataSetChanged() {
        mCurrentPosition = -1;
        super.notifyDataSetChanged();
    }
}
