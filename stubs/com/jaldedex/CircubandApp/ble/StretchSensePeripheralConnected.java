/*
 * Stand-in for the sensor vendor's Android library (outside code that no registry serves): a
 * connected sensor and its latest capacitance reading. See StretchSenseLibraryManager.
 */
package com.jaldedex.CircubandApp.ble;

import android.bluetooth.BluetoothGatt;

public class StretchSensePeripheralConnected {
    /** The sensor's Bluetooth address. */
    public String id;
    public BluetoothGatt gatt;
    /** Latest capacitance, in picofarads. */
    public Double value = 0.0;

    public StretchSensePeripheralConnected(BluetoothGatt gatt) {
        this.gatt = gatt;
        this.id = gatt.getDevice().getAddress();
    }
}
