/*
 * Lists the accounts a user follows, or their followers, page by page on top of PagedListFragment.
 * readArguments picks the user and which list to show. createPageRequest builds the request for
 * the page number to load, and its addPage appends the users and advances that number. Rows show
 * avatar, name, and department with job title.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.Properties;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 用户关注的人（参数showWhatUsers为"focus_fragment"）或其粉丝
 * （"followers_fragment"），按cursor分页。点击打开该用户的个人资料。
 */
public class UserInfoRelationshipFragment extends PagedListFragment<User> {

    private static final String SHOW_FOLLOWERS = "followers_fragment";
    private static final int PAGE_SIZE = 20;

    private String mUserId;
    private boolean isFollowers;
    /**
     * Next page number to request; pages start at 1.
     */
    private int mCursor = 1;

    public UserInfoRelationshipFragment() {
    }

    @Override
    protected void readArguments(Bundle args) {
        mUserId = args.getString(Properties.userID);
        // Any value other than "followers_fragment", including none, shows the followed accounts.
        isFollowers = SHOW_FOLLOWERS.equals(args.getString("showWhatUsers"));
    }

    @Override
    protected PageRequest createPageRequest(final boolean refresh) {
        // A refresh requests page 1 and sets mCursor to 2; the next scroll then requests page 2
        // and sets it to 3.
        final int cursor = refresh ? 1 : mCursor;
        HttpClientKDCommonGetPacket packet = isFollowers
                ? AccountBusinessPacket.getFollowersStatuses(mUserId, PAGE_SIZE, cursor)
                : AccountBusinessPacket.getFriendsStatuses(mUserId, PAGE_SIZE, cursor);
        return new PageRequest(packet) {
            @Override
            protected boolean addPage(JSONArray array) {
                List<User> page;
                try {
                    page = User.constructUser(array);
                } catch (WeiboException e) {
                    // A list that fails to parse counts as an empty page, which ends paging and,
                    // on a refresh, empties the list.
                    page = new ArrayList<User>();
                }
                if (refresh) {
                    mItems.clear();
                }
                mItems.addAll(page);
                mCursor = cursor + 1;
                // A page shorter than PAGE_SIZE is taken as the last one: 20 users keeps paging,
                // while 13 stops it.
                return page.size() < PAGE_SIZE;
            }
        };
    }

    @Override
    protected String getResponseListKey() {
        return "users";
    }

    @Override
    protected void onItemClick(User user) {
        ActivityIntentTools.gotoUserInfoActivity(getActivity(), user);
    }

    @Override
    protected View getItemView(User user, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getActivity()).inflate(R.layout.timeline_user_item, parent, false);
        }
        ImageLoaderUtils.displayImage(ImageLoaderUtils.getResizeUrl(user.profileImageUrl),
                (ImageView) convertView.findViewById(R.id.timeline_user_item_iv_avatar),
                R.drawable.common_img_userpic_normal);
        ((TextView) convertView.findViewById(R.id.timeline_user_item_tv_name)).setText(user.getScreenName());
        // Department and job title are joined with a space, or either one is used alone when the
        // other is missing or empty.
        String info = user.getDepartment() == null ? "" : user.getDepartment();
        if (user.getJob_title() != null && user.getJob_title().length() > 0) {
            info = info.length() > 0 ? info + " " + user.getJob_title() : user.getJob_title();
        }
        ((TextView) convertView.findViewById(R.id.timeline_user_item_tv_info)).setText(info);
        return convertView;
    }
}
