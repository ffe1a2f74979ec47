/*
 * Hosts a search fragment inside a container view built in code. LocalSearch sends each changed
 * keyword to the T9 search thread it inherits from SearchBaseFragment.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.client.R;

/**
 * 从动态打开的搜索页（名为Fragment，实为Activity）：承载全局
 * 搜索（SearchBaseFragment），点其取消按钮即关闭。
 */
public class SearchFragment extends KDBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.timeline_search_container);
        setContentView(container);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.timeline_search_container, new LocalSearch()).commit();
        }
    }

    /** SearchBaseFragment把关键字变化后的搜索交给子类：这里为本地T9搜索。 */
    public static class LocalSearch extends SearchBaseFragment {
        @Override
        protected void execTextChangeTask(String keyword) {
            mT9SearchThread.waitingToSearch(keyword);
        }
    }
}
