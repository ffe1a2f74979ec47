/*
 * Shows one list of statuses under a status's detail page. setDatas switches the list by swapping
 * the list and the comment flag together and then refreshing. Each getView wraps the recycled view
 * in a new TimelineBodyBottomListItemView. It then tells the wrapper whether the list holds
 * comments, hands over the office service if set, and returns the view the wrapper fills.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.domain.Status;
import com.melvenix.android.ui.baseview.impl.TimelineBodyBottomListItemView;
import com.melvenix.client.R;

import java.util.List;

/**
 * 动态详情页中动态下方的列表：评论、转发或赞（每次显示其中一个列表）。
 */
public class TimelineBodyBottomAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Status> mDatas;
    /** 当前显示的是评论列表（显示"回复"） */
    private boolean isComment;
    private OfficeService mService;

    public TimelineBodyBottomAdapter(Context context, List<Status> datas, boolean isComment) {
        mContext = context;
        // Goes through setDatas, so construction and later switches set the list and the flag the
        // same way.
        setDatas(datas, isComment);
    }

    public void setDatas(List<Status> datas, boolean isComment) {
        mDatas = datas;
        this.isComment = isComment;
        notifyDataSetChanged();
    }

    public void serOfficeService(OfficeService service) {
        mService = service;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions, including any position when the list is null, give null.
        return position >= 0 && position < getCount() ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new wrapper is made on each call; convertView is passed in so the wrapper can reuse
        // the row view.
        TimelineBodyBottomListItemView itemView = new TimelineBodyBottomListItemView(mContext, convertView,
                R.layout.fag_timeline_body_bottom_item, false);
        itemView.setIfInTimelineBodyBottomListComment(isComment);
        if (mService != null) {
            itemView.setOfficeService(mService);
        }
        return itemView.getDataView(mDatas.get(position));
    }
}
