/*
 * Draws a divider under every row of a vertical RecyclerView except the last: getItemOffsets
 * reserves the drawable's intrinsic height below each such row, and onDraw paints the drawable
 * into that gap across the padded width.
 */
package com.galsara.el.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 竖直列表的分割线：在相邻两行之间绘制指定的 drawable
 */
public class RecyleViewItemDecoration extends RecyclerView.ItemDecoration {

	private final Drawable mDivider;

	public RecyleViewItemDecoration(Context context, int drawableRes) {
		mDivider = ContextCompat.getDrawable(context, drawableRes);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		int position = parent.getChildAdapterPosition(view);
		int count = state.getItemCount();
		// count - 1 leaves out the last adapter item; with 5 items, positions 0 to 3 get a gap and
		// 4 gets none. NO_POSITION covers views that are being removed.
		if (position != RecyclerView.NO_POSITION && position < count - 1) {
			outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, 0, 0);
		}
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int count = state.getItemCount();
		// Only attached children are visited, so dividers are drawn just for rows on screen.
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			int position = parent.getChildAdapterPosition(child);
			if (position == RecyclerView.NO_POSITION || position >= count - 1) {
				continue;
			}
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Adds the bottom margin and translationY so the divider follows its row while it
			// animates.
			int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
			mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
			mDivider.draw(c);
		}
	}
}
