/*
 * Shows one day's sleep totals and steps through days with previous and next buttons. The day is
 * held in date; refreshData, onClick and SleepUpdateReceiver each start a DayTimestampThread for
 * it with dataHandler, and SleepDataHandler later passes the long[] result to showSleepData.
 * refreshData, run from onResume, registers updateReceiver and onPause unregisters it. The next
 * button is disabled while the shown day formats the same as today.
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
import android.widget.Button;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.JYouApplication;
import com.brinoto.jyou.watch.data.loader.DayTimestampThread;
import com.brinoto.jyou.watch.utils.AppUtil;
import com.brinoto.jyou.watch.utils.WidgetUtil;
import com.brinoto.jyou.watch.view.SleepView;

import java.util.Calendar;
import java.util.Date;

public class SleepFragment extends Fragment implements View.OnClickListener
{

    /**
     * Created in onCreate, so it exists before onResume's refreshData hands it to a
     * DayTimestampThread; SleepUpdateReceiver also reads it.
     */
    Handler dataHandler;
    /**
     * While false, the next refreshData replaces date with the current moment; SleepUpdateReceiver
     * clears it at midnight so the view jumps to the new day.
     */
    boolean dateInitialized;
    private JYouApplication app;
    private String dateString;
    private TextView dateText;
    private TextView weekText;
    /**
     * Package-visible so SleepUpdateReceiver can reload the same day; null until the first
     * refreshData.
     */
    Date date;
    private Button lastButton;
    private Button nextButton;
    private SleepView sleepView;
    private TextView sleepTimeText;
    private TextView noonTimeText;
    private TextView respiteTimeText;
    private TextView sleepGradeText;
    private TextView noonGradeText;
    private TextView respiteGradeText;
    private BroadcastReceiver updateReceiver = new SleepUpdateReceiver(this);

    public SleepFragment()
    {
    }

    /**
     * Package-visible for SleepUpdateReceiver's midnight reset. Needs onCreateView to have run,
     * since it writes dateText, weekText and nextButton.
     */
    final void refreshData()
    {
        if (!dateInitialized)
        {
            date = new Date();
            dateInitialized = true;
        }
        dateString = AppUtil.formatDate(date);
        dateText.setText(dateString);
        WidgetUtil.setWeekdayText(getResources(), weekText, date);
        // The load runs on its own thread; results come back through dataHandler, not from this
        // call.
        DayTimestampThread thread = new DayTimestampThread(getActivity(), dataHandler, date);
        thread.start();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.brinoto.jyou.ACTION_UPDATE_DATA");
        intentfilter.addAction("android.intent.action.TIME_TICK");
        getActivity().registerReceiver(updateReceiver, intentfilter);
        // The label text is compared, not the Date, so the outcome depends only on what
        // AppUtil.formatDate keeps of the day.
        if (dateText.getText().toString().trim().equals(AppUtil.formatDate(new Date())))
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
        // Moves one day back and rolls over month and year ends.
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

    /**
     * sleepTimes needs at least three entries. Each one goes to its own time and grade pair with
     * type codes 2, 3 and 1.
     */
    public void showSleepData(long[] sleepTimes)
    {
        // A result can arrive after the fragment is detached; returning here keeps the
        // getActivity().getResources() calls below from throwing.
        if (getActivity() == null)
        {
            return;
        }
        long sleepSeconds = sleepTimes[0];
        long noonSleepSeconds = sleepTimes[1];
        long respiteSeconds = sleepTimes[2];
        // The totals go onto the shared application object before sleepView is asked to redraw.
        app.sleepSeconds = sleepSeconds;
        app.noonSleepSeconds = noonSleepSeconds;
        app.respiteSeconds = respiteSeconds;
        sleepView.invalidate();
        WidgetUtil.setSleepText(getActivity().getResources(), sleepTimeText, sleepGradeText, sleepSeconds, 2);
        WidgetUtil.setSleepText(getActivity().getResources(), noonTimeText, noonGradeText, noonSleepSeconds, 3);
        WidgetUtil.setSleepText(getActivity().getResources(), respiteTimeText, respiteGradeText, respiteSeconds, 1);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.sleep_to_last:
                moveToPreviousDay();
                break;

            case R.id.sleep_to_next:
                moveToNextDay();
                break;
        }
        WidgetUtil.setWeekdayText(getResources(), weekText, date);
        dateText.setText(AppUtil.formatDate(date));
        // Checked after the move: stepping forward from yesterday lands on today and disables the
        // button.
        if (dateText.getText().toString().trim().equals(AppUtil.formatDate(new Date())))
        {
            nextButton.setEnabled(false);
            nextButton.setTextColor(getResources().getColor(R.color.grid_linear));
        } else
        {
            nextButton.setEnabled(true);
            nextButton.setTextColor(getResources().getColor(R.color.black_round_color));
        }
        // Unlike refreshData, a click starts a load but does not register the receiver again.
        DayTimestampThread thread = new DayTimestampThread(getActivity(), dataHandler, date);
        thread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Made here rather than in onCreateView, so it survives view recreation and binds to the
        // looper of the thread running onCreate.
        dataHandler = new SleepDataHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.sleep_fragment, container, false);
        app = (JYouApplication)getActivity().getApplication();
        sleepView = (SleepView)view.findViewById(R.id.sleepView);
        lastButton = (Button)view.findViewById(R.id.sleep_to_last);
        nextButton = (Button)view.findViewById(R.id.sleep_to_next);
        dateText = (TextView)view.findViewById(R.id.sleep_fragment_time);
        weekText = (TextView)view.findViewById(R.id.sleep_fragment_week);
        sleepTimeText = (TextView)view.findViewById(R.id.sleep_time);
        noonTimeText = (TextView)view.findViewById(R.id.noon_time);
        respiteTimeText = (TextView)view.findViewById(R.id.respite_time);
        sleepGradeText = (TextView)view.findViewById(R.id.sleep_time_grade);
        noonGradeText = (TextView)view.findViewById(R.id.noon_time_grade);
        respiteGradeText = (TextView)view.findViewById(R.id.respite_time_grade);
        lastButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Balances the registerReceiver in refreshData; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume reloads the shown day; date is kept across pauses unless dateInitialized was
        // cleared.
        refreshData();
    }
}
