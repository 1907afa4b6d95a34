/*
 * Shows one bitmap, loaded from a styled drawable attribute, scaled and centred inside the view by
 * a Matrix. The constructor loads the bitmap and derives fitScale so that the bitmap's width
 * matches the larger screen dimension, and zoomScale starts equal to it. updateMatrix rebuilds the
 * matrix from zoomScale and the current view size. It runs after each layout and each setZoom
 * call, while onDraw only paints with the last matrix built.
 */
package com.torneto.snakeonscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import com.torneto.snakeonscreen.moreapps.AdUtils;

public class AnimalZoomPreview extends View {
	int maxScreenSize;

	Matrix matrix;
	Bitmap bitmap;
	int bitmapWidth;
	int bitmapHeight;

	float fitScale = 1f;
	float zoomScale = 1f;

	public AnimalZoomPreview(Context context, AttributeSet attrs) {
		super(context,attrs);

		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.AnimalZoomPreview,0,0);
		int drawable = a.getResourceId(R.styleable.AnimalZoomPreview_drawable,-1);
		bitmap = BitmapFactory.decodeResource(getResources(),drawable);
		bitmapWidth = bitmap.getWidth();
		bitmapHeight = bitmap.getHeight();
		a.recycle();

		int[] screenSize = AdUtils.getScreenSize(context);
		// use the larger of the two screen dimensions
		maxScreenSize = ((screenSize[0]>screenSize[1]) ? screenSize[0] : screenSize[1]);
		matrix = new Matrix();
		// Example: a 1920x1080 screen and a 960-pixel-wide bitmap give fitScale 1920/960 = 2.0.
		fitScale = (float)maxScreenSize/bitmapWidth;
		zoomScale = fitScale;
	}	
	
	private void updateMatrix() {
		int vw = getWidth();
		int vh = getHeight();
		float w = bitmapWidth*zoomScale;
		float h = bitmapHeight*zoomScale;
		matrix.setScale(zoomScale,zoomScale);
		// Centres the scaled bitmap by translating it by half the leftover space, which is
		// negative when the bitmap is larger than the view. For example, a view 1080 wide and a
		// scaled width of 1920 give an x shift of -420.
		matrix.postTranslate((vw-w)/2,(vh-h)/2);
	}
	
	public void refresh() {
		updateMatrix();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(bitmap,matrix,null);
	}
	
	@Override
	public void onLayout(boolean changed,int left,int top,int right,int bottom) {
		super.onLayout(changed,left,top,right,bottom);
		refresh();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		// The height is twice the bitmap height at fit scale, so it does not change with zoom. The
		// height spec is ignored and the width spec's size is taken as given.
		int height = (int)(2*fitScale*bitmapHeight);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),height);
	}
	
	public void setZoom(float zoom) {
		// The zoom is relative to fitScale, so 1 restores the fitted size. invalidate makes onDraw
		// paint with the rebuilt matrix.
		zoomScale = fitScale*zoom;
		updateMatrix();
		invalidate();
	}
}
