package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.client.R;

/**
 * The search page opened from the timeline (an Activity despite its name): hosts the app-wide
 * search (SearchBaseFragment), whose cancel button closes it.
 */
public class SearchFragment extends KDBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.timeline_search_container);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.timeline_search_container, new LocalSearch()).commit();
        }
    }

    /** SearchBaseFragment leaves the search of a changed keyword to its subclass: here the local T9 search. */
    public static class LocalSearch extends SearchBaseFragment {
        @Override
        protected void execTextChangeTask(String keyword) {
            mT9SearchThread.waitingToSearch(keyword);
        }
    }
}
