/*
 * Reads the stored net id once, starts MainActivity or LoginActivity, and then finishes itself.
 */
package com.brinoto.jyou.watch.activity;

import android.content.Intent;
import android.os.Bundle;

import com.brinoto.jyou.watch.activity.login.LoginActivity;
import com.brinoto.jyou.watch.utils.UserPreferences;

/**
 * Has no screen of its own: a logged-in user goes to the dashboard, anyone else to the login screen.
 */
public class MainChooseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent;
        if (!UserPreferences.getUserNetId().equals("")) {
            intent = new Intent(this, MainActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }
        startActivity(intent);
        // Finishing keeps this routing screen out of the back stack, so Back from the next screen
        // does not return here.
        finish();
    }
}
