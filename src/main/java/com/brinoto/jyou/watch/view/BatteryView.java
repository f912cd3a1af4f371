/*
 * Inflates the battery_view layout into this LinearLayout with its image and text hidden, then
 * listens for two app broadcasts only while attached to a window. A receiver built around this
 * view is registered in onAttachedToWindow and unregistered in onDetachedFromWindow. The
 * registered flag keeps that pair balanced, so repeated callbacks never register twice or
 * unregister a receiver that is not registered. batteryImage and batteryText are package-visible,
 * so other code in this package can reach them.
 */
package com.brinoto.jyou.watch.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aceband.jyou.R;

/**
 * 获取电池信息的自定义view
 *
 */
public class BatteryView extends LinearLayout {
	
    private boolean registered = false;
    private LayoutInflater inflater;
    private ViewGroup rootView;
    /**
     * Each view owns its own receiver instance, which is handed this view when it is constructed.
     */
    private BroadcastReceiver batteryReceiver = new BatteryStateReceiver(this);
    ImageView batteryImage;
    TextView batteryText;
    
    public BatteryView(Context context){
    	this(context, null);
    }
    
    public BatteryView(Context context, AttributeSet attrs) {
    	super(context, attrs);
        initView(context);
    }
    
    private void initView(Context context) {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the root's layout_* attributes are not applied; addView below gives
        // it default LinearLayout parameters instead.
        rootView = (ViewGroup) inflater.inflate(R.layout.battery_view, null);
        batteryImage = (ImageView)rootView.findViewById(R.id.battery_image);
        batteryText = (TextView)rootView.findViewById(R.id.text_battery);
        
        // Both children start hidden, so the view shows nothing until other code changes their
        // visibility.
        batteryImage.setVisibility(View.GONE);
        batteryText.setVisibility(View.GONE);
        addView(rootView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!registered) {
            registered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.brinoto.jyou.ACTION_WATCH_POEWR_CHANGE");
            intentFilter.addAction("com.brinoto.jyou.ACTION_STATE_DISCONNECTED");
            getContext().registerReceiver(batteryReceiver, intentFilter);
        }  
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (registered) {
        	registered = false;
            // unregisterReceiver expects a prior registration, which the flag guarantees.
            getContext().unregisterReceiver(batteryReceiver);
        }
    }
}
