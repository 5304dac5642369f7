package com.jaldedex.CircubandApp;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.jaldedex.CircubandApp.ble.StretchSensePeripheralConnected;

/**
 * A sensor that has been calibrated, saved in Room under its Bluetooth address.
 */
@Entity(tableName = "device")
public class Device {
    @PrimaryKey
    @NonNull
    private String id;

    public Device(@NonNull String id) {
        this.id = id;
    }

    @NonNull
    public String getId() {
        return id;
    }

    public static Device from(StretchSensePeripheralConnected peripheral) {
        return new Device(peripheral.id);
    }
}
