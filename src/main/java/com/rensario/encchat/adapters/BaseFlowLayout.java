/*
 * Places child views left to right and starts a new row whenever the next child would pass the
 * right edge. onMeasure measures each visible child and stores the tallest child height plus its
 * vertical spacing in rowHeight, then sizes the layout from the rows this produces. onLayout walks
 * the children in the same order and places each at its measured size, moving down by that stored
 * rowHeight on every wrap, so it relies on a measure pass having run first. Children must carry
 * FlowLayoutParams; params of any other type become the default spacing.
 */
package com.rensario.encchat.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class BaseFlowLayout extends ViewGroup {
	/**
	 * Set by onMeasure to the largest child height plus vertical spacing; onLayout moves down by
	 * this single value at every wrap.
	 */
	protected int rowHeight;
	public BaseFlowLayout(Context context, AttributeSet attrs) {
	      super(context, attrs);
	   }

	   public BaseFlowLayout(Context context) {
	      super(context);
	   }
	   /**
	    * Only FlowLayoutParams pass, which is what lets both passes cast each child's params
	    * without a check.
	    */
	   protected boolean checkLayoutParams(LayoutParams p) {
	      return p instanceof FlowLayoutParams;
	   }

	   protected LayoutParams generateDefaultLayoutParams() {
	      return new FlowLayoutParams(1, 1);
	   }

	   /**
	    * Params of any other type are replaced by the default spacing.
	    */
	   @Override
	   protected LayoutParams generateLayoutParams(LayoutParams p) {
	      return generateDefaultLayoutParams();
	   }

	 
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		 final int width = r - l;
		      final int count = getChildCount();
		      int xpos = getPaddingLeft();
		      int ypos = getPaddingTop();

		      for (int i = 0; i < count; i++) {
		         final View child = getChildAt(i);
		         if (child.getVisibility() != GONE) {
		            final int childw = child.getMeasuredWidth();
		            final int childh = child.getMeasuredHeight();
		            final FlowLayoutParams lp = (FlowLayoutParams) child
		                  .getLayoutParams();
		            // Wrap example: width 300, no padding, children 120 wide, spacing 1: the first
		            // two go at x 0 and 121, and the third would end at 362, so it moves to a new
		            // row.
		            if (xpos + childw > width) {
		               xpos = getPaddingLeft();
		               ypos += rowHeight;
		            }
		            child.layout(xpos, ypos, xpos + childw, ypos + childh);
		            
		            xpos += childw + lp.horizontalSpacing;
		         }
		      }
	}

	@SuppressLint("Assert")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 // With assertions enabled, an unspecified width fails here, because wrapping needs a
		 // bounded width.
		 assert (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED);

		      final int width = MeasureSpec.getSize(widthMeasureSpec)
		            - getPaddingLeft() - getPaddingRight();

		      int height = MeasureSpec.getSize(heightMeasureSpec)
		            - getPaddingTop() - getPaddingBottom();

		      final int count = getChildCount();

		      int xpos = getPaddingLeft();
		      int ypos = getPaddingTop();

		      int childHeightMeasureSpec;
		      // Children are capped by the remaining height only under an AT_MOST height;
		      // otherwise their height is unconstrained.
		      if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
		         childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
		               MeasureSpec.AT_MOST);
		      } else {
		         childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0,
		               MeasureSpec.UNSPECIFIED);
		      }

		      rowHeight = 0;
		      for (int i = 0; i < count; i++) {
		         final View child = getChildAt(i);
		         if (child.getVisibility() != GONE) {
		            final FlowLayoutParams lp = (FlowLayoutParams) child
		                  .getLayoutParams();
		            child.measure(
		                  MeasureSpec.makeMeasureSpec(width,
		                        MeasureSpec.AT_MOST),
		                  childHeightMeasureSpec);
		            
		            int childw = child.getMeasuredWidth();
		            // reserve extra horizontal room based on the child's bottom padding
		            childw += child.getPaddingBottom()*2;
		            
		            // This is a running maximum, so a wrap moves down by the tallest child
		            // measured so far, including the child that caused the wrap.
		            rowHeight = Math.max(rowHeight, child.getMeasuredHeight()
		                  + lp.verticalSpacing);

		            if (xpos + childw > width) {
		               xpos = getPaddingLeft();
		               ypos += rowHeight;
		            }

		            xpos += childw + lp.horizontalSpacing;
		         }
		      }

		      // An unspecified height takes the content height, AT_MOST takes the smaller of the
		      // content and available heights, and exact keeps the available height; two rows of
		      // 40 with no padding give 80.
		      if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
		         height = ypos + rowHeight;
		      } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
		         if (ypos + rowHeight < height) {
		            height = ypos + rowHeight;
		         }
		      }
		      setMeasuredDimension(width, height);
	}

	 
}
