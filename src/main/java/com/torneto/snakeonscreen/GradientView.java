/*
 * Fills the view with a radial gradient between two colours read from styled attributes. centerX
 * and centerY are fractions of the measured width and height, and radius is a fraction of the
 * width. onMeasure builds the RadialGradient shader whenever a positive size differs from the
 * cached one, and onDraw paints the whole view with that paint. In every other case, or when the
 * gradient constructor rejects its arguments, onMeasure sets the paint colour to the start colour.
 */
package com.torneto.snakeonscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class GradientView extends View {
	private Paint paint;
	private int startColor;
	private int endColor;
	private final float radius;
	private final float centerX;
	private final float centerY;


	public GradientView(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.RadialGradientView,0,0);
		startColor = a.getColor(R.styleable.RadialGradientView_startColor,Color.RED);
		endColor = a.getColor(R.styleable.RadialGradientView_endColor,Color.BLACK);
		radius = a.getFloat(R.styleable.RadialGradientView_radius,1.0f);
		centerX = a.getFloat(R.styleable.RadialGradientView_centerX,0.5f);
		centerY = a.getFloat(R.styleable.RadialGradientView_centerY,0.5f);
		a.recycle();
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0,0,getWidth(),getHeight(),paint);
	}
	
	/**
	 * Integer.MIN_VALUE never equals a measured size, so the first positive measure always builds
	 * the gradient.
	 */
	int cachedWidth = Integer.MIN_VALUE;
	int cachedHeight = Integer.MIN_VALUE;
	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// rebuild the gradient only for a positive, changed size
		if (width>0&&height>0&&(cachedWidth!=width||cachedHeight!=height)) {
			cachedWidth = width;
			cachedHeight = height;
			try {
				// Example: a 400x800 view with the default attributes gives the centre (200, 400)
				// and a radius of 400. RadialGradient throws IllegalArgumentException for a radius
				// of zero or less.
				RadialGradient radialGradient = new RadialGradient(cachedWidth*centerX,cachedHeight*centerY,cachedWidth*radius,new int[] {startColor,endColor},null,Shader.TileMode.CLAMP);
				paint.setShader(radialGradient);
			}
			catch (IllegalArgumentException e) {
				paint.setColor(startColor);
			}
		}
		else {
			paint.setColor(startColor);
		}
	}
	
	public void setStartColor(int color) {
		startColor = color;
		rebuildGradient();
	}

	public void setEndColor(int color) {
		endColor = color;
		rebuildGradient();
	}

	/**
	 * Clears the cached size and asks for a new measure and draw, so onMeasure rebuilds the
	 * gradient with the new colours.
	 */
	private void rebuildGradient() {
		cachedWidth = Integer.MIN_VALUE;
		requestLayout();
		invalidate();
	}
	
}
