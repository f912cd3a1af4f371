/*
 * Draws a bar chart whose entries are each a HashMap with a Long under "data" and a String under
 * "time". Values are scaled so that maxValue reaches the top line. The constructor fixes the
 * colors, sizes and entry count. onDraw then draws a baseline and grid lines, and one bar per
 * entry from right to left, each with a dot, a time label and a formatted value.
 */
package com.brinoto.jyou.watch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.utils.AppUtil;

import java.util.HashMap;
import java.util.List;

public class BarChartView extends View {
    private long maxValue;
	private int barColor;
	private List dataList;
	private int valueType;
	private float pixelsPerUnit;
	private float slotWidth;
	private float gridSpacing;
	private Paint paint;
	private float labelTextSize;
	private int axisTextColor;
	private float dotRadius;
	private float gridLineWidth;
	private int gridLineColor;
	private int labelColor;
	private int gridLineCount;
	private int dataCount;

	public BarChartView(Context context, int color, long maxVal, List entries, int style) {
		super(context);

		maxValue = maxVal;
		barColor = color;
		dataList = entries;
		valueType = style;
		labelTextSize = AppUtil.scaleHeight(getContext(), 18);
		axisTextColor = getResources().getColor(R.color.grid_text_color_2);
		dotRadius = 4f;
		gridLineWidth = 2f;
		gridLineColor = getResources().getColor(R.color.data_other_liner_color);
		labelColor = getResources().getColor(R.color.grid_text_color_1);
		gridLineCount = 6;
		dataCount = entries.size();
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float w = getWidth();
		float h = getHeight();
		// 30px at the bottom are reserved for the time labels
		float baseY = h - 30;
		// Splits the area above the baseline into gridLineCount + 1 equal bands; for example h =
		// 730 gives baseY 700 and gridSpacing 100.
		gridSpacing = (baseY / (gridLineCount + 1));
		// Each entry takes two slot widths, one for its bar and one for the gap.
		slotWidth = w / (dataCount * 2);
		paint.setColor(axisTextColor);
		paint.setStrokeWidth(dotRadius);
		canvas.drawLine(0f, baseY, w, baseY, paint);

		paint.setColor(gridLineColor);
		paint.setStrokeWidth(gridLineWidth);
		float y = baseY - gridSpacing;
		for (int i = 0; i < gridLineCount; i++){
			canvas.drawLine(0f, y, w, y, paint);
			y -= gridSpacing;
		}
		paint.setColor(barColor);
		canvas.drawLine(0f, y, w, y, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(0);
		// After the loop y is baseY minus seven spacings, which is the top edge, so pixelsPerUnit
		// is the full chart height that a value equal to maxValue fills.
		pixelsPerUnit = (baseY - y);

		// Bars are drawn from right to left
		float right = w - slotWidth / 2f;
		float left = right - slotWidth;

		float bottom = baseY - 2f;
		// dotX starts at the centre of the first bar, halfway between left (w - 1.5 slots) and
		// right (w - 0.5 slots).
		float dotX = w - slotWidth;
        for (int i = 0; i < dataCount; ++i){
			paint.setColor(barColor);
			// The bar top is 2 px above the baseline minus data * height / maxValue; with height
			// 700, maxValue 10000 and data 5000 it is 698 - 350 = 348.
			float top = bottom - ((((Long)((HashMap)this.dataList.get(i)).get("data")) * pixelsPerUnit) / maxValue);
			canvas.drawRect(left, top, right, bottom, paint);
			right -= slotWidth * 2;
			left -= slotWidth * 2;
			paint.setColor(axisTextColor);
			canvas.drawCircle(dotX, baseY, dotRadius, paint);
			paint.setColor(labelColor);
			paint.setTextSize(labelTextSize);
			String text = (String)((HashMap)this.dataList.get(i)).get("time");
			canvas.drawText(text, dotX - paint.measureText(text) / 2, h, paint);
			paint.setColor(Color.BLACK);
			String valueText = null;
            long val = ((Long)((HashMap)this.dataList.get(i)).get("data"));
            // Type 1 shows data divided by 10000 with one decimal, and type 2 shows data divided
            // by 3600, so 5400 gives 1.5.
            switch (valueType)
			{
            case 1:
                valueText = String.format("%4.1f", Math.round(val) / 10000.0F);
                break;
            case 2:
                valueText = String.format("%2.1f", val / 3.6E+003f);
                break;
			}
            canvas.drawText(valueText, dotX - paint.measureText(valueText) / 2f, top, paint);
            dotX -= slotWidth * 2;
        }
	}
}
