/*
 * Draws a nightly sleep chart with four parts: a vertical axis with four labelled rows, a time
 * axis with one mark per whole hour of the configured night window, a summary and grade line, and
 * one filled shape per sleep record. init reads the window strings and user id from
 * UserPreferences. Attaching to a window starts a SleepDataThread and registers a
 * SleepStateReceiver for two sleep update actions, both built with this view, and detaching
 * unregisters the receiver. onDraw reads the package-visible fields sleepRecords, fullSleepHours
 * and shallowSleepHours and rebuilds the whole layout from the view size on every call.
 */
package com.brinoto.jyou.watch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.model.health.Sleep;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyStateSleepView extends View {
    /**
     * Row labels drawn from the bottom up: the first sits on the time axis and each later one is
     * rowHeight higher.
     */
    private static final int[] labelResIds = {R.string.sleep_start, R.string.sober, R.string.shallow_sleep, R.string.full_sleep};

    /**
     * Set before registering and cleared before unregistering, so repeated attach or detach calls
     * register and unregister the receiver at most once each.
     */
    private boolean receiverRegistered = false;
    private BroadcastReceiver sleepReceiver;
    private int[] hours;
    float fullSleepHours;
    float shallowSleepHours;
    private int unusedCount = 0;
    private Paint paint;
    private Paint linePaint;
    private Path chartPath;
    private DecimalFormat hoursFormat = new DecimalFormat("#0.0");
    Date currentDate;
    String userNetId;
    /**
     * Static, so every instance shares the window last read by any init. onDraw parses the first
     * two characters as the hour and the characters from index 3 on as the minute.
     */
    static String sleepNightStart;
    static String sleepNightEnd;
    /**
     * Raw list; onDraw casts each element to Sleep before drawing it.
     */
    List sleepRecords;

    public MyStateSleepView(Context context) {
        super(context);
        sleepReceiver = new SleepStateReceiver(this);
        init(context);
    }

    public MyStateSleepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        sleepReceiver = new SleepStateReceiver(this);
        init(context);
    }

    public MyStateSleepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sleepReceiver = new SleepStateReceiver(this);
        init(context);
    }

    public void init(Context context) {
        sleepRecords = new ArrayList();
        paint = new Paint();
        linePaint = new Paint();
        chartPath = new Path();
        paint.setStyle(Paint.Style.FILL);//实心风格
        paint.setAntiAlias(true);//设置抗锯齿
        linePaint.setAntiAlias(true);
        currentDate = new Date();
        userNetId = UserPreferences.getUserNetId();
        sleepNightStart = UserPreferences.getString("sleep_night");
        sleepNightEnd = UserPreferences.getString("sleep_night_over");
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!receiverRegistered) {
            receiverRegistered = true;
            // Started inside the same guard as registration, so each attach after a detach starts
            // another thread.
            new SleepDataThread(this).start();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brinoto.jyou.ACTION_UPDATE_SLEEP_TIME");
            filter.addAction("com.brinoto.jyou.ACTION_UPDATE_SLEEP_DATA");
            getContext().registerReceiver(sleepReceiver, filter);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (receiverRegistered) {
            receiverRegistered = false;
            getContext().unregisterReceiver(sleepReceiver);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int offsetX;
        int offsetY;
        super.onDraw(canvas);

        // Paints and path are rebuilt on every draw, replacing the ones made in init.
        paint = new Paint();
        linePaint = new Paint();
        chartPath = new Path();
        // 清除背景
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        // 重设画笔
        paint.setXfermode(null);
        canvas.drawColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);//实心风格
        paint.setAntiAlias(true);//设置抗锯齿
        linePaint.setAntiAlias(true);
        int startHour;
        int endHour;
        // Comparing "HH:mm" strings orders them by time, so a start at or after the end is treated
        // as a window that crosses midnight, and equal strings are treated the same way.
        if (MyStateSleepView.sleepNightStart.compareTo(sleepNightEnd) >= 0) {
            startHour = Integer.parseInt(MyStateSleepView.sleepNightStart.substring(0, 2));
            int endMinute = Integer.parseInt(sleepNightEnd.substring(3));
            if (endMinute > 0) {
                endHour = Integer.parseInt(sleepNightEnd.substring(0, 2)) + 24;
            } else {
                // When the window crosses midnight the end is pushed past 24. For example, "22:00"
                // to "07:00" gives hours 22..31, ten marks.
                endHour = Integer.parseInt(sleepNightEnd.substring(0, 2)) + 24;
            }

        } else {
            // Same-day window: both hours are used as they are, so "13:00" to "15:00" gives 13, 14
            // and 15, three marks.
            startHour = Integer.parseInt(MyStateSleepView.sleepNightStart.substring(0, 2));

            int endMinute = Integer.parseInt(sleepNightEnd.substring(3));
            if (endMinute > 0) {
                endHour = Integer.parseInt(sleepNightEnd.substring(0, 2));
            } else {
                endHour = Integer.parseInt(sleepNightEnd.substring(0, 2));
            }

        }
        // One slot per whole hour from start to end inclusive. The array length relies on endHour
        // not being below startHour.
        hours = new int[(endHour - startHour) + 1];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = startHour;
            startHour++;
        }

        // Half the view size: viewWidth centres the summary and viewHeight places the top text
        // line.
        int viewWidth = getWidth() / 2;
        int viewHeight = getHeight() / 2;
        paint.setStrokeWidth(4);
        paint.setColor(getResources().getColor(R.color.my_blue));

        offsetX = getWidth() / 8;
        offsetY = getHeight() / 6;
        // Integer arithmetic runs before the float conversion; for example, a height of 600 gives
        // offsetY 100 and chartBottom 500.
        float chartBottom = getHeight() * 5 / 6;
        canvas.drawLine(offsetX, offsetY, offsetX, chartBottom , paint);

        // Splits ten elevenths of the axis height into three rows. With the numbers above, 400 *
        // 10 / 11 / 3 is about 121.2, so the four labels sit at 500, 378.8, 257.6 and 136.4.
        float rowHeight = (chartBottom - offsetY) * 10 / 11 / 3;
        int i = 0;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(AppUtil.scaleHeight(getContext(), 20));
        linePaint.setStrokeWidth(1);
        // The bottom label gets no grid line because the thicker axis line is drawn at chartBottom
        // afterwards.
        for (float labelYCoord = chartBottom; i < labelResIds.length; labelYCoord -= rowHeight) {
            linePaint.setColor(getResources().getColor(R.color.black_round_color));
            if (i != 0) {
                canvas.drawLine(offsetX, labelYCoord, getWidth() * 15 / 16, labelYCoord, linePaint);
            }


            paint.setColor(getResources().getColor(R.color.my_blue));
            canvas.drawCircle(offsetX, labelYCoord, 5, paint);
            paint.setColor(Color.BLACK);

            float word_width = paint.measureText(getResources().getString(labelResIds[i]));
            canvas.drawText(getResources().getString(labelResIds[i]), offsetX - word_width - 10, labelYCoord, paint);
            i++;
        }
        paint.setColor(getResources().getColor(R.color.my_blue));
        paint.setStrokeWidth(4);
        canvas.drawLine(offsetX, chartBottom, getWidth() * 15 / 16, chartBottom, paint);
        // Spacing between hour marks is the span from offsetX to 15/16 of the width, less 20
        // pixels, divided by the number of gaps. A width of 800 gives offsetX 100; with 10 hours
        // this is (750 - 100 - 20) / 9 = 70 pixels.
        float timeColWidth = ((float) (getWidth() * 15 / 16) - offsetX - 20) / (float) (hours.length - 1);

        int hourIndex = 0;
        int labelOffsetY = 25;
        float labelXCoord = (float) offsetX;
        // maxWordHeight is the y of the top label row, so each vertical grid line spans the three
        // rows above the axis.
        for (float maxWordHeight = chartBottom - 3 * rowHeight; hourIndex < hours.length; ) {

            linePaint.setColor(getResources().getColor(R.color.black_round_color));

            if (hourIndex != 0) {
                canvas.drawLine(labelXCoord, maxWordHeight, labelXCoord, chartBottom, linePaint);
            }
            paint.setColor(getResources().getColor(R.color.my_blue));
            canvas.drawCircle(labelXCoord, chartBottom, 4, paint);
            paint.setColor(Color.BLACK);
            // Hours past midnight are shown modulo 24, so 24, 25 and so on read 0, 1 and so on.
            float word_width = paint.measureText(hours[hourIndex] % 24 + "");
            canvas.drawText(hours[hourIndex] % 24 + "", labelXCoord - word_width / 2, (float) (labelOffsetY + chartBottom), paint);

            labelXCoord += timeColWidth;
            hourIndex++;
        }
        paint.setColor(getResources().getColor(R.color.my_blue));
        paint.setTextSize(AppUtil.scaleHeight(getContext(), 28));
        String sleepSummary = getResources().getString(R.string.full_sleep_bottom) + ":" + hoursFormat.format(fullSleepHours) + getResources().getString(R.string.sleep_date) +
                "  " + getResources().getString(R.string.shallow_sleep_bottom) + ":" + hoursFormat.format(shallowSleepHours) + getResources().getString(R.string.sleep_date);
        canvas.drawText(sleepSummary, (float) viewWidth - paint.measureText(sleepSummary) / 2.0F, (float) getHeight() - paint.getTextSize() + 5, paint);
        paint.setTextSize(AppUtil.scaleHeight(getContext(), 28));
        paint.setColor(getResources().getColor(R.color.black_round_color));
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        // viewHeight / 2 - viewHeight / 3 is one sixth of viewHeight, or one twelfth of the full
        // height; a height of 600 puts the window text and the grade at y 50.
        canvas.drawText(MyStateSleepView.sleepNightStart + "-->" + sleepNightEnd, 20, (float) viewHeight / (float) 2 - (float) viewHeight / 3, paint);
        String gradeText;
        // The grade depends only on whether full plus shallow hours reach 7.
        if (fullSleepHours + shallowSleepHours >= 7) {
            gradeText = getResources().getString(R.string.mystate_sleep_grade) + getResources().getString(R.string.sleep_well);
        } else {
            gradeText = getResources().getString(R.string.mystate_sleep_grade) + getResources().getString(R.string.sleep_notwell);
        }

        float gradeTextWidth = paint.measureText(gradeText);
        canvas.drawText(gradeText, getWidth() - gradeTextWidth - 20, (float) viewHeight / (float) 2 - (float) viewHeight / 3, paint);
        paint.setStyle(Paint.Style.FILL); //图形内部风格设为实心
        paint.setColor(getResources().getColor(R.color.my_blue));	// 设置曲线的颜色
        paint.setAlpha(200); // 设置透明度
        // Pixels per second, chosen so that one hour spans exactly one mark spacing.
        float xPixelsPerSecond = timeColWidth / 3600.0F;

        if (sleepRecords != null && sleepRecords.size() > 0) {
            for (int recordIndex = 0; recordIndex < sleepRecords.size(); recordIndex++) {
                Sleep sleep = (Sleep) this.sleepRecords.get(recordIndex);
                // The first two entries of the result are scaled by xPixelsPerSecond as offsets
                // from offsetX, so they act as seconds into the window for the record's left and
                // right edges.
                float[] offsets = AppUtil.computeSleepRange(sleep.getCreateTime(), sleep.getSleepTime(), MyStateSleepView.sleepNightStart, sleepNightEnd);
                this.chartPath.reset();
                // The shape rises at the left edge to the first row, slants to getSleepType() rows
                // up at the right edge, then drops back to the axis and closes; a type of 3 ends
                // at the top label row.
                this.chartPath.moveTo((float) offsetX + offsets[0] * xPixelsPerSecond, chartBottom);
                this.chartPath.lineTo((float) offsetX + offsets[0] * xPixelsPerSecond, chartBottom - rowHeight);
                this.chartPath.lineTo((float) offsetX + offsets[1] * xPixelsPerSecond, chartBottom - (float) sleep.getSleepType() * rowHeight);
                this.chartPath.lineTo((float) offsetX + offsets[1] * xPixelsPerSecond, chartBottom);
                this.chartPath.lineTo((float) offsetX + offsets[0] * xPixelsPerSecond, chartBottom);
                //画曲线
                canvas.drawPath(this.chartPath, this.paint);
            }
        }
    }
}
