/*
 * Lists topics in the platform's single-line row layout, showing each name wrapped in hash signs,
 * e.g. a topic named news shows as #news#.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvenix.android.domain.Topic;

import java.util.List;

/**
 * 话题列表，每个话题显示为#name#。
 */
public class TopicTimelineAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Topic> mList;

    public TopicTimelineAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<Topic> list) {
        // Only replaces the list; the view refreshes after the caller calls notifyDataSetChanged.
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows before setList.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps its layout, so only the text is set on each bind.
            convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText("#" + mList.get(position).getName() + "#");
        return convertView;
    }
}
