/*
 * Draws a calorie summary: a round background bitmap, the calorie figure in a digital font with
 * kcal, a divider, a text line, an appraisal bar with a marker shifted in proportion to calories,
 * and a sentence with one of five rating labels chosen by thresholds. onDraw only reads calories,
 * and it redraws from that value each time. While attached, a CalStateReceiver built with this
 * view listens for two broadcasts; the flag keeps registration and unregistration paired.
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
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.utils.AppUtil;

import java.text.DecimalFormat;

public class MyStateCalView extends View {
	private Paint paint;
	private boolean registered = false;
	private int centerX;
	private int centerY;
	float calories = 0.0f;
	/**
	 * Rating labels from lowest to highest, indexed by the thresholds in onDraw.
	 */
	private int appraisalLabels[] = { R.string.cal_assess1,
			R.string.cal_assess2, R.string.cal_assess3, R.string.cal_assess4,
			R.string.cal_assess5 };
	private DecimalFormat decimalFormat = new DecimalFormat("#0.0");
	private BroadcastReceiver updateReceiver = new CalStateReceiver(this);
	int stepCount;
	
	public MyStateCalView(Context context) {
		super(context);
		initPaint();
	}

	public MyStateCalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public MyStateCalView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}
	
	/**
	 * Scales a size designed for a 1280 px tall screen to the real display height; 88 becomes 132
	 * at 1920 px and 49 at 720 px after truncation.
	 */
	public static int scaleForScreen(Context context, int initialSize) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		return (int) (1.0f * initialSize * dm.heightPixels / 1280);
	}


	public void initPaint() {
		paint = new Paint();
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
		// A null canvas draws nothing.
		if (null == canvas)
			return;
		centerX = this.getWidth() / 2;//原点x
		centerY = this.getHeight() / 2;//原点y
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setColor(getResources().getColor(R.color.my_blue));
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.my_state_calories_round_background);
		Bitmap bitmap = drawable.getBitmap();
		float bitmapWidth = bitmap.getWidth();
		float bitmapHeight = bitmap.getHeight();
		float x = centerX - bitmapWidth / 2;
		// The bitmap's top sits two thirds of its height above the centre, so its own centre is
		// one sixth of its height above the view centre.
		float y = centerY - bitmapHeight / 3 * 2;
		canvas.drawBitmap(bitmap, x, y, paint);
		paint.setTextSize(scaleForScreen(getContext(), 88));
		// Loaded from assets on every draw; createFromAsset throws if the font file is absent.
		Typeface typeFace =  Typeface.createFromAsset(getContext().getAssets(), "font/DIGITAL-Regular.ttf");
		paint.setTypeface(typeFace);
		float textWidth = paint.measureText(decimalFormat.format(calories));
		// Integer division truncates before multiplying, so a centerY of 253 gives a baseline of
		// 200.
		canvas.drawText(decimalFormat.format(calories), (this.getWidth()-textWidth)/2 - 20, centerY/5*4, paint);
		paint.measureText("kcal");
		paint.setTextSize(scaleForScreen(getContext(), 28));
		canvas.drawText("kcal", centerX + bitmapWidth / 4 - 10, centerY/5*4, paint);
		paint.setStrokeWidth(4);
		canvas.drawLine(centerX-bitmapWidth/3-30, centerY/7*6, centerX+bitmapWidth/3+30, centerY/7*6, paint);
		paint.setTextSize(scaleForScreen(getContext(), 20));
		paint.setTypeface(Typeface.DEFAULT);
		paint.setStyle(Paint.Style.FILL);
		String disStr = getResources().getString(R.string.cal_dis) + decimalFormat.format(calories) + getResources().getString(R.string.cal);
		float disWidth = paint.measureText(disStr);
		canvas.drawText(disStr, centerX-disWidth/2, centerY/7*6+paint.getTextSize()+15, paint);//换行
		BitmapDrawable appraiseBD = (BitmapDrawable) getResources().getDrawable(R.drawable.setting_walk_goal_appraisal_background);
		Bitmap appraisalBitmap = appraiseBD.getBitmap();
		float appraisalWidth = appraisalBitmap.getWidth();
		float appraisalHeight = appraisalBitmap.getHeight();
		float appraisalX = centerX - appraisalWidth / 2;
		// The appraisal bar starts half its own height below the bottom of the round bitmap.
		float appraisalY = appraisalHeight/2 + bitmapHeight + y;
		canvas.drawBitmap(appraisalBitmap, appraisalX, appraisalY, paint);
		// The marker moves one fifth of the bar width per 79.99 kcal and reaches the bar's right
		// edge at about 399.95; with a 500 px bar, 160 kcal shifts it 200 px.
		appraisalX = appraisalX + appraisalWidth/5*(calories/79.99f);
		BitmapDrawable coordinateBD = (BitmapDrawable) getResources().getDrawable(R.drawable.setting_walk_goal_appraisal_coordinate);
		Bitmap coordinateBitmap = coordinateBD.getBitmap();
		canvas.drawBitmap(coordinateBitmap, appraisalX, appraisalY, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(3);
		paint.setTextSize(AppUtil.scaleHeight(getContext(), 28));
		paint.setColor(getResources().getColor(R.color.my_blue));
		// Thresholds: under 65 gives label 0, 65 to under 110 label 1, 110 to under 145 label 2,
		// 145 to under 180 label 3, and anything else label 4; for example, 120 kcal gives label
		// 2.
		String appraisal = getResources().getString(appraisalLabels[3]);
		if(calories<65){
			appraisal = getResources().getString(appraisalLabels[0]);
		}else if(calories>=65 && calories<110){
			appraisal = getResources().getString(appraisalLabels[1]);
		}else if(calories>=110 && calories<145){
			appraisal = getResources().getString(appraisalLabels[2]);
		}else if(calories>=145 && calories<180){
			appraisal = getResources().getString(appraisalLabels[3]);
		}else{
			appraisal = getResources().getString(appraisalLabels[4]);
		}
		String disStr1 = getResources().getString(R.string.cal_dis) + decimalFormat.format(calories) + getResources().getString(R.string.cal)+","+appraisal;
		float disWidth1 = paint.measureText(disStr1);
		canvas.drawText(disStr1, centerX-disWidth1/2, appraisalY + appraisalHeight+paint.getTextSize()+15, paint);
	}
}
