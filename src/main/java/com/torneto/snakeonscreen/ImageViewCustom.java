/*
 * Shows the splash icon as the view's background and sizes the view to keep the icon's aspect
 * ratio. Each constructor loads the drawable and sets it as the background. onMeasure takes the
 * width from the spec and derives the height from it.
 */
package com.torneto.snakeonscreen;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class ImageViewCustom extends View {
	private final Drawable splashIcon;
	
	public ImageViewCustom(Context context) {
		super(context);
		splashIcon = context.getResources().getDrawable(R.drawable.splash_icon);
		setBackgroundDrawable(splashIcon);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		// Multiplying before dividing keeps integer precision. For example, width 600 with a
		// 300x150 icon gives 600*150/300 = 300.
		final int height = (width*splashIcon.getIntrinsicHeight()/splashIcon.getIntrinsicWidth());
		setMeasuredDimension(width,height);
	}

	public ImageViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		splashIcon = context.getResources().getDrawable(R.drawable.splash_icon);
		setBackgroundDrawable(splashIcon);
	}

	public ImageViewCustom(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		splashIcon = context.getResources().getDrawable(R.drawable.splash_icon);
		setBackgroundDrawable(splashIcon);
	}
}
