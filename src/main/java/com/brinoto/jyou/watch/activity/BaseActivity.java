/*
 * Every screen of the app builds on this activity, which only removes the window's title bar
 * before a subclass sets its content.
 */
package com.brinoto.jyou.watch.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * Parent of the app's screens. Each screen draws its own MyActionBar, so the window has no title.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before any content view is set, so subclasses call
        // super.onCreate first and setContentView afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
