/*
 * Drives the five-tab dashboard. Tapping an item in the bottom GridView calls showTab, which hides
 * the previous fragment, adds or shows the chosen one in main_container, and rebuilds the grid
 * items so the chosen tab gets its highlighted icon and text colour. fragments and currentTab are
 * the shared state: the fragment tags let onCreate find the fragments again after a recreation,
 * and onSaveInstanceState keeps the chosen tab. A user with a stored net id also gets the sync
 * service started.
 */
package com.brinoto.jyou.watch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.adapter.ControlGridAdapter;
import com.brinoto.jyou.watch.dashboard.DataCountFragment;
import com.brinoto.jyou.watch.dashboard.MyStateFragment;
import com.brinoto.jyou.watch.dashboard.SettingFragment;
import com.brinoto.jyou.watch.dashboard.SleepFragment;
import com.brinoto.jyou.watch.dashboard.SportFragment;
import com.brinoto.jyou.watch.service.androidService.JYouNormalDataSyncService;
import com.brinoto.jyou.watch.utils.UserPreferences;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Dashboard of five tabs picked from the bottom grid. A tab's fragment is created the first time it
 * is shown and afterwards only hidden and shown, because the fragments register receivers in
 * onCreate and unregister them in onDestroy.
 */
public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * These three arrays and createFragment share one order: index i of each describes the same
     * tab, so a change to one must be made to all of them.
     */
    private static final int[] tabIcons = { R.drawable.sport_monitor_hr_icon,
            R.drawable.sport_monitor_pedomete_icon, R.drawable.sleep_tracking_sleep_icon,
            R.drawable.sport_monitor_cal_icon, R.drawable.setting_advanced_option_icon_open };
    private static final int[] tabIconsOn = { R.drawable.sport_monitor_hr_icon_on,
            R.drawable.sport_monitor_pedomete_icon_on, R.drawable.sleep_tracking_sleep_icon_on,
            R.drawable.sport_monitor_cal_icon_on, R.drawable.setting_advanced_option_icon };
    private static final int[] tabNames = { R.string.main_tab_state, R.string.main_tab_sport,
            R.string.main_tab_sleep, R.string.main_tab_data, R.string.main_tab_setting };

    private GridView controlGrid;
    private ArrayList controlItems = new ArrayList();
    private ControlGridAdapter gridAdapter;
    /**
     * An entry stays null until its tab is first shown, and showTab creates it then.
     */
    private Fragment[] fragments = new Fragment[tabNames.length];
    /**
     * -1 means no tab is shown yet, so the first showTab has nothing to hide.
     */
    private int currentTab = -1;

    private Fragment createFragment(int index) {
        switch (index) {
        case 0:
            return new MyStateFragment();
        case 1:
            return new SportFragment();
        case 2:
            return new SleepFragment();
        case 3:
            return new DataCountFragment();
        default:
            return new SettingFragment();
        }
    }

    private void updateGrid() {
        controlItems.clear();
        for (int i = 0; i < tabNames.length; i++) {
            HashMap item = new HashMap();
            // One map per tab, in grid order, so grid position i is tab i, which onItemClick
            // relies on.
            item.put("controlIcon", i == currentTab ? tabIconsOn[i] : tabIcons[i]);
            item.put("controlName", tabNames[i]);
            item.put("controlTextColor", i == currentTab ? R.color.grid_text_color_1 : R.color.grid_text_color_2);
            controlItems.add(item);
        }
        gridAdapter.notifyDataSetChanged();
    }

    private void showTab(int index) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (currentTab >= 0 && fragments[currentTab] != null) {
            transaction.hide(fragments[currentTab]);
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            // The tag tab<i> is what onCreate looks up after a recreation.
            transaction.add(R.id.main_container, fragments[index], "tab" + index);
        } else {
            transaction.show(fragments[index]);
        }
        // commit is asynchronous, so the fragment change runs on a later main-thread pass, while
        // currentTab and the grid change at once.
        transaction.commit();
        currentTab = index;
        updateGrid();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        controlGrid = (GridView) findViewById(R.id.main_grid);
        gridAdapter = new ControlGridAdapter(this, controlItems);
        controlGrid.setAdapter(gridAdapter);
        controlGrid.setOnItemClickListener(this);

        int tab = 0;
        // After a recreation the fragment manager has already brought the fragments back.
        if (savedInstanceState != null) {
            for (int i = 0; i < fragments.length; i++) {
                // A tag that is not found leaves null, and showTab then creates that tab anew.
                fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            }
            // currentTab is still -1 here, so showTab hides nothing, and the restored fragments
            // keep the hidden or shown state the manager gave back.
            tab = savedInstanceState.getInt("current_tab", 0);
        }
        showTab(tab);

        // No sync service is started while the stored net id is empty.
        if (!UserPreferences.getUserNetId().equals("")) {
            startService(new Intent(this, JYouNormalDataSyncService.class));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_tab", currentTab);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (position == currentTab) {
            return;
        }
        showTab(position);
        // A fragment shown again kept its views while hidden; these two reload what may have changed.
        // A fragment added just now is not resumed yet and loads in its own onResume, but a new
        // Settings tab is brought up here, since its onResume writes only the disconnected state.
        Fragment fragment = fragments[position];
        if (fragment instanceof SettingFragment) {
            // commit alone would leave the new Settings fragment unadded until a later pass, and
            // isResumed below would be false.
            getSupportFragmentManager().executePendingTransactions();
        }
        if (fragment.isResumed()) {
            if (fragment instanceof SportFragment) {
                ((SportFragment) fragment).refreshData();
            } else if (fragment instanceof SettingFragment) {
                ((SettingFragment) fragment).refreshMacInfo();
            }
        }
    }
}
