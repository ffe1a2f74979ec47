package com.melvenix.android.ui.activity;

import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.melvenix.android.dao.WorkDataHelper;
import com.melvenix.android.data.Category;
import com.melvenix.android.domain.TodoMessage;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.task.TaskBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.WorkAdapter;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 任务列表（应用页签的“待办”，也可由 cloudhub://todolist 打开）：未完成、已完成、已忽略、我创建的四个列表，
 * 各存于 WorkDataHelper，切换到某个列表时从服务端刷新；点击一项进入任务讨论（WorkAdapter -> DiscussTaskFragment）。
 * XT 的待办消息会话仍是待办账号（XT-10001）的会话 ChatMsgTodoActivity。
 */
public class TodoActivity extends SwipeBackActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		View.OnClickListener {

	/**
	 * The order of this array defines every index used in this class.
	 */
	private static final Category.Todo[] LISTS = Category.Todo.values();
	/**
	 * Entries pair with LISTS by index, one tab per list, in the same order.
	 */
	private static final int[] TAB_IDS = {R.id.todo_tab_undo, R.id.todo_tab_done, R.id.todo_tab_ignore,
			R.id.todo_tab_create};

	private final WorkAdapter[] mAdapters = new WorkAdapter[LISTS.length];
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_todo);
		mListView = findViewById(R.id.todo_list);
		for (int i = 0; i < LISTS.length; i++) {
			mAdapters[i] = new WorkAdapter(this, LISTS[i]);
			// The loader id is the list index, which is how the callbacks below find their adapter
			// and list.
			LoaderManager.getInstance(this).initLoader(i, null, this);
			findViewById(TAB_IDS[i]).setOnClickListener(this);
		}
		// Starts on the first list, which also triggers its first server refresh.
		showList(0);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.undo_title);
	}

	@Override
	public void onClick(View v) {
		// Each click scans all tabs and shows the list whose tab id matches the clicked view.
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				showList(i);
			}
		}
	}

	private void showList(int index) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			((TextView) findViewById(TAB_IDS[i])).setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
		}
		mListView.setAdapter(mAdapters[index]);
		refresh(LISTS[index]);
	}

	/** 从服务端取回该列表，替换本地缓存（列表随之更新） */
	private void refresh(final Category.Todo list) {
		// The list name is lowercased with Locale.US, so a constant named Done is requested as
		// done whatever the device locale.
		HttpClientKDCommonGetPacket packet = TaskBusinessPacket.getToDoList(list.name().toLowerCase(Locale.US));
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
				new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
					@Override
					public void onSuccess(int id, HttpClientKDCommonGetPacket packet) {
						List<TodoMessage> messages = new ArrayList<TodoMessage>();
						try {
							for (int i = 0; i < packet.mJsonArray.length(); i++) {
								messages.add(new TodoMessage(packet.mJsonArray.getJSONObject(i)));
							}
						} catch (Exception e) {
							onFail(id, packet, new AbsException(e));
							return;
						}
						WorkDataHelper helper = new WorkDataHelper(TodoActivity.this, list);
						// Deleting and then bulk inserting replaces the whole cached list with the
						// server's copy; an empty response clears it.
						helper.deleteAll();
						helper.bulkInsert(messages);
					}

					@Override
					public void onFail(int id, HttpClientKDCommonGetPacket packet, AbsException e) {
						ToastUtils.showMessage(TodoActivity.this, getString(R.string.conn_timeout));
					}
				});
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// id is the index passed to initLoader, so LISTS[id] is this loader's list.
		return new WorkDataHelper(this, LISTS[id]).getCursorLoader();
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapters[loader.getId()].swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Dropping the cursor when the loader resets keeps the adapter from reading a cursor that
		// is no longer valid.
		mAdapters[loader.getId()].swapCursor(null);
	}
}
