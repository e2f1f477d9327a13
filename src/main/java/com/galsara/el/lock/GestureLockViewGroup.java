/*
 * Draws a square grid of mCount x mCount dots, numbered row by row from 1, and turns one finger
 * drag into an ordered list of dots. onTouchEvent adds each dot the finger enters to mChoose, and
 * onDraw paints the dots, the lines joining them and a line out to the finger. On ACTION_UP the
 * list is compared with mAnswer, a mismatch lowers the remaining tries, and the listener is
 * informed. The view has no children; it measures itself square and does all its work in drawing
 * and touch handling.
 */
package com.galsara.el.lock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.eldevan.elearning.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 手势锁: count x count 个圆点(编号 1..count*count, 按行排列), 手指划过的圆点依次选中,
 * 抬起时把选中的编号交给监听器并与答案比对.
 */
public class GestureLockViewGroup extends ViewGroup {

	private int mNoFingerInnerCircleColor;
	private int mNoFingerOuterCircleColor;
	private int mFingerOnColor;
	private int mFingerUpColor;
	private int mCount;
	/**
	 * Remaining tries; lowered on each mismatch and never below 0.
	 */
	private int mTryTimes;

	private Integer[] mAnswer;
	/**
	 * Dots in the order they were entered; contains check on add keeps each dot at most once.
	 */
	private final List<Integer> mChoose = new ArrayList<Integer>();
	private boolean mFingerDown;
	private float mFingerX, mFingerY;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnGestureLockViewListener mOnGestureLockViewListener;

	public GestureLockViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GestureLockViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GestureLockViewGroup, defStyle, 0);
		mNoFingerInnerCircleColor = a.getColor(R.styleable.GestureLockViewGroup_color_no_finger_inner_circle, 0xFF939090);
		mNoFingerOuterCircleColor = a.getColor(R.styleable.GestureLockViewGroup_color_no_finger_outer_circle, 0xFFE0DBDB);
		mFingerOnColor = a.getColor(R.styleable.GestureLockViewGroup_color_finger_on, 0xFF378FC9);
		mFingerUpColor = a.getColor(R.styleable.GestureLockViewGroup_color_finger_up, 0xFFFF0000);
		mCount = a.getInt(R.styleable.GestureLockViewGroup_count, 3);
		mTryTimes = a.getInt(R.styleable.GestureLockViewGroup_tryTimes, 5);
		a.recycle();
		// ViewGroup skips onDraw by default; without this line nothing would be painted.
		setWillNotDraw(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// Square side: the width when the height is unconstrained, otherwise the smaller of the
		// two, so 1080 x 600 gives 600.
		int side = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : Math.min(w, h);
		setMeasuredDimension(side, side);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	private float cellSize() {
		// A width of 600 with mCount 3 gives 200 px cells.
		return (float) getWidth() / mCount;
	}

	private float centerX(int id) {
		// The column comes from (id - 1) % mCount; id 5 in a 3x3 grid is column 1, so with 200 px
		// cells its centre x is 1.5 * 200 = 300.
		return ((id - 1) % mCount + 0.5f) * cellSize();
	}

	private float centerY(int id) {
		return ((id - 1) / mCount + 0.5f) * cellSize();
	}

	/** 手指所在的圆点编号, 不在任何圆点内时为 0 */
	private int cellAt(float x, float y) {
		float size = cellSize();
		// size * mCount equals the width, so y is held to the same square as x.
		if (size <= 0 || x < 0 || y < 0 || x >= getWidth() || y >= size * mCount) {
			return 0;
		}
		// Row times mCount plus column plus 1: x = 350, y = 250 with 200 px cells gives row 1,
		// column 1, so id 5.
		int id = (int) (y / size) * mCount + (int) (x / size) + 1;
		// Only points within 0.35 of a cell from the centre count, the radius of the drawn ring,
		// so the gaps between rings select nothing.
		return Math.hypot(x - centerX(id), y - centerY(id)) <= size * 0.35f ? id : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mFingerX = event.getX();
		mFingerY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mChoose.clear();
			// Falls through so the touch-down point itself can select the first dot.
			mFingerDown = true;
			// fall through
		case MotionEvent.ACTION_MOVE:
			int id = cellAt(mFingerX, mFingerY);
			// mFingerDown stops moves that follow an ACTION_UP from adding dots.
			if (mFingerDown && id != 0 && !mChoose.contains(id)) {
				mChoose.add(id);
				if (mOnGestureLockViewListener != null) {
					mOnGestureLockViewListener.onBlockSelected(id);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// An ACTION_UP with no matching down is ignored.
			if (!mFingerDown) {
				break;
			}
			mFingerDown = false;
			// A drag that entered no dot ends without a check and costs no try.
			if (mChoose.isEmpty()) {
				break;
			}
			// Arrays.asList lets List.equals compare element by element, so order matters: [1,2,3]
			// does not match [3,2,1]. A null answer never matches.
			boolean matched = mAnswer != null && Arrays.asList(mAnswer).equals(mChoose);
			// From the default of 5, five misses reach 0 and any further miss leaves it at 0.
			if (!matched && mTryTimes > 0) {
				mTryTimes--;
			}
			if (mOnGestureLockViewListener != null) {
				// Passes a copy, so the listener may keep the list after mChoose is cleared on the
				// next touch.
				mOnGestureLockViewListener.onGestureEvent(matched, new ArrayList<Integer>(mChoose), mTryTimes);
				// Fires on every mismatch once no tries remain, not only on the first.
				if (!matched && mTryTimes == 0) {
					mOnGestureLockViewListener.onUnmatchedExceedBoundary();
				}
			}
			break;
		default:
			break;
		}
		// Redraws after each event so the trailing line follows the finger.
		invalidate();
		// Returning true keeps the view receiving the rest of the gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = cellSize();
		// Chosen dots and lines use the finger-on colour during the drag and the finger-up colour
		// after release, whether or not the gesture matched.
		int lineColor = mFingerDown ? mFingerOnColor : mFingerUpColor;
		mPaint.setStrokeWidth(size * 0.05f);
		for (int id = 1; id <= mCount * mCount; id++) {
			boolean chosen = mChoose.contains(id);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(chosen ? lineColor : mNoFingerOuterCircleColor);
			canvas.drawCircle(centerX(id), centerY(id), size * 0.35f, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(chosen ? lineColor : mNoFingerInnerCircleColor);
			canvas.drawCircle(centerX(id), centerY(id), size * 0.1f, mPaint);
		}
		mPaint.setColor(lineColor);
		for (int i = 1; i < mChoose.size(); i++) {
			int from = mChoose.get(i - 1), to = mChoose.get(i);
			canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), mPaint);
		}
		// The line to the finger is only drawn while the finger is down.
		if (mFingerDown && !mChoose.isEmpty()) {
			int last = mChoose.get(mChoose.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), mFingerX, mFingerY, mPaint);
		}
	}

	/** 清除已选的圆点 */
	public void reset() {
		mChoose.clear();
		mFingerDown = false;
		invalidate();
	}

	public void setAnswer(Integer[] answer) {
		mAnswer = answer;
	}

	/** 设置允许的最大错误次数, 剩余次数从此重新计 */
	public void setUnMatchExceedBoundary(int boundary) {
		// Also restores the count after it has reached 0; the chosen dots stay until reset.
		mTryTimes = boundary;
	}

	public void setOnGestureLockViewListener(OnGestureLockViewListener listener) {
		mOnGestureLockViewListener = listener;
	}

	public interface OnGestureLockViewListener {
		void onBlockSelected(int cId);

		/** @param remainingTries 剩余次数, 每次不匹配减一 */
		void onGestureEvent(boolean matched, List<Integer> chosen, int remainingTries);

		void onUnmatchedExceedBoundary();
	}
}
