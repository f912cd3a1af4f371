/*
 * Shows one day's heart-rate records. The launching intent supplies a date label under "heart_key"
 * and a list of maps under "heart_list", each map holding a "heart_data" string. The chart and the
 * list share state through fields on the application object: sportData holds the selected record's
 * data, selectedIndex its row and heartChartStartX a chart offset. onCreate resets that state and
 * selects the first record, and tapping a row rewrites it and makes HeartView and the list redraw.
 */
package com.brinoto.jyou.watch.activity.sport;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.JYouApplication;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.adapter.SportHeartAdapter;
import com.brinoto.jyou.watch.utils.LogUtil;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.HeartView;
import com.brinoto.jyou.watch.view.MyActionBar;

import java.util.HashMap;
import java.util.List;

public class HeartActivity extends BaseActivity implements AdapterView.OnItemClickListener, ActionBarListener {
    private JYouApplication application;
    private SportHeartAdapter adapter;
    private TextView dateText;
    private ListView listView;
    private HeartView heartView;
    private List heartList;
    private MyActionBar titleBar;
    private float screenWidth;
    private float screenHeight;

    private void initTitleBar(String title) {
        this.titleBar = (MyActionBar) findViewById(R.id.spor_heart_titlebar);
        this.titleBar.setTitle(title);
        this.titleBar.setOnActionBarListener(this);
    }

    private void initListView() {
        // Selects the first record before the adapter exists, so an empty or missing list fails
        // here.
        this.application.sportData = (String) ((HashMap) this.heartList.get(0)).get("heart_data");
        this.adapter = new SportHeartAdapter(getApplicationContext(), this.heartList);
        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(this);
    }

    @Override
    public void onLeftClick() {
    }

    /**
     * The right action closes the screen; the left one does nothing.
     */
    @Override
    public void onRightClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport_heart_activity);
        this.application = (JYouApplication) getApplicationContext();
        // Clears any chart state left by an earlier use, so the chart starts at offset 0 with row
        // 0 selected.
        this.application.heartChartStartX = 0.0f;
        this.application.selectedIndex = 0;
        this.application.heartChartWidth = 0.0f;
        Intent intent = getIntent();
        String dayData = intent.getStringExtra("heart_key");
        this.heartList = (List) intent.getSerializableExtra("heart_list");
        WindowManager wm = (WindowManager) getSystemService("window");
        this.screenWidth = (float) wm.getDefaultDisplay().getWidth();
        this.screenHeight = (float) wm.getDefaultDisplay().getHeight();
        initTitleBar(getResources().getString(R.string.heart_img_title));
        this.dateText = (TextView) findViewById(R.id.showDate);
        this.listView = (ListView) findViewById(R.id.heart_listView);
        this.heartView = (HeartView) findViewById(R.id.heartView1);
        this.dateText.setText(dayData);
        initListView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
        LogUtil.logErrorWithTag("pp", "onItemClick--->>>>");
        this.application.sportData = (String) ((HashMap) this.heartList.get(position)).get("heart_data");
        this.application.heartChartStartX = 0.0f;
        // The offset is cleared so the new record is drawn from its beginning; requestLayout and
        // invalidate make the view measure and draw again with it.
        this.heartView.requestLayout();
        this.heartView.invalidate();
        // Set before notifyDataSetChanged, so rows rebound by the refresh see the new selection.
        this.application.selectedIndex = position;
        this.adapter.notifyDataSetChanged();
    }
}
