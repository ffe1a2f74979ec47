/*
 * Edits the on/off switch and two time windows for Wi-Fi auto sign-in, all stored in UserPrefs.
 * Toggling writes the preference at once and rewrites the activity result, so the caller gets the
 * current state however the screen closes. Each window is set by two time pickers in a row, start
 * time then end time, and is saved only when the end is later than the start.
 */
package com.melvenix.android.ui.activity;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

import java.util.Locale;

/**
 * Wi-Fi自动签到（WifiAutoSignManager）的设置：开关，以及上班、下班自动签到的时间段。
 * 结果extra "wifisignenablekey"：是否开启。
 */
public class WifiAutoSignSettingActivity extends SwipeBackActivity {

	public static final String WIFISIGNENABLEKEY = "wifisignenablekey";

	private CheckBox mEnableView;
	private TextView mStartView;
	private TextView mEndView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checkin_wifi_setting);
		mEnableView = findViewById(R.id.wifi_sign_enable);
		mStartView = findViewById(R.id.wifi_sign_start);
		mEndView = findViewById(R.id.wifi_sign_end);
		mEnableView.setChecked(UserPrefs.getIsOpenWifiSign());
		mEnableView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				UserPrefs.setIsOpenWifiSign(isChecked);
				updateResult();
			}
		});
		mStartView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickWindow(true);
			}
		});
		mEndView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickWindow(false);
			}
		});
		showWindows();
		// Sets the result once up front, so closing without toggling still returns RESULT_OK with
		// the current state.
		updateResult();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.checkin_wifi_setting);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private void updateResult() {
		Intent data = new Intent();
		data.putExtra(WIFISIGNENABLEKEY, mEnableView.isChecked());
		setResult(RESULT_OK, data);
	}

	private void showWindows() {
		mStartView.setText(getString(R.string.checkin_wifi_start, UserPrefs.getWifiAutoSignStartFromTime(),
				UserPrefs.getWifiAutoSignStartToTime()));
		mEndView.setText(getString(R.string.checkin_wifi_end, UserPrefs.getWifiAutoSignEndFromTime(),
				UserPrefs.getWifiAutoSignEndToTime()));
	}

	/**
	 * 先后选择上班（或下班）时间段的开始和结束时间
	 */
	private void pickWindow(final boolean start) {
		// start true edits the start-of-work window, false the end-of-work window; each picker
		// opens on the stored value.
		String from = start ? UserPrefs.getWifiAutoSignStartFromTime() : UserPrefs.getWifiAutoSignEndFromTime();
		pickTime(from, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Held in a final local so the nested listener can read it; nothing is saved until
				// the second pick succeeds.
				final String newFrom = format(hourOfDay, minute);
				String to = start ? UserPrefs.getWifiAutoSignStartToTime() : UserPrefs.getWifiAutoSignEndToTime();
				pickTime(to, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						String newTo = format(hourOfDay, minute);
						// Zero-padded HH:mm strings compare in time order, e.g. 09:30 before
						// 18:00; an end equal to or before the start discards both picks and
						// leaves the stored window as it was.
						if (newTo.compareTo(newFrom) <= 0) {
							return;
						}
						if (start) {
							UserPrefs.setWifiAutoSignStartFromTime(newFrom);
							UserPrefs.setWifiAutoSignStartToTime(newTo);
						} else {
							UserPrefs.setWifiAutoSignEndFromTime(newFrom);
							UserPrefs.setWifiAutoSignEndToTime(newTo);
						}
						showWindows();
					}
				});
			}
		});
	}

	private void pickTime(String time, TimePickerDialog.OnTimeSetListener listener) {
		// 09:00 is used when the stored time is missing or malformed.
		int hour = 9;
		int minute = 0;
		// Catches a non-numeric part, a missing colon (index out of bounds) and a null time alike,
		// keeping the defaults.
		try {
			String[] parts = time.split(":");
			hour = Integer.parseInt(parts[0]);
			minute = Integer.parseInt(parts[1]);
		} catch (RuntimeException e) {
			// 保留默认值
		}
		// true selects the 24-hour picker, matching the HH:mm strings.
		new TimePickerDialog(this, listener, hour, minute, true).show();
	}

	private static String format(int hour, int minute) {
		// Locale.US keeps ASCII digits; hour 9 and minute 5 give 09:05.
		return String.format(Locale.US, "%02d:%02d", hour, minute);
	}
}
