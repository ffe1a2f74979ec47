/*
 * Lists networks, each row showing the network name, an unread message count and a logo. Rows are
 * built and recycled through CommonMemberHolder, and its department text is hidden here. setDatas
 * swaps the list without refreshing, so a notifyDataSetChanged call should follow it.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvenix.android.domain.Network;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.List;

public class NetworkAdapter extends BaseAdapter {

    private Context ctx;
    private LayoutInflater mInflater;
    /**
     * Read directly by getView; a null list shows no rows.
     */
    public List<Network> mDatas;

    public NetworkAdapter(Context aContext, List<Network> aDatas) {
        ctx = aContext;
        mDatas = aDatas;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDatas(List<Network> aDatas) {
        mDatas = aDatas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = CommonMemberHolder.initConvertView(
                ctx, convertView);
        CommonMemberHolder holder = CommonMemberHolder.returnHolder(view);
        holder.tvDepartment.setVisibility(View.GONE);

        String community_name = mDatas.get(position).name;
        // An isALLowInto value of "0" appends the auditing string after the network name.
        if (mDatas.get(position).isALLowInto.equals("0"))
            community_name = community_name + holder.tvDepartment.getResources().getString(R.string.auditing).toString();

        holder.tvName.setText(community_name);
        long msg_count = mDatas.get(position).message_count;

        // Counts over 99 show "99+", 1 to 99 the number, and 0 or less hides the count with
        // INVISIBLE so the row layout does not shift.
        if (msg_count > 99) {
            holder.tvCount.setText("99+");
            holder.tvCount.setVisibility(View.VISIBLE);
        } else if (msg_count > 0) {
            holder.tvCount.setText(msg_count + "");
            holder.tvCount.setVisibility(View.VISIBLE);
        } else {
            holder.tvCount.setVisibility(View.INVISIBLE);
        }
        String portraitUrl = mDatas.get(position)
                .getLogo_url();

        // Networks without a logo URL get the local group image; others load the logo with the
        // group placeholder while it arrives.
        if (!Utils.isEmptyString(portraitUrl)) {
            ImageLoaderUtils.displayImage(portraitUrl, holder.avatar,
                    R.drawable.common_img_grouppic_normal);
        } else {
            holder.avatar.setImageResource(R.drawable.group);
        }

        return view;
    }
}
