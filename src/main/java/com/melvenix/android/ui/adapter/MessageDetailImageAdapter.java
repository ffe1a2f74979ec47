/*
 * Fills a grid of participant avatars for a message detail screen, with special cells for an add
 * button (type 1) and a delete button (type 2). Each cell's holder and BadgeView are created once
 * and cached in view tags, then rebound on every getView. setDel switches delete mode, which hides
 * the two button cells and puts a delete badge on each user avatar. setDataSet and setDel do not
 * refresh the grid, so callers follow them with notifyDataSetChanged. Every cell uses the listener
 * set through setOnListener.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.DataHolder;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.List;

public class MessageDetailImageAdapter extends BaseAdapter {
    private Activity ctx;
    private List<DataHolder> mDatas;
    private boolean isDel;
    private View.OnClickListener mClickListener;
    public String type = "";

    public MessageDetailImageAdapter(Activity aCtx, List<DataHolder> aDatas) {
        ctx = aCtx;
        mDatas = aDatas;
    }

    @Override
    public int getCount() {
        // A null data set counts as empty.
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

    public void setOnListener(View.OnClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Private_Detail_UserViewHolder holder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(
                    R.layout.private_message_user_image_header_item, null);

            holder = new Private_Detail_UserViewHolder();
            holder.root = convertView.findViewById(R.id.root);
            holder.portrait = (ImageView) convertView
                    .findViewById(R.id.portrait);
            holder.screen_name = (TextView) convertView
                    .findViewById(R.id.screen_name);

            // Horizontal padding is set only when the cell is first inflated, from the spacing
            // computed for the screen width.
            int sapce = getGridViewSpacing();
            holder.root.setPadding(sapce, 0, sapce, 0);

            convertView.setTag(holder);
        } else {
            holder = (Private_Detail_UserViewHolder) convertView.getTag();
        }
        BadgeView bv = null;
        // The badge lives in the portrait's tag so each cell creates it once.
        if (holder.portrait.getTag() != null) {
            bv = (BadgeView) holder.portrait.getTag();
        } else {
            bv = new BadgeView(ctx, holder.portrait);
            holder.portrait.setTag(bv);
        }

        if (position < getCount()) {
            holder.position = position;

            DataHolder data = mDatas.get(position);
            if (data.type == 1) {
                holder.screen_name.setVisibility(View.INVISIBLE);
                bv.hide();
                holder.portrait
                        .setImageResource(R.drawable.status_btn_add_normal);
                // In delete mode the button cells are INVISIBLE rather than GONE, so they keep
                // their place in the grid.
                if (isDel) {
                    holder.root.setVisibility(View.INVISIBLE);
                } else {
                    holder.root.setVisibility(View.VISIBLE);
                }
            } else if (data.type == 2) {
                holder.screen_name.setVisibility(View.INVISIBLE);
                bv.hide();
                holder.portrait
                        .setImageResource(R.drawable.dm_btn_deletebtn_normal);
                if (isDel) {
                    holder.root.setVisibility(View.INVISIBLE);
                } else {
                    holder.root.setVisibility(View.VISIBLE);
                }
            } else {
                holder.root.setVisibility(View.VISIBLE);
                holder.screen_name.setVisibility(View.VISIBLE);
                holder.screen_name.setText(data.user.screenName);
                // A user with an empty id is drawn as an add icon with its name removed; otherwise
                // the id goes on the holder and the profile image loads, falling back to the
                // default picture when no URL is set.
                if (!Utils.isEmptyString(data.user.id)) {
                    holder.id = data.user.id;
                    String smallImage = data.user.profileImageUrl;
                    if (StringUtils.hasText(smallImage)) {
                        ImageLoaderUtils.displayImage(smallImage, holder.portrait,
                                R.drawable.common_img_userpic_normal);
                    } else {
                        holder.portrait.setImageResource(R.drawable.common_img_userpic_normal);
                    }
                } else {
                    holder.screen_name.setVisibility(View.GONE);
                    holder.portrait
                            .setImageResource(R.drawable.status_btn_add_normal);
                }

                if (isDel) {
                    bv.setBadgePosition(2);
                    bv.show(R.drawable.dm_btn_delete_normal);
                } else {
                    bv.hide();
                }
            }
            // The same listener is set on every cell, including the add and delete buttons.
            holder.root.setOnClickListener(mClickListener);
        }

        return convertView;
    }

    public void setDataSet(List<DataHolder> aDataSet) {
        mDatas = aDataSet;
    }

    public boolean isDel() {
        return isDel;
    }

    public void setDel(boolean isDel) {
        this.isDel = isDel;
    }

    public class Private_Detail_UserViewHolder {
        public String id;
        public TextView screen_name;
        public ImageView portrait;
        public int position;
        public View root;
    }

    /**
     * Returns half the gap left between five 55dp cells on a width reduced by 30dp, with the first
     * value from getDisplay as the width and 480 when none is available. E.g. with width 480 and
     * dp2pix returning its argument, (480 - 30) / 5 - 55 = 35, halved to 17 by integer division.
     */
    @SuppressWarnings("deprecation")
    private int getGridViewSpacing() {
        int sWidth = 480;
        int[] display = AndroidUtils.Screen.getDisplay();
        if (display != null && display.length > 0)
            sWidth = display[0];

        int space = (sWidth - AndroidUtils.Screen.dp2pix(30)) / 5
                - AndroidUtils.Screen.dp2pix(55);
        return space / 2;
    }

}
