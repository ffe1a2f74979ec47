/*
 * Draws a 3x3 grid of circles in a square view and turns a touch drag into an ordered list of
 * distinct cells. Touches flow from onTouchEvent through detectCell and addCell, which update
 * mPattern and its lookup table together, notify the listener and invalidate. onDraw reads both to
 * ring the chosen cells and join them with a line that also runs to the finger while the drag
 * lasts. A drag ends on ACTION_UP with onPatternDetected, or with onPatternCleared when no cell
 * was hit.
 */
package com.melvenix.android.unlockgesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 3x3 手势密码盘：手指划过的点依次连成图案，抬起时回调 {@link OnPatternListener#onPatternDetected(List)}。
 * 图案可显示为正确（蓝）或错误（红）。
 */
public class LockPatternView extends View {

	/** 图案的一个点 */
	public static final class Cell {
		/**
		 * Nine shared instances are made once, so cells compare by identity and of never
		 * allocates; a row or column outside 0..2 throws ArrayIndexOutOfBoundsException.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		final int row;
		final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return sCells[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/** 图案的显示方式 */
	public enum DisplayMode {
		/** 正在绘制或已确认正确 */
		Correct,
		/** 图案错误 */
		Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private static final int COLOR_NORMAL = Color.parseColor("#FFD0D5DB");
	private static final int COLOR_CORRECT = Color.parseColor("#FF3CB0F2");
	private static final int COLOR_WRONG = Color.parseColor("#FFE64545");

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	/**
	 * Cells in drawing order. Each appears at most once because detectCell skips cells already
	 * marked in mPatternDrawLookup, which must stay in step with this list.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	private final boolean[][] mPatternDrawLookup = new boolean[3][3];
	private OnPatternListener mOnPatternListener;
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	private boolean mPatternInProgress = false;
	private boolean mEnableHapticFeedback = false;
	/**
	 * Last touch point, drawn only while a drag is in progress.
	 */
	private float mInProgressX = -1;
	private float mInProgressY = -1;
	private float mSquareWidth;
	private float mSquareHeight;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mCirclePaint.setStyle(Paint.Style.STROKE);
		mCirclePaint.setStrokeWidth(2 * density);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeWidth(4 * density);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mEnableHapticFeedback = tactileFeedbackEnabled;
	}

	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		mPattern.clear();
		for (boolean[] row : mPatternDrawLookup) {
			java.util.Arrays.fill(row, false);
		}
		// Resetting to Correct means any Wrong display ends on the next clear, including at the
		// start of a new touch.
		mPatternDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int size;
		// Keeps the view square: with height unspecified the width is used, with width unspecified
		// the height, otherwise the smaller one. An exact 900 wide within at most 1200 high gives
		// 900 by 900.
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			size = width;
		} else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			size = height;
		} else {
			size = Math.min(width, height);
		}
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Each cell gets a third of the padded area. With 900 px and no padding, cells are 300
		// wide, centers fall at 150, 450 and 750, and the radius is 90.
		mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
		mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
	}

	private float getCenterXForColumn(int column) {
		return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
	}

	private float getCenterYForRow(int row) {
		return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
	}

	private float getRadius() {
		// At 0.3 of the cell size, two radii make only 0.6 of the spacing, so circles never
		// overlap and at most one contains a point.
		return Math.min(mSquareWidth, mSquareHeight) * 0.3f;
	}

	/** 坐标落在某个点的圆内时返回该点 */
	private Cell detectCell(float x, float y) {
		float radius = getRadius();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				float dx = x - getCenterXForColumn(j);
				float dy = y - getCenterYForRow(i);
				// A touch inside an already chosen cell returns null, so passing over it again
				// adds nothing.
				if (dx * dx + dy * dy <= radius * radius && !mPatternDrawLookup[i][j]) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	private void addCell(Cell cell) {
		if (!mPattern.isEmpty()) {
			// 两点连线正中间经过的点一并加入（如 0,0 到 0,2 经过 0,1）
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.row - last.row;
			int dColumn = cell.column - last.column;
			// A cell is jumped over only when neither step is one, and both steps must then be
			// even for the middle to be a real cell. (0,0) to (2,2) adds (1,1), while (0,0) to
			// (1,2) adds nothing.
			if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
				int midRow = last.row + dRow / 2;
				int midColumn = last.column + dColumn / 2;
				if ((dRow % 2 == 0) && (dColumn % 2 == 0) && !mPatternDrawLookup[midRow][midColumn]) {
					mPatternDrawLookup[midRow][midColumn] = true;
					mPattern.add(Cell.of(midRow, midColumn));
				}
			}
		}
		mPatternDrawLookup[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mEnableHapticFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		if (mOnPatternListener != null) {
			// The listener gets an unmodifiable snapshot, so it cannot change the pattern being
			// built.
			mOnPatternListener.onPatternCellAdded(Collections.unmodifiableList(new ArrayList<Cell>(mPattern)));
		}
	}

	/**
	 * Adds the cell hit (none when null) and draws the line in progress to x, y
	 */
	private void extendPatternTo(Cell hit, float x, float y) {
		if (hit != null) {
			addCell(hit);
		}
		mInProgressX = x;
		mInProgressY = y;
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Starts a new attempt from empty, which also drops any earlier result still
				// shown.
				clearPattern();
				Cell hit = detectCell(x, y);
				mPatternInProgress = true;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternStart();
				}
				extendPatternTo(hit, x, y);
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				// Moves after an up or cancel are ignored until the next down.
				if (!mPatternInProgress) {
					return true;
				}
				extendPatternTo(detectCell(x, y), x, y);
				return true;
			}
			case MotionEvent.ACTION_UP: {
				if (!mPatternInProgress) {
					return true;
				}
				mPatternInProgress = false;
				invalidate();
				if (mOnPatternListener != null) {
					if (mPattern.isEmpty()) {
						mOnPatternListener.onPatternCleared();
					} else {
						// A fresh copy, so the receiver may keep it after the view clears.
						mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
					}
				}
				return true;
			}
			case MotionEvent.ACTION_CANCEL: {
				mPatternInProgress = false;
				// A cancelled drag reports cleared even if cells were chosen.
				clearPattern();
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternCleared();
				}
				return true;
			}
			default:
				return false;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int activeColor = mPatternDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
		float radius = getRadius();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				boolean selected = mPatternDrawLookup[i][j];
				float cx = getCenterXForColumn(j);
				float cy = getCenterYForRow(i);
				mCirclePaint.setColor(selected ? activeColor : COLOR_NORMAL);
				mCirclePaint.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(cx, cy, radius, mCirclePaint);
				if (selected) {
					mCirclePaint.setStyle(Paint.Style.FILL);
					// Chosen cells also get a filled dot a third of the ring radius.
					canvas.drawCircle(cx, cy, radius / 3f, mCirclePaint);
				}
			}
		}
		if (mPattern.isEmpty()) {
			return;
		}
		mPath.rewind();
		for (int k = 0; k < mPattern.size(); k++) {
			Cell cell = mPattern.get(k);
			float cx = getCenterXForColumn(cell.column);
			float cy = getCenterYForRow(cell.row);
			if (k == 0) {
				mPath.moveTo(cx, cy);
			} else {
				mPath.lineTo(cx, cy);
			}
		}
		if (mPatternInProgress) {
			mPath.lineTo(mInProgressX, mInProgressY);
		}
		mPathPaint.setColor(activeColor);
		// Set after setColor because setColor also replaces the alpha.
		mPathPaint.setAlpha(160);
		canvas.drawPath(mPath, mPathPaint);
	}
}
