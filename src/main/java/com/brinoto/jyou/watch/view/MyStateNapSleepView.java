/*
 * Shows sleepSeconds as a share of the part of the day outside the noon and night windows. It
 * draws this as a filled sector inside a ring, together with an assessment, an icon and an hours
 * label. Window start and end labels are read from UserPreferences once during construction, while
 * window lengths and the elapsed time are computed on each draw. On attach, a NapSleepLoader
 * thread starts and a receiver is registered for the sleep-time, noon-time and sleep-data actions;
 * detach unregisters it, with the attached flag keeping the calls paired.
 */
package com.brinoto.jyou.watch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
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

public class MyStateNapSleepView extends View {
	private Paint paint;
	private int centerX;
	private int centerY;
	private float totalSeconds;//总的休息时间
	private float currentSeconds;//当前时间
	private float noonSeconds;
	private float nightSeconds;
	/**
	 * Package-visible; copied into currentSeconds at the start of each draw.
	 */
	float sleepSeconds;
	String userNetId;
	String noonLabel;
	String noonOverLabel;
    String nightLabel;
	String nightOverLabel;
	private boolean attached = false;
	/**
	 * One decimal place with at least one integer digit, e.g. 5400 s / 3600 gives 1.5.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("#0.0");
	//初始化广播
	private BroadcastReceiver receiver = new NapSleepReceiver(this);

	public MyStateNapSleepView(Context context) {
		super(context);
		this.initView(context);
	}
	
	public MyStateNapSleepView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView(context);
	}

	public MyStateNapSleepView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initView(context);
	}
	
	

    public void initView(Context paramContext)
    {
      this.paint = new Paint();
      this.paint.setAntiAlias(true);
      
      noonLabel = UserPreferences.getString("sleep_noon");
	  noonOverLabel = UserPreferences.getString("sleep_noon_over");
	  
	  userNetId = UserPreferences.getUserNetId();
	  
	  nightLabel = UserPreferences.getString("sleep_night");
	  nightOverLabel = UserPreferences.getString("sleep_night_over");
    }

	    @Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			if (!this.attached) {
				this.attached = true;
				// Started before the receiver is registered, and only once per attach because of
				// the guard.
				new Thread(new NapSleepLoader(this)).start();
				IntentFilter localIntentFilter = new IntentFilter();
				localIntentFilter.addAction("com.brinoto.jyou.ACTION_UPDATE_SLEEP_TIME");
				localIntentFilter.addAction("com.brinoto.jyou.ACTION_UPDATE_NOON_TIME");
				localIntentFilter.addAction("com.brinoto.jyou.ACTION_UPDATE_SLEEP_DATA");
				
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
	protected void onDraw(Canvas localCanvas) {
		if (localCanvas != null) {
			currentSeconds = this.sleepSeconds;


			noonSeconds = AppUtil.timeDifference(noonLabel, noonOverLabel);
			nightSeconds = AppUtil.timeDifference(nightLabel, nightOverLabel);
			// A night window over midnight (21:00-08:00) gives a negative difference: add the day.
			if (nightSeconds < 0) {
				nightSeconds += 86400;
			}

			// The rest window is the day minus both windows, e.g. noon 7200 s and night 28800 s
			// leave 50400 s. A zero total makes the float division below Infinity or NaN, not an
			// exception.
			totalSeconds = 86400 - noonSeconds - nightSeconds;
			
			
			LogUtil.logErrorWithTag("sleep", "sleepNap--->>>"+currentSeconds+"--->>total-->>"+totalSeconds);
			
			centerX = getWidth() / 2;
			centerY = getHeight() / 2;
			String str_state;
			paint.setTextSize(AppUtil.scaleHeight(getContext(), 28));
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(1.0f);
			paint.setColor(getResources().getColor(R.color.black_round_color));

			str_state = getResources().getString(R.string.break_sleep_assess);
			str_state = str_state + getResources().getString(R.string.sleep_busy);
			// Bands: up to 3600 s is busy, above 3600 and below 10800 is well, and 10800 or more
			// is relaxation. A NaN matches no band and keeps the busy default.
			if(currentSeconds >= (10800)){
				str_state = getResources().getString(R.string.break_sleep_assess);
				str_state = str_state + getResources().getString(R.string.sleep_relaxation);
			}else  if(currentSeconds > (3600) && currentSeconds < (10800)){
				str_state = getResources().getString(R.string.break_sleep_assess);
				str_state = str_state + getResources().getString(R.string.sleep_well);
			}else  if(currentSeconds <= (3600)){
				str_state = getResources().getString(R.string.break_sleep_assess);
				str_state = str_state + getResources().getString(R.string.sleep_busy);
			}
			float stateTextWidth = paint.measureText(str_state);
			// Right-aligned 20 px from the right edge. The baseline uses integer halves and
			// thirds, e.g. centerY 300 gives 150 - 100 = 50.
			localCanvas.drawText(str_state, (-20.0F + (getWidth() - stateTextWidth)), centerY/2-centerY/3, paint);
			paint.setStyle(Paint.Style.STROKE);
			// Integer division comes first, e.g. centerX 360 gives 150.
			float ringRadius = centerX / 2 - 30;

			paint.setColor(getResources().getColor(R.color.sport_circle_color_1));
			paint.setStrokeWidth(8);
			localCanvas.drawCircle(centerX, centerY, ringRadius, paint);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(getResources().getColor(R.color.my_blue));

			RectF localRect = new RectF(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius, centerY + ringRadius);

			// Share of the rest window, e.g. 12600 of 50400 s gives 0.25, a 90° sweep.
			float fraction = currentSeconds / totalSeconds;


			//初始位置在顶端
			float sweepAngle = 360.0F * fraction;
			// The arc starts at the top (270°), and the negative sweep runs counterclockwise. The
			// filled wedge is drawn first, then the same arc is outlined in green with the stroke
			// width of 8 still set.
			localCanvas.drawArc(localRect, 270, -sweepAngle, true, paint);
			paint.setStyle(Paint.Style.STROKE);

			paint.setColor(getResources().getColor(R.color.green_round_color));
			localCanvas.drawArc(localRect, 270, -sweepAngle, false, paint);

			paint.setStyle(Paint.Style.FILL);

			paint.setColor(getResources().getColor(R.color.touch_background));
			paint.setStrokeWidth((float) (4));

			// Hub radius is x minus two thirds of x in integer maths, e.g. x 150 gives 50. The hub
			// covers the wedge centre before the icon is drawn on top.
			int x = centerX  / 2 - 30;

			localCanvas.drawCircle(centerX, centerY, x - x*2/3, paint);

			Bitmap duringBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.my_state_rest_state)).getBitmap();
			float w = duringBitmap.getWidth();
			float h = duringBitmap.getHeight();
			localCanvas.drawBitmap(duringBitmap,  centerX - w / 2, centerY - h / 2, paint);

			paint.setStyle(Paint.Style.FILL);

			paint.setTextSize(AppUtil.scaleHeight(getContext(), 28));

			paint.setColor(getResources().getColor(R.color.my_blue));
			// Hours to one decimal, e.g. 9000 s gives 2.5.
			String sleep_num = getResources().getString(R.string.respite_name) +":"+this.decimalFormat.format(currentSeconds/3600) + getResources().getString(R.string.sleep_date);

			float sleep_width  = paint.measureText(sleep_num);
			// Centred, with the baseline one text height plus 10 px above the bottom.
			localCanvas.drawText(sleep_num,centerX - sleep_width / 2, getHeight()-paint.getTextSize()-10,paint);
			

		}
	}
	
	
}
