/*
 * Fills the about page with the action bar title, the app name and a version line taken from the
 * package manager; both action bar buttons close the page.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.aceband.jyou.R;
import com.brinoto.jyou.watch.activity.BaseActivity;
import com.brinoto.jyou.watch.view.ActionBarListener;
import com.brinoto.jyou.watch.view.MyActionBar;

/**
 * Shows the app's name and installed version.
 */
public class AboutJanYouActivity extends BaseActivity implements ActionBarListener {

	private MyActionBar actionBar;
	private TextView appNameText;
	private TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		actionBar = (MyActionBar) findViewById(R.id.titlebar);
		// A caller may pass its own title resource in the ring_remind extra; without it the title
		// is about_jyou.
		actionBar.setTitle(getIntent().getIntExtra("ring_remind", R.string.about_jyou));
		actionBar.hideCommit();
		actionBar.setOnActionBarListener(this);

		appNameText = (TextView) findViewById(R.id.about_app_name);
		versionText = (TextView) findViewById(R.id.about_app_version);
		appNameText.setText(R.string.app_name);
		try {
			// Shows V followed by the installed versionName; if the package lookup fails, the
			// exception is printed and the text keeps its value from the layout.
			versionText.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLeftClick() {
		finish();
	}

	@Override
	public void onRightClick() {
		finish();
	}
}
