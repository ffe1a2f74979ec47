package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.ChatFileListAdatper;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天中发过的文件（tab_position 1）和图片文件（2），取自本地消息缓存；
 * 在文件预览中返回结果时（如定位到聊天消息）把结果交回聊天设置
 */
public class ChatFilesActivity extends SwipeBackActivity {

    /**
     * onActivityResult matches only this request code; results with any other code pass through to
     * the superclass alone.
     */
    private static final int REQ_PREVIEW = 99;

    private String groupId;
    private ListView listView;
    private TextView tabFile;
    private TextView tabPic;
    private View emptyView;
    /**
     * Last item the adapter reported as clicked. While it is still null, a preview result goes
     * back without a fallback "extra_messageid".
     */
    private KdDocInfos clicked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xt_chat_files);
        groupId = getIntent().getStringExtra("extra_groupid");
        listView = findViewById(R.id.chat_files_list);
        emptyView = findViewById(R.id.chat_files_empty);
        tabFile = findViewById(R.id.chat_files_tab_file);
        tabPic = findViewById(R.id.chat_files_tab_pic);
        tabFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(1);
            }
        });
        tabPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(2);
            }
        });
        // Every value except 2 selects the file tab, so a missing extra (default 1) shows files.
        showTab(getIntent().getIntExtra("tab_position", 1));
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.files);
    }

    /**
     * Tab 2 loads message types "8" and "10", and any other value loads only "8". The highlight
     * and the text colour use the same test, so a value such as 0 behaves exactly like 1.
     */
    private void showTab(int tab) {
        tabFile.setSelected(tab != 2);
        tabPic.setSelected(tab == 2);
        tabFile.setTextColor(tab != 2 ? 0xFF1A85FF : 0xFF333333);
        tabPic.setTextColor(tab == 2 ? 0xFF1A85FF : 0xFF333333);
        String[] types = tab == 2 ? new String[]{"8", "10"} : new String[]{"8"};
        List<RecMessageItem> msgs = MsgCacheItem.loadMsgFromCacheByMsgType(types, groupId);
        List<KdDocInfos> files = new ArrayList<KdDocInfos>();
        if (msgs != null) {
            for (int i = msgs.size() - 1; i >= 0; i--) {
                KdDocInfos file = toDocInfo(msgs.get(i));
                if (file != null) {
                    files.add(file);
                }
            }
        }
        // A new adapter and click listener are built on every tab switch, replacing the previous
        // ones.
        ChatFileListAdatper adapter = new ChatFileListAdatper(this, files);
        adapter.setOnItemClickedLisener(new ChatFileListAdatper.OnItemClickedLisener() {
            @Override
            public void onItemClicked(KdDocInfos info) {
                clicked = info;
            }
        });
        listView.setAdapter(adapter);
        // With no files the list is hidden and the empty view is shown in its place.
        listView.setVisibility(files.isEmpty() ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the first attachment in msg.param is used. The send time is parsed with DateUtil and
     * stored as epoch milliseconds in text form, with the current time used when parsing yields
     * null. The group id fills both groupId and threadId, and the message id fills both msgId and
     * messageId.
     */
    private KdDocInfos toDocInfo(RecMessageItem msg) {
        if (msg.param == null || msg.param.isEmpty()) {
            return null;
        }
        KdDocInfos file = KdDocInfos.fromMessageAttach(msg.param.get(0));
        Date sent = DateUtil.string2Date(msg.sendTime, DateUtil.DEFAULT_DATETIME_FORMAT);
        file.time = String.valueOf(sent != null ? sent.getTime() : System.currentTimeMillis());
        file.groupId = groupId;
        file.threadId = groupId;
        file.msgId = msg.msgId;
        file.messageId = msg.msgId;
        file.personId = msg.fromUserId;
        file.userName = msg.nickname;
        return file;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_PREVIEW && resultCode == RESULT_OK) {
            // A null result intent is replaced by an empty one so the message id can still be
            // added to it.
            Intent result = data != null ? data : new Intent();
            if (!result.hasExtra("extra_messageid") && clicked != null) {
                result.putExtra("extra_messageid", clicked.msgId);
            }
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
