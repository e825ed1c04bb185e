/*
 * Lays child views out left to right and wraps to a new row when the next child would cross the
 * width. onMeasure measures each visible child against the content width and adds up row heights
 * to choose its own height. onLayout then spreads the children using gaps computed only from the
 * first child's size, so the spacing assumes that all children share that size. Measuring also
 * writes the inherited rowHeight field.
 */
package com.rensario.encchat.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

public class FlowLayout extends BaseFlowLayout {

	
	
	public FlowLayout(Context context) {
		super(context);
	}

	

	/**
	 * Counts how many children of the covered width fit across, then splits the leftover width
	 * evenly between them. For example, width 300, child 90 and covered 100 fit 3 children,
	 * leaving 30 free and a gap of 15. With fewer than two per row, the whole remainder is
	 * returned.
	 */
	private int computeHorizontalGap(int width, int childWidth, int childWidthCovered) {
		int childCount = childWidthCovered > 0 ? width / childWidthCovered : 0;
		if(childCount < 2) {
			return width - childWidth;
		} else {
			int freeSpace = width - (childWidth * childCount);
			return freeSpace / (childCount - 1);
		}
	}

	/**
	 * Splits the space left after rowCount rows between the gaps. For example, height 400, child
	 * 90, covered 100 and 3 rows give 270 used, 400-270-100+90 = 120 free, and a gap of 60.
	 */
	private int computeVerticalGap(int height, int childHeight, int childHeightCovered, int rowCount) {
		int usedSpace, freeSpace;
		if(rowCount < 2) {
			return height - childHeight;
		} else {
			usedSpace = childHeight * rowCount;
			freeSpace = height - usedSpace - childHeightCovered + childHeight;
			return freeSpace / (rowCount - 1);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int i;
		int horizontalGap = 0, verticalGap = 0;
		final int childCount = getChildCount();
		final int width = right - left;
		final int height = bottom - top;
		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		int childLeft = paddingLeft;
		int childTop = paddingTop;

		if(childCount > 0) {
			View child0 = getChildAt(0);
			int child0Width = child0.getMeasuredWidth();
			int child0Height = child0.getMeasuredHeight();
			int child0WidthCovered = child0Width + child0.getPaddingRight() + child0.getPaddingLeft();
			int child0HeightCovered = child0Height + child0.getPaddingTop() + child0.getPaddingBottom();

			horizontalGap = this.computeHorizontalGap(width, child0Width, child0WidthCovered);
			// The row count is the child count divided by how many first-child widths fit, rounded
			// up; both divisors are floored at 1 to avoid dividing by zero. For example, 7
			// children at 3 per row give 3 rows.
			verticalGap =
				this.computeVerticalGap(
					height, child0Height, child0HeightCovered,
					(int) Math.ceil(childCount / 1D / Math.max(1, width / Math.max(1, child0WidthCovered)))
				);
		}
		for(i = 0; i < childCount; ++i) {
			View child = getChildAt(i);
			if(child.getVisibility() != GONE) {
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				// Wraps when this child would pass the right edge; the row steps down by this
				// child's height plus the shared vertical gap.
				if(childLeft + childWidth > width) {
					childLeft = this.getPaddingLeft();
					childTop += childHeight + verticalGap;
				}
				child.layout(childLeft, childTop, childLeft + childWidth, childTop + childHeight);
				childLeft += childWidth + horizontalGap;
			}
		}
	}

	@SuppressLint("Assert")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int contentPaddings, contentSpace;
		final int width, height;
		int x, y, i, rowHeight;
		final int paddingLeft = this.getPaddingLeft(), paddingTop = this.getPaddingTop();
		final int childCount;

		assert MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;

		contentSpace = MeasureSpec.getSize(widthMeasureSpec);
		contentPaddings = this.getPaddingLeft() + this.getPaddingRight();
		width = contentSpace - contentPaddings;

		contentSpace = MeasureSpec.getSize(heightMeasureSpec);
		contentPaddings = this.getPaddingTop() + this.getPaddingBottom();
		height = contentSpace - contentPaddings;

		childCount = this.getChildCount();
		x = paddingLeft;
		y = paddingTop;

		rowHeight = 0;

		for(i = 0; i < childCount; ++i) {
			View child = this.getChildAt(i);
			int childWidth, childHeight, childWidthCovered;
			// Children get an AT_MOST height limit only when this view has one; otherwise their
			// height is left unspecified.
			int childSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST? MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST): MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

			if(child.getVisibility() == GONE) {
				continue;
			}

			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), childSpec);

			childWidthCovered =
				child.getPaddingRight()
				+ child.getPaddingLeft()
				+ child.getMeasuredWidth();

			// rowHeight is the tallest covered child height seen so far across all rows, not only
			// in the current row.
			rowHeight =
				Math.max(
					rowHeight,
					child.getPaddingTop()
					+ child.getPaddingBottom()
					+ child.getMeasuredHeight()
				);
			if(x + childWidthCovered > width) {
				x = this.getPaddingLeft();
				y += rowHeight;
			}
			x += childWidthCovered;
		}
		this.rowHeight = rowHeight;
		// Height is the rows so far plus the last row when unspecified, the smaller of that and
		// the limit under AT_MOST, and the full limit under EXACTLY.
		this.setMeasuredDimension(
			width,
			MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED?
					y + rowHeight
					: MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
						&& y + rowHeight < height?
							y + rowHeight
							: height
		);
	}
}
