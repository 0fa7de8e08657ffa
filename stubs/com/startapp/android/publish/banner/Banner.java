/*
 * Stand-in for the StartApp ad SDK's banner view. Until it is hidden it shows a plain grey strip
 * with the word "Ad"; it loads nothing and uses no network.
 */
package com.startapp.android.publish.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Banner extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean hidden;

	public Banner(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.GRAY);
		paint.setColor(Color.WHITE);
		paint.setTextSize(20 * getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void hideBanner() {
		hidden = true;
		setVisibility(View.GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), hidden ? 0 : (int) (50 * getResources().getDisplayMetrics().density));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawText("Ad", getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3f, paint);
	}
}
