/*
 * Mirrors the test-account switch into SharedPreferences. Each toggle writes the flag; switching
 * on also copies the panel's three current values, while switching off leaves the stored values as
 * they were.
 */
package cn.norrovia.module.modulecheck.testaccount;

import android.app.Activity;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.norrovia.utils.ULSharedPrefs;

/**
 * Stores the test-account switch in "ul_mc_config". Turning it on also stores the panel's current
 * address, account id and user id, since edits made while it was off were kept only in the panel.
 */
public class TestAccountSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final TestAccountView view;
    private final Activity activity;

    public TestAccountSwitchListener(TestAccountView view, Activity activity, Switch sw) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ULSharedPrefs prefs = ULSharedPrefs.getInstance();
        // Each put is its own apply, so the flag is visible to reads at once while the disk write
        // happens later.
        prefs.putBoolean(activity, "ul_mc_config", "isTestAccountOpen", isChecked);
        if (isChecked) {
            prefs.putString(activity, "ul_mc_config", "testAccountAddr", view.testAddr);
            prefs.putString(activity, "ul_mc_config", "testAccountId", view.testAccountId);
            prefs.putString(activity, "ul_mc_config", "testUserId", view.testUserId);
        }
    }
}
