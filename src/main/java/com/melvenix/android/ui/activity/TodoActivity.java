package com.melvenix.android.ui.activity;

import android.os.Bundle;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.ui.ChatMsgTodoActivity;

/**
 * 应用页签的“待办”入口（也可由 cloudhub://todolist 打开）：即待办消息会话（与 XT-10001 的会话）
 */
public class TodoActivity extends ChatMsgTodoActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getIntent().getStringExtra("groupId") == null && getIntent().getStringExtra("userId") == null) {
			getIntent().putExtra("userId", Group.PERSON_ID_MSG_TODO);
		}
		super.onCreate(savedInstanceState);
	}
}
