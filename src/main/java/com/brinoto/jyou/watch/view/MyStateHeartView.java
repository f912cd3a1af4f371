/*
 * Draws a heart-rate card: a blue ring, the current rate with its unit, a heart bitmap chosen by
 * heartState, a scale bitmap with a marker placed by curHeart, and an assessment line picked from
 * five rate bands. onDraw reads every value fresh from the package-visible fields curHeart and
 * heartState, so changing them and redrawing refreshes the whole card. A receiver for the
 * current-heart and disconnected actions is registered on attach and unregistered on detach. The
 * attached flag keeps those two calls paired.
 */
package com.brinoto.jyou.watch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.utils.AppUtil;

public class MyStateHeartView extends View{
	private Paint _paint;
	private int centerX;
	private int centerY;
	private float _X;
	private float _Y;
	private boolean attached = false;
	boolean blinking = false;
	boolean blinkThreadRunning = false;
	/**
	 * A value of 0 or below shows "__" instead of a number and falls in the lowest assessment
	 * band.
	 */
	int curHeart = 0;
	/**
	 * Bounds of the marker scale. A curHeart below 40 gives a negative offset, which puts the
	 * marker left of the scale's start; one above 180 puts it past the end.
	 */
	private float rangeMax = 180;
	private float rangeMin = 40;
	/**
	 * 0 draws my_state_hr_s and 1 draws my_state_hr_l; any other value draws no heart bitmap.
	 */
	int heartState = 0;
	
	
	/**
	 * Indexed by rate band in onDraw, which reaches index 4, so all five entries are required.
	 */
	private int[] assessResId={
			R.string.heart_assess1,
			R.string.heart_assess2,
			R.string.heart_assess3,
			R.string.heart_assess4,
			R.string.heart_assess5,
	};
	
	
	 /**
	  * Created during construction, so it posts to the Looper of the thread that builds the view.
	  */
	 Handler handler = new Handler();
	  private BroadcastReceiver receiver = new HeartStateReceiver(this);
	  public Runnable updateTask = new HeartBlinkRunnable(this);
	  
	  
	public MyStateHeartView(Context context) {
		super(context);
		initPaint();
	}
	public MyStateHeartView(Context context, AttributeSet set) {
		super(context, set);
		initPaint();
	}
	
	public MyStateHeartView(Context context, AttributeSet set,int defStyle) {
		super(context, set, defStyle);
		initPaint();
	}
	/**
	 * Scales a size designed for a 1280-pixel-tall screen to the device height, e.g. 100 on a
	 * 1920-pixel screen gives 150. The float result is truncated to int.
	 */
	public static int scaleToScreenHeight(Context context, int inputHeight) {
		DisplayMetrics m = new DisplayMetrics();

		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(m);
		return (int) ((float) m.heightPixels * inputHeight / 1280F);
	}
	
	public void initPaint() {
		_paint = new Paint();
		_paint.setAntiAlias(true);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Prevents a second registration if attach runs again without a detach in between.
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
			// Clears blinking when the view leaves the window.
			this.blinking = false;
			this.attached = false;
			getContext().unregisterReceiver(this.receiver);
		}
	}
	@Override
	protected void onDraw(Canvas localCanvas) {
	
		if (localCanvas != null) {
		
			centerX = getWidth() / 2;
			centerY = getHeight() / 2;
			_paint.setStyle(Paint.Style.FILL);
			_paint.setStrokeWidth(1.0f);
			_paint.setColor(getResources().getColor(R.color.black_round_color));
			// 画面状
			_paint.setStyle(Paint.Style.STROKE);
			// Integer division happens before the float conversion, e.g. centerY 250 gives 83 * 2
			// = 166, not 166.67. The ring centre sits centerY / 4 above the view centre.
			float ringRadius = centerY / 3 * 2;
			// 光圈颜色和浅蓝色
			_paint.setColor(getResources().getColor(R.color.my_blue));
			_paint.setStrokeWidth(8);
			localCanvas.drawCircle(centerX, centerY - (centerY / 4), ringRadius, _paint);
			_paint.setStyle(Paint.Style.FILL);
			// 心率
			_paint.setTextSize(scaleToScreenHeight(getContext(), 100));
			_paint.setTypeface(Typeface.DEFAULT_BOLD);
			String heartText = "__";
			if (this.curHeart > 0) {
				heartText = String.valueOf(this.curHeart);
			}
			// Measured at the 100-unit size before the size shrinks, so the unit text starts
			// exactly where the number ends.
			float heartTextWidth = _paint.measureText(heartText);
			// Both texts share the baseline centerY / 4 * 3 and are shifted 20 px left of the
			// centred position.
			localCanvas.drawText(heartText, (getWidth() - heartTextWidth) / 2.0F - 20, centerY / 4 * 3, _paint);
			String unitText = getResources().getString(R.string.heart_date);
			_paint.setTextSize(scaleToScreenHeight(getContext(), 28));
			localCanvas.drawText(unitText, heartTextWidth + (getWidth() - heartTextWidth) / 2.0F - 20, centerY / 4 * 3, _paint);
			
			
			//当前状态
			if(this.heartState == 0){
				// The cast requires the resource to be a BitmapDrawable, or a ClassCastException
				// is thrown. The bitmap is fetched on every draw and centred on the view.
				Bitmap normalHeart = ((BitmapDrawable) getResources().getDrawable(R.drawable.my_state_hr_s)).getBitmap();
				float normalHeartWidth = normalHeart.getWidth();
				float normalHeartHeight = normalHeart.getHeight();
				_X = this.centerX - normalHeartWidth / 2.0F;
				_Y = this.centerY - normalHeartHeight / 2.0F;
				localCanvas.drawBitmap(normalHeart, _X, _Y, this._paint);
			}
			if(this.heartState == 1){
				Bitmap normalHeart = ((BitmapDrawable) getResources().getDrawable(R.drawable.my_state_hr_l)).getBitmap();
				float normalHeartWidth = normalHeart.getWidth();
				float normalHeartHeight = normalHeart.getHeight();

				_X = this.centerX - normalHeartWidth / 2.0F;
				_Y = this.centerY - normalHeartHeight / 2.0F;

				localCanvas.drawBitmap(normalHeart, _X, _Y, this._paint);
			}


			//底线
			Bitmap lineBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.setting_walk_goal_appraisal_background)).getBitmap();
			float lineW = lineBitmap.getWidth();
			float lineH = lineBitmap.getHeight();
			float lineX = (this.centerX - lineW  / 2.0F);
			// Places the scale twice the ring radius down plus its own height, e.g. centerY 250
			// and lineH 20 give 166 * 2 + 20 = 352.
			float lineY = ((centerY / 3 * 2) * 2) + lineH;
			localCanvas.drawBitmap(lineBitmap, lineX, lineY, this._paint);
			
			Bitmap coordinateBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.setting_walk_goal_appraisal_coordinate)).getBitmap();
			// The offset is curHeart's place in the 40–180 range (140), e.g. lineW 280 and curHeart
			// 110 give t = 140.
			float t = lineW * (this.curHeart - rangeMin) / (rangeMax - rangeMin);
			localCanvas.drawBitmap(coordinateBitmap, lineX + t, lineY, this._paint);
			

			_paint.setStyle(Paint.Style.FILL);
			_paint.setTypeface(Typeface.DEFAULT);
			_paint.setTextSize(AppUtil.scaleHeight(getContext(), 28));
			_paint.setColor(getResources().getColor(R.color.my_blue));

			String msgStr = getResources().getString(R.string.heart_message);

			// The chain below always overwrites this default. Up to 65 uses entry 0, 66 to 110
			// entry 1, 111 to 145 entry 2, 146 to 180 entry 3, and anything higher entry 4.
			String assessText = msgStr+getResources().getString(assessResId[2]);
			if(this.curHeart <= 65){
				assessText = msgStr+getResources().getString(assessResId[0]);
			}else if(this.curHeart > 65 && this.curHeart <= 110){
				assessText = msgStr+getResources().getString(assessResId[1]);
			}else if(this.curHeart > 110 && this.curHeart <= 145){
				assessText = msgStr+getResources().getString(assessResId[2]);
			}else if(this.curHeart > 145 && this.curHeart <= 180){
				assessText = msgStr+getResources().getString(assessResId[3]);
			}else{
				assessText = msgStr+getResources().getString(assessResId[4]);
			}
			

			float textWidth = _paint.measureText(assessText);
			// Centred under the scale, with its baseline one text height plus 15 px below the
			// scale's bottom edge.
			localCanvas.drawText(assessText,centerX - textWidth/2, lineY + lineH + _paint.getTextSize() + 15,_paint);
		
			
		}
	}
}
