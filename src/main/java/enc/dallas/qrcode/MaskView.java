/*
 * Shades the screen around the scan frame. onSizeChanged finds ivFrame in the root view and builds
 * four rectangles above, below, left and right of it. onDraw paints those rectangles, so it relies
 * on onSizeChanged having set them first.
 */
package enc.dallas.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.rensario.encchat.app.R;

public class MaskView extends View{
	View rootView;
	Paint paint = new Paint();
	Rect topRect;
	Rect bottomRect;
	Rect leftRect;
	Rect rightRect;
	public MaskView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(topRect, paint);
		canvas.drawRect(bottomRect, paint);
		canvas.drawRect(leftRect, paint);
		canvas.drawRect(rightRect, paint);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		rootView=getRootView();
		ImageView ivFrame = (ImageView)rootView.findViewById(R.id.ivFrame);
		// An ARGB colour: black with alpha 0x60, which is about 38% opacity, so the camera view
		// stays visible under the shade.
		paint.setColor(Color.parseColor("#60000000"));
		
		// shade the four areas around the scan frame
		topRect=new Rect(0,0,rootView.getRight(),ivFrame.getTop());
		// The top and bottom bands span the full width, while the side bands cover only the
		// frame's height, so the four never overlap.
		bottomRect=new Rect(0,ivFrame.getBottom(),rootView.getRight(),rootView.getBottom());
		leftRect=new Rect(0,ivFrame.getTop(),ivFrame.getLeft(),ivFrame.getBottom());
		rightRect=new Rect(ivFrame.getRight(),ivFrame.getTop(),rootView.getRight(),ivFrame.getBottom());
	}
	
}
