/*
 * Read-only activity showing a task passed as a serializable intent extra: its content with
 * bracketed tokens turned into spans, the creator's name with a relative creation date, an
 * optional due date and a grid of executors. Without a task it finishes at once.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.melvenix.android.domain.Task;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.UserItemImageAdapter;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.Utils;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.melvenix.client.R;

/**
 * 向无权修改的用户展示任务：内容、创建人、截止时间和执行人（extra "task"）。
 */
public class DetailTaskFragment extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_detail);
		Task task = (Task) getIntent().getSerializableExtra(DiscussTaskFragment.DISCUSSTASKFRAGMENT_TASK_KEY);
		// Returning after finish keeps the code below from dereferencing a null task.
		if (task == null) {
			finish();
			return;
		}
		// The pattern matches the shortest bracketed run of non-space characters, such as a token
		// like [abc].
		SpannableString content = ExpressionUtil.getExpressionString(this, task.content, "\\[\\S*?\\]");
		((TextView) findViewById(R.id.task_detail_content)).setText(content);
		// A missing creator gives an empty name instead of failing.
		String creator = task.createUser != null ? task.createUser.screenName : "";
		((TextView) findViewById(R.id.task_detail_creator)).setText(getString(R.string.task_detail_creator, creator,
				Utils.getRelativeDateUnYear(task.createDate)));
		TextView finishDate = findViewById(R.id.task_detail_finish_date);
		if (task.needFinishDate != null) {
			finishDate.setText(getString(R.string.task_detail_finish_date,
					DateUtil.date2String(task.needFinishDate, DateUtil.DEFAULT_DATE_FORMAT)));
		} else {
			// With no due date the row is removed from the layout, not just left blank.
			finishDate.setVisibility(View.GONE);
		}
		((GridView) findViewById(R.id.task_detail_executors)).setAdapter(new UserItemImageAdapter(this,
				task.executors));
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.task_content2);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
}
