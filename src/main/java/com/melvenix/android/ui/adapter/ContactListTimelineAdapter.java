/*
 * Binds a list of users to member rows, each showing the name, the department, a resized avatar, a
 * tick for whether the user is in selectedUsers, and a partner marker. Both lists are held by
 * reference and swapped through setDataSet and setUserTemp, so the caller must call
 * notifyDataSetChanged afterwards to redraw. Tapping an avatar opens that user's info screen only
 * while isShield is true.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

public class ContactListTimelineAdapter extends BaseAdapter {
    private List<User> mUserList;
    private Context ctx;
    LayoutInflater mInflater;
    /**
     * Gates the avatar click. It stays true when the three-argument constructor is used.
     */
    private boolean isShield = true;

    /**
     * Membership is checked with List.contains, so a match depends on User.equals. Because the
     * list is shared by reference, changes the caller makes show up on the next bind.
     */
    public List<User> selectedUsers = new ArrayList<User>();

    public ContactListTimelineAdapter(Context aCtx, List<User> aUserList, List<User> selectedUserList) {
        super();
        ctx = aCtx;
        mUserList = aUserList;
        // A null list here makes getView throw at the contains check.
        selectedUsers = selectedUserList;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ContactListTimelineAdapter(Context aCtx, List<User> aUserList, List<User> selectedUserList, boolean isShield) {
        super();
        ctx = aCtx;
        mUserList = aUserList;
        this.isShield = isShield;
        selectedUsers = selectedUserList;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still index it without a check.
        return mUserList == null ? 0 : mUserList.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listener captures the user for this particular bind.
        final User user_item = mUserList.get(position);

        CommonMemberHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.common_member_item, null);
            holder = new CommonMemberHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CommonMemberHolder) convertView.getTag();
        }
        // A new listener is attached on every bind, replacing the one left by the row's previous
        // user.
        holder.avatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(isShield) {
                    ActivityIntentTools.gotoUserInfoActivity(ctx, user_item);
                }
            }
        });
        holder.tvName.setText(user_item.getScreenName());
        // The literal text "null" is treated as no department. Clearing the text in the else
        // branch stops a recycled row from showing an old department.
        if (StringUtils.hasText(user_item.getDepartment()) && !"null".equals(user_item.getDepartment())) {
            holder.tvDepartment.setText(user_item.getDepartment());
        } else {
            holder.tvDepartment.setText("");
        }
        // Requests the avatar resized with 180, and shows the default user picture until it loads.
        String portraitUrl = ImageLoaderUtils.getResizeUrl(user_item.profileImageUrl, 180);
        ImageLoaderUtils.displayImage(portraitUrl, holder.avatar, R.drawable.common_img_userpic_normal);

        if (selectedUsers.contains(user_item)) {
            holder.rightIcon.setBackgroundResource(R.drawable.file_img_tick_down);
        } else {
            holder.rightIcon.setBackgroundResource(R.drawable.file_img_tick_normal);
        }

        // A partnerType of 1 shows the marker and any other value hides it, which also resets
        // recycled rows.
        if (user_item.partnerType == 1) {
            holder.tip_person_businesspartner.setVisibility(View.VISIBLE);
        } else {
            holder.tip_person_businesspartner.setVisibility(View.GONE);
        }

        return convertView;
    }

    public void setDataSet(List<User> auserList) {
        mUserList = auserList;
    }

    /**
     * A null argument is ignored, so the previous selection list is kept.
     */
    public void setUserTemp(List<User> userList) {
        if (userList != null) {
            selectedUsers = userList;
        }
    }

}
