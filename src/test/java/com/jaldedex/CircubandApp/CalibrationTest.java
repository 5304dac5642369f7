/*
 * End-to-end checks of the calibration screen and of how stored calibrations turn into the graph's
 * conversion. Tests connect the left sensor, open its calibration list, answer dialogs through
 * their positive buttons and add weights with the number picker, then read back what Room stored.
 * Room writes run on the single write thread and its queries on other threads, so the helpers
 * first drain the write queue and then wait on LiveData before asserting.
 */
package com.jaldedex.CircubandApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class CalibrationTest extends AppHarness {

    /**
     * The observer stays attached for the rest of the test; the value returned is the newest one
     * delivered by the time the wait ends, which can be an early emission if Room sends more
     * later.
     */
    static <T> T value(LiveData<T> data) throws Exception {
        List<T> seen = new ArrayList<>();
        data.observeForever(seen::add);
        await(() -> !seen.isEmpty());
        return seen.get(seen.size() - 1);
    }

    /** Waits for the writes handed to the store so far. */
    static void flush() throws Exception {
        idle();
        // An empty task queued behind the pending writes can only finish after them, since the
        // executor has one thread; get() blocks until it does.
        DeviceRoomDatabase.databaseWriteExecutor.submit(() -> { }).get();
    }

    List<Calibration> stored() throws Exception {
        flush();
        // The DAO orders these rows by weight, so index 0 is the lowest weight.
        return value(new DeviceRepository(activity.getApplication()).getAllCalibrations(LEFT));
    }

    void clickPositive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Connects the left sensor at the reading, taps its row and waits for the zero dialog. */
    BluetoothGatt openCalibration(double reading) throws Exception {
        BluetoothGatt gatt = connect(LEFT);
        send(gatt, reading);
        tapRow(rowOf(LEFT));
        // Waits rather than asserting at once, since the dialog may appear only after work on
        // other threads has finished.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return gatt;
    }

    static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    void addWeight(int picked) {
        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = dialog.findViewById(R.id.calibrate_dialog_number_picker);
        // Calls the picker's listener directly with the chosen value, as scrolling to it would.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, picked);
        clickPositive(dialog);
    }

    @Test
    public void calibrationScreenStoresTheDeviceAndItsWeights() throws Exception {
        BluetoothGatt gatt = openCalibration(340);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CalibrationListFragment);
        CalibrationViewModel model = new ViewModelProvider(activity).get(CalibrationViewModel.class);
        assertEquals(LEFT, value(model.getSavedDevice(LEFT)).getId());
        assertEquals(activity.getString(R.string.set_zero_message), message());

        // Confirming the zero stores the current 340 pF as the 0 kg point; the later 380 pF
        // reading is then paired with the 10 kg weight.
        clickPositive(ShadowDialog.getLatestDialog());
        send(gatt, 380);
        addWeight(10);
        List<Calibration> calibrations = stored();
        assertEquals(2, calibrations.size());
        assertEquals(0.0, calibrations.get(0).kgWeight, 0);
        assertEquals(340f, calibrations.get(0).capacitance, 0);
        assertEquals(10.0, calibrations.get(1).kgWeight, 0);
        assertEquals(380f, calibrations.get(1).capacitance, 0);

        RecyclerView list = activity.findViewById(R.id.calibration_recycler);
        await(() -> list.getAdapter().getItemCount() == 2);
        // Rows become children only after a measure and layout pass, which are run by hand here.
        list.measure(0, 0);
        list.layout(0, 0, 600, 600);
        assertEquals("10.00 kg", ((TextView) list.getChildAt(1).findViewById(R.id.weight)).getText().toString());

        // 0 kg at 340 pF and 10 kg at 380 pF: 4 pF per kg from the zero point 340.
        activity.getOnBackPressedDispatcher().onBackPressed();
        send(gatt, 360);
        GraphViewModel graphModel = new ViewModelProvider(activity).get(GraphViewModel.class);
        // Waits until the graph's view model holds the new calibrations instead of the 2.4
        // default.
        await(() -> graphModel.getZeroCapacitance(LEFT) == 340.0 && graphModel.getCalibrationValue(LEFT) == 4.0);
        shadowOf(activity).clickMenuItem(R.id.zero);
        send(gatt, 360);
        // The expected 5 kg is (360 − 340) / 4, measured from the stored 0 kg reading of 340 pF.
        assertEquals("5.00 kg", ((TextView) activity.findViewById(R.id.leftSensorForce)).getText().toString());

        // The screen left by back no longer watches the calibrations: clearing them prompts for nothing.
        shadowOf(activity).clickMenuItem(R.id.calibrate_delete_button);
        // With the calibrations gone the zero point falls back to 0.0.
        await(() -> graphModel.getZeroCapacitance(LEFT) == 0.0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void poundsAreStoredAsKilograms() throws Exception {
        // Set before the screen opens, so both the dialog message and the stored weight are
        // handled in pounds.
        GraphFragment.SHOW_IN_POUNDS = true;
        openCalibration(340);
        addWeight(22);
        assertEquals(activity.getString(R.string.calibrate_add_message_lb), message());
        // 22 lb is divided by the conversion factor, so Room holds kilograms.
        assertEquals(22 / GraphFragment.POUND_CONVERSION_FACTOR, stored().get(0).kgWeight, 1e-9);
    }

    @Test
    public void aDisconnectedSensorStoresNothing() throws Exception {
        BluetoothGatt gatt = openCalibration(340);
        // The sensor disconnects while the zero dialog is open; confirming the dialog afterwards
        // has to store no row.
        shadowOf(gatt).notifyDisconnection(LEFT);
        idle();
        clickPositive(ShadowDialog.getLatestDialog());
        assertEquals(0, stored().size());
    }

    @Test
    public void deletingTheDeviceRemovesItsCalibrationsAndClosesTheScreen() throws Exception {
        openCalibration(340);
        clickPositive(ShadowDialog.getLatestDialog());
        // Only the 0 kg row exists before the device is deleted.
        assertEquals(1, stored().size());

        shadowOf(activity).clickMenuItem(R.id.calibrate_delete_device_button);
        clickPositive(ShadowDialog.getLatestDialog());
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GraphFragment);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof GraphFragment);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, stored().size());
        // A null LiveData value means the device row is gone.
        assertNull(value(new CalibrationViewModel(activity.getApplication()).getSavedDevice(LEFT)));
    }

    /**
     * A fresh view model subscribes only after the writes have been drained; a left zero above 0
     * is the sign that its list has loaded.
     */
    GraphViewModel loadedGraphModel() throws Exception {
        flush();
        GraphViewModel model = new GraphViewModel(activity.getApplication());
        await(() -> model.getZeroCapacitance(LEFT) > 0);
        return model;
    }

    @Test
    public void calibrationValueIsTheLeastSquaresSlope() throws Exception {
        DeviceRepository repository = new DeviceRepository(activity.getApplication());
        repository.insert(new Calibration(LEFT, 0.0, 299f));
        repository.insert(new Calibration(LEFT, 0.0, 301f));
        // A right-sensor row at 10 kg must not count toward the left sensor's distinct weights.
        repository.insert(new Calibration(RIGHT, 10.0, 900f));
        GraphViewModel model = loadedGraphModel();
        // The two left rows share 0 kg, a single distinct weight, so the default 2.4 comes back;
        // the zero is the first 0 kg row in the list, here 299.
        assertEquals(2.4, model.getCalibrationValue(LEFT), 0);
        assertEquals(299.0, model.getZeroCapacitance(LEFT), 0);
        // The right sensor has no 0 kg row, so its zero is 0.0.
        assertEquals(0.0, model.getZeroCapacitance(RIGHT), 0);

        // With all four left rows the means are 7.5 kg and 337.5 pF; the deviation products sum to
        // 1375 and the squared weight deviations to 275, and 1375 / 275 = 5.
        repository.insert(new Calibration(LEFT, 10.0, 350f));
        repository.insert(new Calibration(LEFT, 20.0, 400f));
        // Weights 0, 0, 10, 20 kg against 299, 301, 350, 400 pF: 5 pF per kg.
        assertEquals(5.0, loadedGraphModel().getCalibrationValue(LEFT), 1e-6);
    }
}
