/*
 * Shows today's activity and sleep summary. onCreateView fills the text fields with zero
 * placeholders or with sleep values queried from HealthDataQuery for the stored user id, and a row
 * of icons picks which of eight detail views is visible. StateReceiver is registered in onCreate
 * and unregistered in onDestroy; it rewrites the package-visible text fields when step, heart,
 * sleep, disconnect and time-tick broadcasts arrive. The assess switch toggles heart measurement
 * by broadcast, and onResume greys out the heart controls for one device type. The view fields are
 * set only in onCreateView, so the show and update methods need it to have run first.
 */
package com.brinoto.jyou.watch.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.db.HealthDataQuery;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.utils.UserPreferences;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyStateCalView;
import com.brinoto.jyou.watch.view.MyStateDistanceView;
import com.brinoto.jyou.watch.view.MyStateHeartView;
import com.brinoto.jyou.watch.view.MyStateHeartViewShow;
import com.brinoto.jyou.watch.view.MyStateNapSleepView;
import com.brinoto.jyou.watch.view.MyStateSiestaSleepView;
import com.brinoto.jyou.watch.view.MyStateSleepView;
import com.brinoto.jyou.watch.view.MyStateStepView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Also serves as the ActionBarListener and as the single click listener for every icon and for the
 * heart view.
 */
public class MyStateFragment extends Fragment implements View.OnClickListener,
        ActionBarListener {

    private TextView dateText;
    private View rootView;
    private ImageView stepImage, sleepImage, distanceImage, breakImage,
            calImage, noonSleepImage, heartImage, assessImage;
    /**
     * Package-visible so StateReceiver can rewrite these texts directly.
     */
    TextView stepText, distanceText, calText, heartText, sleepText, noonText,
            breakText;
    private TextView assessText;
    private MyStateStepView stepView;
    private MyStateSleepView sleepView;
    private MyStateDistanceView distanceView;
    private MyStateNapSleepView napSleepView;
    private MyStateCalView calView;
    /**
     * heartView and heartViewShow are package-visible for StateHeartLongClickListener, which swaps
     * between the two.
     */
    MyStateHeartView heartView;
    MyStateHeartViewShow heartViewShow;
    private MyStateSiestaSleepView siestaSleepView;
    private String userNetId;
    /**
     * Two decimals for the hour values computed here: 5400/3600f = 1.5 prints as "1.50", and 0
     * prints as "0.00".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#0.00");

    /**
     * Registers stateReceiver on the host activity for five actions. The matching unregister in
     * onDestroy must use the same activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.brinoto.jyou.ACTION_UPDATE_CURRENT_STEP");
        filter.addAction("com.brinoto.jyou.ACTION_UPDATE_CURRENT_HEART");
        filter.addAction("com.brinoto.jyou.ACTION_UPDATE_SLEEP_DATA");
        filter.addAction("com.brinoto.jyou.ACTION_STATE_DISCONNECTED");
        // The system's once-a-minute tick lets the receiver notice midnight and roll the date
        // over.
        filter.addAction(Intent.ACTION_TIME_TICK);
        getActivity().registerReceiver(stateReceiver, filter);

        // Read once here, and onCreateView calls equals on it, so it must not be null.
        // updateSleepTexts and the receiver read the id afresh instead of using this cached copy.
        userNetId = UserPreferences.getUserNetId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mystate_fragment, container, false);
        dateText = (TextView) rootView.findViewById(R.id.fragment_date);
        stepImage = (ImageView) rootView.findViewById(R.id.step_image);
        sleepImage = (ImageView) rootView.findViewById(R.id.sleep_image);
        distanceImage = (ImageView) rootView.findViewById(R.id.distance_image);
        noonSleepImage = (ImageView) rootView
                .findViewById(R.id.noon_sleep_image);
        calImage = (ImageView) rootView.findViewById(R.id.calorice_image);
        breakImage = (ImageView) rootView.findViewById(R.id.break_image);
        heartImage = (ImageView) rootView.findViewById(R.id.heart_image);
        assessImage = (ImageView) rootView.findViewById(R.id.assess_image);

        // 运动数据
        stepImage.setBackgroundResource(R.drawable.sport_monitor_pedomete_icon_on);
        // dateText is bound above; calling this before findViewById would hit a null field.
        updateDate();
        stepText = (TextView) rootView.findViewById(R.id.step_text);
        // Live values start as placeholders until the receiver's first step and heart broadcasts
        // arrive.
        stepText.setText("0" + getResources().getString(R.string.step_date));
        distanceText = (TextView) rootView.findViewById(R.id.distance_text);
        distanceText
                .setText("0" + getResources().getString(R.string.distance_date));

        calText = (TextView) rootView.findViewById(R.id.cal_text);
        calText.setText("0" + getResources().getString(R.string.cal_date));
        heartText = (TextView) rootView.findViewById(R.id.heart_text);
        heartText
                .setText("--" + getResources().getString(R.string.heart_date));

        // 睡眠数据
        sleepText = (TextView) rootView.findViewById(R.id.text_sleep);
        // Sleep values are queried once, at view creation. An empty id skips the database and
        // shows "0.0".
        if (!userNetId.equals("")) {
            int sleepSeconds = HealthDataQuery.getTodaySleepTime(userNetId);
            // Dividing by the float 3600f keeps the fraction, so 5400 gives 1.5 and "1.50";
            // integer division would give 1.
            String sleepHour = decimalFormat.format(sleepSeconds / 3600f);
            sleepText.setText(sleepHour
                    + getResources().getString(R.string.noon_date));
        } else {
            // 0.0 + String concatenates, producing the text "0.0" followed by the label.
            sleepText.setText(0.0 + getResources().getString(R.string.sleep_date));
        }
        noonText = (TextView) rootView.findViewById(R.id.noon_text);
        if (!userNetId.equals("")) {
            // The deep-sleep result fills noonText. As a float it is divided and formatted the
            // same way as the total.
            float noonSleep = HealthDataQuery.getTodayDeepSleepTime(userNetId);
            noonText.setText(decimalFormat.format(noonSleep / 3600f)
                    + getResources().getString(R.string.noon_date));
        } else {
            noonText.setText(0.0 + getResources().getString(R.string.noon_date));
        }
        breakText = (TextView) rootView.findViewById(R.id.break_text);
        if (!userNetId.equals("")) {
            // The light-sleep total fills breakText, and the raw and formatted values are also
            // written to the error log.
            int breakSleep = HealthDataQuery.getTodayLightSleepTime(userNetId);
            LogUtil.logErrorWithTag("ii",
                    "breakSleep:-->>" + breakSleep
                            + " df.format(breakSleep / 3600f)-->>"
                            + decimalFormat.format(breakSleep / 3600f));
            breakText.setText(decimalFormat.format(breakSleep / 3600f)
                    + getResources().getString(R.string.noon_date));
        } else {
            breakText.setText(0.0 + getResources().getString(R.string.sleep_date));
        }
        // Starts with the off text to match heartAssessOn's initial false.
        assessText = (TextView) rootView.findViewById(R.id.assess_text);
        assessText
                .setText(getResources().getString(R.string.assess_date_off));

        stepView = (MyStateStepView) rootView.findViewById(R.id.state_step);
        sleepView = (MyStateSleepView) rootView.findViewById(R.id.state_sleep);
        distanceView = (MyStateDistanceView) rootView
                .findViewById(R.id.state_distance);
        napSleepView = (MyStateNapSleepView) rootView
                .findViewById(R.id.state_break_sleep);
        calView = (MyStateCalView) rootView.findViewById(R.id.state_cal);
        heartView = (MyStateHeartView) rootView.findViewById(R.id.state_heart);
        heartViewShow = (MyStateHeartViewShow) rootView
                .findViewById(R.id.state_heart_show);
        siestaSleepView = (MyStateSiestaSleepView) rootView
                .findViewById(R.id.state_noon_sleep);

        // The step detail view is shown first, matching the step icon highlighted above.
        stepView.setVisibility(View.VISIBLE);

        stepImage.setOnClickListener(this);
        sleepImage.setOnClickListener(this);
        distanceImage.setOnClickListener(this);
        noonSleepImage.setOnClickListener(this);
        calImage.setOnClickListener(this);
        breakImage.setOnClickListener(this);
        heartImage.setOnClickListener(this);
        assessImage.setOnClickListener(this);
        // A tap on heartView reaches the state_heart case in onClick, which brings up
        // heartViewShow; a long press on that view swaps back.
        heartView.setOnClickListener(this);
        heartViewShow
                .setOnLongClickListener(new StateHeartLongClickListener(this));

        return rootView;
    }

    /**
     * Built when the fragment is constructed, so it already exists when onCreate registers it. It
     * holds this fragment to reach the text fields.
     */
    public BroadcastReceiver stateReceiver = new StateReceiver(this);

    /**
     * onDestroy always follows onCreate, so the receiver is registered when this unregisters it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(stateReceiver);
    }

    /**
     * Writes the current date in yyyy-MM-dd form with Locale.CHINA, so the device locale does not
     * change the format. Called at view creation and by the receiver at midnight.
     */
    final void updateDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        dateText.setText(sdf.format(new Date()));
    }

    /**
     * Each show method makes one of the eight detail views visible and hides the other seven, and
     * gives only its own icon the _on drawable. assessImage is left alone because its picture
     * reflects the switch state.
     */
    public void showStepState() {
        stepView.setVisibility(View.VISIBLE);
        sleepView.setVisibility(View.GONE);
        distanceView.setVisibility(View.GONE);
        siestaSleepView.setVisibility(View.GONE);
        calView.setVisibility(View.GONE);
        napSleepView.setVisibility(View.GONE);
        heartView.setVisibility(View.GONE);
        heartViewShow.setVisibility(View.GONE);

        stepImage.setBackgroundResource(R.drawable.sport_monitor_pedomete_icon_on);
        sleepImage.setBackgroundResource(R.drawable.sleep_tracking_sleep_icon);
        distanceImage.setBackgroundResource(R.drawable.sport_monitor_distance_icon);
        noonSleepImage
                .setBackgroundResource(R.drawable.sleep_tracking_midday_rest_icon);
        calImage.setBackgroundResource(R.drawable.sport_monitor_cal_icon);
        breakImage.setBackgroundResource(R.drawable.sleep_tracking_rest_icon);
        heartImage.setBackgroundResource(R.drawable.sport_monitor_hr_icon);
    }

    /**
     * Shows sleepView and highlights only the sleep icon.
     */
    public void showSleepState() {
        stepView.setVisibility(View.GONE);
        sleepView.setVisibility(View.VISIBLE);
        distanceView.setVisibility(View.GONE);
        siestaSleepView.setVisibility(View.GONE);
        calView.setVisibility(View.GONE);
        napSleepView.setVisibility(View.GONE);
        heartView.setVisibility(View.GONE);
        heartViewShow.setVisibility(View.GONE);

        stepImage.setBackgroundResource(R.drawable.sport_monitor_pedomete_icon);
        sleepImage
                .setBackgroundResource(R.drawable.sleep_tracking_sleep_icon_on);
        distanceImage.setBackgroundResource(R.drawable.sport_monitor_distance_icon);
        noonSleepImage
                .setBackgroundResource(R.drawable.sleep_tracking_midday_rest_icon);
        calImage.setBackgroundResource(R.drawable.sport_monitor_cal_icon);
        breakImage.setBackgroundResource(R.drawable.sleep_tracking_rest_icon);
        heartImage.setBackgroundResource(R.drawable.sport_monitor_hr_icon);
    }

    /**
     * Shows distanceView and highlights only the distance icon.
     */
    public void showDistanceState() {
        stepView.setVisibility(View.GONE);
        sleepView.setVisibility(View.GONE);
        distanceView.setVisibility(View.VISIBLE);
        siestaSleepView.setVisibility(View.GONE);
        calView.setVisibility(View.GONE);
        napSleepView.setVisibility(View.GONE);
        heartView.setVisibility(View.GONE);
        heartViewShow.setVisibility(View.GONE);

        stepImage.setBackgroundResource(R.drawable.sport_monitor_pedomete_icon);
        sleepImage.setBackgroundResource(R.drawable.sleep_tracking_sleep_icon);
        distanceImage
                .setBackgroundResource(R.drawable.sport_monitor_distance_icon_on);
        noonSleepImage
                .setBackgroundResource(R.drawable.sleep_tracking_midday_rest_icon);
        calImage.setBackgroundResource(R.drawable.sport_monitor_cal_icon);
        breakImage.setBackgroundResource(R.drawable.sleep_tracking_rest_icon);
        heartImage.setBackgroundResource(R.drawable.sport_monitor_hr_icon);
    }

    /**
     * Reached from noon_sleep_image; it shows siestaSleepView.
     */
    public void showNoonSleepState() {
        stepView.setVisibility(View.GONE);
        sleepView.setVisibility(View.GONE);
        distanceView.setVisibility(View.GONE);
        siestaSleepView.setVisibility(View.VISIBLE);
        calView.setVisibility(View.GONE);
        napSleepView.setVisibility(View.GONE);
        heartView.setVisibility(View.GONE);
        heartViewShow.setVisibility(View.GONE);

        stepImage.setBackgroundResource(R.drawable.sport_monitor_pedomete_icon);
        sleepImage.setBackgroundResource(R.drawable.sleep_tracking_sleep_icon);
        distanceImage.setBackgroundResource(R.drawable.sport_monitor_distance_icon);
        noonSleepImage
                .setBackgroundResource(R.drawable.sleep_tracking_midday_rest_icon_on);
        calImage.setBackgroundResource(R.drawable.sport_monitor_cal_icon);
        breakImage.setBackgroundResource(R.drawable.sleep_tracking_rest_icon);
        heartImage.setBackgroundResource(R.drawable.sport_monitor_hr_icon);
    }

    /**
     * Shows calView and highlights only the calorie icon.
     */
    public void showCalState() {
        stepView.setVisibility(View.GONE);
        sleepView.setVisibility(View.GONE);
        distanceView.setVisibility(View.GONE);
        siestaSleepView.setVisibility(View.GONE);
        calView.setVisibility(View.VISIBLE);
        napSleepView.setVisibility(View.GONE);
        heartView.setVisibility(View.GONE);
        heartViewShow.setVisibility(View.GONE);

        stepImage.setBackgroundResource(R.drawable.sport_monitor_pedomete_icon);
        sleepImage.setBackgroundResource(R.drawable.sleep_tracking_sleep_icon);
        distanceImage.setBackgroundResource(R.drawable.sport_monitor_distance_icon);
        noonSleepImage
                .setBackgroundResource(R.drawable.sleep_tracking_midday_rest_icon);
        calImage.setBackgroundResource(R.drawable.sport_monitor_cal_icon_on);
        breakImage.setBackgroundResource(R.drawable.sleep_tracking_rest_icon);
        heartImage.setBackgroundResource(R.drawable.sport_monitor_hr_icon);
    }

    /**
     * Reached from break_image; it shows napSleepView with the rest icon highlighted.
     */
    public void showNapState() {
        stepView.setVisibility(View.GONE);
        sleepView.setVisibility(View.GONE);
        distanceView.setVisibility(View.GONE);
        siestaSleepView.setVisibility(View.GONE);
        calView.setVisibility(View.GONE);
        napSleepView.setVisibility(View.VISIBLE);
        heartView.setVisibility(View.GONE);
        heartViewShow.setVisibility(View.GONE);

        stepImage.setBackgroundResource(R.drawable.sport_monitor_pedomete_icon);
        sleepImage.setBackgroundResource(R.drawable.sleep_tracking_sleep_icon);
        distanceImage.setBackgroundResource(R.drawable.sport_monitor_distance_icon);
        noonSleepImage
                .setBackgroundResource(R.drawable.sleep_tracking_midday_rest_icon);
        calImage.setBackgroundResource(R.drawable.sport_monitor_cal_icon);
        breakImage
                .setBackgroundResource(R.drawable.sleep_tracking_rest_icon_on);
        heartImage.setBackgroundResource(R.drawable.sport_monitor_hr_icon);
    }

    /**
     * Shows the plain heartView and hides heartViewShow, even if that view had been swapped in.
     */
    public void showHeartState() {
        stepView.setVisibility(View.GONE);
        sleepView.setVisibility(View.GONE);
        distanceView.setVisibility(View.GONE);
        siestaSleepView.setVisibility(View.GONE);
        calView.setVisibility(View.GONE);
        napSleepView.setVisibility(View.GONE);
        heartView.setVisibility(View.VISIBLE);
        heartViewShow.setVisibility(View.GONE);

        stepImage.setBackgroundResource(R.drawable.sport_monitor_pedomete_icon);
        sleepImage.setBackgroundResource(R.drawable.sleep_tracking_sleep_icon);
        distanceImage.setBackgroundResource(R.drawable.sport_monitor_distance_icon);
        noonSleepImage
                .setBackgroundResource(R.drawable.sleep_tracking_midday_rest_icon);
        calImage.setBackgroundResource(R.drawable.sport_monitor_cal_icon);
        breakImage.setBackgroundResource(R.drawable.sleep_tracking_rest_icon);
        heartImage.setBackgroundResource(R.drawable.sport_monitor_hr_icon_on);
    }

    /**
     * Refreshes the three sleep texts from the database with the user id read now, not the cached
     * userNetId. It runs when any of the three sleep-related icons is tapped.
     */
    public void updateSleepTexts(Context context) {
        String sleepNight = UserPreferences.getString("sleep_night");
        String sleepNightOver = UserPreferences.getString("sleep_night_over");
        String netId = UserPreferences.getUserNetId();
        int breakSleep;
        // The total is rewritten only when sleep_night, sleep_night_over and the id are all
        // non-empty; otherwise sleepText keeps its previous value.
        if (!sleepNight.equals("") && !sleepNightOver.equals("")
                && !netId.equals("")) {
            int totalSleep = HealthDataQuery.getTodaySleepTime(netId);
            String sleepHour = decimalFormat.format(totalSleep / 3600f);
            sleepText.setText(sleepHour
                    + getResources().getString(R.string.sleep_date));
        }

        // Light and deep sleep need only the id; without it both fall back to "0.0".
        if (!netId.equals("")) {
            breakSleep = HealthDataQuery.getTodayLightSleepTime(netId);
            breakText.setText(decimalFormat.format(breakSleep / 3600f)
                    + getResources().getString(R.string.noon_date));
        } else {
            breakText.setText(0.0 + getResources().getString(R.string.sleep_date));
        }
        if (!netId.equals("")) {
            float noon = HealthDataQuery.getTodayDeepSleepTime(netId);
            noonText.setText(decimalFormat.format(noon / 3600f)
                    + getResources().getString(R.string.noon_date));
        } else {
            noonText.setText(0.0 + getResources().getString(R.string.noon_date));
        }
    }

    /**
     * ActionBarListener requires both callbacks, but they do nothing here.
     */
    @Override
    public void onLeftClick() {
    }

    @Override
    public void onRightClick() {
    }

    /**
     * Tracks the heart-assess switch. It starts off in every new instance, and the text and image
     * set in onCreateView match that.
     */
    private boolean heartAssessOn = false;

    /**
     * 快捷栏事件
     */
    @Override
    public void onClick(View view) {
        // Icons switch the detail view. The three sleep icons also reload the sleep values, so
        // those views show current numbers.
        switch (view.getId()) {
            case R.id.step_image:
                showStepState();
                break;
            case R.id.sleep_image:
                showSleepState();
                updateSleepTexts(getActivity());
                break;
            case R.id.distance_image:
                showDistanceState();
                break;
            case R.id.noon_sleep_image:
                showNoonSleepState();
                updateSleepTexts(getActivity());
                break;
            case R.id.calorice_image:
                showCalState();
                break;
            case R.id.break_image:
                showNapState();
                updateSleepTexts(getActivity());
                break;
            case R.id.assess_image:
                // Each tap flips the flag, broadcasts the matching open or close heart action, and
                // sets the text and image to the new state.
                if (heartAssessOn) {
                    heartAssessOn = false;
                    Intent intent = new Intent(
                            "com.brinoto.jyou.ACTION_CLOSE_HEART");
                    getActivity().sendBroadcast(intent);
                    assessText
                            .setText(R.string.assess_date_off);
                    assessImage
                            .setBackgroundResource(R.drawable.my_state_hr_switch_off);
                } else {
                    heartAssessOn = true;
                    Intent intent = new Intent(
                            "com.brinoto.jyou.ACTION_OPEN_HEART");
                    getActivity().sendBroadcast(intent);
                    assessText.setText(R.string.assess_date_on);
                    assessImage
                            .setBackgroundResource(R.drawable.my_state_hr_switch_on);
                }
                // In both branches the heart detail view is brought forward.
                showHeartState();
                break;
            case R.id.heart_image:
                showHeartState();
                break;

            // Swaps from the show view back to heartView.
            case R.id.state_heart_show:
                heartViewShow.setVisibility(View.GONE);
                heartView.setVisibility(View.VISIBLE);
                break;

            // A tap on heartView swaps in heartViewShow.
            case R.id.state_heart:
                heartViewShow.setVisibility(View.VISIBLE);
                heartView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Runs on every return to the fragment, so the heart controls follow the current device
     * setting.
     */
    @Override
    public void onResume() {
        super.onResume();
        // On the X7 device the heart icon, assess switch and heart view are disabled and dimmed to
        // 40% opacity. On any other device they are re-enabled at full opacity.
        if (UserPreferences.isAceBandX7()) {
            heartImage.setEnabled(false);
            assessImage.setEnabled(false);
            heartView.setEnabled(false);
            heartImage.setAlpha(0.4F);
            assessImage.setAlpha(0.4F);
            heartView.setAlpha(0.4F);
        } else {
            heartImage.setEnabled(true);
            assessImage.setEnabled(true);
            heartView.setEnabled(true);
            heartImage.setAlpha(1.0F);
            assessImage.setAlpha(1.0F);
            heartView.setAlpha(1.0F);
        }

    }
}
