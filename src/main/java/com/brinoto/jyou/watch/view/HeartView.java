/*
 * Draws a line chart of the hyphen-separated integers in the application's sportData string, on a
 * canvas whose width grows with the number of points. onMeasure parses the string to request
 * stepWidth pixels per point, and onDraw parses it again, stores the final content width in
 * app.heartChartWidth, and then draws the baseline, ten grid lines, index markers and the joined
 * points. Values map onto a 0 to 200 scale between two bottomMargin bands. sportData must be
 * non-null and every piece must be an integer, or split or parseInt throws during layout or
 * drawing.
 */
package com.brinoto.jyou.watch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.JYouApplication;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.LogUtil;

public class HeartView extends View {
	private Paint paint;// 画笔
	private int avgColor;
	private int gridColor;
	private float lineWidth;
	private float gridStrokeWidth;
	private float bottomMargin;
	private float leftOffset;
	private int viewWidth;
	private int viewHeight;
	private int[] heartData;
	private float stepWidth;
	private float startX = 0.0f;
	private float endX = 0.0f;
	private String heartDataStr = null;
	private float contentWidth = 0.0f;
	private JYouApplication app;


	public HeartView(Context context) {
		this(context, null);
	}

	public HeartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HeartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	/**
	 * AT_MOST caps the wanted size, EXACTLY replaces it, and UNSPECIFIED keeps it; for example, a
	 * wanted 550 under AT_MOST 400 gives 400.
	 */
	protected int measureDimension(int size, int measureSpec) {
		int mode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (mode) {
		case MeasureSpec.AT_MOST:
			size = Math.min(size, specSize);
			break;
		case MeasureSpec.EXACTLY:
			size = specSize;
			break;
		}
		return size;
	}

	public void init(Context context) {
		app = (JYouApplication) context.getApplicationContext();
		avgColor = getResources().getColor(R.color.heart_avg_color);
		gridColor = getResources().getColor(R.color.data_other_liner_color);
		lineWidth = 3.0f;
		gridStrokeWidth = 2.0f;
		bottomMargin = 40.0f;
		leftOffset = 60.0f;
		// Horizontal pixel distance between consecutive data points.
		stepWidth = 110.0f;
		paint = new Paint();
		LogUtil.logErrorWithTag("pp", "HeartView-->>");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		LogUtil.logErrorWithTag("pp", "ondraw-->>" + this.getWidth());
		heartDataStr = app.sportData;
		LogUtil.logErrorWithTag("pp", "heartDataStr-->>>" + heartDataStr);
		String[] str = heartDataStr.split("-");
		heartData = new int[str.length];
		for (int i=0; i<heartData.length; i++){
			heartData[i] = Integer.parseInt(str[i]);
		}
		// For example, five values give 550 px, which is raised to the view width when the view is
		// wider.
		contentWidth = stepWidth * heartData.length;
		if(contentWidth < this.getWidth()){
			contentWidth = this.getWidth();
		}
		viewWidth = this.getWidth();
		viewHeight = this.getHeight();
		app.heartChartWidth = contentWidth;
		endX = startX + contentWidth;
		
		float y = viewHeight - bottomMargin;
		paint.setColor(avgColor);
		paint.setStrokeWidth(lineWidth);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true); // 抗锯齿
		// 画横轴
		canvas.drawLine(startX, y, endX, y, paint);
		// 画横轴分隔线
		float contentHeight = viewHeight - bottomMargin * 2;
		int contentParts = 10;
		float scaleHeight = contentHeight / contentParts;
		// Pixels per unit on the 0 to 200 scale; with height 440, contentHeight is 360,
		// scaleHeight 36 and partsHeight 1.8, so a value of 100 sits 180 px above the baseline.
		float partsHeight = contentHeight / 200;
		// The first grid line sits one step above the baseline, and the ten lines end at the top
		// of the content band.
		float gridY = y - scaleHeight;
		paint.setStrokeWidth(gridStrokeWidth);
		paint.setColor(gridColor);
		for (int i = 0; i < contentParts; i++) {
			canvas.drawLine(leftOffset + startX, gridY, endX, gridY, paint);
			gridY -= scaleHeight;
		}
		float x = leftOffset + startX;
		paint.setTextSize(AppUtil.scaleHeight(getContext(), 18));
		paint.setAntiAlias(true);
		for (int i = 0; i < heartData.length; i++) {
			// Index 0 gets no vertical marker or label; every later index gets a marker, a
			// baseline dot and its index drawn 10 px above the bottom edge.
			if (i == 0);
			else if (i == heartData.length);
			else{
				paint.setColor(gridColor);
				canvas.drawLine(x, y, x, y - contentHeight + 2, paint);
				paint.setColor(avgColor);
				canvas.drawCircle(x, y, lineWidth + 1, paint);
				String text = i+"";
				float wid = paint.measureText(text);
				paint.setColor(Color.BLACK);
				canvas.drawText(text, x - wid / 2, viewHeight - 10, paint);
			}

			float value = heartData[i];
			float valueY = y - value * partsHeight;
			paint.setColor(avgColor);
			// Every point except the first gets a dot, and each point is joined to the next one
			// stepWidth to the right.
			if (i != 0)
				canvas.drawCircle(x, valueY, lineWidth, paint);
			// The last point has no outgoing segment, which also keeps i + 1 inside the array.
			if (i != heartData.length - 1) {
				float nextValue = heartData[i + 1];
				float nextValueY = y - nextValue * partsHeight;
				canvas.drawLine(x, valueY, x + stepWidth, nextValueY, paint);
			}
			x += stepWidth;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		heartDataStr = app.sportData;
		LogUtil.logErrorWithTag("pp", "heartDataStr-->>>" + heartDataStr);
		String[] str = heartDataStr.split("-");
		heartData = new int[str.length];
		for (int i=0; i<heartData.length; i++){
			heartData[i] = Integer.parseInt(str[i]);
		}
		contentWidth = stepWidth * heartData.length;
		// For example, eight values ask for 880 px; the height asks for 100 px unless the parent
		// fixes or caps it.
		int wantedWidth = (int) contentWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measuredWidth = measureDimension(wantedWidth, widthMeasureSpec);
		int measuredHeight = measureDimension(100, heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
		LogUtil.logErrorWithTag("pp", "measure-->>");
	}
	

}
