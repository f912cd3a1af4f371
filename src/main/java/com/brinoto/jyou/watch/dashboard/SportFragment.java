/*
 * Shows one day's step, distance and calorie totals plus access to that day's heart-rate list,
 * with buttons to move between days. The day is held in date; refreshData, the day buttons and
 * SportUpdateReceiver each start a DayStatsThread with dataHandler, and SportDataHandler later
 * fills heartList and calls showSportData. refreshData runs on resume and registers
 * updateReceiver, which onPause unregisters. Tapping the heart icon, its label or the rate opens
 * HeartActivity only when heartList is non-empty.
 */
package com.brinoto.jyou.watch.dashboard;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.JYouApplication;
import com.brinoto.jyou.watch.activity.sport.HeartActivity;
import com.brinoto.jyou.watch.data.loader.DayStatsThread;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.utils.WidgetUtil;
import com.brinoto.jyou.watch.view.SportView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SportFragment extends Fragment implements View.OnClickListener {

    /**
     * Formats calories/1000 with two decimals and at least one integer digit: a raw 2500 shows as
     * "2.50", and 0 as "0.00".
     */
    private DecimalFormat calorieFormat;
    private JYouApplication app;
    private TextView timeText;
    private TextView weekText;
    private Button lastButton;
    private Button nextButton;
    private TextView stepText;
    private TextView distanceText;
    private TextView calorieText;
    private SportView sportView;
    private ImageView heartIcon;
    private TextView heartRateText;
    private TextView heartLabelText;
    Date date;
    private String dateString;
    /**
     * Cleared by SportUpdateReceiver at midnight so the next refreshData takes today's date.
     */
    boolean dateInitialized;
    /**
     * Raw list from the last ChartData result; null until the first load finishes, and sent to
     * HeartActivity as an extra.
     */
    ArrayList heartList;
    Handler dataHandler;
    private BroadcastReceiver updateReceiver;

    public SportFragment()
    {
        calorieFormat = new DecimalFormat("#0.00");
        updateReceiver = new SportUpdateReceiver(this);
    }

    /**
     * sportdata needs at least four entries: index 2 is the step count and index 3 the calorie
     * value; no other index is read here.
     */
    void showSportData(int[] sportdata)
    {
        timeText.getText().toString().trim();
        int stepcount = sportdata[2];
        int calories = sportdata[3];
        // Distance in km comes from the step count alone and is printed in a five-wide field with
        // two decimals, e.g. 3.4 becomes " 3.40km".
        double distance = AppUtil.toCalorie(stepcount);
        // Only the step count is stored on the application object before sportView is asked to
        // redraw.
        app.stepCount = stepcount;
        sportView.invalidate();
        stepText.setText((new StringBuilder()).append(stepcount).append(getResources().getString(R.string.sport_view_text2)).toString());
        distanceText.setText(String.format("%5.2fkm", new Object[] {
                Double.valueOf(distance)
        }));
        calorieText.setText((new StringBuilder()).append(calorieFormat.format((float)calories/ 1000F)).append(getResources().getString(R.string.cal)).toString());
    }

    /**
     * Used by the day buttons: reloads the chosen day but, unlike refreshData, leaves receiver
     * registration alone.
     */
    private void refreshDate()
    {
        WidgetUtil.setWeekdayText(getResources(), weekText, date);
        timeText.setText(AppUtil.formatDate(date));
        DayStatsThread statsthread = new DayStatsThread(getActivity(), dataHandler, date);
        statsthread.start();
        if (timeText.getText().toString().trim().equals(AppUtil.formatDate(new Date())))
        {
            nextButton.setEnabled(false);
            nextButton.setTextColor(getResources().getColor(R.color.grid_linear));
        } else
        {
            nextButton.setEnabled(true);
            nextButton.setTextColor(getResources().getColor(R.color.black_round_color));
        }
    }

    private void moveToPreviousDay()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, -1);
        date = calendar.getTime();
    }

    private void moveToNextDay()
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, 1);
        date = calendar.getTime();
    }

    public void refreshData()
    {
        if (!dateInitialized)
        {
            date = new Date();
            dateInitialized = true;
        }
        dateString = AppUtil.formatDate(date);
        // timeText is null until onCreateView runs, so refreshData may be called without a view.
        if (timeText != null)
            timeText.setText(dateString);
        // getResources throws IllegalStateException when the fragment is not attached; returning
        // then also skips the load and the receiver registration.
        try
        {
            WidgetUtil.setWeekdayText(getResources(), weekText, date);
        }
        catch (IllegalStateException e)
        {
            return;
        }
        DayStatsThread thread = new DayStatsThread(getActivity(), dataHandler, date);
        thread.start();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.brinoto.jyou.ACTION_UPDATE_DATA");
        intentfilter.addAction("android.intent.action.TIME_TICK");
        // Registration happens on each refresh that gets this far; onPause unregisters, so the
        // pair must stay balanced.
        getActivity().registerReceiver(updateReceiver, intentfilter);
        if (timeText != null)
        {
            if (timeText.getText().toString().trim().equals(AppUtil.formatDate(new Date())))
            {
                nextButton.setEnabled(false);
                nextButton.setTextColor(getResources().getColor(R.color.grid_linear));
            } else
            {
                nextButton.setEnabled(true);
                nextButton.setTextColor(getResources().getColor(R.color.black_round_color));
            }
        }
    }

    /**
     * Sends the shown day's formatted date and the raw heartList, an ArrayList and so passed as
     * Serializable; does nothing when the isAceBandX7 check is true.
     */
    public void openHeartActivity(View v)
    {
        if (!UserPreferences.isAceBandX7()) {
            Intent intent = new Intent(getActivity(), HeartActivity.class);
            intent.putExtra("heart_key", AppUtil.formatDate(date));
            intent.putExtra("heart_list", heartList);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.sport_to_last:
                moveToPreviousDay();
                refreshDate();
                break;

            case R.id.sport_to_next:
                moveToNextDay();
                refreshDate();
                break;

            case R.id.data_sleep_to_last:
            // Icon, label and rate number share one action; a null or empty heartList shows a
            // toast instead.
            case R.id.textView5:
            case R.id.heart_rate_number:
                if(heartList != null && heartList.size() > 0)
                {
                    openHeartActivity(v);
                } else
                {
                    WidgetUtil.showToast(getActivity(), R.string.have_not_data);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Made before onCreateView and onResume, so refreshData has a handler to pass to
        // DayStatsThread.
        dataHandler = new SportDataHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sport_fragment, container, false);
        app = (JYouApplication)inflater.getContext().getApplicationContext();
        timeText = (TextView)view.findViewById(R.id.sport_fragment_time);
        weekText = (TextView)view.findViewById(R.id.sport_fragment_week);
        lastButton = (Button)view.findViewById(R.id.sport_to_last);
        nextButton = (Button)view.findViewById(R.id.sport_to_next);
        stepText = (TextView)view.findViewById(R.id.step_number);
        distanceText = (TextView)view.findViewById(R.id.distance_number);
        calorieText = (TextView)view.findViewById(R.id.calorie_number);
        heartIcon = (ImageView)view.findViewById(R.id.data_sleep_to_last);
        sportView = (SportView)view.findViewById(R.id.sport_view);
        heartRateText = (TextView)view.findViewById(R.id.heart_rate_number);
        heartLabelText = (TextView)view.findViewById(R.id.textView5);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        heartIcon.setOnClickListener(this);
        heartRateText.setOnClickListener(this);
        heartLabelText.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Balances the registerReceiver done in refreshData on resume.
        getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshData();
        // The heart icon is dimmed to 40% opacity when the isAceBandX7 check is true, matching
        // openHeartActivity doing nothing then.
        if(UserPreferences.isAceBandX7())
        {
            heartIcon.setAlpha(0.4F);
        } else
        {
            heartIcon.setAlpha(1.0F);
        }
    }
}
