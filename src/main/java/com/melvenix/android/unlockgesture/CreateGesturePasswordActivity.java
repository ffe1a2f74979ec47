/*
 * Runs a two-step pattern entry. The first drawing of at least MIN_LOCK_PATTERN_SIZE cells is
 * kept, and the second must match it before the pattern is saved through LockPatternUtils and the
 * lock flag is set. Any failure returns to the first step with a red pattern that clears after a
 * delay. Both saving and closing the lock finish with a result carrying the text for the settings
 * row.
 */
package com.melvenix.android.unlockgesture;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.fragment.FeatureSettingFragment;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置手势密码：画两次相同的图案（至少连接 4 个点）后保存并开启手势锁；
 * 已开启且不是企业强制开启时，可在标题栏关闭手势锁。
 */
public class CreateGesturePasswordActivity extends MelveNixFragmentActivity {

	private static final int CLEAR_DELAY_MS = 1000;

	private LockPatternView mLockPatternView;
	private TextView mHintTv;
	/** 第一次画的图案，null 表示还在画第一次 */
	private List<LockPatternView.Cell> mFirstPattern;

	/**
	 * Posted after a wrong attempt; clearPattern also resets the view to Correct, so the red
	 * display goes away with it.
	 */
	private final Runnable mClearPattern = new Runnable() {
		@Override
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_create_gesture);
		mHintTv = findViewById(R.id.gesture_create_hint);
		mLockPatternView = findViewById(R.id.gesture_create_lockview);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mLockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			@Override
			public void onPatternStart() {
				// Drops a pending delayed clear so it cannot wipe the pattern the user is now
				// drawing.
				mLockPatternView.removeCallbacks(mClearPattern);
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				onPatternDrawn(pattern);
			}
		});
		mHintTv.setText(R.string.files_gesture_draw);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.set_gesture_psw);
		// The close button appears only when islock is true and getIsopenGesturePassword is false;
		// otherwise the right button is hidden.
		if (AppPrefs.islock() && !AppPrefs.getIsopenGesturePassword()) {
			mTitleBar.setRightBtnText(R.string.files_gesture_close);
			mTitleBar.setTopRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deletes the saved pattern before clearing the flag, so no stale pattern file
					// remains once the lock is off.
					LockPatternUtils.getInstance(CreateGesturePasswordActivity.this).clearLock();
					AppPrefs.setIslock(false);
					finishWithLockText(R.string.open_gesture_psw);
				}
			});
		} else {
			mTitleBar.setRightBtnStatus(View.INVISIBLE);
		}
	}

	@Override
	protected boolean enableUnlock() {
		return false;
	}

	private void onPatternDrawn(List<LockPatternView.Cell> pattern) {
		if (mFirstPattern == null) {
			if (pattern.size() < LockPatternUtils.MIN_LOCK_PATTERN_SIZE) {
				showWrong(getString(R.string.files_gesture_too_short, LockPatternUtils.MIN_LOCK_PATTERN_SIZE));
				return;
			}
			// Copied so later changes to the list passed in cannot alter the stored first attempt.
			mFirstPattern = new ArrayList<LockPatternView.Cell>(pattern);
			mHintTv.setText(R.string.files_gesture_confirm);
			mLockPatternView.clearPattern();
		} else if (mFirstPattern.equals(pattern)) {
			if (!LockPatternUtils.getInstance(this).saveLockPattern(pattern)) {
				// A failed write restarts from the first drawing.
				mFirstPattern = null;
				showWrong(getString(R.string.action_failed));
				return;
			}
			AppPrefs.setIslock(true);
			ToastUtils.showMessage(this, R.string.files_gesture_saved);
			finishWithLockText(R.string.set_gesture_psw);
		} else {
			mFirstPattern = null;
			showWrong(getString(R.string.files_gesture_not_match));
		}
	}

	/** 设置界面按结果码 1 和 string_safe_lock 更新手势密码一行的文字 */
	private void finishWithLockText(int textId) {
		setResult(FeatureSettingFragment.ACTIVITYFORRESULT, new Intent().putExtra("string_safe_lock", getString(textId)));
		finish();
	}

	private void showWrong(String hint) {
		mHintTv.setText(hint);
		mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
		mLockPatternView.postDelayed(mClearPattern, CLEAR_DELAY_MS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending clear so it does not run after the screen is destroyed.
		mLockPatternView.removeCallbacks(mClearPattern);
	}
}
