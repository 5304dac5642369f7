/*
 * Drives the graph screen under Robolectric by pushing sensor readings through Bluetooth
 * connections and reading back the on-screen labels. It checks weight per side, rep and set
 * counting, best and last reps, and saving sessions through the stop dialog. It also covers the
 * results list, the chart menu, zeroing, and whether the plot threads survive an activity
 * recreation. The helpers find the graph fragment by its "graph" tag, read a TextView by id, click
 * the start/stop button and fetch the dialog of the "saveExercise" fragment. UI steps are followed
 * by idle() before anything is asserted.
 */
package com.jaldedex.CircubandApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GraphFragmentTest extends AppHarness {

    /**
     * Gives null when no fragment is attached under the "graph" tag; the cast still passes, and
     * the NullPointerException comes at the caller's next call.
     */
    GraphFragment graph() {
        return (GraphFragment) activity.getSupportFragmentManager().findFragmentByTag("graph");
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Followed by idle() so that later lookups, such as saveDialog(), see the screen after the
     * click has been handled.
     */
    void clickExerciseButton() {
        activity.findViewById(R.id.startAndStopExercise).performClick();
        idle();
    }

    /**
     * Looked up again on every call, so each stop in a test gets the dialog currently registered
     * under "saveExercise"; throws NullPointerException when no such fragment exists.
     */
    AlertDialog saveDialog() {
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("saveExercise")).getDialog();
    }

    @Test
    public void notificationsShowAsWeightOfTheirSide() {
        BluetoothGatt left = zeroedLeft();
        BluetoothGatt right = connect(RIGHT);
        send(left, 374);
        assertEquals("10.00 kg", text(R.id.leftSensorForce));
        send(right, 12);
        assertEquals("5.00 kg", text(R.id.rightSensorForce));
        // Each label follows only its own sensor: the right sensor's reading leaves the left label
        // at the 10.00 kg it showed before.
        assertEquals("10.00 kg", text(R.id.leftSensorForce));
    }

    @Test
    public void repsAreCountedBetweenTheThresholds() throws InterruptedException {
        BluetoothGatt gatt = zeroedLeft();
        send(gatt, 360); // 4.2 kg, below the upper threshold: no rep
        send(gatt, 350);
        // The label reads 1 before any rep is finished, so after n completed reps it shows n + 1;
        // the 4.2 kg peak never crossed the upper threshold, so nothing was counted.
        assertEquals("1", text(R.id.repCount));

        rep(gatt, 380);
        assertEquals("2", text(R.id.repCount));
        assertEquals("1", text(R.id.setCount));
        assertEquals("12.50 kg", text(R.id.leftLastRepForce));
        rep(gatt, 374);
        assertEquals("3", text(R.id.repCount));
        assertEquals("10.00 kg", text(R.id.leftLastRepForce));
        // The last-rep label follows the newest peak (10 kg), while the best-rep label keeps the
        // larger earlier one (12.5 kg).
        assertEquals("12.50 kg", text(R.id.leftBestRepForce));
        // The rate depends on the timing of the readings, so only its unit is checked.
        assertTrue(text(R.id.leftBestRepRate).endsWith(" N/s"));
        assertEquals(12.5, graph().getCurrentSession().getBestSessionRep(), 1e-9);
    }

    @Test
    public void stoppingAnExerciseSavesItUnderItsNameOrThePlaceholder() throws InterruptedException {
        BluetoothGatt gatt = zeroedLeft();
        DatabaseHandler db = new DatabaseHandler(activity);

        // The first click starts the exercise and switches the button to the stop label; the
        // second click stops it and brings up the save dialog.
        clickExerciseButton();
        assertEquals(activity.getString(R.string.stopExercise), text(R.id.startAndStopExercise));
        rep(gatt, 374);
        clickExerciseButton();
        assertEquals(activity.getString(R.string.startExercise), text(R.id.startAndStopExercise));
        ((EditText) saveDialog().findViewById(R.id.sessionName)).setText("Rows");
        saveDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Second round: saved with the name field left empty, so it should be stored under the
        // placeholder name.
        clickExerciseButton();
        clickExerciseButton();
        saveDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Third round: dismissed with the negative button, so nothing is stored, which leaves two
        // sessions.
        clickExerciseButton();
        clickExerciseButton();
        saveDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        List<Session> sessions = db.getAllSessions();
        assertEquals(2, sessions.size());
        assertEquals("Rows", sessions.get(0).getName());
        // The saved best rep is the 10 kg peak of the only rep done in the first round.
        assertEquals(10.0, sessions.get(0).getBestSessionRep(), 1e-9);
        assertEquals(activity.getString(R.string.placeholderExerciseName), sessions.get(1).getName());
    }

    @Test
    public void resultsListBestRepFirst() {
        DatabaseHandler db = new DatabaseHandler(activity);
        db.addSession(new Session(null, "Light", 50.0, 5.0, new Date(), new Date()));
        // The third constructor argument is shown as the rate and the fourth as the force, so
        // "Heavy" has both the larger best rep (12 against 5) and the larger rate.
        db.addSession(new Session(null, "Heavy", 300.0, 12.0, new Date(), new Date()));

        // Kept so that after going back the test can check that the graph fragment's own plot view
        // instance is shown again.
        View linePlot = activity.findViewById(R.id.linePlot);
        shadowOf(activity).clickMenuItem(R.id.results);
        idle();
        ListView list = activity.findViewById(R.id.resultsList);
        // A row shows its rank, the name, the force with two decimals and the rate with none.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1", ((TextView) first.findViewById(R.id.number)).getText().toString());
        assertEquals("Heavy", ((TextView) first.findViewById(R.id.firstLine)).getText().toString());
        assertEquals("12.00", ((TextView) first.findViewById(R.id.forceValue)).getText().toString());
        assertEquals("300", ((TextView) first.findViewById(R.id.rfdValue)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());

        // Back pops the results screen and returns the container to the graph fragment.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GraphFragment);
        assertSame(linePlot, activity.findViewById(R.id.linePlot));
    }

    @Test
    public void menuSwitchesBetweenLineAndBarChart() {
        // Only one plot is visible at a time; the other one is set to GONE, not INVISIBLE.
        shadowOf(activity).clickMenuItem(R.id.bar_chart);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.barPlot).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.linePlot).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.line_chart);
        assertEquals(View.GONE, activity.findViewById(R.id.barPlot).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linePlot).getVisibility());
    }

    @Test
    public void zeroTakesTheStoredZeroCalibrationElseTheReading() throws InterruptedException {
        BluetoothGatt gatt = zeroedLeft();
        rep(gatt, 374);
        assertEquals("2", text(R.id.repCount));
        shadowOf(activity).clickMenuItem(R.id.zero);
        // Zeroing also restarts the rep counter at 1.
        assertEquals("1", text(R.id.repCount));
        send(gatt, 362);
        // With no stored zero calibration, the reading at the time of zeroing becomes the zero, so
        // 362 now reads 5.00 kg.
        assertEquals("5.00 kg", text(R.id.leftSensorForce));

        new DeviceRepository(activity.getApplication()).insert(new Calibration(LEFT, 0.0, 338f));
        GraphViewModel model = new androidx.lifecycle.ViewModelProvider(activity).get(GraphViewModel.class);
        // Waits until the view model reports the stored 338 before zeroing again, so that the zero
        // uses it.
        await(() -> model.getZeroCapacitance(LEFT) == 338.0);
        shadowOf(activity).clickMenuItem(R.id.zero);
        send(gatt, 362);
        // The same reading of 362 now gives 10.00 kg, because the stored zero calibration takes
        // precedence over the current reading.
        assertEquals("10.00 kg", text(R.id.leftSensorForce));
    }

    @Test
    public void turningThePhoneStopsTheOldPlotsRedrawThreads() throws InterruptedException {
        List<String> threw = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions thrown on background threads would not fail the test by themselves, so a
        // default handler records them in a thread-safe list; the previous handler is restored in
        // finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> threw.add(thread.getName() + ": " + e));
        try {
            controller.recreate();
            activity = controller.get();
            idle();
            // Ten rounds of System.gc() with 50 ms sleeps give any thread left over from the
            // destroyed activity about half a second to run against collected objects; a failure
            // there ends up in threw.
            for (int i = 0; i < 10; i++) {
                System.gc();
                Thread.sleep(50);
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        // The list is used as the message, so a failure names each thread and its exception.
        assertTrue(threw.toString(), threw.isEmpty());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GraphFragment);
    }
}
