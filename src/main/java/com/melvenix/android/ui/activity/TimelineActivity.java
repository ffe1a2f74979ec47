package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.fragment.TimeLineFragment;
import com.melvenix.client.R;

/**
 * Host of the status timeline (TimeLineFragment). Extra "show_timeline": the StatusCategory name to
 * show, by default the timeline shown last.
 */
public class TimelineActivity extends MelveNixFragmentActivity {

    public static final String EXTRA_SHOW_TIMELINE = "show_timeline";

    private TimeLineFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.timeline_act_container);
        setContentView(container);

        StatusCategory category = parseCategory(getIntent().getStringExtra(EXTRA_SHOW_TIMELINE));
        mTitleBar.setTopTitle(titleOf(category));
        if (savedInstanceState == null) {
            mFragment = TimeLineFragment.newInstance(category);
            getSupportFragmentManager().beginTransaction().add(R.id.timeline_act_container, mFragment).commitNow();
        } else {
            mFragment = (TimeLineFragment) getSupportFragmentManager().findFragmentById(R.id.timeline_act_container);
        }
        if (mFragment != null) {
            mFragment.onShowInParentActivity(this);
        }
    }

    private static StatusCategory parseCategory(String name) {
        if (name == null) {
            name = UserPrefs.getCurrentTimeline();
        }
        try {
            return StatusCategory.valueOf(name);
        } catch (RuntimeException e) {
            return StatusCategory.publicTimeline;
        }
    }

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
