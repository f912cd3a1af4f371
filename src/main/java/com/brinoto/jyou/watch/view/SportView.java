/*
 * Draws a step-goal ring. On each draw, stepCount is read from the application object, the goal is
 * fixed at 10000, and percent is derived with integer arithmetic. In order, it draws a thin track
 * circle, a start dot at the top, a dot at the rotated progress position, a centred foot bitmap
 * with a line below, goal and progress text, and the progress arc. drawMode selects a stroked arc
 * (0) or a filled wedge (1). Text is drawn only in mode 0 with showText set, and both are fixed in
 * the constructor.
 */
package com.brinoto.jyou.watch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.JYouApplication;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.WidgetUtil;

public class SportView extends View {
    private JYouApplication app;
    private int trackColor;
    private int progressColor;//普通圆弧颜色
    private int textColor;
    private int textSize;
    private int strokeWidth;
    private int percent;
    private int maxPercent;
    private int stepCount;
    private int goal;
    private Paint paint;
    private boolean showText;
    private int drawMode;
    private static final int[] labelResIds = {R.string.sport_view_text1, R.string.sport_view_text2, R.string.sport_view_text3, R.string.sport_view_text4};

    public SportView(Context context, AttributeSet attrs) {
        super(context, attrs);

        showText = true;
        drawMode = 0;
        app = (JYouApplication) context.getApplicationContext();
        trackColor = getResources().getColor(R.color.sport_circle_color_1);
        progressColor = getResources().getColor(R.color.my_blue);
        textColor = getResources().getColor(R.color.my_blue);
        textSize = 20;
        strokeWidth = 2;
        maxPercent = 100;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        goal = 10000;
        // The step count is taken from app.stepCount on every draw.
        stepCount = this.app.stepCount;

        // Integer division truncates: 4567 steps gives 45, fewer than 100 steps gives 0, and more
        // than 10000 steps gives over 100.
        percent = stepCount * 100 / goal;
        int centreX = getWidth() / 2;
        int centreY = getHeight() / 2;
        int radius = centreX / 2 - 10;
        paint.setAntiAlias(true);
        paint.setColor(trackColor);
        paint.setStyle(Paint.Style.STROKE);//空心风格
        paint.setStrokeWidth(AppUtil.scaleHeight(getContext(), strokeWidth));
        canvas.drawCircle(centreX, centreY, radius, paint); // 画出圆环

        paint.setColor(progressColor);
        paint.setStyle(Paint.Style.FILL);//实心风格
        paint.setStrokeWidth(0);
        //画小圆点
        int point_x = centreX - 3;
        int point_y = centreY - radius;
        canvas.drawCircle(point_x, point_y, 8, paint);

        //圆环所占的百分比
        if (percent != 0) {
            // The angle is computed in integers before widening, so 45 percent gives 162.0. It is
            // passed with the top-of-ring point and the radius to WidgetUtil.rotatePoint, and the
            // result is used as the progress dot's centre.
            double angle = percent * 360 / 100;
            int[] points = WidgetUtil.rotatePoint(new int[]{centreX, centreY - radius}, radius, angle);
            point_x = points[0];
            point_y = points[1];
            canvas.drawCircle(point_x, point_y, 10, paint);
        }

        Bitmap sportBimap = ((BitmapDrawable) getResources().getDrawable(R.drawable.sport_monitor_foot)).getBitmap();
        canvas.drawBitmap(sportBimap, (float) centreX - (float) sportBimap.getWidth() / 2.0F, (float) centreY - (float) sportBimap.getHeight() / 2.0F - 10.0F, paint);
        paint.setStrokeWidth(AppUtil.scaleHeight(getContext(), 2));
        paint.setColor(progressColor);
        // The line extends two thirds of the radius either side of centre, half a radius below it.
        canvas.drawLine((float) (centreX - radius * 2 / 3), centreY + radius / 2, (float) (centreX + radius * 2 / 3), centreY + radius / 2, paint);

        paint.setStrokeWidth(AppUtil.scaleHeight(getContext(), 2));
        paint.setStyle(Paint.Style.FILL);//实心风格
        paint.setColor(textColor);
        paint.setTextSize(AppUtil.scaleHeight(getContext(), textSize));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        // The first two labels wrap the goal and the last two wrap the step count and percent.
        String sportMessage = getResources().getString(labelResIds[0]) + goal + getResources().getString(labelResIds[1]);
        float stateWidth = paint.measureText(sportMessage);
        if (showText && drawMode == 0) {
            canvas.drawText(sportMessage, centreX - stateWidth / 2f, centreY + radius / 2 + paint.getTextSize() + 4, paint);
        }
        String sportState = getResources().getString(labelResIds[2]) + stepCount + getResources().getString(labelResIds[3]) + percent + "%";
        float stateFontWidth = paint.measureText(sportState);
        if (showText && drawMode == 0) {
            canvas.drawText(sportState, centreX - stateFontWidth / 2f, centreY + radius + paint.getTextSize() + 20, paint);
        }

        //画圆弧 ，画圆环的进度
        paint.setStrokeWidth(AppUtil.scaleHeight(getContext(), 10));
        //设置进度的颜色
        paint.setColor(progressColor);
        // Same bounds as the track circle, so the arc follows the ring.
        RectF oval = new RectF(centreX - radius, centreY - radius, centreX
                + radius, centreY + radius);  //用于定义的圆弧的形状和大小的界限

        switch (drawMode) {
            case 0:  //圆环
                paint.setStyle(Paint.Style.STROKE);
                // The arc starts at -90, the top, and a negative sweep runs counterclockwise; 45
                // percent gives -360 * 45 / 100 = -162. A sweep of 360 or more in magnitude draws
                // the whole circle.
                canvas.drawArc(oval, -90, -360 * percent / maxPercent, false, paint);  //根据进度画圆弧
                break;
            case 1:  //实心
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // With useCenter true, the filled arc becomes a wedge through the centre.
                canvas.drawArc(oval, -90, -360 * percent / maxPercent, true, paint);
                break;
            default:
                break;
        }
    }
}
