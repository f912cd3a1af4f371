/*
 * Shows week and month bar charts of step and sleep data, with two buttons choosing which pair is
 * displayed. On each resume it registers a broadcast receiver and starts a SleepFragmentThread
 * with the handler and the date fixed in onCreate. The handler later fills the four data lists and
 * calls buildCharts on this fragment. buildCharts creates four chart views in a fixed order, which
 * showChart relies on when it picks one step chart and one sleep chart by index, and then selects
 * the week view. onPause unregisters the receiver registered in onResume.
 */
package com.brinoto.jyou.watch.dashboard;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.data.loader.SleepFragmentThread;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.WidgetUtil;
import com.brinoto.jyou.watch.view.BarChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataCountFragment extends Fragment implements View.OnClickListener{

    private TextView weekButton;
    private TextView monthButton;
    private TextView stepMonthText1;
    private TextView stepMonthText2;
    private TextView sleepMonthText1;
    private TextView sleepMonthText2;
    private RelativeLayout stepChartContainer;
    private RelativeLayout sleepChartContainer;
    /**
     * Four chart views filled by buildCharts in the order step week, step month, sleep week, sleep
     * month; null until the first data load arrives.
     */
    private List chartViews;

    private TextView maxStepText;
    private TextView maxSleepText;
    
    /**
     * Set once in onCreate, so the month labels and every load started by onResume use the same
     * reference date even after the day changes.
     */
    Date currentDate;
    
    /**
     * Written by DataHandler just before it calls buildCharts; each list is handed straight to one
     * chart.
     */
    List stepWeekData;
    List stepMonthData;
    List sleepWeekData;
    List sleepMonthData;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that constructs the
	 * fragment, and handleMessage, and so buildCharts, runs there.
	 */
	Handler handler = new DataHandler(this);
	private BroadcastReceiver updateReceiver = new DataCountUpdateReceiver(this);
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentDate = new Date();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.datacount_fragment, container, false);
        weekButton = (TextView)view.findViewById(R.id.data_weeb_button);
        monthButton = (TextView)view.findViewById(R.id.data_month_button);
        stepMonthText1 = (TextView)view.findViewById(R.id.data_step_month_textview1);
        stepMonthText2 = (TextView)view.findViewById(R.id.data_step_month_textview2);
        sleepMonthText1 = (TextView)view.findViewById(R.id.data_sleep_month_textview1);
        sleepMonthText2 = (TextView)view.findViewById(R.id.data_sleep_month_textview2);
        stepChartContainer = (RelativeLayout)view.findViewById(R.id.data_step_relativeLayout);
        sleepChartContainer = (RelativeLayout)view.findViewById(R.id.data_sleep_relativeLayout);
        maxSleepText = (TextView)view.findViewById(R.id.max_sleep_textView);
        maxStepText = (TextView)view.findViewById(R.id.max_step_textView);
  
        
        weekButton.setOnClickListener(this);
        monthButton.setOnClickListener(this);
        return view;
    }


    /**
     * Called by DataHandler once the four lists are set; it needs the views from onCreateView, and
     * each call replaces all four charts and switches back to the week view.
     */
    final void buildCharts(){
    	chartViews = new ArrayList();
       LogUtil.logErrorWithTag("date", "----->>>>>get into the view");
        chartViews.add(new BarChartView(getActivity(),getResources().getColor(R.color.data_step_view_color), 70000L, stepWeekData,1));
        chartViews.add(new BarChartView(getActivity(),getResources().getColor(R.color.data_step_view_color), 310000L, stepMonthData,1));
        chartViews.add(new BarChartView(getActivity(),getResources().getColor(R.color.data_sleep_view_color), 604800L, sleepWeekData,2));
        chartViews.add(new BarChartView(getActivity(),getResources().getColor(R.color.data_sleep_view_color), 2678400L, sleepMonthData,2));
        // Selecting week here shows step chart 0 and sleep chart 2 and makes the month-range
        // labels visible.
        onClick(weekButton);
        // Labels are two-digit month numbers. With offsets 0, -1 and -2, the first text pairs the
        // month two back with last month, and the second pairs last month with the current one.
        SimpleDateFormat sdf = new SimpleDateFormat("MM");
        String currentMonth = WidgetUtil.addMonths(currentDate, sdf, 0);//当前月份
        String lastMonth = WidgetUtil.addMonths(currentDate, sdf, -1);//之前一个月份
        String beforeMonth = WidgetUtil.addMonths(currentDate, sdf, -2);//之前两个月份
        
        stepMonthText1.setText(String.format(getResources().getString(R.string.data_count_str),beforeMonth,lastMonth));
        stepMonthText2.setText(String.format(getResources().getString(R.string.data_count_str),lastMonth,currentMonth));
        sleepMonthText1.setText(String.format(getResources().getString(R.string.data_count_str),beforeMonth,lastMonth));
        sleepMonthText2.setText(String.format(getResources().getString(R.string.data_count_str),lastMonth,currentMonth));
    }
    /**
     * 显示步数 睡眠时间的最大值
     * @param type   步数和睡眠时间算出最大值的天数
     */
    private void showMaxValues(int type) {
		// type*10000 is divided by 10000f, so the value equals type: for 7 the label shows "
		// 7.0000", because %8.4f pads to eight characters, and for 31 it shows " 31.0000".
		float maxStep = type*10000/10000f;
		maxStepText.setText(getResources().getString(R.string.data_view_text1)+String.format("%8.4f", maxStep)+getResources().getString(R.string.data_view_text2));
		// Hours in the period: 7 days gives 168 and 31 days gives 744.
		int maxSleep = type*24;
		maxSleepText.setText(getResources().getString(R.string.data_view_text1)+maxSleep+getResources().getString(R.string.data_view_text3));

	}

	private void hideTexts(){
    	stepMonthText1.setVisibility(View.INVISIBLE);
    	stepMonthText2.setVisibility(View.INVISIBLE);
    	sleepMonthText1.setVisibility(View.INVISIBLE);
    	sleepMonthText2.setVisibility(View.INVISIBLE);
    }
    
    private void showTexts(){
    	stepMonthText1.setVisibility(View.VISIBLE);
    	stepMonthText2.setVisibility(View.VISIBLE);
    	sleepMonthText1.setVisibility(View.VISIBLE);
    	sleepMonthText2.setVisibility(View.VISIBLE);
    }


    /**
     * onClick passes only 0 for week or 1 for month.
     */
    private void showChart(int type) {
    	// Both containers are emptied first because the chart views are reused across clicks, and
    	// Android refuses to add a view that already has a parent.
    	stepChartContainer.removeAllViews();
    	sleepChartContainer.removeAllViews();
    	switch (type) {
		   case 0: //一周的数据
			   showMaxValues(7);break;
		   case 1:
			   showMaxValues(31); //一个月的数据
			   break;
		   default:
			   break;
		}
		// Before the first load chartViews is null, so a click only updates the maximum labels and
		// leaves the containers empty.
		if(chartViews!=null&&chartViews.size()>0){  			

    	       // The step chart sits at index type and its sleep counterpart two places later: 0
    	       // and 2 for week, 1 and 3 for month.
    	       stepChartContainer.addView((View)chartViews.get(type));
           sleepChartContainer.addView((View)chartViews.get(type + 2));
		}


    }
    
    @Override
    public void onClick(View v) {
        // The clicked button gets the pressed colour and the other button the released one; the
        // month-range labels show only in week mode.
        switch (v.getId()){
            case R.id.data_weeb_button:
                monthButton.setBackgroundResource(R.color.static_touch_up);
                weekButton.setBackgroundResource(R.color.static_touch_down);
                showTexts();
                showChart(0);
                break;
            case R.id.data_month_button:
                monthButton.setBackgroundResource(R.color.static_touch_down);
                weekButton.setBackgroundResource(R.color.static_touch_up);
                hideTexts();
                showChart(1);
                break;
        }
    }
    
    
    @Override
	public void onPause() {
		super.onPause();
		// Must pair with the registration in onResume; unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(updateReceiver);
	}
    
    @Override
    public void onResume() {
    	super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.brinoto.jyou.ACTION_UPDATE_DATA");
		getActivity().registerReceiver(updateReceiver, filter);
		
		// Each resume starts a fresh load, so coming back to the fragment rebuilds the charts once
		// the handler receives the result.
		new SleepFragmentThread(getActivity(), handler, currentDate).start();
    }
    

}
