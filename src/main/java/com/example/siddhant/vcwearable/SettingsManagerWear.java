package com.example.siddhant.vcwearable;

import android.content.SharedPreferences;

import somo.common.ApplConfig;

/**
 * Listener for wearable settings; no settings are handled at present.
 */
public class SettingsManagerWear implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Debug flag.
     */
    public static final boolean DEBUG = ApplConfig.DEBUG;

    /* (non-Javadoc)
     * @see android.content.SharedPreferences.OnSharedPreferenceChangeListener#onSharedPreferenceChanged(android.content.SharedPreferences, java.lang.String)
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
