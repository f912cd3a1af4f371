/*
 * Draws a fixed vertical axis: a 5 px axis line at axisX, a white strip covering everything to its
 * left, and five labels from 40 to 200 with a dot for each. It uses the same 40 px margin and 60
 * px axis offset as HeartView, so with equal heights each label falls on every second HeartView
 * grid line.
 */
package com.brinoto.jyou.watch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.utils.AppUtil;

public class MyScrollViewY extends View {
	private Paint paint;// 画笔
	private int lineColor;
	private float margin;
	private float strokeWidth;
	private float axisX;


	public MyScrollViewY(Context context) {
		this(context, null);
	}

	public MyScrollViewY(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyScrollViewY(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initParams(context);
	}

	public void initParams(Context context) {
		lineColor = getResources().getColor(R.color.heart_avg_color);
		strokeWidth = 3.0f;
		margin = 40.0f;
		axisX = 60.0f;
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint = new Paint();
		float y = this.getHeight() - margin;
		int h = this.getHeight();
		// 画竖轴分隔线
		float contentHeight = h - margin * 2;
		float factor = contentHeight / 10;
		paint.setColor(lineColor);
		paint.setStrokeWidth(5);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(AppUtil.scaleHeight(getContext(), 18));
		canvas.drawLine(axisX, 0, axisX, y+20, paint);
		paint.setColor(Color.WHITE);
		// Drawn after the axis line, so the strip covers the left half of that line.
		canvas.drawRect(0, 0, axisX, this.getHeight(), paint);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.FILL); 
		// With height 440, contentHeight is 360 and factor 36, so y starts at 400 and the labels
		// land at 328, 256, 184, 112 and 40 for 40 through 200.
		for (int i = 0; i < 5; i++) {
			y = y - 2*factor;
			String str = 40*(i+1)+"";
			paint.setColor(Color.BLACK);
			float wid = paint.measureText(str);
			canvas.drawText(str, axisX-wid-10, y, paint);
			paint.setColor(lineColor);
			canvas.drawCircle(axisX, y, strokeWidth + 1, paint);
		}
		
	}
	
}
