/*
 * A view model that passes calls through to a single DeviceRepository made in its constructor.
 * Because the fragment gets it with activity scope, screens in one activity share that repository
 * and its LiveData streams. The device list stream is fetched once and cached; every other method
 * forwards straight to the repository.
 */
package com.jaldedex.CircubandApp;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.jaldedex.CircubandApp.ble.StretchSensePeripheralConnected;

import java.util.ArrayList;
import java.util.List;

public class CalibrationViewModel extends AndroidViewModel {
    private DeviceRepository deviceRepo;
    private LiveData<List<Device>> devices;

    public CalibrationViewModel(Application app) {
        super(app);
        deviceRepo = new DeviceRepository(app);
        // Fetched once, so every getDevices call returns the same LiveData instance.
        devices = deviceRepo.getAllDevices();
    }

    public ArrayList<StretchSensePeripheralConnected> getAvailableDevices() {
        return deviceRepo.getConnectedDevices();
    }

    /**
     * Looks among live peripherals, not saved records; the fragment passes saved device ids here.
     */
    public StretchSensePeripheralConnected getDeviceFromAddress(String address) {
        return deviceRepo.getDeviceFromAddress(address);
    }

    public LiveData<List<Device>> getDevices() {
        return devices;
    }

    public void deleteDevice(String id) {
        deviceRepo.deleteDevice(id);
    }

    public void deleteAllDevices(){
        deviceRepo.deleteAllDevices();
    }

    public LiveData<Device> getSavedDevice(String id) {
        return deviceRepo.getSavedDevice(id);
    }

    public void insert(Device device) {
        deviceRepo.insert(device);
    }

    public void insert(Calibration calibration) {deviceRepo.insert(calibration);}

    /**
     * Without an id it returns all calibrations; the overload below filters to one device.
     */
    public LiveData<List<Calibration>> getCalibrations() {
        return deviceRepo.getAllCalibrations();
    }

    public LiveData<List<Calibration>> getCalibrations(String deviceID) {
        return deviceRepo.getAllCalibrations(deviceID);
    }

    public void deleteCalibrations(String deviceID) {
        deviceRepo.deleteCalibrations(deviceID);
    }

    public void clearDB(){
        deviceRepo.clearDB();
    }
    public void deleteAllCalibrations(){
        deviceRepo.deleteAllCalibrations();
    }

}
