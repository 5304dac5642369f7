/*
 * Checks that the settings screen lists five preferences. It also checks that stored thresholds,
 * reps per set and the pound display take effect once an exercise is started.
 */
package com.jaldedex.CircubandApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppHarness {

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsScreenListsThePreferences() {
        shadowOf(activity).clickMenuItem(R.id.settings);
        // Under Robolectric the menu click only records the intent, so the settings activity is
        // built from it by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListView list = settings.findViewById(android.R.id.list);
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void preferencesApplyWhenAnExerciseStarts() throws InterruptedException {
        // commit() writes the values synchronously, so they are in place before the exercise
        // starts and reads them.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("upper_threshold", "20").putString("lower_threshold", "5")
                .putString("reps_per_set", "2").putBoolean("pref_display_in_pounds", true).commit();
        BluetoothGatt gatt = zeroedLeft();
        activity.findViewById(R.id.startAndStopExercise).performClick();

        send(gatt, 366.8); // 7 kg, 15.4 lb: below the upper threshold of 20 lb
        send(gatt, 350);
        assertEquals("1", text(R.id.repCount));
        for (int rep = 0; rep < 2; rep++) {
            send(gatt, 374); // 10 kg, 22 lb
            Thread.sleep(20);
            send(gatt, 360); // 9.2 lb: still above the lower threshold of 5 lb
            send(gatt, 352);
        }
        // Each pass peaks at 22 lb and drops under the 5 lb lower threshold only at 352, which
        // ends one rep. Two reps fill a set of 2, so the set count moves to 2 and the rep count
        // restarts at 1.
        assertEquals("1", text(R.id.repCount));
        assertEquals("2", text(R.id.setCount));
        // The force is converted with the same factor and shown with two decimals and a "lb"
        // suffix.
        assertEquals(String.format("%.2f", 10 * GraphFragment.POUND_CONVERSION_FACTOR) + " lb", text(R.id.leftLastRepForce));
    }
}
