/*
 * Lets the user pick a label for a contact entry and hands it back to the caller. onCreate fills
 * the list from a string array chosen by the mode extra and pre-fills the free-text box with the
 * current tag. A tap on a list row and the confirm button both end in returnTag, which sets
 * RESULT_OK with the tag under EXTRA_TAG and closes the screen.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

/**
 * 选择联系方式的标签：按类型（E 邮箱、P 电话、O 其他）列出常用标签，也可输入自定义标签；
 * 结果以 extra_contact_tag 返回
 */
public class SettingContactTagsActivity extends SwipeBackActivity {

	public static final String EXTRA_TAG = "extra_contact_tag";
	public static final String EXTRA_MODE = "extra_contact_mode";

	private EditText mInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_files_list);
		mInput = findViewById(R.id.files_list_input);
		mInput.setVisibility(View.VISIBLE);
		mInput.setHint(R.string.files_contact_tag_custom);
		String current = getIntent().getStringExtra(EXTRA_TAG);
		if (current != null) {
			mInput.setText(current);
			// Puts the cursor after the pre-filled text so typing appends to it rather than
			// inserting at the start.
			mInput.setSelection(current.length());
		}
		String mode = getIntent().getStringExtra(EXTRA_MODE);
		// Any mode other than exactly "E" or "P", including a missing extra (null), falls back to
		// the other-tags array.
		int arrayId = "E".equals(mode) ? R.array.files_contact_tags_email
				: "P".equals(mode) ? R.array.files_contact_tags_phone : R.array.files_contact_tags_other;
		final String[] tags = getResources().getStringArray(arrayId);
		ListView listView = findViewById(R.id.files_list);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tags));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// tags is the same final array the adapter was built from, so position indexes the
				// row that was tapped.
				returnTag(tags[position]);
			}
		});
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.files_contact_tag_title);
		mTitleBar.setRightBtnText(R.string.btn_cconfirm);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = mInput.getText().toString().trim();
				// The input is trimmed first, so whitespace alone counts as empty; the hint string
				// is reused as the toast asking for a tag.
				if (tag.length() == 0) {
					ToastUtils.showMessage(SettingContactTagsActivity.this, R.string.files_contact_tag_custom);
				} else {
					returnTag(tag);
				}
			}
		});
	}

	private void returnTag(String tag) {
		Intent data = new Intent();
		data.putExtra(EXTRA_TAG, tag);
		setResult(RESULT_OK, data);
		finish();
	}
}
