/*
 * Stand-in for the sensor vendor's Android library (outside code that no registry serves), with
 * only the members the app calls. It does the work with Android's Bluetooth LE API: it scans for
 * sensors, connects to them by address, switches their notifications on and turns each
 * notification into the sensor's capacitance.
 */
package com.jaldedex.CircubandApp.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import java.util.ArrayList;
import java.util.UUID;

public class StretchSenseLibraryManager {

    public interface StretchSenseLibraryManagerListener {
        void onPeripheralDiscovered(String name, BluetoothDevice device, int rssi, byte[] scanRecord);
        void onConnected();
        void onConnecting();
        void onDisconnected();
        void onServicesDiscovered(BluetoothGatt gatt, int status);
        void onReadRemoteRssi(int rssi);
        void onCharacteristicDiscovered(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
        void onDataAvailable(BluetoothGattCharacteristic characteristic);
        void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
    }

    /** The standard Client Characteristic Configuration descriptor that switches notifications on. */
    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private BluetoothAdapter adapter;
    private StretchSenseLibraryManagerListener listener;
    private final ArrayList<BluetoothDevice> availablePeripherals = new ArrayList<>();
    private final ArrayList<StretchSensePeripheralConnected> connectedPeripherals = new ArrayList<>();

    public StretchSenseLibraryManager(Context context) {
        this.context = context;
    }

    public boolean initialiseTheManager(StretchSenseLibraryManagerListener listener) {
        this.listener = listener;
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter != null;
    }

    /**
     * Returns false when Bluetooth is off, as the adapter then has no scanner.
     */
    public boolean startScanning() {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return false;
        }
        scanner.startScan(scanCallback);
        return true;
    }

    public void connect(String address) {
        listener.onConnecting();
        adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
    }

    public ArrayList<BluetoothDevice> getAvailablePeripherals() {
        return availablePeripherals;
    }

    public ArrayList<StretchSensePeripheralConnected> getConnectedPeripherals() {
        return connectedPeripherals;
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (!availablePeripherals.contains(device)) {
                availablePeripherals.add(device);
            }
            byte[] scanRecord = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            listener.onPeripheralDiscovered(device.getName(), device, result.getRssi(), scanRecord);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connectedPeripherals.add(new StretchSensePeripheralConnected(gatt));
                gatt.discoverServices();
                listener.onConnected();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                connectedPeripherals.remove(find(gatt));
                gatt.close();
                listener.onDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            listener.onServicesDiscovered(gatt, status);
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0
                            && gatt.setCharacteristicNotification(characteristic, true)) {
                        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIGURATION);
                        if (descriptor != null) {
                            gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        }
                        listener.onCharacteristicDiscovered(gatt, characteristic);
                    }
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // The sensor sends a 16-bit big-endian unsigned reading in tenths of a picofarad.
            byte[] bytes = characteristic.getValue();
            find(gatt).value = (((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff)) / 10.0;
            listener.onCharacteristicChanged(gatt, characteristic);
        }
    };

    private StretchSensePeripheralConnected find(BluetoothGatt gatt) {
        for (StretchSensePeripheralConnected peripheral : connectedPeripherals) {
            if (peripheral.gatt.getDevice().equals(gatt.getDevice())) {
                return peripheral;
            }
        }
        return null;
    }
}
