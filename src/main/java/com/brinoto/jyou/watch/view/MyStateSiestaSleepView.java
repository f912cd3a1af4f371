/*
 * Shows sleepSeconds as a share of the noon window, drawn as a filled sector inside a ring. It
 * also draws the window times, an assessment, an icon and an hours label. The window labels are
 * read from UserPreferences once in initView, while the window length is recomputed on each draw.
 * On attach, a receiver is registered for the noon-time, sleep-data and system time-tick actions,
 * and a SiestaSleepLoader thread is started. Detach unregisters the receiver, and the attached
 * flag keeps the calls paired.
 */
package com.brinoto.jyou.watch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.text.DecimalFormat;

public class MyStateSiestaSleepView extends View {
	private Paint paint;
	//中心坐标
	private int centerX;
	private int centerY;
	
	private float currentNoonSeconds = 0;
	private float totalNoonSeconds;
	String userNetId;
	String noonLabel;
	String noonOverLabel;
	/**
	 * Package-visible; copied into currentNoonSeconds at the start of every draw.
	 */
	float  sleepSeconds ;
	
	private boolean attached = false;
	/**
	 * One decimal place, e.g. 5400 s / 3600 gives 1.5.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#0.0");
	private BroadcastReceiver receiver = new SiestaSleepReceiver(this);

	public MyStateSiestaSleepView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView();
	}

	public MyStateSiestaSleepView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	public MyStateSiestaSleepView(Context context) {
		super(context);
		this.initView();
	}
	
	

     public void initView()
    {
      this.paint = new Paint();
      this.paint.setAntiAlias(true);
      userNetId = UserPreferences.getUserNetId();
      noonLabel = UserPreferences.getString("sleep_noon");
      noonOverLabel = UserPreferences.getString("sleep_noon_over");
    }
	
	  @Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!this.attached) {
			this.attached = true;
			IntentFilter localIntentFilter = new IntentFilter();
			localIntentFilter.addAction("com.brinoto.jyou.ACTION_UPDATE_NOON_TIME");
			// The system delivers this broadcast once a minute.
			localIntentFilter.addAction(Intent.ACTION_TIME_TICK);
			localIntentFilter.addAction("com.brinoto.jyou.ACTION_UPDATE_SLEEP_DATA");
			getContext().registerReceiver(this.receiver, localIntentFilter);
			
			// Started after registration, and only once per attach because of the guard.
			new Thread(new SiestaSleepLoader(this)).start();
			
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
	protected void onDraw(Canvas canvas) {
		if (canvas != null) {	
			
			this.currentNoonSeconds = this.sleepSeconds;

			// Recomputed each draw. A zero window makes the float division below Infinity or NaN.
			this.totalNoonSeconds = AppUtil.timeDifference(noonLabel, noonOverLabel);
			
			centerX = getWidth() / 2;
			centerY = getHeight() / 2;
			String str_state;

			paint.setTextSize(AppUtil.scaleHeight(getContext(), 28));
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1.0f);
			paint.setColor(getResources().getColor(R.color.black_round_color));
			// Window times are drawn at the left, on the same baseline as the assessment on the
			// right; e.g. centerY 300 gives a baseline of 150 - 100 = 50.
			canvas.drawText(noonLabel+"-->"+noonOverLabel, 20, centerY/2-centerY/3, paint);
			
			
			str_state = getResources().getString(R.string.noon_sleep_assess);
			str_state = str_state + getResources().getString(R.string.sleep_busy);
			// Bands in seconds: under 1800, 1800 to 3600, over 3600 (as WidgetUtil.setSleepText
			// case 3). The default set above is always replaced.
			if(currentNoonSeconds > 3600){
				str_state = getResources().getString(R.string.noon_sleep_assess);
				str_state = str_state + getResources().getString(R.string.sleep_sloth);
			}else if(currentNoonSeconds >= 1800 && currentNoonSeconds <= 3600){
				str_state = getResources().getString(R.string.noon_sleep_assess);
				str_state = str_state + getResources().getString(R.string.sleep_well);
			}else if(currentNoonSeconds < 1800){
				str_state = getResources().getString(R.string.noon_sleep_assess);
				str_state = str_state + getResources().getString(R.string.sleep_notwell);
			}
			
			float stateTextWidth = paint.measureText(str_state);
			canvas.drawText(str_state, (-20.0F + (getWidth() - stateTextWidth)), centerY/2-centerY/3, paint);
			paint.setStyle(Paint.Style.STROKE);
			// Integer division comes first, e.g. centerX 360 gives 150.
			float ringRadius = centerX / 2 - 30;

			paint.setColor(getResources().getColor(R.color.sport_circle_color_1));
			paint.setStrokeWidth(8);
			canvas.drawCircle(centerX, centerY, ringRadius, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(getResources().getColor(R.color.my_blue));

			RectF localRect = new RectF(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius, centerY + ringRadius);

			// For example, 1800 s of a 7200 s window gives 0.25, a 90° sweep counterclockwise from
			// the top.
			float fraction = this.currentNoonSeconds / totalNoonSeconds;


			//初始位置在顶端
			float sweepAngle = 360.0F * fraction;
			// The filled wedge is drawn first, then the same arc is outlined in green at the
			// stroke width of 8 set for the ring.
			canvas.drawArc(localRect, 270, -sweepAngle, true, paint);

			LogUtil.logErrorWithTag("Noon", "currentNoonSleepTime-->>>>"+this.currentNoonSeconds+"---totleTime_->>"+this.totalNoonSeconds);
			paint.setStyle(Paint.Style.STROKE);

			paint.setColor(getResources().getColor(R.color.green_round_color));
			canvas.drawArc(localRect, 270, -sweepAngle, false, paint);

			paint.setStyle(Paint.Style.FILL);

			paint.setColor(getResources().getColor(R.color.touch_background));
			paint.setStrokeWidth((float) (4));

			int x = centerX  / 2 - 30;

			// Hub radius is x - x*2/3 in integer maths, e.g. x 150 gives 50.
			canvas.drawCircle(centerX, centerY, x - x*2/3, paint);
			
		
		// The blue ring repeats the hub radius from above. Drawn after the hub, it outlines its
		// edge.
		paint.setStyle(Paint.Style.STROKE);

		int xx = centerX  / 2 - 30;

		paint.setColor(getResources().getColor(R.color.my_blue));
		paint.setStrokeWidth((float) (3));
		canvas.drawCircle(centerX, centerY,  xx - xx*2/3, paint);
			
			

		// Centred on the hub. The cast requires a BitmapDrawable resource.
		Bitmap duringBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.my_state_midday_rest_state)).getBitmap();
		float w = duringBitmap.getWidth();
		float h = duringBitmap.getHeight();
		canvas.drawBitmap(duringBitmap,  centerX - w / 2, centerY - h / 2, paint);

		paint.setStyle(Paint.Style.FILL);

		// The colour is still my_blue from the hub outline, so the hours label is drawn in blue.
		paint.setTextSize(AppUtil.scaleHeight(getContext(), 28));

		// Hours to one decimal, e.g. 5400 s gives 1.5.
		String sleep_num = getResources().getString(R.string.noon_name) +":"+this.decimalFormat.format(currentNoonSeconds/3600) + getResources().getString(R.string.sleep_date);

		float sleep_width  = paint.measureText(sleep_num);
		// Centred, with the baseline one text height plus 10 px above the bottom.
		canvas.drawText(sleep_num,centerX - sleep_width / 2, getHeight()-paint.getTextSize()-10,paint);
		
    }
	
}
}
