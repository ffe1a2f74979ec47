/*
 * Hosts one TimeLineFragment in a container built in code and lets a pop-up under the title switch
 * between every StatusCategory. On a fresh start, show() creates and commits the fragment. After
 * recreation, the fragment the FragmentManager restored is found by container id and reattached
 * instead. Pop-up rows are built in enum order, so a tapped row's index maps straight back to its
 * category.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.melvenix.android.dailog.StatusPopUpWindow;
import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.baseview.impl.StatusPopWindowItem;
import com.melvenix.android.ui.fragment.TimeLineFragment;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态时间线（TimeLineFragment）的宿主页面。Extra "show_timeline"：要显示的StatusCategory名称，
 * 默认为上次显示的时间线。点击标题弹出可切换的时间线。
 */
public class TimelineActivity extends MelveNixFragmentActivity {

    public static final String EXTRA_SHOW_TIMELINE = "show_timeline";

    private TimeLineFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // The container needs a fixed id so the restored fragment can be found again with
        // findFragmentById.
        container.setId(R.id.timeline_act_container);
        setContentView(container);

        initTimelinePopUp();
        StatusCategory category = parseCategory(getIntent().getStringExtra(EXTRA_SHOW_TIMELINE));
        // Only a fresh start creates a fragment; on recreation the system has already restored one
        // into the container, and adding another would stack two.
        if (savedInstanceState == null) {
            show(category);
        } else {
            mTitleBar.setTopTitle(titleOf(category));
            mFragment = (TimeLineFragment) getSupportFragmentManager().findFragmentById(R.id.timeline_act_container);
            // Null only when nothing was restored into the container.
            if (mFragment != null) {
                mFragment.onShowInParentActivity(this);
            }
        }
    }

    private void show(StatusCategory category) {
        mTitleBar.setTopTitle(titleOf(category));
        mFragment = TimeLineFragment.newInstance(category);
        // commitNow runs the replace synchronously, so the fragment is attached before
        // onShowInParentActivity is called on it.
        getSupportFragmentManager().beginTransaction().replace(R.id.timeline_act_container, mFragment).commitNow();
        mFragment.onShowInParentActivity(this);
    }

    private void initTimelinePopUp() {
        final List<StatusPopWindowItem> items = new ArrayList<StatusPopWindowItem>();
        for (StatusCategory category : StatusCategory.values()) {
            StatusPopWindowItem item = new StatusPopWindowItem();
            item.mTitle = getString(titleOf(category));
            items.add(item);
        }
        final StatusPopUpWindow popUp = mTitleBar.getPopUpWindow();
        popUp.setItem(this, items, new StatusPopUpWindow.StatusPopUpWindowItemClickListener<StatusPopWindowItem>() {
            @Override
            public void onitemclick(StatusPopWindowItem item) {
                popUp.dismiss();
                // indexOf locates the tapped item in items, whose order matches
                // StatusCategory.values(), so the same index picks its category.
                show(StatusCategory.values()[items.indexOf(item)]);
            }
        });
        mTitleBar.setTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popUp.showwindow(mTitleBar);
            }
        });
    }

    private static StatusCategory parseCategory(String name) {
        if (name == null) {
            // With no extra, the timeline shown last, read from UserPrefs, is used.
            name = UserPrefs.getCurrentTimeline();
        }
        try {
            return StatusCategory.valueOf(name);
        } catch (RuntimeException e) {
            return StatusCategory.publicTimeline;
        }
    }

    /**
     * Categories not listed here, publicTimeline among them, get the public title.
     */
    private static int titleOf(StatusCategory category) {
        switch (category) {
            case friendsTimeline:
                return R.string.timeline_title_friends;
            case hotsTimeline:
                return R.string.timeline_title_hot;
            case bulletinTimeline:
                return R.string.bulletin;
            default:
                return R.string.publictimeline;
        }
    }
}
