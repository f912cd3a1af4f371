/*
 * Draws a step ring made of a thin track circle with a thick full-circle arc over it, a centred
 * foot bitmap with a line below, a fixed caption, and a step label. Attaching registers a
 * StepViewReceiver built with this view for three actions, and detaching unregisters it. Of the
 * fields, onDraw takes only stepCount from outside the view; the ring geometry is recomputed from
 * the view width and height on each draw.
 */
package com.brinoto.jyou.watch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.utils.AppUtil;

import java.text.DecimalFormat;

public class MyStateStepView extends View {
    /**
     * Guards registration so repeated attach or detach calls register and unregister at most once
     * each.
     */
    private boolean receiverRegistered = false;
    private BroadcastReceiver stepReceiver;
    private String stateMessage = null;
    private DecimalFormat decimalFormat = new DecimalFormat("#0.0");
    /**
     * Package-visible; onDraw appends it straight to the step label with no goal, scaling or cap.
     */
    int stepCount;
    private Paint paint;
    private int centerX;
    private int centerY;
    private int radius;
    private int trackColor;
    private int progressColor;

    public MyStateStepView(Context context) {
        super(context);
        stepReceiver = new StepViewReceiver(this);
        init();
    }

    public MyStateStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stepReceiver = new StepViewReceiver(this);
        init();
    }

    public MyStateStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        stepReceiver = new StepViewReceiver(this);
        init();
    }

    public void init() {
        // Colours are resolved once at construction, not on each draw.
        trackColor = getResources().getColor(R.color.sport_circle_color_1);
        progressColor = getResources().getColor(R.color.big_round_color);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!receiverRegistered) {
            receiverRegistered = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.brinoto.jyou.ACTION_UPDATE_CURRENT_STEP");
            filter.addAction("step_view_from_watch");
            filter.addAction("com.brinoto.jyou.ACTION_STATE_DISCONNECTED");
            getContext().registerReceiver(stepReceiver, filter);
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (receiverRegistered) {
            receiverRegistered = false;
            getContext().unregisterReceiver(stepReceiver);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (canvas != null) {
            String switchText = getResources().getString(R.string.sport_random_style);
            String stepsText = getResources().getString(R.string.sport_com_step) + stepCount;
            centerX = getWidth() / 2;
            centerY = getHeight() / 2;
            // The radius depends on width only: a quarter of the width less 10, so a width of 480
            // gives 110 whatever the height.
            radius = centerX / 2 - 10;
            paint.setColor(trackColor);
            paint.setStrokeWidth(AppUtil.scaleHeight(getContext(), 2));
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle((float) centerX, (float) centerY, (float) radius, paint);
            paint.setColor(progressColor);
            paint.setStrokeWidth(AppUtil.scaleHeight(getContext(), 10));
            paint.setStyle(Paint.Style.STROKE);
            // The bounds match the track circle, so the thick arc lies over the thin ring.
            RectF arc = new RectF((float) (centerX - radius), (float) (centerY - radius), (float) (centerX + radius), (float) (centerY + radius));
            int startAngle = 0;
            int endAngle = 360;
            paint.setStyle(Paint.Style.STROKE);
            // A sweep of 360 from angle 0 draws the full ring, so the ring does not change with
            // stepCount.
            canvas.drawArc(arc, (float) startAngle, (float) endAngle, false, paint);
            // Looked up on every draw; the cast requires the resource to be a BitmapDrawable.
            Bitmap sportBimap = ((BitmapDrawable) getResources().getDrawable(R.drawable.sport_monitor_foot)).getBitmap();
            float bimapWidth = (float) sportBimap.getWidth();
            float bimapHeight = (float) sportBimap.getHeight();
            // Centred horizontally and lifted 10 pixels above the view centre.
            canvas.drawBitmap(sportBimap, (float) centerX - bimapWidth / 2.0F, (float) centerY - bimapHeight / 2.0F - 10.0F, paint);
            paint.setStrokeWidth(AppUtil.scaleHeight(getContext(), 4));
            // The line spans twice the bitmap width and sits half a radius below the centre.
            canvas.drawLine((float) centerX - bimapWidth, (float) (centerY + radius / 2), (float) centerX + bimapWidth, (float) (centerY + radius / 2), paint);
            paint.setTextSize(AppUtil.scaleHeight(getContext(), 20));
            paint.setTypeface(Typeface.DEFAULT);
            paint.setStyle(Paint.Style.FILL);
            float stateWidth = paint.measureText(switchText);
            float stateHeight = paint.getTextSize();
            // The caption goes one text height plus 4 pixels below that line; the step label goes
            // below the ring with a 20 pixel gap.
            canvas.drawText(switchText, (float) centerX - stateWidth / 2.0F, (float) (centerY + radius / 2) + stateHeight + 4, paint);
            paint.setTextSize(AppUtil.scaleHeight(getContext(), 28));
            float stepsWidth = paint.measureText(stepsText);
            canvas.drawText(stepsText, (float) centerX - stepsWidth / 2.0F, (float) (centerY + radius) + paint.getTextSize() + 20, paint);
        }
    }
}
