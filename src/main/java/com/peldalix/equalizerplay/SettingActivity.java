/*
 * Settings screen built from R.xml.settings. Changes to the flipAnimation and showNotification
 * checkboxes are also copied into the EQValues.PREFERENCENAME preferences file, clicks on rate and
 * feedBack only print a log line, and onPause and onResume report the session to MobclickAgent.
 */
package com.peldalix.equalizerplay;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.peldalix.equalizerplay.beans.EQValues;
import com.umeng.analytics.MobclickAgent;

import media.music.volume.equalizer.R;

public class SettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private SharedPreferences settings;
    private CheckBoxPreference flipAnimation;

    private CheckBoxPreference showNotification;
    private Preference rate;
    private Preference feedBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // The keys must match the XML; findPreference returns null for a missing key, and the
        // listener setup below would then throw.
        flipAnimation = (CheckBoxPreference) findPreference("flipAnimation");
        showNotification = (CheckBoxPreference) findPreference("showNotification");
        rate = findPreference("rate");
        feedBack = findPreference("feedBack");
        flipAnimation.setOnPreferenceChangeListener(SettingActivity.this);
        showNotification.setOnPreferenceChangeListener(SettingActivity.this);
        rate.setOnPreferenceClickListener(SettingActivity.this);
        feedBack.setOnPreferenceClickListener(SettingActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference.getKey().equals("exit")) {
            System.out.println("prefer  exit click");
        } else if (preference.getKey().equals("rate")) {
            System.out.println("preference  rate click");
        } else if (preference.getKey().equals("feedBack")) {
            System.out.println("preference  feedBack click");
        }
        // Returning false leaves the click to the framework's default handling.
        return false;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference.getKey().equals("flipAnimation")) {
            settings = this.getSharedPreferences(EQValues.PREFERENCENAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // CheckBoxPreference delivers a Boolean, so the cast holds; commit writes
            // synchronously before the method returns.
            editor.putBoolean("flipAnimation", (Boolean) newValue);
            editor.commit();
        } else if (preference.getKey().equals("showNotification")) {
            settings = this.getSharedPreferences(EQValues.PREFERENCENAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("showNotification", (Boolean) newValue);
            editor.commit();
        }
        // Returning true lets the checkbox accept and persist the new value.
        return true;
    }
}
