/*
 * Lets the user tick the weekdays on which a reminder repeats, pre-ticking them from the caller's
 * current text, and returns both a seven-item boolean array and a display text built by daysText.
 * The order of DAY_NAMES, Monday first, is the index order of the returned array.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

/**
 * 选择上下班提醒在每周哪几天重复。Extra "choosedDays"：当前的文字；
 * 结果（code 1122）："days_choosed_array"（boolean[7]，周一在前）和"days_choosed"
 * （文字，如"Weekly: Mon,Tue"、"Workdays"、"Every day"、"Never"）。
 */
public class MobileSignRepeatActivity extends SwipeBackActivity {

	/**
	 * Used as the result code instead of RESULT_OK, so callers must check for 1122.
	 */
	public static final int RESULT_DAYS = 1122;

	private static final int[] DAY_NAMES = { R.string.one, R.string.two, R.string.three, R.string.four,
			R.string.five, R.string.six, R.string.seven };

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin_list);
		String[] names = new String[DAY_NAMES.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = getString(DAY_NAMES[i]);
		}
		mListView = findViewById(R.id.checkin_list);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, names));
		CharSequence current = getIntent().getCharSequenceExtra("choosedDays");
		String text = current == null ? "" : current.toString();
		// The incoming text is matched by content: the workdays label ticks the first five days,
		// the every-day label ticks all seven, and otherwise each day whose name appears in the
		// text is ticked.
		boolean workdays = text.contains(getString(R.string.days));
		boolean everyday = text.contains(getString(R.string.everyday));
		for (int i = 0; i < names.length; i++) {
			mListView.setItemChecked(i, everyday || (workdays && i < 5) || text.contains(names[i]));
		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.checkin_repeat);
		mTitleBar.setRightBtnText(R.string.btn_confirm);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean[] days = new boolean[DAY_NAMES.length];
				for (int i = 0; i < days.length; i++) {
					days[i] = mListView.isItemChecked(i);
				}
				Intent data = new Intent();
				data.putExtra("days_choosed_array", days);
				data.putExtra("days_choosed", daysText(days));
				setResult(RESULT_DAYS, data);
				finish();
			}
		});
	}

	/** 所选日期的文字，与设置页面的显示一致 */
	private String daysText(boolean[] days) {
		// Builds the week prefix followed by each ticked name and a comma, e.g. Mon and Tue give
		// the prefix plus "Mon,Tue,". That whole text is compared with the workday and all_day
		// strings, which therefore must equal what this loop builds for Monday to Friday and for
		// all seven days.
		StringBuilder sb = new StringBuilder(getString(R.string.week));
		for (int i = 0; i < days.length; i++) {
			if (days[i]) {
				sb.append(getString(DAY_NAMES[i])).append(',');
			}
		}
		String text = sb.toString();
		if (text.equals(getString(R.string.workday))) {
			return getString(R.string.days);
		} else if (text.equals(getString(R.string.all_day))) {
			return getString(R.string.everyday) + "  ";
		} else if (text.equals(getString(R.string.week))) {
			return getString(R.string.never) + "  ";
		}
		// Any other choice keeps the prefix and names and drops the trailing comma, giving e.g.
		// the prefix plus "Mon,Tue".
		return text.substring(0, text.lastIndexOf(','));
	}
}
