/*
 * Topic picker. Every edit of the input sends a request, for recent topics when the query is empty
 * and a search otherwise, and the reply replaces the shown list. mQuery holds the latest query,
 * and replies for any other query are ignored, so late replies cannot overwrite newer results.
 * Tapping a row or the confirm button returns the name wrapped in # as the result.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.Topic;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.TopicTimelineAdapter;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择话题插入动态或任务：显示最近的话题，或与输入内容匹配的话题；
 * 点标题栏按钮则直接用输入的文字。结果（RESULT_OK）：extra "topic" = "#name#"。
 */
public class GetTopicsTimelineActivity extends SwipeBackActivity {

    /**
     * Extra key the caller reads the chosen topic from.
     */
    private static final String RESULT_TOPIC = "topic";

    /**
     * Page size used for both the recent and the search request.
     */
    private static final int COUNT = 30;

    private EditText mInput;
    private TopicTimelineAdapter mAdapter;
    /**
     * The adapter holds this list by reference, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<Topic> mTopics = new ArrayList<Topic>();
    /** 当前列表对应的查询文字（较早请求的返回会被丢弃） */
    private String mQuery = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_get_topics);
        mInput = findViewById(R.id.get_topics_et_input);
        ListView listView = findViewById(R.id.get_topics_lv);
        mAdapter = new TopicTimelineAdapter(this);
        mAdapter.setList(mTopics);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header views are added, so position indexes mTopics directly.
                finishWithTopic(mTopics.get(position).getName());
            }
        });
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires on every change, so typing "abc" sends three requests; trimming means
                // surrounding spaces produce the same query text.
                loadTopics(s.toString().trim());
            }
        });
        // The first load shows recent topics.
        loadTopics("");
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.topic2);
        mTitleBar.setRightBtnText(R.string.confirm);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any # the user typed is stripped so the result is wrapped only once; "#work"
                // becomes "#work#".
                finishWithTopic(mInput.getText().toString().trim().replace("#", ""));
            }
        });
    }

    private void finishWithTopic(String name) {
        Intent data = new Intent();
        data.putExtra(RESULT_TOPIC, "#" + name + "#");
        setResult(RESULT_OK, data);
        finish();
    }

    private void loadTopics(final String query) {
        // mQuery is set before sending, so replies still in flight for older queries are dropped.
        mQuery = query;
        HttpClientKDCommonGetPacket packet = query.length() == 0 ? StatusBusinessPacket.getRecentlyTrends(COUNT, 1)
                : StatusBusinessPacket.searchTrends(query, 0, 1, COUNT);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, MelvenixApplication.getContext(),
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket p) {
                        // Example: typing "a" then "ab". If the reply for "a" arrives after "ab"
                        // was sent, mQuery is "ab" and that reply is discarded.
                        if (!query.equals(mQuery)) {
                            return;
                        }
                        try {
                            mTopics.clear();
                            // The reply may be a bare array or an object holding a "trends" array;
                            // if neither is present, null is passed.
                            mTopics.addAll(Topic.constructTopicList(
                                    p.mJsonArray != null ? p.mJsonArray
                                            : p.mJsonObject == null ? null : p.mJsonObject.optJSONArray("trends")));
                        } catch (WeiboException e) {
                            // 返回中没有话题：列表保持为空
                        }
                        // This runs in both outcomes, so a failed parse shows the list already
                        // cleared.
                        mAdapter.notifyDataSetChanged();
                    }

                    // On failure, the previous list stays on screen.
                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket p, AbsException exception) {
                    }
                });
    }
}
