/*
 * EditText that draws, after its normal content, a 2 px my_blue underline along its bottom pixel
 * row, ending 3 px short of the right edge. Only the AttributeSet constructor is declared, so
 * creating it needs attributes such as layout inflation supplies.
 */
package com.brinoto.jyou.watch.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.aceband.jyou.R;

public class LineEditText extends EditText {
    private Paint paint;
 
    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2.0f);
        paint.setColor(getResources().getColor(R.color.my_blue));
    }
    @Override
    public void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
        canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 3, this.getHeight() - 1, paint);
    }
}
