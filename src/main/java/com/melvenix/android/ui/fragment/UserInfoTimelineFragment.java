/*
 * Lists the statuses of one user or of one topic, newest first, on top of PagedListFragment. Each
 * next page is requested with max_id set to the id of the last status shown. Its addPage drops a
 * leading repeat of that status before appending.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.User;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.ui.baseview.impl.TimelineItemView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.Properties;
import com.melvenix.client.R;

import java.util.List;

import org.json.JSONArray;

/**
 * 某个用户（参数"Type"为0，带"User"或Properties.userID）或某个话题
 * （"Type"为3，"Topic"为话题名，"GroupId"可选）的动态，最新的在前，按max_id分页。
 */
public class UserInfoTimelineFragment extends PagedListFragment<Status> {

    private static final int TYPE_USER = 0;
    private static final int TYPE_TOPIC = 3;

    private static final int PAGE_SIZE = 20;

    private int mType;
    private String mUserId;
    private String mTopic;
    private String mGroupId;

    public UserInfoTimelineFragment() {
    }

    @Override
    protected void readArguments(Bundle args) {
        mType = args.getInt("Type", TYPE_USER);
        User user = (User) args.getSerializable("User");
        // A serialized "User" takes precedence over the user id string.
        mUserId = user != null ? user.id : args.getString(Properties.userID);
        mTopic = args.getString("Topic");
        mGroupId = args.getString("GroupId");
    }

    @Override
    protected PageRequest createPageRequest(final boolean refresh) {
        // max_id is empty on a refresh or when the list is empty, which requests the newest
        // statuses.
        String maxId = refresh || mItems.isEmpty() ? "" : mItems.get(mItems.size() - 1).id;
        Paging paging = new Paging(-1, PAGE_SIZE, "", maxId);
        // Any Type other than 3 loads the user timeline.
        HttpClientKDCommonGetPacket packet = mType == TYPE_TOPIC
                ? StatusBusinessPacket.getTrendStatus(mTopic, mGroupId, paging)
                : StatusBusinessPacket.getUserTimeline(mUserId, paging);
        return new PageRequest(packet) {
            @Override
            protected boolean addPage(JSONArray array) {
                List<Status> page = Status.listFromJson(array);
                if (refresh) {
                    mItems.clear();
                }
                // 有的服务器返回的结果包含max_id本身：去掉已显示的那条动态
                if (!page.isEmpty() && !mItems.isEmpty()
                        && page.get(0).id.equals(mItems.get(mItems.size() - 1).id)) {
                    page.remove(0);
                }
                mItems.addAll(page);
                // The end test allows for the dropped repeat: a full page of 20 that started with
                // the repeat leaves 19, which is not below 19, so paging continues. A page of 18
                // or fewer ends it.
                return page.size() < PAGE_SIZE - 1;
            }
        };
    }

    @Override
    protected String getResponseListKey() {
        return "statuses";
    }

    @Override
    protected void onItemClick(Status status) {
        // Statuses for which isCanOperator is false do not open.
        if (status.isCanOperator()) {
            ActivityIntentTools.gotoTimelineBodyActivity(getActivity(), status, 0, null);
        }
    }

    @Override
    protected View getItemView(Status status, View convertView, ViewGroup parent) {
        // A new item view is built on each call around the recycled view; the flag is true only
        // for topic lists that have a group id.
        TimelineItemView itemView = new TimelineItemView(getActivity(), convertView, R.layout.fag_timeline_item,
                mType == TYPE_TOPIC && mGroupId != null, null);
        return itemView.getDataView(status);
    }
}
