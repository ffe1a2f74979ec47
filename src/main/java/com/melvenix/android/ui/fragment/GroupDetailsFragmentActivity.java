/*
 * Shows one group's name (as the title), description, bulletin and avatar, all read from the
 * launching Intent's extras under the BUNDLE_* keys. If the Intent or its extras are missing, the
 * screen closes. The extras bundle is kept and passed on unchanged to GroupMembersFragmentActivity
 * when the members row is tapped.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;

/**
 * 群详情{包括群名称、群简介、群头像、群公告}
 * 
 */
public class GroupDetailsFragmentActivity extends SwipeBackActivity {

    private ImageView ivGroupAvatar;

    private TextView tvGroupDescription;

    private TextView tvGroupBulletin;

    private String mGroupId;

    private String mGroupName;

    private String mGroupAvatarUrl;

    private String mGroupDesciption;

    private String mGroupBulletin;

    /**
     * Kept so the members row can pass the same extras to the member list; it stays null if the
     * screen closed for missing extras.
     */
    private Bundle mBundle;

    /**
     * Extra keys a caller must use when building the launching Intent; any key that is absent is
     * read as null.
     */
    public static final String BUNDLE_GROUP_ID = "GroupId";

    public static final String BUNDLE_GROUP_NAME = "GroupName";

    public static final String BUNDLE_GROUP_AVATARURL = "GroupAvatarUrl";

    public static final String BUNDLE_GROUP_DESCRIPTION = "GroupDescription";

    public static final String BUNDLE_GROUP_BUTTETIN = "GroupBulletin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_group_details);
        // initLayout must run first, because initDataViews writes into the views it binds.
        initLayout();
        initDataViews(getIntent());
    }

    private void initDataViews(Intent intent) {
        // finish() does not stop this method; the if/else keeps the extras from being read when
        // they are missing.
        if (null == intent) {
            finish();
        } else {
            mBundle = intent.getExtras();
            if (null == mBundle) {
                finish();
            } else {
                mGroupId = mBundle.getString(BUNDLE_GROUP_ID);
                mGroupName = mBundle.getString(BUNDLE_GROUP_NAME);
                mGroupAvatarUrl = mBundle.getString(BUNDLE_GROUP_AVATARURL);
                mGroupDesciption = mBundle.getString(BUNDLE_GROUP_DESCRIPTION);
                mGroupBulletin = mBundle.getString(BUNDLE_GROUP_BUTTETIN);

                // The title is the group name from the extras, not a fixed string.
                mTitleBar.setTopTitle(mGroupName);
                tvGroupDescription.setText(mGroupDesciption);
                tvGroupBulletin.setText(mGroupBulletin);

                // The group placeholder drawable is passed for use when the avatar URL gives no
                // image.
                ImageLoaderUtils.displayImage(mGroupAvatarUrl,
                        ivGroupAvatar, R.drawable.common_img_grouppic_normal, true, 100);
            }
        }
    }

    @Override
    protected void initLayout() {
        ivGroupAvatar = (ImageView) findViewById(R.id.group_avatar);
        tvGroupDescription = (TextView) findViewById(R.id.group_tv_descritipn);
        tvGroupBulletin = (TextView) findViewById(R.id.group_details_tv_bulletin);

        findViewById(R.id.group_details_ll_members).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forwards mBundle as is, so the member list receives the group id and the
                        // other extras under the same keys.
                        ActivityIntentTools.gotoActivityNotFinishWithBundle(GroupDetailsFragmentActivity.this,
                                GroupMembersFragmentActivity.class, mBundle);
                    }
                });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

}
