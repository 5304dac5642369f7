package com.jaldedex.CircubandApp;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preferences GraphFragment reads from the default shared preferences.
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
