/*
 * Draws a line chart of heart-rate samples from dataList, with a grid, index labels and a fixed y
 * axis labelled 40 to 200; its content may be wider than the view and is offset by startX. Each
 * draw splits the view width into ten columns of stepWidth and keeps the first column for the
 * axis. Samples are laid out one column apart, and the content width is stored on the application
 * object. Touches are held back from the parent and passed to a GestureDetector built on
 * gestureListener. A receiver for the current-heart and disconnected actions is registered while
 * the view is attached, with the attached flag pairing registration and unregistration.
 */
package com.brinoto.jyou.watch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.JYouApplication;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MyStateHeartViewShow extends View {
	private Paint paint; 
	
	private JYouApplication app ;

	private int avgColor;
	private int linerColor;
	private float lineWidth;
	private float gridStrokeWidth;

	private float paddingBottom ;
	
	//坐标宽度
	private float stepWidth ; 
	
	private GestureDetector gestureDetector;

	private boolean attached = false;

	/**
	 * Left edge of the content. The series and grid are offset from it, while the white axis
	 * column, the vertical axis and its labels stay fixed.
	 */
	float startX = 0;
	
	float endX = 0;
	
	//整个内容的宽度
	float contentWidth = 0;
	
	
	private float maxScore = 180;
	private float minScore = 40;

	private int selectedIndex = 0;
	
	int viewWidth ;
	private int viewHeight;
    /**
     * Raw list whose elements are cast to Integer in onDraw; any other element type throws
     * ClassCastException while drawing.
     */
    List dataList = new ArrayList();
    
    //心率
    BroadcastReceiver receiver = new HeartShowReceiver(this);
	
	
	public MyStateHeartViewShow(Context context) {
		this(context, null);
	}

	public MyStateHeartViewShow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyStateHeartViewShow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void initView(Context context) {
		app = (JYouApplication) context.getApplicationContext();
		gestureDetector = new GestureDetector(context, gestureListener);
		avgColor = this.getResources().getColor(R.color.heart_avg_color);
		linerColor = this.getResources().getColor(R.color.data_other_liner_color);
		lineWidth = 3;
		gridStrokeWidth = 2;
		paddingBottom = 40;
		paint = new Paint();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Asks the parent on every event not to intercept, so the whole gesture reaches this view.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.gestureDetector.onTouchEvent(event);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!this.attached) {
			this.attached = true;
			  IntentFilter localIntentFilter = new IntentFilter();
			    localIntentFilter.addAction("com.brinoto.jyou.ACTION_UPDATE_CURRENT_HEART");	
			    localIntentFilter.addAction("com.brinoto.jyou.ACTION_STATE_DISCONNECTED");
			    getContext().registerReceiver(this.receiver, localIntentFilter);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (this.attached) {
			this.attached = false;
			getContext().unregisterReceiver(this.receiver);
		}
	}
	@Override
	protected void onDraw(Canvas  canvas) {
		super.onDraw(canvas);
		viewWidth  = getWidth();
		viewHeight = getHeight();
		// Integer division before the float assignment, e.g. a 725-px view gives 72.
		stepWidth = viewWidth/10;
		int count = dataList.size();
		if(count == 0){
			count = 10;
		}
		// Content is never narrower than the view, e.g. 30 samples at step 72 give 2160 (the y-axis
		// column and 29 steps), while 5 samples are widened to the view width.
		contentWidth = stepWidth* count;
		if(contentWidth < (float)getWidth()){
			contentWidth = (float) getWidth();
		}

		// Updated on every draw, so it follows the latest sample count and view width.
		app.heartChartWidth = contentWidth;
		
		endX = startX + contentWidth;

        paint.setColor(avgColor);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.FILL);
        //横坐标
        canvas.drawLine(startX, viewHeight-paddingBottom, endX, viewHeight-paddingBottom, paint);
        
        // Plot height between the axis and the top padding. For example, height 500 and padding 40
        // give 420, so step is 42 and heartRateScale is 2.1 px per bpm; 100 bpm is then plotted at
        // y = 500 - 40 - 210 = 250.
        float y  = viewHeight-(paddingBottom * 2 );
        
        //底部表格，10等份
        float  step = y/10;
        //心率比例，200为一份
        float heartRateScale = y/200;

        
        float stop = viewHeight-paddingBottom-step;
        paint.setStrokeWidth(gridStrokeWidth);
        paint.setColor(linerColor);
        // Ten lines, starting one step above the axis and ending paddingBottom below the top, each
        // beginning after the axis column.
        for (int i=0;i<10;i++){
	        canvas.drawLine(startX+stepWidth, stop, endX, stop, paint);
	        stop -= step;
        }
       

        // Sample 0 sits on the right edge of the axis column, one stepWidth to the right of
        // startX.
        float  startx = startX + stepWidth;
        
        LogUtil.logErrorWithTag("kk", "startx---into -->>"+startX);
        paint.setTextSize(AppUtil.scaleHeight(getContext(), 18));
		paint.setAntiAlias(true);
		float dis = 0;
        for (int i=0;i<count;i++){

        	
        	if(startx > viewWidth/2){
        		GestureDetector localA = new GestureDetector(this.gestureListener);
        	}
            // Each sample except the first gets its index as a label, a vertical grid line and a
            // dot on the axis. With no data, the ten placeholder columns are drawn the same way.
            if(i!=0 && i!=count){//非第一个点绘制坐标线
            	String dateStr = "" + i;
            	dis = paint.measureText(dateStr);
            	paint.setColor(Color.BLACK);
            	canvas.drawText(dateStr, startx-dis/2, viewHeight-10, paint);
            	paint.setColor(linerColor);
            	canvas.drawLine(startx, viewHeight-paddingBottom, startx, viewHeight-paddingBottom-y+2, paint);
            	//两端的小圆点
            	 paint.setColor(avgColor);
                 canvas.drawCircle(startx, viewHeight-paddingBottom, lineWidth+1, paint);
            }
            // With data, count equals the list size, so get(i) stays in range.
            if(dataList.size() != 0 ){//配置位置

                //获取分数
                float score = (Integer) dataList.get(i);

                float   scoreY = viewHeight-paddingBottom-(score*heartRateScale);
                paint.setColor(avgColor);
                // Sample 0 gets no dot but still starts the first segment.
                if(i != 0){
                	//线上的小圆点，非第一个点
                	 canvas.drawCircle(startx, scoreY, lineWidth, paint);
                }
                // The last sample has no successor, so get(i + 1) never goes past the last index.
                if(i!=count-1){//非最后一个点绘制连线
                	//线条
                    float nextScore = (Integer) dataList.get(i+1);
                    float  nextScoreY = viewHeight-paddingBottom-(nextScore*heartRateScale);
                    canvas.drawLine(startx,scoreY, startx + stepWidth, nextScoreY , paint);
                }
            }
            startx += stepWidth;
        }
      
        //背景颜色-盖住空白方格。要在所有点后绘制
        paint.setColor(Color.WHITE);
        RectF rect = new RectF(0, 0, stepWidth, viewHeight-paddingBottom-1);
        canvas.drawRect(rect , paint);
        rect.set(0, viewHeight-paddingBottom+2, stepWidth, getHeight());
        canvas.drawRect(rect , paint);

        //边缘线
        paint.setColor(avgColor);
        paint.setStrokeWidth(lineWidth);
        // Drawn after the white boxes so they cannot hide it; it reaches 20 px below the x axis.
        canvas.drawLine(stepWidth, 0, stepWidth, 20 + viewHeight-paddingBottom, paint);
        paint.setStrokeWidth(dis);
        float labelY = viewHeight-paddingBottom;
        // Labels are placed every two grid steps, and two steps equal 40 bpm at heartRateScale
        // (e.g. 84 px / 2.1 = 40). Labels 40 to 200 therefore line up with the plotted values.
        for (int i=0;i<5;i++){
        	//圆点-要在绘制边缘线后绘制
        	labelY -=2*step;
        	paint.setColor(avgColor);
            canvas.drawCircle(stepWidth, labelY, lineWidth+1, paint);
            paint.setColor(Color.BLACK);
            String labelText = (i+1)*40+"" ;
            float labelWidth = paint.measureText(labelText);
            canvas.drawText(labelText,stepWidth-labelWidth-10, labelY, paint);
        }
	}
	
	

    /**
     * Field initialisers run before the constructor body, so this is already set when initView
     * passes it to the GestureDetector, even though it is declared last.
     */
    private GestureDetector.OnGestureListener gestureListener = new HeartScrollListener(this);

}
