/*
 * Draws distance progress: a target-distance title, a walker icon, a scale of 12 dots with six
 * labels from 0 to the target in fifths, the current distance as text, and a goal marker placed
 * along the scale. The target is recomputed from AppUtil.toCalorie(10000) on every draw.
 * currentDistance and stepCount are package-visible, and a DistanceStateReceiver built with this
 * view is registered only while the view is attached, with the flag keeping the calls paired.
 * onDraw reads currentDistance and places the marker from it each time.
 */
package com.brinoto.jyou.watch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.utils.AppUtil;

import java.text.DecimalFormat;

public class MyStateDistanceView extends View {
    private Paint paint;
    private Paint textPaint;
    private boolean registered = false;
    private int centerX;
    private int centerY;
    private float targetDistance;
    double currentDistance;
    int stepCount;
    private String scaleLabels[] = new String[6];
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    private BroadcastReceiver updateReceiver = new DistanceStateReceiver(this);

    public MyStateDistanceView(Context context) {
        super(context);
        initPaints();
    }

    public MyStateDistanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public MyStateDistanceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }


    public void initPaints() {
        paint = new Paint();
        textPaint = new Paint();
        paint.setAntiAlias(true); // 抗锯齿
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!registered) {
            registered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.brinoto.jyou.ACTION_UPDATE_CURRENT_STEP");
            intentFilter.addAction("com.brinoto.jyou.ACTION_STATE_DISCONNECTED");
            getContext().registerReceiver(updateReceiver, intentFilter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (registered) {
            registered = false;
            getContext().unregisterReceiver(updateReceiver);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (null == canvas)
            return;
        // The fixed 10000 input keeps the target, and with it the whole scale, the same from draw
        // to draw.
        targetDistance = (float) AppUtil.toCalorie(10000);
        //就是个不随意改变的最大值
        for (int i = 0; i < scaleLabels.length; i++) {
            // Label i is i fifths of the target; a target of 7 gives 0.00, 1.40, 2.80, 4.20, 5.60
            // and 7.00.
            scaleLabels[i] = decimalFormat.format(targetDistance * i / 5);
        }
        centerX = this.getWidth() / 2;//原点x
        centerY = this.getHeight() / 2;//原点y
        paint.setColor(getResources().getColor(R.color.black_round_color));
        paint.setTextSize(AppUtil.scaleHeight(getContext(), 28));
        canvas.drawText(getResources().getString(R.string.targ_distance) + decimalFormat.format(targetDistance) + "(km)", 20, centerY / 2 - centerY / 3, paint);
        // The scale runs from 1/20 to 19/20 of the width, using integer division.
        float startX = this.getWidth() / 20;
        float endX = this.getWidth() * 19 / 20;
        float distance = endX - startX;
        float startY = centerY / 2;
        float endY = startY;
        BitmapDrawable walkmanBD = (BitmapDrawable) getResources().getDrawable(R.drawable.setting_walkman);
        Bitmap walkmanBitmap = walkmanBD.getBitmap();
        canvas.drawBitmap(walkmanBitmap, startX, startY, paint);
        float walkmanHeight = walkmanBitmap.getHeight();
        paint.setColor(getResources().getColor(R.color.my_blue));
        paint.setStrokeWidth(3);
        endY = startY + walkmanHeight + 4;
        canvas.drawLine(startX, endY, endX, endY, paint);
        paint.setStyle(Paint.Style.FILL);
        // Dots sit at the centres of 12 equal slots, so the first is half a slot in from startX.
        float aloneX = startX + distance / 12 / 2;
        textPaint.setColor(getResources().getColor(R.color.black_round_color));
        textPaint.setTextSize(AppUtil.scaleHeight(this.getContext(), 28));
        for (int i = 0; i < 12; i++) {
            canvas.drawCircle(aloneX, endY, 5 , paint);
            // Odd dots carry labels: dot 1 shows label 0, dot 3 label 1, and so on up to dot 11,
            // which shows label 5.
            if(i%2==1){
                float textWidth = textPaint.measureText(scaleLabels[(i - 1) / 2]);
                canvas.drawText(scaleLabels[(i - 1) / 2], aloneX - textWidth / 2, endY + 40, textPaint);
            }
            aloneX = aloneX + distance / 12;
        }
        String currentState = getResources().getString(R.string.sport_view_text3) + decimalFormat.format(currentDistance) + getResources().getString(R.string.distance_date);
        float stateWidth = paint.measureText(currentState);
        canvas.drawText(currentState, centerX - stateWidth / 2, this.getHeight() - (centerY / 3), paint);
        // The ten slots between dot 1 and dot 11 span 0 to the target, so this is the pixel length
        // of the labelled range.
        float allDistance = 10 * distance / 12;
        float distancePerPixel = targetDistance / allDistance;
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.my_state_distance_goal);
        Bitmap bitmap = drawable.getBitmap();
        float halfBitmapWidth = bitmap.getWidth() / 2.0f;
        // 1.5 slots from startX is dot 1, the 0 label; with width 1000, slots are 75 px and the
        // range is 750 px, so a distance of 3.5 of a 7 target centres the marker at 537.5, halfway
        // between the 2.80 and 4.20 labels.
        float currentX = distance/12*3/2 + startX + (float) currentDistance / distancePerPixel - halfBitmapWidth;
        float currentY = centerY / 3 + walkmanHeight + 10;
        canvas.drawBitmap(bitmap, currentX, currentY, paint);
    }
}
