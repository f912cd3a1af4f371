/*
 * Draws a three-column bar chart of sleep, noon and respite hours on a 0 to 14 hour scale. On each
 * draw, the three values are read as seconds from the JYouApplication fields, converted to hours
 * and capped at maxHours. The width between the margins is split into six columns, each bar is one
 * column wide and each gap one column wide. The bars use the same row height as the fifteen scale
 * marks, so one hour of bar equals one mark step.
 */
package com.brinoto.jyou.watch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.JYouApplication;
import com.brinoto.jyou.watch.utils.AppUtil;

import java.text.DecimalFormat;

public class SleepView extends View {
    private static final int[] labelResIds = {R.string.sleep_view_text1, R.string.sleep_name, R.string.noon_name, R.string.respite_name};

    private Paint paint;
    private float columnWidth;
    private int sleepColor;
    private int noonColor;
    private int respiteColor; // 小憩颜色
    private float sleepHours; // 睡眠
    private float noonHours;
    private float respiteHours; // 小憩
    private int maxHours; // 柱图的最大高度
    private int scaleMarkCount;
    private int labelTextSize;
    private int labelTextColor;
    private DecimalFormat decimalFormat;
    private JYouApplication app;

    public SleepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        decimalFormat = new DecimalFormat("#0.0");
        // With the cap at 12 on a scale reaching 14, a bar stays below the top mark.
        maxHours = 12;
        app = (JYouApplication) context.getApplicationContext();
        // The scale loop runs from 0 to this value inclusive, giving fifteen marks.
        scaleMarkCount = 14;
        labelTextSize = 24;
        sleepColor = getResources().getColor(R.color.sleep_view_sleep_color);
        noonColor = getResources().getColor(R.color.sleep_view_noon_color);
        respiteColor = getResources().getColor(R.color.sleep_view_respite_color);
        labelTextColor = getResources().getColor(R.color.grid_text_color_1);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, 27000 seconds gives 7.5 hours; 50000 seconds (about 13.9 hours) is cut to
        // 12.
        sleepHours = (float) app.sleepSeconds / 3600.0F;
        if (sleepHours > (float) maxHours) {
            sleepHours = (float) maxHours;
        }

        noonHours = (float) app.noonSleepSeconds / 3600.0F;
        if (noonHours > (float) maxHours) {
            noonHours = (float) maxHours;
        }

        respiteHours = (float) app.respiteSeconds / 3600.0F;
        if (respiteHours > (float) maxHours) {
            respiteHours = (float) maxHours;
        }

        long leftMargin = (long) (getWidth() / 7);
        long bottomMargin = (long) (getHeight() / 6);
        int axisColor;
        // Long division truncates; a width of 700 gives leftMargin 100 and columnWidth (700 - 200)
        // / 6 = 83.
        this.columnWidth = (getWidth() - 2L * leftMargin) / 6L;
        axisColor = getResources().getColor(R.color.grid_text_color_2);
        paint.setColor(axisColor);
        paint.setStrokeWidth(AppUtil.scaleHeight(getContext(), 4));
        float x = (float) leftMargin;
        // The axis sits 20 pixels below height minus bottomMargin.
        float chartBottom = (float) ((long) getHeight() - bottomMargin + 20);
        canvas.drawLine(x, 40, x, chartBottom, paint);
        canvas.drawLine(x - (float) 20, chartBottom, (float) (getWidth() - leftMargin), chartBottom, paint);

        // For example, a height of 600 gives bottomMargin 100, chartBottom 520, and rowHeight (520
        // - 33) / 16, about 30.4 pixels.
        float rowHeight = (chartBottom - (float) (bottomMargin / 3L)) / (float) (this.scaleMarkCount + 2);
        float radius = AppUtil.scaleHeight(getContext(), 4) + 1;
        paint.setTextSize((float) AppUtil.scaleHeight(getContext(), this.labelTextSize));

        float currentY = chartBottom;
        for (int i = 0; i <= this.scaleMarkCount; i++) {
            paint.setColor(axisColor);
            canvas.drawCircle(x, currentY, radius, paint);
            paint.setColor(this.labelTextColor);
            // Only even marks are labelled, and mark 0 is skipped, so the labels read 2, 4, up to
            // 14.
            if (i % 2 == 0) {
                if (i > 0 && i < 10) {
                    float label_width = paint.measureText(i + "");
                    canvas.drawText(i + "", x - label_width - 10, currentY + 10, paint);
                } else if (i >= 10) {
                    float label_width = paint.measureText(i + "");
                    canvas.drawText(i + "", x - label_width - 10, currentY + 10, paint);
                }

            }
            currentY -= rowHeight;
        }
        paint.setTextSize((float) AppUtil.scaleHeight(getContext(), 25));
        String labelText = getResources().getString(labelResIds[0]);
        // The y expression reduces to the text size, so the caption sits at the top edge, centred
        // on the vertical axis.
        canvas.drawText(labelText, x - paint.measureText(labelText) / 2.0F, (float) getHeight() - ((float) getHeight() - paint.getTextSize()), paint);
        paint.setTextSize((float) AppUtil.scaleHeight(getContext(), this.labelTextSize));

        // Captions start one column right of the axis and advance two columns each, centring them
        // under the bars.
        x += this.columnWidth;
        for (int i = 1; i <= 3; i++) {
            labelText = getResources().getString(labelResIds[i]);
            canvas.drawText(labelText, x - paint.measureText(labelText) / 2.0F, paint.getTextSize() + chartBottom + 5, paint);
            x += this.columnWidth * 2.0F;
        }

        paint.setColor(sleepColor);
        paint.setStyle(Paint.Style.FILL);
        // The first bar starts half a column right of the axis, and each later one starts two
        // columns further on. Bars end 2 pixels above the axis line.
        x = (float) leftMargin + this.columnWidth / 2.0F;
        currentY = chartBottom - sleepHours * rowHeight;
        canvas.drawRect(x, currentY, x + this.columnWidth, chartBottom - 2, paint);
        labelText = decimalFormat.format(sleepHours);
        float textWidth = paint.measureText(labelText);
        // The value is drawn 10 pixels above the bar top, in the bar's colour, since the paint
        // colour is still set.
        canvas.drawText(labelText, x + this.columnWidth / 2.0F - textWidth / 2.0F, currentY - 10, paint);

        paint.setColor(noonColor);
        x += this.columnWidth * 2.0F;
        currentY = chartBottom - noonHours * rowHeight;
        canvas.drawRect(x, currentY, x + this.columnWidth, chartBottom - 2, paint);
        labelText = decimalFormat.format(noonHours);
        textWidth = paint.measureText(labelText);
        canvas.drawText(labelText + "", x + this.columnWidth / 2.0F - textWidth / 2.0F, currentY - 10, paint);

        paint.setColor(respiteColor);
        x += this.columnWidth * 2.0F;
        currentY = chartBottom - respiteHours * rowHeight;
        canvas.drawRect(x, currentY, x + this.columnWidth, chartBottom - 2, paint);
        labelText = decimalFormat.format(respiteHours);
        textWidth = paint.measureText(labelText);
        canvas.drawText(labelText + "", x + this.columnWidth / 2.0F - textWidth / 2.0F, currentY - 10, paint);
    }
}
