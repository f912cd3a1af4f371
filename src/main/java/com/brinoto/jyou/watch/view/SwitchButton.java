/*
 * Draws and runs a two-state slider whose knob position goes from 0 (off) to 1 (on). toggle() only
 * records the target and starts the frame sequence. Each animateStep call moves the knob a fifth
 * of the way and, at an end, hands the target to the checked-state update. A release inside the
 * bounds posts the click instead of performing it at once, and onDraw derives both colour and knob
 * place from position alone.
 */
package com.brinoto.jyou.watch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

/**
 * A click slides the knob over a few frames (ToggleRunnable); the checked state and the listener
 * follow when the knob arrives (CheckedUpdater). setChecked from code jumps without animation.
 */
public class SwitchButton extends CompoundButton {
    private static final int ON_COLOR = 0xFF4CD964;
    private static final int OFF_COLOR = 0xFFCCCCCC;

    /**
     * Package-visible flag that keeps a second animation from starting while one runs; setChecked
     * clears it when state is set from code.
     */
    boolean animating;
    private boolean target;
    /**
     * Knob place, 0 for off and 1 for on; onDraw clamps it to [0, 1], so a step that passes an end
     * still draws at the end.
     */
    private float position;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF track = new RectF();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        animating = false;
        position = checked ? 1f : 0f;
        invalidate();
    }

    @Override
    public void toggle() {
        if (!animating) {
            // isChecked() still holds the old state until the knob arrives, so the target is its
            // opposite.
            target = !isChecked();
            animating = true;
            DelayedPoster.post(new ToggleRunnable(this));
        }
    }

    void animateStep() {
        // Steps of 0.2 take about five calls from one end to the other, for example 0 to 0.2, 0.4,
        // 0.6, 0.8 and 1.
        position += target ? 0.2f : -0.2f;
        // Either end counts as arrival, whichever way the knob moves; the checked state is posted
        // only here.
        if (position <= 0f || position >= 1f) {
            animating = false;
            DelayedPoster.post(new CheckedUpdater(this, target));
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release whose point lies inside the view counts as a click; a finger slid off the
        // view before lifting does nothing.
        if (isEnabled() && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= 0 && event.getX() <= getWidth()
                && event.getY() >= 0 && event.getY() <= getHeight()) {
            post(new ButtonClicker(this));
        }
        // Every event is consumed, even when disabled, so the view keeps receiving the gesture up
        // to the release.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 52 by 30 dp; resolveSize lets an exact or smaller parent limit win.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float p = Math.max(0f, Math.min(1f, position));
        float w = getWidth();
        float h = getHeight();
        // The corner radius is half the height, so the track ends are full semicircles.
        float r = h / 2f;
        track.set(0, 0, w, h);
        // The colour flips at the halfway point, not when the checked state changes.
        paint.setColor(p >= 0.5f ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob centre runs from r to w - r; for w = 52 and h = 30 it goes from x = 15 at p = 0
        // to x = 37 at p = 1, with radius 0.85 r leaving a rim.
        canvas.drawCircle(r + p * (w - h), r, r * 0.85f, paint);
    }
}
