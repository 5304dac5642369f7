/*
 * Base for Robolectric tests that drive the real app through its screen and its Bluetooth
 * callbacks. Before each test it clears the app's static singletons by reflection, pins
 * GraphFragment's static settings, grants the Bluetooth permissions and starts MainActivity; after
 * each test it tears the activity down. Helpers fake discovery through the scanner's registered
 * callbacks, tap list rows, build a GATT with one notifying characteristic and send readings as
 * notifications. Each helper ends by running the main looper, so work the app posted has finished
 * before the test checks it.
 */
package com.jaldedex.CircubandApp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Looper;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Launches MainActivity as the launcher does and plays the sensors through Robolectric's Bluetooth
 * shadows: scan results, connections, and notifications of a 16-bit reading in tenths of a pF.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    static final String LEFT = "00:11:22:33:44:55";
    static final String RIGHT = "00:11:22:33:44:66";

    ActivityController<MainActivity> controller;
    MainActivity activity;
    BluetoothAdapter adapter;

    @Before
    public void launch() throws Exception {
        // The app's singletons outlive a test; each test starts the app afresh.
        set(SensorController.getInstance(), SensorController.class, "stretchSenseBleManager", null);
        set(null, DeviceRoomDatabase.class, "INSTANCE", null);
        set(null, ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        // These statics are shared across tests, so each run pins them to known values: both
        // thresholds 5.0, ten reps per set, weights in kilograms and the best rep not limited to
        // the set.
        GraphFragment.UPPER_THRESHOLD = 5.0;
        GraphFragment.LOWER_THRESHOLD = 5.0;
        GraphFragment.REPS_PER_SET = 10;
        GraphFragment.SHOW_IN_POUNDS = false;
        GraphFragment.LIMIT_BEST_REP_TO_SET = false;

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        // setup() takes the activity through create, start and resume, so scanning has already
        // begun when a test discovers a sensor.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Ends the activity, so that no test leaves its plots' redraw threads running. */
    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        // Reflection reaches private fields; a null target sets a static field.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for Room's work on its own threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 500 rounds of about 10 ms, roughly five seconds, without failing; the
        // caller's assertion afterwards is what reports a condition that never held.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
    }

    void discover(String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("Band");
        // Each callback the app registered with the scanner receives the device as a match, as a
        // real scan would report it.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        }
        idle();
    }

    void tapRow(int position) {
        ListView list = activity.findViewById(R.id.deviceList);
        // performItemClick fires the list's click listener as a touch would; the row view is made
        // fresh from the adapter for the call.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    int rowOf(String address) {
        ListView list = activity.findViewById(R.id.deviceList);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((TableItem) list.getAdapter().getItem(i)).getUUIDText().equals(address)) {
                return i;
            }
        }
        // Fails the test when the address is not in the current table, for example before discover
        // has run.
        throw new AssertionError("no row for " + address);
    }

    /** Discovers the sensor, taps its row and plays its connection and service discovery. */
    BluetoothGatt connect(String address) {
        discover(address);
        tapRow(rowOf(address));
        // The most recent GATT is taken, since the app may have connected this device more than
        // once in a test.
        List<BluetoothGatt> gatts = shadowOf(adapter.getRemoteDevice(address)).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        // One service with one notifying characteristic is offered; send() later reads the first
        // characteristic of the first service, so this shape has to stay.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        // The service is registered before the connection is reported, so it is already in place
        // for whatever the app does once it connects.
        shadowOf(gatt).notifyConnection(address);
        idle();
        return gatt;
    }

    /** Connects the left sensor and zeroes it at 350 pF, so each 2.4 pF above reads 1 kg. */
    BluetoothGatt zeroedLeft() {
        BluetoothGatt gatt = connect(LEFT);
        // 350 pF becomes the zero point; at 2.4 pF per kg, a later 374 pF reads (374 − 350) / 2.4
        // = 10 kg.
        send(gatt, 350);
        shadowOf(activity).clickMenuItem(R.id.zero);
        return gatt;
    }

    static void rep(BluetoothGatt gatt, double peak) throws InterruptedException {
        // Goes 18 pF above the zero, which is 7.5 kg at 2.4 pF per kg, then to the peak and back
        // to the zero; the 20 ms pause puts time between the first sample and the peak.
        send(gatt, 368);
        Thread.sleep(20);
        send(gatt, peak);
        send(gatt, 350);
    }

    /** A notification of the reading in pF. */
    static void send(BluetoothGatt gatt, double picofarads) {
        BluetoothGattCharacteristic characteristic = gatt.getServices().get(0).getCharacteristics().get(0);
        // Readings go out big-endian in tenths: 350 pF is 3500, sent as bytes 0x0D and 0xAC; the
        // (byte) casts keep the low eight bits of each shift.
        int tenths = (int) Math.round(picofarads * 10);
        characteristic.setValue(new byte[]{(byte) (tenths >> 8), (byte) tenths});
        // The notification is delivered straight to the app's GATT callback on the test thread,
        // and the looper is run afterwards for anything it posted.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
        idle();
    }
}
