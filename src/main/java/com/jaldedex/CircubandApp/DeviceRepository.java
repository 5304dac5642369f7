/*
 * Gives the view models one place to read and change stored devices and calibrations, and to look
 * up live sensors. Room reads come back as LiveData that fills in later. Each write or delete is
 * queued on DeviceRoomDatabase's single write thread, so the call returns before the change is
 * made, and queued changes run in the order they were handed in. Connected sensors come from
 * SensorController's BLE manager rather than from Room.
 */
package com.jaldedex.CircubandApp;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.jaldedex.CircubandApp.ble.StretchSensePeripheralConnected;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the Room store of devices and calibrations with the sensors the BLE manager has
 * connected. Reads are LiveData; writes run on the database's write executor.
 */
public class DeviceRepository {
    private DeviceDao deviceDao;
    private CalibrationDao calibrationDao;

    /**
     * Each repository fetches the shared database, so repositories built from the same application
     * all use one Room instance.
     */
    public DeviceRepository(Application application) {
        DeviceRoomDatabase db = DeviceRoomDatabase.getDatabase(application);
        deviceDao = db.deviceDao();
        calibrationDao = db.calibrationDao();
    }

    public ArrayList<StretchSensePeripheralConnected> getConnectedDevices() {
        return SensorController.getInstance().getStretchSenseBleManager().getConnectedPeripherals();
    }

    /**
     * Returns null when no connected sensor has this address.
     */
    public StretchSensePeripheralConnected getDeviceFromAddress(String address) {
        // A linear scan that compares address strings; the first match wins.
        for (StretchSensePeripheralConnected device : getConnectedDevices()) {
            if (device.id.equals(address)) {
                return device;
            }
        }
        return null;
    }

    public LiveData<List<Device>> getAllDevices() {
        return deviceDao.getAllDevices();
    }

    public LiveData<Device> getSavedDevice(String id) {
        return deviceDao.load(id);
    }

    public LiveData<List<Calibration>> getAllCalibrations() {
        return calibrationDao.getAllCalibrations();
    }

    public LiveData<List<Calibration>> getAllCalibrations(String deviceID) {
        return calibrationDao.getCalibrations(deviceID);
    }

    /**
     * Returns at once; the row is inserted later on the write thread, so a read made straight
     * after may not see it yet.
     */
    public void insert(final Device device) {
        DeviceRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deviceDao.insert(device);
            }
        });
    }

    /**
     * Same timing as the device insert: a query issued right after this call can still miss the
     * row until the write thread has run.
     */
    public void insert(final Calibration calibration) {
        DeviceRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                calibrationDao.insert(calibration);
            }
        });
    }

    public void deleteDevice(final String id) {
        DeviceRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deviceDao.delete(id);
            }
        });
    }

    public void deleteAllDevices() {
        DeviceRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deviceDao.deleteAll();
            }
        });
    }

    public void deleteCalibrations(final String deviceID) {
        DeviceRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                calibrationDao.delete(deviceID);
            }
        });
    }

    public void deleteAllCalibrations() {
        DeviceRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                calibrationDao.deleteAll();
            }
        });
    }

    /**
     * Deletes every device and every calibration.
     */
    public void clearDB() {
        // Both deletes run in one task on the one write thread, calibrations first, so no other
        // queued write can fall between them.
        DeviceRoomDatabase.databaseWriteExecutor.execute(new Runnable() {
            @Override
            public void run() {
                calibrationDao.deleteAll();
                deviceDao.deleteAll();
            }
        });
    }
}
