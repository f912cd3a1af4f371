/*
 * Checks MainActivity's five-tab grid. The tapped tab's label takes the on colour and the others
 * the off colour. Tabs once made are hidden and kept rather than rebuilt, and a tab shown again
 * refreshes its data. Dashboard logs in, records steps and opens the screen.
 */
package com.brinoto.jyou.watch.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.dashboard.Dashboard;
import com.brinoto.jyou.watch.dashboard.MyStateFragment;
import com.brinoto.jyou.watch.dashboard.SettingFragment;
import com.brinoto.jyou.watch.dashboard.SportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Returns the last fragment, in the manager's order, that is not hidden. It returns null when
	 * every fragment is hidden or none exist.
	 */
	private static Fragment shown(MainActivity main) {
		Fragment shown = null;
		for (Object f : main.getSupportFragmentManager().getFragments()) {
			if (!((Fragment) f).isHidden()) {
				shown = (Fragment) f;
			}
		}
		return shown;
	}

	@Test
	public void gridSwitchesKeptTabsAndRefreshesTheShownOne() throws Exception {
		Dashboard.login();
		Dashboard.step(Dashboard.today("08:00:00"), 1200);
		MainActivity main = Dashboard.open();
		GridView grid = (GridView) main.findViewById(R.id.main_grid);
		assertEquals(5, grid.getChildCount());
		Fragment state = shown(main);
		assertTrue(state instanceof MyStateFragment);
		int on = main.getResources().getColor(R.color.grid_text_color_1);
		assertEquals(on, ((TextView) grid.getChildAt(0).findViewById(R.id.grid_item_text)).getCurrentTextColor());

		Dashboard.tab(main, 1);
		assertTrue(shown(main) instanceof SportFragment);
		assertEquals(on, ((TextView) grid.getChildAt(1).findViewById(R.id.grid_item_text)).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.grid_text_color_2),
				((TextView) grid.getChildAt(0).findViewById(R.id.grid_item_text)).getCurrentTextColor());
		assertEquals("1200步", ((TextView) main.findViewById(R.id.step_number)).getText().toString());
		// The hidden state tab still hears the watch.
		main.sendBroadcast(new Intent("com.brinoto.jyou.ACTION_UPDATE_CURRENT_STEP").putExtra("data_value", 1500));
		// The step text is read only after Dashboard.settle, once the broadcast has had its turn.
		Dashboard.settle();
		assertEquals("1500步", ((TextView) main.findViewById(R.id.step_text)).getText().toString());

		Dashboard.tab(main, 4);
		assertTrue(shown(main) instanceof SettingFragment);
		// Shown again, the settings tab rewrites its device line (refreshMacInfo), the sport tab reloads.
		TextView device = (TextView) main.findViewById(R.id.device_text);
		device.setText("");
		// A later record of 2500 steps at 09:00 is added while the sport tab is hidden. Its label
		// can show 2500 only if showing the tab reloads it.
		Dashboard.step(Dashboard.today("09:00:00"), 2500);
		Dashboard.tab(main, 1);
		assertEquals("2500步", ((TextView) main.findViewById(R.id.step_number)).getText().toString());
		Dashboard.tab(main, 4);
		assertEquals(main.getString(R.string.device_bind_close), device.getText().toString());
		Dashboard.tab(main, 0);
		assertSame(state, shown(main));
		// Only tabs 0, 1 and 4 were ever opened. Three fragments means each was made once and
		// reused, and the unvisited tabs were never built.
		assertEquals(3, main.getSupportFragmentManager().getFragments().size());
	}
}
