/*
 * Carries the pixel gaps BaseFlowLayout adds after each child horizontally and below each row's
 * tallest child.
 */
package com.rensario.encchat.adapters;

import android.view.ViewGroup;

public class FlowLayoutParams extends ViewGroup.LayoutParams {
	public final int horizontalSpacing;
	public final int verticalSpacing;
	 public FlowLayoutParams(int horizontalSpacing, int verticalSpacing) {
	      super(0,0);
	      this.horizontalSpacing = horizontalSpacing;
	      this.verticalSpacing = verticalSpacing;
	   }
}
