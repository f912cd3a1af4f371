/*
 * Writes the toggle's new state to UserPreferences under "target_switch" each time it changes,
 * including changes made by calling setChecked in code.
 */
package com.brinoto.jyou.watch.activity.setting;

import android.widget.CompoundButton;

import com.brinoto.jyou.watch.utils.UserPreferences;

class TargetSwitchListener implements CompoundButton.OnCheckedChangeListener {
    final SettingTargetSetpActivity activity;

    TargetSwitchListener(SettingTargetSetpActivity settingTargetSetpActivity) {
        this.activity = settingTargetSetpActivity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        UserPreferences.putBoolean("target_switch", isChecked);
    }
}
