/*
 * Shows a list of AppContent entries as rows whose views come from CommonMemberHolder. Each row
 * gets the app name, an icon loaded from its URL or a default app drawable, and a visible
 * right-hand icon, and the department line is always hidden. The list is held by reference and can
 * be swapped with setDataSet.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvenix.android.domain.AppContent;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;

import java.util.ArrayList;

/**
 * 通讯录 应用 adapter
 */
public class ApplicationAdapter extends BaseAdapter {

    private ArrayList<AppContent> appListDatas;
    private Context mContext;

    public ApplicationAdapter(Context context,
            ArrayList<AppContent> appListDatas) {
        this.mContext = context;
        this.appListDatas = appListDatas;
    }

    /**
     * Only replaces the reference, so the caller must call notifyDataSetChanged before the list
     * redraws with the new data.
     */
    public void setDataSet(ArrayList<AppContent> appListDatas) {
        this.appListDatas = appListDatas;
    }

    @Override
    public int getCount() {
        // Requires a non-null list, since the size is read without a check.
        return appListDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return appListDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = CommonMemberHolder.initConvertView(mContext, convertView);
        CommonMemberHolder holder = CommonMemberHolder.returnHolder(convertView);
        holder.tvDepartment.setVisibility(View.GONE);
        // A null entry skips all binding except hiding the department.
        if (appListDatas.get(position) != null) {
            String name = appListDatas.get(position).getAppName();
            String iconUrl = appListDatas.get(position).getIconUrl();

            if (StringUtils.hasText(name)) {
                holder.tvName.setText(name);
            }
            // An empty or missing URL falls back to the same default drawable that is also passed
            // to the loader.
            if (StringUtils.hasText(iconUrl)) {
                ImageLoaderUtils.displayImage(iconUrl, holder.avatar, R.drawable.app_img_app_normal);
            } else {
                holder.avatar.setImageResource(R.drawable.app_img_app_normal);
            }
            holder.rightIcon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
